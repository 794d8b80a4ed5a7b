/*
 * Builds a promotional balloon whose body is an HTML editor pane beside the 32px product icon.
 * handle gets a dialog balloon builder from createHtmlTextBalloonBuilder, which lays out the
 * content and title. handle then adds the fade time and hide rules: clicks, keys and resizes
 * outside the balloon do not close it, and the close button is enabled. The pane's background and
 * paragraph spacing come from the look and feel's label background, so the text blends into the
 * balloon. A hyperlink listener from the data is attached only when it is non-null.
 */
package com.talnolio.javarebel.idea.plugin.notifications.popup.styled;

import com.intellij.ide.IdeTooltipManager;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.HintHint;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.panels.NonOpaquePanel;
import com.intellij.util.ui.UIUtil;
import com.talnolio.javarebel.idea.plugin.JRebelIcons;
import com.talnolio.javarebel.idea.plugin.notifications.PopupData;
import com.talnolio.javarebel.idea.plugin.notifications.popup.JRebelPopupHandler;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles promotional messages
 */
public class PromotionalHandler implements JRebelPopupHandler {

  @Override
  public Balloon handle(PopupData data) {
    BalloonBuilder builder = createHtmlTextBalloonBuilder(data.getText(), data.getListener(), data);
    Balloon popup = builder.setFadeoutTime(data.getMilliseconds()).setHideOnClickOutside(false).setHideOnKeyOutside(false).setHideOnFrameResize(false).setCloseButtonEnabled(true).setShowCallout(false).createBalloon();
    return popup;
  }

  @NotNull
  public BalloonBuilder createHtmlTextBalloonBuilder(@NotNull final String htmlContent, @Nullable final HyperlinkListener listener, PopupData data) {
    // The pane is created by the IDE tooltip helper, which uses tooltip-style HTML rendering
    // settings.
    final JEditorPane pane = IdeTooltipManager.initPane(htmlContent, new HintHint().setAwtTooltip(true), null);
    if (listener != null) {
      pane.addHyperlinkListener(listener);
    }
    pane.setEditable(false);
    pane.setOpaque(false);
    NonOpaquePanel.setTransparent(pane);
    pane.setBorder(null);
    SimpleAttributeSet attrs = new SimpleAttributeSet();
    StyleConstants.setBackground(attrs, UIUtil.getLabelBackground());
    StyleConstants.setSpaceBelow(attrs, 0);
    ((StyledDocument)pane.getDocument()).setParagraphAttributes(0, pane.getDocument().getLength(), attrs, false);
    JLabel emptyLabel = new JLabel();
    JPanel content =
      new NonOpaquePanel(new BorderLayout((int)((double)emptyLabel.getIconTextGap() * 1.5D), (int)((double)emptyLabel.getIconTextGap() * 1.5D)));
    content.setBackground(UIUtil.getLabelBackground());
    NonOpaquePanel textWrapper = new NonOpaquePanel(new GridBagLayout());
    textWrapper.setBackground(UIUtil.getLabelBackground());
    JScrollPane scrolledText = new JBScrollPane(pane);
    scrolledText.getViewport().setBorder(null);
    scrolledText.setBorder(null);
    scrolledText.setBackground(UIUtil.getLabelBackground());
    textWrapper.add(scrolledText);
    textWrapper.add(pane);
    content.add(textWrapper, BorderLayout.CENTER);
    NonOpaquePanel north = new NonOpaquePanel(new BorderLayout());
    // Placing the icon in NORTH of its own BorderLayout keeps it at the top instead of centring it
    // next to tall text.
    north.add(new JLabel(JRebelIcons.ZT_32x32), BorderLayout.NORTH);
    north.setBackground(UIUtil.getLabelBackground());
    content.add(north, BorderLayout.WEST);
    // The bottom inset is 5 pixels, smaller than the 15 pixels on the other sides.
    content.setBorder(new EmptyBorder(15, 15, 5, 15));
    JBPopupFactory factory = JBPopupFactory.getInstance();
    // The builder is returned without fade or hide settings; handle applies them.
    BalloonBuilder builder = factory.createDialogBalloonBuilder(content, data.getTitle());
    return builder;
  }
}
