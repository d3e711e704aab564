// Stand-in for OpenMap's com.bbn.openmap.gui.MouseModeButtonPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.event.MapMouseMode;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/** Tool bar buttons, one per visible mouse mode, that make a mode active. */
public class MouseModeButtonPanel extends OMToolComponent implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	protected transient MouseDelegator mouseDelegator;
	protected final transient Map<String, JToggleButton> buttons = new HashMap<String, JToggleButton>();

	public MouseModeButtonPanel() {
		super();
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
	}

	protected void rebuild() {
		removeAll();
		buttons.clear();
		if (mouseDelegator == null) {
			return;
		}
		ButtonGroup group = new ButtonGroup();
		for (final MapMouseMode mode : mouseDelegator.getMouseModes()) {
			if (!mode.isVisible()) {
				continue;
			}
			Icon icon = mode.getGUIIcon();
			JToggleButton b = new JToggleButton(mode.getPrettyName(), icon);
			b.setToolTipText(mode.getPrettyName());
			b.setMargin(new Insets(1, 1, 1, 1));
			b.setFocusPainted(false);
			b.addActionListener(e -> mouseDelegator.setActiveMouseMode(mode));
			b.setSelected(mode == mouseDelegator.getActiveMouseMode());
			group.add(b);
			buttons.put(mode.getID(), b);
			add(b);
		}
		revalidate();
		repaint();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (MouseDelegator.MouseModesProperty.equals(evt.getPropertyName())) {
			rebuild();
		} else if (MouseDelegator.ActiveModeProperty.equals(evt.getPropertyName())) {
			MapMouseMode m = (MapMouseMode) evt.getNewValue();
			JToggleButton b = m == null ? null : buttons.get(m.getID());
			if (b != null) {
				b.setSelected(true);
			}
		}
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof MouseDelegator) {
			mouseDelegator = (MouseDelegator) someObj;
			mouseDelegator.addPropertyChangeListener(this);
			rebuild();
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == mouseDelegator) {
			mouseDelegator.removePropertyChangeListener(this);
			mouseDelegator = null;
			rebuild();
		}
	}
}
