/*
 * Click handler that opens the plugin's file chooser for a license file and lets JRebelFileChooser
 * put the pick into the given text field, with the editor's root component as parent. The chooser
 * starts at the license file currently set in JRebel configuration, or at the user's home
 * directory if none is set.
 */
package com.talnolio.javarebel.idea.plugin.settings.listeners;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.talnolio.javarebel.idea.plugin.JRebelFileChooser;
import com.talnolio.javarebel.idea.plugin.settings.ActivationEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JTextField;

import org.zeroturnaround.jrebel.client.common.JRebelCommon;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

public class BrowseLicenseFileAction implements ActionListener {
	
	private static final String acceptedFileType = "lic";	
	private final JTextField licenseFileField;
	private final ActivationEditor editor;
	
	public BrowseLicenseFileAction(JTextField licenseField, ActivationEditor editor) {
		licenseFileField = licenseField;
		this.editor = editor;
	}
	
	public void actionPerformed(ActionEvent e) {
		File f = JRebelConfiguration.getDefault().licenseFile().getValue();
		VirtualFile current;
		// A configured file that no longer exists can make findFileByIoFile return null, and that
		// null is passed on as the start location.
		if (f != null) {
			current = LocalFileSystem.getInstance().findFileByIoFile(f);
		} else {
			current = LocalFileSystem.getInstance().findFileByIoFile(JRebelCommon.getUserHomeDir());
		}
		// With these descriptor flags only single files can be chosen: no folders, no jars, no
		// multiple selection.
		JRebelFileChooser.chooseFile(
			new FileChooserDescriptor(true, false, false, false, false, false), 
			licenseFileField,
			editor.getRootComponent(),
			current);
	}

}
