/*
 * Shows the given component as a dialog-style balloon centred on a parent component as soon as it
 * is constructed, and close hides it. The balloon has a shadow, a close button and no callout. It
 * stays open when the user clicks outside it or the frame is resized.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;

import java.awt.Color;

import javax.swing.JComponent;

public class StyledDialog {

    JBPopupFactory factory = JBPopupFactory.getInstance();
    Balloon balloon;

    public StyledDialog(JComponent parent, JComponent internal, String title) {
        this(parent, internal, title, null);
    }
    
    public StyledDialog(JComponent parent, JComponent internal, String title, Color fill) {
        BalloonBuilder builder = factory.createDialogBalloonBuilder(internal, title);
        builder.setHideOnClickOutside(false)
               .setShadow(true)
               .setDialogMode(true)
               .setHideOnFrameResize(false)
               .setCloseButtonEnabled(true)
               .setShowCallout(false);

        if (fill != null) builder.setFillColor(fill);
        
        balloon = builder.createBalloon();
        balloon.setAnimationEnabled(true);
        balloon.showInCenterOf(parent); 
    }
    
    public void close() {
        // Hiding is skipped once the balloon is disposed, so close can be called more than once.
        if (!balloon.isDisposed()) {
            balloon.hide();
        }
    }
}
