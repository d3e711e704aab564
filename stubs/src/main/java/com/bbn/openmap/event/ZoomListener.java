// Stand-in for OpenMap's com.bbn.openmap.event.ZoomListener: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

/** Takes zoom requests. */
public interface ZoomListener extends java.util.EventListener {

	void zoom(ZoomEvent evt);
}
