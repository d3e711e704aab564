// Stand-in for OpenMap's com.bbn.openmap.gui.LayersMenu: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * A menu with a check item per layer (on/off) and items that open the layers panel and the
 * add-layer panel of the map handler.
 */
public class LayersMenu extends AbstractOpenMapMenu implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	protected String editLayersButtonTitle = "Edit Layers...";
	protected String addLayersButtonTitle = "Add Layers...";
	protected transient LayerHandler layerHandler;
	protected transient LayersPanel layersPanel;
	protected transient LayerAddPanel layerAddPanel;

	public LayersMenu() {
		this(null);
	}

	public LayersMenu(LayerHandler lh) {
		setText("Layers");
		setLayerHandler(lh);
	}

	public void setLayerHandler(LayerHandler lh) {
		if (layerHandler != null) {
			layerHandler.removeLayerListener(this);
		}
		layerHandler = lh;
		if (lh != null) {
			lh.addLayerListener(this);
		}
		rebuild();
	}

	protected void rebuild() {
		removeAll();
		if (layerHandler != null) {
			for (final Layer l : layerHandler.getLayers()) {
				final JCheckBoxMenuItem mi = new JCheckBoxMenuItem(l.getName(), l.isVisible());
				mi.addActionListener(e -> layerHandler.turnLayerOn(mi.isSelected(), l));
				add(mi);
			}
		}
		if (layersPanel != null || layerAddPanel != null) {
			addSeparator();
		}
		if (layersPanel != null) {
			JMenuItem edit = new JMenuItem(editLayersButtonTitle);
			edit.addActionListener(layersPanel.getActionListener());
			add(edit);
		}
		if (layerAddPanel != null) {
			JMenuItem addItem = new JMenuItem(addLayersButtonTitle);
			addItem.addActionListener(layerAddPanel);
			add(addItem);
		}
	}

	/**
	 * Rebuilds the whole menu on any change event, whatever it holds, while OpenMap's LayersMenu
	 * listens as a LayerListener and builds its items from the layers each event carries.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		rebuild();
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof LayerHandler) {
			setLayerHandler((LayerHandler) someObj);
		} else if (someObj instanceof LayersPanel) {
			layersPanel = (LayersPanel) someObj;
			rebuild();
		} else if (someObj instanceof LayerAddPanel) {
			layerAddPanel = (LayerAddPanel) someObj;
			rebuild();
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == layerHandler) {
			setLayerHandler(null);
		} else if (someObj == layersPanel) {
			layersPanel = null;
			rebuild();
		} else if (someObj == layerAddPanel) {
			layerAddPanel = null;
			rebuild();
		}
	}
}
