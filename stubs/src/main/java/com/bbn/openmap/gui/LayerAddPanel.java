// Stand-in for OpenMap's com.bbn.openmap.gui.LayerAddPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.util.propertyEditor.Inspector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Adds a layer to the map: the layer made for the chosen source gets a name (prefixTextField)
 * and goes to the layer handler; its settings can be changed in the inspector first.
 */
public class LayerAddPanel extends OMComponentPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	protected transient I18n i18n = Environment.getI18n();
	protected transient Inspector inspector = new Inspector();
	protected JTextField prefixTextField = new JTextField(12);
	protected transient Object layer;
	protected transient LayerHandler layerHandler;
	protected transient PropertyHandler propertyHandler;
	protected transient WindowSupport windowSupport;

	public LayerAddPanel() {
	}

	public LayerAddPanel(PropertyHandler p, LayerHandler l) {
		propertyHandler = p;
		layerHandler = l;
	}

	public WindowSupport getWindowSupport() {
		return windowSupport;
	}

	public void setWindowSupport(WindowSupport ws) {
		windowSupport = ws;
	}

	/** Shows the panel in its window. */
	public void showPanel() {
		if (windowSupport == null) {
			windowSupport = new WindowSupport(this, "Add layer");
		}
		windowSupport.displayInWindow();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("addLayer".equals(cmd) && layer instanceof Layer && layerHandler != null) {
			((Layer) layer).setName(prefixTextField.getText().trim());
			layerHandler.addLayer((Layer) layer, 0);
			layer = null;
			if (windowSupport != null) {
				windowSupport.killWindow();
			}
		} else if ("configureActionCommand".equals(cmd) && layer instanceof PropertyConsumer) {
			inspector.inspectPropertyConsumer((PropertyConsumer) layer);
		} else if ("cancelLayer".equals(cmd)) {
			layer = null;
			if (windowSupport != null) {
				windowSupport.killWindow();
			}
		} else {
			showPanel();
		}
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof LayerHandler) {
			layerHandler = (LayerHandler) someObj;
		} else if (someObj instanceof PropertyHandler) {
			propertyHandler = (PropertyHandler) someObj;
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == layerHandler) {
			layerHandler = null;
		} else if (someObj == propertyHandler) {
			propertyHandler = null;
		}
	}
}
