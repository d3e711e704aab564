// Stand-in for OpenMap's com.bbn.openmap.event.ProjectionListener: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

/** Told when the map's projection (center, scale, size) changes. */
public interface ProjectionListener extends java.util.EventListener {

	void projectionChanged(ProjectionEvent e);
}
