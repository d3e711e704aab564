// Stand-in for OpenMap's com.bbn.openmap.BufferedLayerMapBean: a plain replacement with the members this program calls.
package com.bbn.openmap;

import com.bbn.openmap.layer.BufferedLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A map bean that gathers its background layers into one buffered layer under the others.
 */
public class BufferedLayerMapBean extends BufferedMapBean {

	private static final long serialVersionUID = 1L;

	protected BufferedLayer bufferedLayer;

	public BufferedLayer getBufferedLayer() {
		if (bufferedLayer == null) {
			bufferedLayer = new BufferedLayer();
			bufferedLayer.setName("background");
		}
		return bufferedLayer;
	}

	public void setLayers(Layer[] layers) {
		List<Layer> top = new ArrayList<Layer>();
		List<Layer> back = new ArrayList<Layer>();
		for (Layer l : layers) {
			if (l.getAddAsBackground() && l != bufferedLayer) {
				back.add(l);
			} else if (l != bufferedLayer) {
				top.add(l);
			}
		}
		getBufferedLayer().setLayers(back.toArray(new Layer[0]));
		if (!back.isEmpty()) {
			top.add(bufferedLayer);
		}
		super.setLayers(top.toArray(new Layer[0]));
	}
}
