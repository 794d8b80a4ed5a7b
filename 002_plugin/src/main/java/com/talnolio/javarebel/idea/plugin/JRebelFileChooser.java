/*
 * Opens an IntelliJ path chooser that picks one file and writes that file's canonical path into a
 * text field. The overloads only supply nulls for the arguments they leave out, and each ends in
 * the seven-argument chooseFile. That method turns away multi-select descriptors and builds a
 * callback over the field, the fallback text and the listener, then passes it to invokeDialog.
 * invokeDialog builds the dialog, anchored on the parent component when one is given, and passes
 * the starting file and the callback to it.
 */
package com.talnolio.javarebel.idea.plugin;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.PathChooserDialog;
import com.intellij.openapi.fileChooser.ex.FileChooserDialogImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JRebelFileChooser {

  /**
   * The "Intellij UI" logger category is the same one the icon helper uses, so output from both
   * goes to one logger.
   */
  public static Log log = LoggerManager.getInstance().getLogger("Intellij UI");

  @Nullable
  public static void chooseFile(@NotNull final FileChooserDescriptor descriptor, @NotNull final JTextField field,
                                @Nullable final ActionListener onClickAction,
                                @Nullable final Component parent, @Nullable VirtualFile toSelect) {
    // The three overloads taking a Component leave the project null, so invokeDialog always uses
    // the parent-anchored constructor for them.
    chooseFile(descriptor, field, (String) null, onClickAction, parent, (Project) null, toSelect);
  }

   @Nullable
   public static void chooseFile(@NotNull final FileChooserDescriptor descriptor, @NotNull final JTextField field,
                                @Nullable final ActionListener onClickAction,
                                @Nullable Project project, @Nullable VirtualFile toSelect) {
     // With no parent component, invokeDialog falls through to the dialog that takes only the
     // project.
     chooseFile(descriptor, field, (String) null, onClickAction, (Component) null, project, toSelect);
   }

  @Nullable
  public static void chooseFile(@NotNull final FileChooserDescriptor descriptor, @NotNull final JTextField field,
                                @Nullable final String fallbackValue, @Nullable final ActionListener onClickAction,
                                @Nullable final Component parent, @Nullable VirtualFile toSelect) {
    chooseFile(descriptor, field, fallbackValue, onClickAction, parent, (Project) null, toSelect);
  }

  @Nullable
  public static void chooseFile(@NotNull final FileChooserDescriptor descriptor, @NotNull final JTextField field,
                                @Nullable final String fallbackValue, @Nullable final ActionListener onClickAction,
                                @Nullable Project project, @Nullable VirtualFile toSelect) {
    chooseFile(descriptor, field, fallbackValue, onClickAction, (Component) null, project, toSelect);
  }

  @Nullable
  public static void chooseFile(@NotNull final FileChooserDescriptor descriptor, @NotNull final JTextField field,
                                @Nullable final String fallbackValue,
                                @Nullable Project project, @Nullable VirtualFile toSelect) {
    chooseFile(descriptor, field, fallbackValue, (ActionListener) null, (Component) null, project, toSelect);
  }

    @Nullable
  public static void chooseFile(@NotNull final FileChooserDescriptor descriptor, @NotNull final JTextField field,
                                @Nullable final Component parent, @Nullable VirtualFile toSelect) {
    // Reaches the full method in two steps, through the six-argument overload taking a fallback
    // value and a listener.
    chooseFile(descriptor, field, (String) null, (ActionListener) null, parent, toSelect);
  }

  @Nullable
  public static void chooseFile(@NotNull final FileChooserDescriptor descriptor, @NotNull final JTextField field,
                                @Nullable Project project, @Nullable VirtualFile toSelect) {
    // Like the Component variant, this goes through an overload that then passes a null parent.
    chooseFile(descriptor, field, (String) null, (ActionListener) null, project, toSelect);
  }

  @Nullable
  public static void chooseFile(@NotNull final FileChooserDescriptor descriptor, @NotNull final JTextField field,
                                @Nullable final String fallbackValue,
                                @Nullable final Component parent, @Nullable VirtualFile toSelect) {
    chooseFile(descriptor, field, fallbackValue, (ActionListener) null, parent, (Project) null, toSelect);
  }

  @Nullable
  public static void chooseFile(@NotNull final FileChooserDescriptor descriptor, @NotNull final JTextField field,
                                @Nullable final String fallbackValue, @Nullable final ActionListener onClickAction,
                                @Nullable final Component parent, @Nullable Project project, @Nullable VirtualFile toSelect) {
    // The callback reads only the first chosen file, so a descriptor that allows several is
    // refused before any dialog opens.
    if (descriptor.getChooseMultiple()) {
      throw new IllegalArgumentException("This filechooser does not allow to choose multiple files");
    }
    Consumer<List<VirtualFile>> callback = new Consumer<List<VirtualFile>>() {
      @Override
      public void consume(List<VirtualFile> files) {
        log.debug("Consuming " + files);
        // A non-empty list wins over the fallback. For example, with files [a.jar] and fallback
        // "x", the field gets the canonical path of a.jar and "x" is ignored.
        if (!files.isEmpty()) {
          field.setText(files.get(0).getCanonicalPath());
          if (onClickAction != null) {
            log.debug("Calling actionListener");
            // The listener runs only after a real choice, with the text field as the event source.
            // It is not called when the fallback is written.
            onClickAction.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, null));
          }
        } else if (fallbackValue != null) {
          log.debug("set fallback: '" + fallbackValue + "'");
          field.setText(fallbackValue);
        }
      }
    };

    invokeDialog(descriptor, project, parent, toSelect, callback);
  }

  public static void invokeDialog(@NotNull final FileChooserDescriptor descriptor, @Nullable final Project project,
                                  @Nullable Component parent, @Nullable VirtualFile toSelect, @NotNull Consumer<List<VirtualFile>> callback) {
    PathChooserDialog chooser = null;

    // The guessed project is only logged and is never passed to the dialog.
    if (log.isDebugEnabled()) {
      log.debug("Parent component " + parent);
      if (project == null && parent != null && parent instanceof JComponent) {
        log.debug("Detected Project: " + ProjectUtil.guessCurrentProject((JComponent)parent));
      }
    }

    // A parent component takes priority, and the project is still passed with it, so a dialog can
    // have both.
    if (parent != null && chooser == null) {
      log.debug("new FileChooserDialogImpl(descriptor, parent, project); selected");
      chooser = new FileChooserDialogImpl(descriptor, parent, project);
    }

    // This is the only branch left when no parent was given.
    if (chooser == null) {
      log.debug("new FileChooserDialogImpl(descriptor, project); selected");
      chooser = new FileChooserDialogImpl(descriptor, project);
    }
    // toSelect is the file the dialog starts on. The callback gets whatever list the dialog
    // produces.
    chooser.choose(toSelect, callback);
  }
}
