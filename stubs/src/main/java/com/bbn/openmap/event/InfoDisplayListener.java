// Stand-in for OpenMap's com.bbn.openmap.event.InfoDisplayListener: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

/** Shows what layers and mouse modes want the user to see. */
public interface InfoDisplayListener extends java.util.EventListener {

	void infoLineRequest(InfoDisplayEvent event);

	void requestShowToolTip(InfoDisplayEvent event);

	void requestHideToolTip();

	void requestCursor(java.awt.Cursor cursor);
}
