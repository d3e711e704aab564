// Stand-in for OpenMap's com.bbn.openmap.layer.BufferedLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.layer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.ProjectionEvent;

import java.awt.Component;
import java.awt.Graphics;

/** A layer made of other layers (held in a map bean of its own) drawn as one. */
public class BufferedLayer extends OMGraphicHandlerLayer {

	private static final long serialVersionUID = 1L;

	protected final MapBean mapBean = new MapBean();

	public BufferedLayer() {
		mapBean.setOpaque(false);
	}

	public MapBean getMapBean() {
		return mapBean;
	}

	public void setLayers(Layer[] layers) {
		mapBean.setLayers(layers);
		if (getProjection() != null) {
			mapBean.setProjection(getProjection());
		}
	}

	public Component[] getLayers() {
		return mapBean.getComponents();
	}

	public void projectionChanged(ProjectionEvent e) {
		setProjection(e);
		mapBean.setBounds(0, 0, e.getProjection().getWidth(), e.getProjection().getHeight());
		mapBean.setProjection(e.getProjection());
	}

	public void paint(Graphics g) {
		for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
			Component c = mapBean.getComponent(i);
			if (c.isVisible()) {
				Graphics gc = g.create();
				c.paint(gc);
				gc.dispose();
			}
		}
	}
}
