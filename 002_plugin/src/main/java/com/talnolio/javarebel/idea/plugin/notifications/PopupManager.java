package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.ui.awt.RelativePoint;
import com.talnolio.javarebel.idea.plugin.Util;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.popup.BalloonFactory;
import com.talnolio.javarebel.idea.plugin.notifications.popup.RegularBalloonFactory;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;

import java.awt.Component;
import java.awt.Point;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkListener;

import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

/**
 * Hands out one manager per balloon factory type; each manager shows its popups one at a time, in
 * the order they reach the queue.
 */
public class PopupManager {
	
	private final static int MAX_CHARS_IN_TEXT_LINE = 70;
	
	private static boolean FORCE_OFF = false;
	private Log log = LoggerManager.getInstance().getLogger("Notifications");
	
	private static final long PERIOD = 3000L;
	private static Class<? extends BalloonFactory> defaultBalloonFactory = RegularBalloonFactory.class;
	private final static Executor executor = Executors.newSingleThreadExecutor();
	
	private final static Map<Class<? extends BalloonFactory>, BalloonFactory> registeredFactories;
	private final static Map<Class<? extends BalloonFactory>, PopupManager> factories;
	
	/**
	 * Use this method to register a new factory. Register all factories during IDE startup!
	 */
	public static synchronized void registerFactory(BalloonFactory factory) {
		registeredFactories.put(factory.getClass(), factory);
	}
	/**
	 * Use this method to set the default ballon factory to something other than regular
	 * @param factory a registered factory type
	 */
	public static synchronized void setDefaultBalloonFactory(Class<? extends BalloonFactory> factory) {
		
		if(registeredFactories.get(factory) != null) {
			defaultBalloonFactory = factory;
		}
		else {
			throw new IllegalArgumentException("Factory "+factory.getSimpleName()+" is not registered");
		}
		
	}
	
	/**
	 * Use this method calls the default factory. Used to allow swapping out popup manager mechanizmes
	 */
	public static synchronized PopupManager getInstance() {
		return getInstance(defaultBalloonFactory);
	}
	/**
	 * Use this method get an instance for the speciofied balloon factory
	 * @param factoryType
	 */
	public static synchronized PopupManager getInstance(Class<? extends BalloonFactory> factoryType) {
		// A factory must be registered before its first lookup, otherwise this throws
		// IllegalStateException; a manager that was created once stays cached under its type.
		PopupManager manager = factories.get(factoryType);
		if(manager == null) {
			manager = new PopupManager(registeredFactories.get(factoryType));
			
			if(registeredFactories.get(factoryType) == null) {
				throw new IllegalStateException("The factory "+factoryType.getSimpleName()+" is not registered.");
			}
			
			factories.put(factoryType, manager);
		}
		return manager;
	}
	private final BalloonFactory factory;
	
	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
	
	private final JBPopupListener closeListener = createPopupClosedListener();
	
	static {
		registeredFactories = new HashMap<Class<? extends BalloonFactory>, BalloonFactory>();
		factories = new HashMap<Class<? extends BalloonFactory>, PopupManager>();
		
		// Read once at class load; when the custom property equals "true" in any case, every popup
		// is dropped in execute, including those marked show-always.
		FORCE_OFF = Boolean.toString(true).equalsIgnoreCase(JRebelConfiguration.getDefault().getCustomProperty("rebel.intellij.notifications.off"));
		if (FORCE_OFF) {
			EventLog.getInstance().info("JRebel notifications disabled", "All JRebel popups have been disabled - rebel.intellij.notifications.off=true");
		}
	}
	
	/**
	 * Shared by every popup of this manager, so the repeat check compares against the last popup
	 * this manager accepted, whatever its caller.
	 */
	private volatile String lastText = "";
	private volatile long lastTime = 0L;
	/**
	 * True from the moment a queued popup is handed to the Swing thread until a balloon close
	 * event clears it, or the popup turns out not to be showable; while it is true, new popups
	 * wait in the queue.
	 */
	private volatile boolean busy = false;
	
	private PopupManager(BalloonFactory factory) {
		this.factory = factory;
	}
	
	public JRebelPopup create() {
		return new JRebelPopup(null);
	}
	
	public JRebelPopup create(Project context) {
		return new JRebelPopup(context);
	}
	
	public class JRebelPopup implements Runnable {
		private PopupData data = new PopupData();
		private JBPopupListener balloonListener;
		
		public JRebelPopup setShowAlways() {
			data.setShowAlways(true);
			return JRebelPopup.this;
		}
		
		public JRebelPopup(Project context) {
			data.setProject(context);
			
		}
		
		public JRebelPopup setBalloonListener(JBPopupListener listener) {
			this.balloonListener = listener;
			return JRebelPopup.this;
		}
		
		public void execute() {
			// The popup is shown when notifications are switched on or it is marked show-always,
			// and its text differs from the previous one or 3 seconds have passed.
			if (FORCE_OFF || !(JRebelSettingsComponent.getInstance().getState().getNotifications() || data.isShowAlways()) || isRepetitive()) {
				return;
			}
			executor.execute(this);
		}
		
