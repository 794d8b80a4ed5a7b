package com.talnolio.serversetup.ide;

import com.talnolio.serversetup.investigator.RuleSolver;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.updater.model.Domains;
import com.talnolio.serversetup.updater.modifiers.AbstractModifier;
import com.talnolio.serversetup.updater.modifiers.ChangedFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

/**
 * What the set-up wizard does with a server: list its domains, plan the changes that enable the
 * agent, back up and apply them, and undo them from the backups.
 * <p>
 * A changed file FILE is backed up as FILE.bak; a file the set-up creates gets an empty marker
 * FILE.created instead, so that undo deletes it.
 */
public class SimpleUpdater {

  /**
   * Both suffixes are appended to the full path, e.g. bin/run.sh becomes bin/run.sh.bak or
   * bin/run.sh.created.
   */
  static final String BACKUP = ".bak";
  static final String CREATED = ".created";

  public List<Domain> getDomains(ContainerInfo info) {
    List<Domain> result = new ArrayList<Domain>();
    for (com.talnolio.serversetup.updater.model.Domain d : Domains.getDomains(info)) {
      result.add(new Domain(info, d.location));
    }
    return result;
  }

  /**
   * The changes that enable the agent in the domains, with the JVM chosen for each; nothing is
   * written.
   */
  public List<ChangedFile> processEnableJRebel(ContainerInfo info, List<Domain> domains, AbstractModifier modifier, JRebel jrebel, ProgressMonitor monitor) throws IOException {
    ServerDSLContext context = RuleSolver.createContext(info.getRoot());
    List<ChangedFile> changes = new ArrayList<ChangedFile>();
    for (Domain domain : domains) {
      // A domain without a location is planned on the server root.
      com.talnolio.serversetup.updater.model.Domain d = com.talnolio.serversetup.updater.model.Domain.of(info, domain.isRealDomain() ? domain.getLocation() : info.getRoot());
      d.selectedJavaHome = Maybe.nullable(domain.selectedJavaHome);
      d.detectedJavaHome = Maybe.nullable(domain.detectedJavaHome);
      // Each domain gets fresh empty Properties, so no setting carries over between domains.
      changes.addAll(modifier.setJRebelEnabled(context, d, jrebel, true, new Properties(), monitor));
    }
    return changes;
  }

  /**
   * The backups that exist for the files of the changes, each as a change that restores its file.
   */
  public List<ChangedFile> getBackupsFor(List<ChangedFile> changes) {
    List<ChangedFile> backups = new ArrayList<ChangedFile>();
    for (ChangedFile change : changes) {
      File file = change.getDestinationFile();
      // A file may have a .bak, a .created marker, or both. Each one found becomes its own
      // restoring change, with no text.
      for (File backup : new File[] {backupOf(file), createdMarkerOf(file)}) {
        // Missing backups are skipped, so changes without backups give an empty list.
        if (backup.isFile()) {
          backups.add(new ChangedFile(backup, file, null, change.isExecutable()));
        }
      }
    }
    return backups;
  }

  public void removeBackups(List<ChangedFile> changes) {
    for (ChangedFile change : changes) {
      // Deletes both kinds. A missing one is ignored.
      backupOf(change.getDestinationFile()).delete();
      createdMarkerOf(change.getDestinationFile()).delete();
    }
  }

  /**
   * Must run before applyChanges. An existing file is copied to .bak and a missing one gets an
   * empty .created marker. A second call overwrites .bak with whatever the file holds by then.
   */
  public void addBackups(List<ChangedFile> changes) {
    try {
      for (ChangedFile change : changes) {
        File file = change.getDestinationFile();
        if (file.isFile()) {
          FileUtils.copyFile(file, backupOf(file));
        } else {
          FileUtils.touch(createdMarkerOf(file));
        }
      }
    }
    catch (IOException e) {
      // Backups made before the failure stay on disk.
      throw new UncheckedIOException(e);
    }
  }

  public void applyChanges(List<ChangedFile> changes) {
    try {
      for (ChangedFile change : changes) {
        File file = change.getDestinationFile();
        if (change.isRemoval()) {
          // Deleting a file that is already gone is no error.
          FileUtils.deleteQuietly(file);
        } else {
          FileUtils.writeStringToFile(file, change.getText(), "UTF-8");
          if (change.isExecutable()) {
            // The executable bit is only ever set here, never cleared.
            file.setExecutable(true);
          }
        }
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Restores each file from its backup (as getBackupsFor lists them), or deletes it when the
   * set-up created it, and removes the backups.
   */
  public void undoChanges(List<ChangedFile> backups) {
    try {
      for (ChangedFile backup : backups) {
        File file = backup.getDestinationFile();
        File saved = backup.getOriginalFile();
        // A .created marker means the file did not exist before, so undo deletes it.
        if (saved.getName().endsWith(CREATED)) {
          FileUtils.deleteQuietly(file);
        } else {
          FileUtils.copyFile(saved, file);
          // The executable bit is restored only when the change carries it.
          if (backup.isExecutable()) {
            file.setExecutable(true);
          }
        }
        // The backup is deleted only after restoring. If a copy throws, that backup and the ones
        // after it stay.
        saved.delete();
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static File backupOf(File file) {
    return new File(file.getPath() + BACKUP);
  }

  private static File createdMarkerOf(File file) {
    return new File(file.getPath() + CREATED);
  }
}
