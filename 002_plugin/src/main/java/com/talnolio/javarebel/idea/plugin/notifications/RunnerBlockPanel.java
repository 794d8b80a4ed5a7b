/*
 * Shows a panel asking the user to activate JRebel before running, with a bold question on top, an
 * explanation in the middle, and Activate now and Cancel buttons at the bottom. The Activate now
 * button opens the activation settings. The panel does not close itself: the caller passes a close
 * action through addCloseActionListener, and both buttons then run it.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;
import com.talnolio.javarebel.idea.plugin.settings.ActivationConfigurable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RunnerBlockPanel extends JPanel {

	
	private JPanel buttons = new JPanel();
	
	private JComponent label = wrap(new JLabel(HtmlUtils.html(HtmlUtils.fat("JRebel is not yet activated. Do you want to activate JRebel now?"))));
	private JComponent midlabel = wrap(new JLabel(HtmlUtils.html("In order to be able to run your application with JRebel you need to activate it first.")));
	
	private JButton ok = new JButton("Activate now");
	private JButton cancel = new JButton("Cancel");
	public RunnerBlockPanel(){
		setLayout(new BorderLayout());
		
		add(label,BorderLayout.NORTH);
		add(midlabel,BorderLayout.CENTER);
		
		setSize(new Dimension(120,80));
		
		// Four equal columns with two blank cells first, so the two buttons sit in the right half
		// of the row.
		buttons.setLayout(new GridLayout(0,4));
		buttons.add(wrap(new JLabel()));
		buttons.add(wrap(new JLabel()));
		buttons.add(wrap(ok));
		buttons.add(wrap(cancel));
		
		add(buttons,BorderLayout.SOUTH);

		
		
		ok.addActionListener(new ActionListener() {

			
			
			public void actionPerformed(ActionEvent e) {
				new ActivationConfigurable().show();
			}
		});
		
		
		
	}
	
	/**
	 * Each component goes into its own FlowLayout panel, so it keeps its preferred size instead of
	 * being stretched to fill the BorderLayout or GridLayout cell.
	 */
	public JPanel wrap(JComponent component) {
		JPanel panel = new JPanel(new FlowLayout());
		panel.add(component);
		return panel;
	}
	/**
	 * Close action should be added last
	 */
	public void addCloseActionListener(ActionListener closeAction) {
		cancel.addActionListener(closeAction);
		ok.addActionListener(closeAction);
	}
	
	
}
