/*
 * Combo box over an array of typed items, shown through the subclass's getDisplayName. populate
 * installs a model that maps the displayed strings back to items and records the chosen item.
 * getSelectedInstance then returns the typed value rather than the string.
 */
package com.talnolio.javarebel.idea.plugin.settings.misc;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataListener;

public abstract class ItemComboBox<T> extends JComboBox {

	private T[] elements;
	private T selected;
	
	public int getLength() {
		if (elements == null) {
			return 0;
		}
		return elements.length;
	}
	
	/**
	 * An empty array is stored but keeps the previous model and selection, so getLength becomes 0
	 * while the old choice stays.
	 */
	public void populate(T[] elements) {
		this.elements = elements;
		if (elements.length == 0) {
			return;
		}
		selected = elements[0];
		setModel(new ComboBoxModel() {
            // Matching is by display name. If several items share a name, the last match wins.
            // Unknown names leave the selection unchanged.
            public void setSelectedItem(Object item) {
                for (T e : ItemComboBox.this.elements) {
                    String disp = getDisplayName(e);
                    if (disp.equals(item.toString())) {
                        selected = e;
                    }
                }
            }

            public String getSelectedItem() {
                return getDisplayName(selected);
            }

            public int getSize() {
                return ItemComboBox.this.elements.length;
            }

            public String getElementAt(int index) {
                return getDisplayName(ItemComboBox.this.elements[index]);
            }

            // Listener registration is ignored, so the model never reports data or selection
            // changes.
            public void addListDataListener(ListDataListener l) {
            }
            public void removeListDataListener(ListDataListener l) {
            }
        });
	}
	
	/**
	 * Before populate, this falls back to plain JComboBox behaviour. After it, the selection is
	 * updated only when the display name matches exactly; otherwise the call does nothing.
	 */
	public void setSelectedItem(Object o) {
		if (elements == null) {
			super.setSelectedItem(o);
			return;
		}
		for (T e : elements) {
			if (getDisplayName(e).equals(o)) {
				selected = e;
				super.setSelectedItem(o);
			}
		}
	}

	private String[] convert(T[] elements) {
		String[] str = new String[elements.length];
		int i = 0;
		for (T e : elements) {
			str[i++] = getDisplayName(e);
		}
		return str;
	}
	
	public abstract String getDisplayName(T element);
	
	public T getSelectedInstance() {
		return selected;
	}
	
}
