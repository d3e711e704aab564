// Stand-in for OpenMap's com.bbn.openmap.event.ProjectionEvent: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import com.bbn.openmap.proj.Projection;

/** The new projection of the map. */
public class ProjectionEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;
	private final transient Projection projection;

	public ProjectionEvent(Object source, Projection projection) {
		super(source);
		this.projection = projection;
	}

	public Projection getProjection() {
		return projection;
	}
}
