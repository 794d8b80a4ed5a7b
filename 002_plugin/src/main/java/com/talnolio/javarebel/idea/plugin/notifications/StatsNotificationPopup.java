/*
 * Decides when the redeploy statistics call for a popup and builds its HTML text. run() compares
 * the redeploy count and saved hours from StatsFile with the values stored in persistent settings
 * at the last popup. composeContents picks a milestone message and then stores the current values.
 * Every variant ends in a PopupManager popup with a hyperlink listener, a 30-second duration and
 * type 1005.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.zeroturnaround.jrebel.client.stats.StatsFile;

public class StatsNotificationPopup {

	
	private static final String LAST_VAL_KEY = "stats.last.val";
	private static final String LAST_DEPLOY_COUNT_KEY = "stats.last.deploy.count";
	
	private StatsFile stats;
	
	
	public StatsNotificationPopup(StatsFile stats) {
	
		this.stats = stats;
		
	}
	private PersistentSettings getSettings() {
		return PersistentSettingsManager.getInstance().getState();
	}
	public void run() {
		
       int lastDeployCount = getSettings().getNum(LAST_DEPLOY_COUNT_KEY);
       
		if(getSettings().isDisabled("notify.achievements")) {
			return;
		}
		
		// A popup is shown only when the redeploy count has changed since the last popup and
		// either the count is a milestone or the saved hours differ from the stored value.
		// Example: stored 12 redeploys and 5 hours, now 13 redeploys and 5 hours, gives no popup;
		// now 13 redeploys and 6 hours shows one.
		if(lastDeployCount != stats.getTotalNumberOfRedeploys() &&
				(isMilestone(stats.getTotalNumberOfRedeploys()) || 
						!getSettings().getNum(LAST_VAL_KEY).equals((int)stats.getTotalSavedTime().toHours()))) {
			run(composeContents());
		}
		
		
	}
	/**
	 * Links in this popup are opened in a browser
	 */
	public void run(Message message) {
		run(message.toString());
		
	}
	public void run(Message message, Project context) {
		run(message.toString(), context);
	}
	public void run(String contents, Project context) {
		run(PopupManager.getInstance().create(context), contents);
	}
	public void run(String contents) {
		run(PopupManager.getInstance().create(), contents);
	}
	/**
	 * PopupManager can still drop the popup when notifications are turned off or when the same
	 * text was shown within the last three seconds.
	 */
	public void run(PopupManager.JRebelPopup popup, String contents) {
		popup
			.setText(contents)
			.setListener(new PopupListener())
			.setTitle(getTitle())
			.setDuration(30000L)
			.setType(1005)
			.execute();
	}
	
	/**
	 * Counts 1 and every multiple of 100, so 0 also counts.
	 */
	public boolean isMilestone(int numberOfDeploys) {
		return numberOfDeploys == 1 || 
				numberOfDeploys % 100 == 0;
	}
	
	private String composeContents() {
		
		Message message = createMessage();
		message.content = getText();
		
		// Later matching blocks overwrite content, so an hour milestone replaces a redeploy
		// message, and the highest hour threshold crossed wins.
		if(stats.getTotalNumberOfRedeploys() == 1) {
			setFirstRedeploy(message);
		}
		
		if(stats.getTotalNumberOfRedeploys() == 100) {
			set100Redeploys(message);
		}
		
		if(stats.getTotalNumberOfRedeploys() == 200 || 
		   stats.getTotalNumberOfRedeploys() == 300 ||
		   stats.getTotalNumberOfRedeploys() == 400 ||
		   stats.getTotalNumberOfRedeploys() == 500 ||
		   stats.getTotalNumberOfRedeploys() == 600) {
			
			setNRedeploys(message, stats.getTotalNumberOfRedeploys());
		}
		
		long hours;
		Integer lastPopupAt = 
			PersistentSettingsManager.getInstance().getState().getNum(LAST_VAL_KEY);
		if(lastPopupAt == null) {
			lastPopupAt = 0;
		}
		hours = stats.getTotalSavedTime().toHours();

		// A threshold fires when the hours stored at the last popup were at or below it and the
		// current total has reached it. Example: stored 30, now 85, sets the 40 message and then
		// the 80 message, and the 80 message remains.
		if(lastPopupAt <= 24 && 24L <= hours) {
			set24Hour(message);
		}
		
		if(lastPopupAt <= 40 && 40L <= hours) {
			set40Hour(message);			
		}
		if(lastPopupAt <= 80 && 80L <= hours) {
			set80Hour(message);			
		}
		if(lastPopupAt <= 160 && 160L <= hours) {
			set160Hour(message);			
		}
		if(lastPopupAt <= 320 && 320L <= hours) {
			set320Hour(message);
		}
		
		
		// Stored after composing, so the next run compares against the values from this popup.
		getSettings().setNum(LAST_VAL_KEY, (int)stats.getTotalSavedTime().toHours());
		
		int lastDeployCount = stats.getTotalNumberOfRedeploys();		
		getSettings().setNum(LAST_DEPLOY_COUNT_KEY, lastDeployCount);
		
		
		return message.toString();
		
	}
	public void setNRedeploys(Message message, int deploys) {
		message.content = "Unstoppable! " + deploys + " redeploys prevented!"; 
	}
	public void set100Redeploys(Message message) {
		message.content = "Redeploy killing rampage! 100 redeploys prevented!"; 
	}
	public void setFirstRedeploy(Message message) {
		message.content = "First redeploy prevented! You're on the right track! Keep on!"; 
	}
	
	/**
	 * Unlike the redeploy messages, each hour message also sets share text and a share URL and
	 * sets share to true.
	 */
	public void set320Hour(Message message) {
		message.content = "Wow. You've now prevented 2 months (320 hours) of redeploys using JRebel." + nl()
			+ "Champagne for everyone!";

		message.sharedText = "I've saved 320 coding hours (8 work weeks) by using #JRebel. Champagne for everyone!";
		message.sharedUrl = "http://vendor.example/software/jrebel/";	
		message.share = true;
		
	}
	public void set160Hour(Message message) {
		message.content = "Ok, this is getting awesome. You've prevented 4 weeks (160 hours) of redeploys using JRebel." + nl();
		message.sharedText = "I've saved 4 work weeks by using #JRebel. I love the smell of fresh bonuses in the morning!";
		message.sharedUrl = "http://vendor.example/software/jrebel/";		
		message.share = true;
	}
	public void set80Hour(Message message) {
		message.content = "Wow! You've eliminated 2 work weeks (80 hours) of redeploys with JRebel." + nl()
			+ "Think the PHB will give extra vacation time?";
		message.sharedText = "I've saved 80 hours (2 work weeks) by using #JRebel. If only that translated into extra vacation time!";
		message.sharedUrl = "http://vendor.example/software/jrebel/";
		message.share = true;
	}
	public void set40Hour(Message message) {
		message.content = "You've prevented an entire work week (40 hours) of redeploys." + nl()+
			"What can you do with that extra week? ";
		message.sharedText = "I've saved 40 hours (1 work week) by using #JRebel. What can you do with an extra coding week?";
		message.sharedUrl = "http://vendor.example/software/jrebel/"; 
		message.share = true;

	}
	public void set24Hour(Message message) {
		message.content = "You've saved 1 full day (24 hours) of redeploys. You deserve a raise!";
		message.sharedText = "I've saved 24 coding hours by using #JRebel. I deserve a raise!"; 
		message.sharedUrl = "http://vendor.example/software/jrebel/"; 
		message.share = true;
	}
	

	public String getTitle() {
		return HtmlUtils.fullJRebelHtml("Your Redeploy Stats - courtesy of ", "");
	}
	public String getText() {
		return "<a href=\"http://www.vendor.example/jrebel\">JRebel</a> has saved you "+stats.getTotalSavedTime().toHours()+" hours!";
	}
	public Message createMessage() {
		return new Message();
	}
	/**
	 * Because the text then contains <br/>, PopupManager leaves it as it is and does not re-wrap
	 * it at 70 characters.
	 */
	private String nl() {
		return "<br/>";
	}
	
}
