// Stand-in for OpenMap's com.bbn.openmap.gui.LayersPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.util.PropUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The list of the map's layers (a row each, the top layer first) with buttons that move the
 * selected one; as a tool its face is a button that shows the list in a window.
 */
public class LayersPanel extends OMToolComponent implements ActionListener, PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	public static final String DisplayLayersCmd = "DisplayLayersCmd";

	protected transient LayerHandler layerHandler;
	protected final List<LayerPane> panes = new ArrayList<LayerPane>();
	protected boolean showStatus = true;
	protected JPanel panesPanel = new JPanel();
	protected LayerControlButtonPanel controls = new LayerControlButtonPanel();
	protected transient WindowSupport windowSupport;

	public LayersPanel() {
		super();
		setKey("layerspanel");
		setLayout(new BorderLayout());
		panesPanel.setLayout(new BoxLayout(panesPanel, BoxLayout.Y_AXIS));
		JPanel top = new JPanel(new BorderLayout());
		top.add(panesPanel, BorderLayout.NORTH);
		add(new JScrollPane(top), BorderLayout.CENTER);
		controls.setActionListener(this);
		add(controls, BorderLayout.WEST);
	}

	public LayersPanel(LayerHandler handler) {
		this();
		setLayerHandler(handler);
	}

	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		showStatus = PropUtils.booleanFromProperties(props, PropUtils.getScopedPropertyPrefix(prefix) + "showStatus",
				showStatus);
	}

	public LayerHandler getLayerHandler() {
		return layerHandler;
	}

	public void setLayerHandler(LayerHandler lh) {
		if (layerHandler != null) {
			layerHandler.removeLayerListener(this);
		}
		layerHandler = lh;
		if (lh != null) {
			lh.addLayerListener(this);
		}
		updateLayerPanes();
	}

	public List<LayerPane> getPanes() {
		return panes;
	}

	protected LayerPane createLayerPaneForLayer(Layer layer, LayerHandler layerHandler, ButtonGroup bg) {
		if (showStatus) {
			return new LayerStatusPane(layer, layerHandler, bg);
		}
		return new LayerPane(layer, layerHandler, bg);
	}

	/** Makes a row for each layer of the layer handler. */
	public void updateLayerPanes() {
		LayerPane selected = null;
		for (LayerPane p : panes) {
			if (p.isSelected()) {
				selected = p;
			}
		}
		panes.clear();
		panesPanel.removeAll();
		// Adds a row for each layer and never the background separator row of LayerPane, unlike
		// OpenMap's LayersPanel, which puts that row above the first background layer.
		if (layerHandler != null) {
			ButtonGroup bg = new ButtonGroup();
			for (Layer l : layerHandler.getLayers()) {
				// Makes a new row for every layer each time, keeping only the selection, unlike
				// OpenMap, which reuses the row it kept for a layer it already shows.
				LayerPane lp = createLayerPaneForLayer(l, layerHandler, bg);
				if (selected != null && selected.getLayer() == l) {
					lp.setSelected(true);
				}
				panes.add(lp);
				panesPanel.add(lp);
			}
		}
		panesPanel.revalidate();
		panesPanel.repaint();
	}

	/** Moves the layer of the row as the command says. */
	protected void moveLayer(LayerPane lp, String command) {
		if (layerHandler == null || lp == null || lp.getLayer() == null) {
			return;
		}
		Layer l = lp.getLayer();
		Layer[] all = layerHandler.getLayers();
		int i = java.util.Arrays.asList(all).indexOf(l);
		if (LayerControlButtonPanel.LayerTopCmd.equals(command)) {
			layerHandler.moveLayer(l, 0);
		} else if (LayerControlButtonPanel.LayerUpCmd.equals(command)) {
			layerHandler.moveLayer(l, Math.max(0, i - 1));
		} else if (LayerControlButtonPanel.LayerDownCmd.equals(command)) {
			layerHandler.moveLayer(l, Math.min(all.length - 1, i + 1));
		} else if (LayerControlButtonPanel.LayerBottomCmd.equals(command)) {
			layerHandler.moveLayer(l, all.length - 1);
		} else if (LayerControlButtonPanel.LayerRemoveCmd.equals(command) && l.isRemovable()) {
			layerHandler.removeLayer(l);
		}
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (DisplayLayersCmd.equals(cmd)) {
			if (windowSupport == null) {
				windowSupport = new WindowSupport(this, "Layers");
			}
			windowSupport.displayInWindow();
			return;
		}
		for (LayerPane lp : new ArrayList<LayerPane>(panes)) {
			if (lp.isSelected()) {
				moveLayer(lp, cmd);
				break;
			}
		}
	}

	/** What shows the panel: the buttons of a layer tool use it. */
	public ActionListener getActionListener() {
		return e -> actionPerformed(new ActionEvent(e.getSource(), e.getID(), DisplayLayersCmd));
	}

	public Container getFace() {
		JButton b = new JButton("Layers");
		b.addActionListener(getActionListener());
		return b;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		updateLayerPanes();
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof LayerHandler) {
			setLayerHandler((LayerHandler) someObj);
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == layerHandler) {
			setLayerHandler(null);
		}
	}

	public void dispose() {
		setLayerHandler(null);
		panes.clear();
	}
}
