// Stand-in for OpenMap's com.bbn.openmap.event.LayerStatusEvent: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;

/** A layer's work state: it started preparing its graphics, or finished. */
public class LayerStatusEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public static final int START_WORKING = 8358;
	public static final int FINISH_WORKING = 8359;
	public static final int DISTRESS = 8360;

	private final int status;

	public LayerStatusEvent(Layer source, int status) {
		super(source);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public Layer getLayer() {
		return (Layer) getSource();
	}
}
