// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.packaging.artifacts;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The artifacts of a project folder: the .jar and .war files under out/artifacts.
 */
public class ArtifactManager {

  private final Project project;

  private ArtifactManager(Project project) {
    this.project = project;
  }

  public static ArtifactManager getInstance(Project project) {
    return new ArtifactManager(project);
  }

  public Artifact[] getArtifacts() {
    List<Artifact> artifacts = new ArrayList<Artifact>();
    // Scans out/artifacts here. The platform lists the configured artifacts, built or not.
    collect(new File(project.getBaseDir().getIoFile(), "out/artifacts"), artifacts);
    return artifacts.toArray(new Artifact[artifacts.size()]);
  }

  private static void collect(File dir, List<Artifact> into) {
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    Arrays.sort(files);
    for (File f : files) {
      if (f.isDirectory()) {
        collect(f, into);
      } else if (f.getName().endsWith(".jar") || f.getName().endsWith(".war")) {
        into.add(new Artifact(f));
      }
    }
  }
}
