/*
 * Builds a small test panel of buttons, each of which makes the stats notification popup show one
 * preset message for the given project. The constructor lays out the widgets first, then fetches
 * the popup from the StatsFileManager singleton, and then attaches one listener per button. Every
 * listener takes the same three steps on the shared popup: create a fresh Message, apply one
 * preset setter to it, and run it with the stored project. Redeploy presets sit in the left column
 * of the grid and hours-saved presets in the right column.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions.internal;

import com.intellij.openapi.project.Project;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.talnolio.javarebel.idea.plugin.notifications.Message;
import com.talnolio.javarebel.idea.plugin.notifications.StatsFileManager;
import com.talnolio.javarebel.idea.plugin.notifications.StatsNotificationPopup;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class MockNotificationsForm {
  private JButton firstRedeployButton;
  private JButton a100RedeploysButton;
  private JButton a200RedeploysButton;
  private JButton a300RedeploysButton;
  private JPanel rootComponent;
  private JButton a400RedeploysButton;
  private JButton a500RedeploysButton;
  private JButton a40HoursSavedButton;
  private JButton a24HoursSavedButton;
  private JButton a80HoursSavedButton;
  private JButton a160HoursSavedButton;
  private JButton a320HoursSavedButton;
  /**
   * Fetched once in the constructor and shared by all listeners, which read this field when
   * clicked rather than when they are created.
   */
  private StatsNotificationPopup popup;
  /**
   * Passed unchanged from the caller to every popup run.
   */
  private Project project;

  /**
   * Returns the panel built by the layout method, which callers embed, as OpenMock does when it
   * adds it to a frame.
   */
  public JPanel getRootComponent() {
    return rootComponent;
  }

  public MockNotificationsForm(Project project) {
    this.project = project;

    // Must run before the listener wiring below, because it creates and assigns every button
    // field; calling addActionListener earlier would dereference null.
    $$$setupUI$$$();

    // Fetched after layout but before any click can happen, so every listener sees this one popup
    // instance.
    this.popup = StatsFileManager.getInstance().getPopup();

    firstRedeployButton.addActionListener(getFirstRedeployAction());
    // Each redeploy count is fixed here and captured by its listener, so the 300 button always
    // calls setNRedeploys with 300.
    a100RedeploysButton.addActionListener(getNRedeployAction(100));
    a200RedeploysButton.addActionListener(getNRedeployAction(200));
    a300RedeploysButton.addActionListener(getNRedeployAction(300));
    a400RedeploysButton.addActionListener(getNRedeployAction(400));
    a500RedeploysButton.addActionListener(getNRedeployAction(500));
    // Hours listeners are attached here in ascending order, but their grid positions are set in
    // the layout method, not by this order.
    a24HoursSavedButton.addActionListener(get24HoursAction());
    a40HoursSavedButton.addActionListener(get40HoursAction());
    a80HoursSavedButton.addActionListener(get80HoursAction());
    a160HoursSavedButton.addActionListener(get160HoursAction());
    a320HoursSavedButton.addActionListener(get320HoursAction());
  }

  /**
   * Each click builds a new Message, so repeated clicks never reuse one that was already shown;
   * the 320-hour setter fills it before run displays it.
   */
  private ActionListener get320HoursAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Message message = popup.createMessage();
        popup.set320Hour(message);
        popup.run(message, project);
      }
    };
  }

  private ActionListener get160HoursAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Message message = popup.createMessage();
        popup.set160Hour(message);
        popup.run(message, project);
      }
    };
  }

  private ActionListener get80HoursAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Message message = popup.createMessage();
        popup.set80Hour(message);
        popup.run(message, project);
      }
    };
  }

  private ActionListener get24HoursAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Message message = popup.createMessage();
        popup.set24Hour(message);
        popup.run(message, project);
      }
    };
  }

  /**
   * Follows the same create, set and run sequence as the hours actions, using the first-redeploy
   * preset.
   */
  private ActionListener getFirstRedeployAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final Message message = popup.createMessage();
        popup.setFirstRedeploy(message);
        popup.run(message, project);
      }
    };
  }

  /**
   * Captures n in the closure and passes it unchanged; the form only uses 100 through 500, but any
   * int reaches setNRedeploys as given.
   */
  public ActionListener getNRedeployAction(final int n) {
    return new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final Message message = popup.createMessage();
        popup.setNRedeploys(message, n);
        popup.run(message, project);
      }
    };
  }

  public ActionListener get40HoursAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Message message = popup.createMessage();
        popup.set40Hour(message);
        popup.run(message, project);
      }
    };
  }


	/**
	 * Builds the whole widget tree in code and assigns each button field; GridConstraints takes
	 * the row and column first, then the row and column spans.
	 */
	private void $$$setupUI$$$() {
		JPanel panel1 = new JPanel();
		this.rootComponent = panel1;
		// Seven rows by three columns: rows 0 to 5 hold buttons, and row 6 holds only a bottom
		// spacer.
		panel1.setLayout(new GridLayoutManager(7, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
		final JButton button1 = new JButton();
		this.firstRedeployButton = button1;
		button1.setText("first redeploy");
		panel1.add(button1, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null));
		final Spacer spacer1 = new Spacer();
		// This spacer fills column 2 of the top row and takes the spare width to the right of the
		// buttons.
		panel1.add(spacer1, new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));
		final Spacer spacer2 = new Spacer();
		// Takes the spare height below the last button row, so the buttons stay at the top.
		panel1.add(spacer2, new GridConstraints(6, 0, 1, 1, 0, 2, 1, 6, null, null, null));
		final JButton button2 = new JButton();
		this.a100RedeploysButton = button2;
		button2.setText("100 redeploys");
		panel1.add(button2, new GridConstraints(1, 0, 1, 1, 0, 1, 3, 0, null, null, null));
		final JButton button3 = new JButton();
		this.a200RedeploysButton = button3;
		button3.setText("200 redeploys");
		panel1.add(button3, new GridConstraints(2, 0, 1, 1, 0, 1, 3, 0, null, null, null));
		final JButton button4 = new JButton();
		this.a300RedeploysButton = button4;
		button4.setText("300 redeploys");
		panel1.add(button4, new GridConstraints(3, 0, 1, 1, 0, 1, 3, 0, null, null, null));
		final JButton button5 = new JButton();
		this.a400RedeploysButton = button5;
		button5.setText("400 redeploys");
		panel1.add(button5, new GridConstraints(4, 0, 1, 1, 0, 1, 3, 0, null, null, null));
		final JButton button6 = new JButton();
		this.a500RedeploysButton = button6;
		button6.setText("500 redeploys");
		panel1.add(button6, new GridConstraints(5, 0, 1, 1, 0, 1, 3, 0, null, null, null));
		final JButton button7 = new JButton();
		this.a40HoursSavedButton = button7;
		button7.setText("40 hours saved");
		// Hours buttons go in column 1 starting at row 1, so the cell beside first redeploy stays
		// empty; 40 hours is row 2 and 24 hours row 1, matching the 200 and 100 redeploy rows.
		panel1.add(button7, new GridConstraints(2, 1, 1, 1, 0, 1, 3, 0, null, null, null));
		final JButton button8 = new JButton();
		this.a24HoursSavedButton = button8;
		button8.setText("24 hours saved");
		panel1.add(button8, new GridConstraints(1, 1, 1, 1, 0, 1, 3, 0, null, null, null));
		final JButton button9 = new JButton();
		this.a80HoursSavedButton = button9;
		button9.setText("80 hours saved");
		panel1.add(button9, new GridConstraints(3, 1, 1, 1, 0, 1, 3, 0, null, null, null));
		final JButton button10 = new JButton();
		this.a160HoursSavedButton = button10;
		button10.setText("160 hours saved");
		panel1.add(button10, new GridConstraints(4, 1, 1, 1, 0, 1, 3, 0, null, null, null));
		final JButton button11 = new JButton();
		this.a320HoursSavedButton = button11;
		button11.setText("320 hours saved");
		panel1.add(button11, new GridConstraints(5, 1, 1, 1, 0, 1, 3, 0, null, null, null));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		// Returns the same panel as getRootComponent.
		return rootComponent;
	}

}
