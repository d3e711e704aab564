// Stand-in for OpenMap's com.bbn.openmap.event.LayerStatusListener: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

/** Told of a layer's work state. */
public interface LayerStatusListener extends java.util.EventListener {

	void updateLayerStatus(LayerStatusEvent evt);
}
