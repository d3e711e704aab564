// Stand-in for OpenMap's com.bbn.openmap.gui.LayerStatusPane: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

/** A layer row that also shows whether the layer is at work. */
public class LayerStatusPane extends LayerPane implements LayerStatusListener {

	private static final long serialVersionUID = 1L;

	protected JLabel status = new JLabel(" ");

	public LayerStatusPane(Layer layer, LayerHandler layerHandler, ButtonGroup bg) {
		super(layer, layerHandler, bg);
		add(status, BorderLayout.EAST);
		layer.addLayerStatusListener(this);
	}

	public LayerStatusPane(String title) {
		super(title);
	}

	public void updateLayerStatus(LayerStatusEvent evt) {
		status.setText(evt.getStatus() == LayerStatusEvent.START_WORKING ? "..." : " ");
	}
}
