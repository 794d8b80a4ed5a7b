/*
 * Label that behaves as a hyperlink: it shows a hand cursor, uses IntelliJ's link color, and
 * switches to a hover color while the mouse is over it. A click either opens a URI in the desktop
 * browser or calls an ActionListener, depending on the constructor used. The default colors are
 * worked out once per instance from IntelliJ's tooltip colors. setColors replaces both the normal
 * and the hover color that the mouse listeners read.
 */
package com.talnolio.javarebel.idea.plugin.settings.misc;

import com.intellij.ide.IdeTooltipManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class JHyperLabel extends JLabel {

    private final Color COLOR = getColor();
    private final Color HOVER_COLOR = getHoverColor();        
    /**
     * Read on every enter and exit event, so a later setColors call changes hover behaviour as
     * well as the current color.
     */
    private Color color;
    private Color hoverColor;

    public JHyperLabel(String text, String link) {
        super(text);
        super.setText(text);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        try {
            // A malformed link fails construction with a RuntimeException that wraps the
            // URISyntaxException.
            URI url = new URI(link);
            addMouseListener(getMouseListener(url));
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        setColors(COLOR, HOVER_COLOR);
        setForeground(color);
    }

    public void setColors(Color color, Color hover) {
        this.color = color;
        this.hoverColor = hover;
        setForeground(color);
    }
    
    public JHyperLabel(String text, ActionListener listener) {
        super(text);
        super.setText(text);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(getMouseListener(listener));        
        setColors(COLOR, HOVER_COLOR);
        setForeground(color);
    }
    
    private MouseListener getMouseListener(final ActionListener listener) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
            	// The listener gets a null event, so it must not read anything from it.
            	listener.actionPerformed(null);
            }
            
            @Override
            public void mouseEntered(MouseEvent e) {
                setForeground(hoverColor);
            }
            
            @Override
            public void mouseExited(MouseEvent e) {
                setForeground(color);
            }
        };
    }
    
    private MouseListener getMouseListener(final URI url) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Browse failures, including platforms without desktop support, are printed, not
                // thrown, so a failed click leaves the label as it was.
                try {
                    Desktop.getDesktop().browse(url);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (UnsupportedOperationException ex) {
                    ex.printStackTrace();
                }
            }
            
            @Override
            public void mouseEntered(MouseEvent e) {
                setForeground(hoverColor);
            }
            
            @Override
            public void mouseExited(MouseEvent e) {
                setForeground(color);
            }
        };
    }

    protected Color getHoverColor() {
        return mix(IdeTooltipManager.getInstance().getTextForeground(true), IdeTooltipManager.getInstance().getLinkForeground(true));
    }

    protected Color getColor() {
        return IdeTooltipManager.getInstance().getLinkForeground(true);
    }

    /**
     * Averages each channel with integer division, and the result is opaque. For example,
     * (0,0,255) mixed with (255,255,255) gives (127,127,255).
     */
    protected Color mix(Color a, Color b) {
        return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2, (a.getBlue() + b.getBlue()) / 2);
    }

}
