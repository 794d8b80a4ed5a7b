// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ide.wizard;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A modal dialog that shows one step at a time, starting with the first in the list, with
 * Previous, Next, Finish and Cancel. The buttons follow the current step's ids and isComplete,
 * and are updated whenever a step reports a state change.
 */
public class AbstractWizardEx {

  private final Map<Object, AbstractWizardStepEx> steps = new LinkedHashMap<Object, AbstractWizardStepEx>();
  private final JDialog dialog;
  private final JLabel header = new JLabel();
  private final CardLayout cards = new CardLayout();
  private final JPanel content = new JPanel(cards);
  private final JButton previous = new JButton("Previous");
  private final JButton next = new JButton("Next");
  private final JButton finish = new JButton("Finish");
  private final JButton cancel = new JButton("Cancel");
  private AbstractWizardStepEx current;

  public AbstractWizardEx(String title, Project project, List<? extends AbstractWizardStepEx> steps) {
    // The project is ignored and the dialog has no owner, unlike IntelliJ, which parents it to the
    // project's window.
    dialog = new JDialog((java.awt.Frame) null, title, true);
    header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    for (AbstractWizardStepEx step : steps) {
      this.steps.put(step.getStepId(), step);
      content.add(step.getComponent(), String.valueOf(step.getStepId()));
      step.addStepListener(new AbstractWizardStepEx.Listener() {
        public void stateChanged() {
          updateButtons();
        }

        public void doNextAction() {
          if (next.isEnabled()) {
            go("Next");
          }
        }
      });
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(previous);
    buttons.add(next);
    buttons.add(finish);
    buttons.add(cancel);
    previous.addActionListener(listener("Prev"));
    next.addActionListener(listener("Next"));
    finish.addActionListener(listener("Finish"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.dispose();
      }
    });
    dialog.add(header, BorderLayout.NORTH);
    dialog.add(content, BorderLayout.CENTER);
    dialog.add(buttons, BorderLayout.SOUTH);
    if (!steps.isEmpty()) {
      show(steps.get(0));
    }
  }

  public void pack() {
    dialog.pack();
  }

  /** Blocks until the wizard is finished or cancelled. */
  public void show() {
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
  }

  private ActionListener listener(final String type) {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        go(type);
      }
    };
  }

  private void go(String type) {
    try {
      current.commit(AbstractWizardStepEx.CommitType.valueOf(type));
    } catch (CommitStepException e) {
      JOptionPane.showMessageDialog(dialog, e.getMessage(), dialog.getTitle(), JOptionPane.ERROR_MESSAGE);
      return;
    }
    if ("Finish".equals(type)) {
      dialog.dispose();
    } else {
      show(steps.get("Prev".equals(type) ? current.getPreviousStepId() : current.getNextStepId()));
    }
  }

  private void show(AbstractWizardStepEx step) {
    current = step;
    step._init();
    header.setText(step.getTitle());
    header.setIcon(step.getIcon());
    cards.show(content, String.valueOf(step.getStepId()));
    updateButtons();
  }

  private void updateButtons() {
    if (current == null) {
      return;
    }
    boolean last = current.getNextStepId() == null;
    previous.setEnabled(current.getPreviousStepId() != null);
    next.setEnabled(!last && current.isComplete());
    finish.setEnabled(last && current.isComplete());
  }
}
