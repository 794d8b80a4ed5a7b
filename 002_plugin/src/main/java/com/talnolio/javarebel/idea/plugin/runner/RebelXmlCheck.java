/*
 * Scans the project's artifacts for archive outputs that lack a rebel.xml and logs each one it
 * finds. When the list is not empty, it raises a project popup carrying the artifact names.
 * checkRebelXmlAndDisplayNotification is the entry point that JRebelRunnerCommon.doExecute calls
 * after a launch; checkRebelXml returns the names without showing anything.
 */
package com.talnolio.javarebel.idea.plugin.runner;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactManager;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;

import java.io.File;
import java.util.LinkedList;

import org.zeroturnaround.zip.ZipUtil;

public class RebelXmlCheck {

    /**
     * Key under which the list of artifact names is handed to the popup.
     */
    public static final String MISSING_XML_DATA = "rebelxmlcheck.missing.data";
    private static Log logger = LoggerManager.getInstance().getLogger("rebel.xml");

    public static LinkedList<String> checkRebelXml(Project project) {
        ArtifactManager man = ArtifactManager.getInstance(project);

        LinkedList<String> list = new LinkedList<String>();

        for (Artifact artifact : man.getArtifacts()) {
            try {
                File file = VfsUtil.virtualToIoFile(artifact.getOutputFile());

                // Outputs such as exploded directories lack a .jar or .war suffix and are passed
                // over without being opened.
                if (file.getAbsolutePath().matches(".*\\.[j|w]ar")) {
                    // A rebel.xml counts whether it sits at the archive root or under
                    // WEB-INF/classes.
                    boolean exists = ZipUtil.containsAnyEntry(file, new String[]{"rebel.xml", "WEB-INF/classes/rebel.xml"});
                    if (!exists) {
                        list.add(artifact.getName());
                    }
                }
            } catch (Exception e) {
                logger.debug(e);
            }
        }
        for (String str : list) {
            logger.log(str + " did not contain rebel.xml");
        }

        return list;
    }

    public static void checkRebelXmlAndDisplayNotification(Project project) {

        LinkedList<String> list = checkRebelXml(project);
        if (!list.isEmpty()) {
            PopupManager.getInstance().create(project).
                setCustomProperty(MISSING_XML_DATA, list).
                setType(1004).execute();
        }
    }
}
