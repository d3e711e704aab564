// Stand-in for OpenMap's com.bbn.openmap.omGraphics.event.EOMGListener: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.event;

/** Told what a graphic being edited wants shown (cursor, message) and when editing ends. */
public interface EOMGListener extends java.util.EventListener {

	void eomgChanged(EOMGEvent event);
}
