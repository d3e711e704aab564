// Stand-in for OpenMap's com.bbn.openmap.gui.LayerPane: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One row of the layers panel: a box that turns the layer on and off and a radio button that
 * selects the row (for moving it). A pane made with a title only is a separator row.
 */
public class LayerPane extends JPanel {

	private static final long serialVersionUID = 1L;

	private static LayerPane backgroundSeparator;

	protected transient Layer layer;
	protected transient LayerHandler layerHandler;
	protected JCheckBox onOffButton;
	protected JRadioButton selectButton;

	public LayerPane(Layer layer, LayerHandler layerHandler, ButtonGroup bg) {
		super(new BorderLayout(4, 0));
		this.layer = layer;
		this.layerHandler = layerHandler;
		selectButton = new JRadioButton();
		if (bg != null) {
			bg.add(selectButton);
		}
		onOffButton = new JCheckBox(layer.getName(), layer.isVisible());
		onOffButton.addActionListener(e -> {
			if (this.layerHandler != null) {
				this.layerHandler.turnLayerOn(onOffButton.isSelected(), this.layer);
			} else {
				this.layer.setVisible(onOffButton.isSelected());
			}
		});
		add(selectButton, BorderLayout.WEST);
		add(onOffButton, BorderLayout.CENTER);
	}

	public LayerPane(String title) {
		super(new BorderLayout());
		JLabel l = new JLabel(title);
		l.setForeground(Color.gray);
		add(l, BorderLayout.CENTER);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray));
	}

	/** The separator row between the layers on top and the background layers. */
	public static LayerPane getBackgroundLayerSeparator(LayerHandler lh) {
		if (backgroundSeparator == null) {
			backgroundSeparator = new LayerPane("Background Layers");
		}
		if (lh != null) {
			backgroundSeparator.setLayerHandler(lh);
		}
		return backgroundSeparator;
	}

	public Layer getLayer() {
		return layer;
	}

	public LayerHandler getLayerHandler() {
		return layerHandler;
	}

	public void setLayerHandler(LayerHandler lh) {
		layerHandler = lh;
	}

	public boolean isSelected() {
		return selectButton != null && selectButton.isSelected();
	}

	public void setSelected(boolean set) {
		if (selectButton != null) {
			selectButton.setSelected(set);
		}
	}

	/** Shows the layer's present state. */
	public void update() {
		if (onOffButton != null && layer != null) {
			onOffButton.setSelected(layer.isVisible());
			onOffButton.setText(layer.getName());
		}
	}
}
