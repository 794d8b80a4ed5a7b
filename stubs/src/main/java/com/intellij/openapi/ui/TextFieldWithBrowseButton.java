// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text field with a "..." button beside it; the button's listeners open a chooser.
 */
public class TextFieldWithBrowseButton extends JPanel {

  private final JTextField field = new JTextField();
  private final JButton button = new JButton("...");

  public TextFieldWithBrowseButton() {
    super(new BorderLayout());
    add(field, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
  }

  public void addActionListener(ActionListener listener) {
    button.addActionListener(listener);
  }

  public JTextField getTextField() {
    return field;
  }

  public String getText() {
    return field.getText();
  }

  public void setText(String text) {
    field.setText(text);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    field.setEnabled(enabled);
    button.setEnabled(enabled);
  }
}