		/**
		 * Also records the text and time when the popup is not a repeat, so calling this has side
		 * effects. A null text never replaces the stored one.
		 */
		private boolean isRepetitive() {
			if (lastText.equals(data.getText()) && lastTime > System.currentTimeMillis() - PERIOD) {
				return true;
			}
			lastTime = System.currentTimeMillis();
			lastText = data.getText() == null ? lastText : data.getText();
			
			return false;
		}
		
		public JRebelPopup setText(String text) {
			data.setText(split(text));
			return JRebelPopup.this;
		}
		/**
		 * Splits text into multiple lines using <br/> if text runs longer
		 * than 70 characters per line
		 */
		private String split(String s) {
			
			// Text that already holds a <br/> tag, even one written with spaces inside it, is left
			// as it is, and so is null.
			if (s != null && s.length() > MAX_CHARS_IN_TEXT_LINE
	                && !s.replaceAll("\\s+", "").contains("<br/>")) {
				
	            StringBuilder result = new StringBuilder();
	            StringBuilder strb = new StringBuilder();
	            for (String word : s.split("\\s+")) {
	                // The first word always goes on the line, so a single word longer than 70
	                // characters still ends up on a line of its own.
	                if (strb.length() > 0 && strb.length() + word.length() > MAX_CHARS_IN_TEXT_LINE) {
	                    result.append(strb.toString());
	                    result.append("<br/>");
	                    strb.delete(0, strb.length());
	                }
	                // Every word is followed by a space and runs of whitespace become one space,
	                // so the result carries a trailing space.
	                strb.append(word + " ");
	            }
	            result.append(strb.toString());
	            return result.toString();
	        }
	        return s;
		}
		
		public JRebelPopup setError() {
			return setType(PopupData.ERROR_TYPE);
		}
		
		public JRebelPopup setWarning() {
			return setType(PopupData.WARNING_TYPE);
		}
		
		public JRebelPopup setTitle(String title) {
			data.setTitle(title);
			return JRebelPopup.this;
		}
		
		public JRebelPopup setType(int type) {
			data.setType(type);
			return JRebelPopup.this;
		}
		public int getType() {
			return data.getType();
		}
		
		public JRebelPopup setDuration(long milliseconds) {
			data.setMilliseconds(milliseconds);
			return JRebelPopup.this;
		}
		
		public JRebelPopup setListener(HyperlinkListener listener) {
			data.setListener(listener);
			return JRebelPopup.this;
		}
		
		public JRebelPopup setCustomProperty(String key, Object value) {
			data.setCustomProperty(key, value);
			return JRebelPopup.this;
		}
		
		public Object getCustomProperty(String key) {
			return data.getCustomProperty(key);
		}
		
		/**
		 * Runs on the single executor thread: the balloon is built here and only shown later on
		 * the Swing thread.
		 */
		public void run() {
			if (data.getText() == null) {
				data.setText("Message missing.");
			}
			
			Balloon balloon = factory.make(data);
			// When the factory returns null, nothing is queued and busy stays unchanged.
			if (balloon == null) {
				return;
			}
			if(balloonListener != null) {
				balloon.addListener(balloonListener);
			}
			// The close listener moves the queue on; a balloon that is shown but never closed
			// leaves busy set, and later popups stay queued.
			balloon.addListener(closeListener);
			
			
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						Component frame = null;
						if (data.getProject() != null) {
							frame = WindowManager.getInstance().getFrame(data.getProject());
						} else {
							frame = Util.findVisibleFrame();
						}
						// With no frame, nothing is shown and no close event arrives, so busy
						// is cleared here and the next popup is taken.
						if (frame != null) {
							log.debug("Notification: " + data.getText());
							balloon.show(new RelativePoint(frame, new Point(frame.getWidth(), frame.getHeight())), Balloon.Position.below);
						} else {
							busy = false;
							nextPopup();
						}
					} catch (NullPointerException ignore) {
						log.log(data.getText());
						busy = false;
						nextPopup();
					}
				}
			};
			synchronized (queue) {
				queue.add(runnable);
				if (!busy) {
					nextPopup();
				}
			}
		}
		
		public Runnable toRunnable() {
			return new Runnable() {
				public void run() {
					JRebelPopup.this.execute();
				}
			};
		}
	}
		
	public JBPopupListener createPopupClosedListener() {
		return new JBPopupListener() {
			public void beforeShown(LightweightWindowEvent lightweightWindowEvent) {
			}
			
			public void onClosed(LightweightWindowEvent lightweightWindowEvent) {
				busy = false;
				nextPopup();
			}
		};
	}
	
	/**
	 * Shows at most one popup at a time; the caller either holds the queue lock already or is the
	 * close listener.
	 */
	private void nextPopup() {
		synchronized (queue) {
			if (!queue.isEmpty()) {
				busy = true;
				SwingUtilities.invokeLater(queue.removeFirst());
			}
		}
	}
	
}
