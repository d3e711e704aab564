// Stand-in for OpenMap's com.bbn.openmap.event.ProjectionSupport: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import com.bbn.openmap.proj.Projection;

import java.util.concurrent.CopyOnWriteArrayList;

/** The projection listeners of a map bean. */
public class ProjectionSupport {

	private final Object source;
	private final CopyOnWriteArrayList<ProjectionListener> listeners = new CopyOnWriteArrayList<ProjectionListener>();

	public ProjectionSupport(Object source) {
		this.source = source;
	}

	public void add(ProjectionListener l) {
		listeners.addIfAbsent(l);
	}

	public void remove(ProjectionListener l) {
		listeners.remove(l);
	}

	public void clear() {
		listeners.clear();
	}

	public int size() {
		return listeners.size();
	}

	public void fireProjectionChanged(Projection proj) {
		ProjectionEvent e = new ProjectionEvent(source, proj);
		for (ProjectionListener l : listeners) {
			l.projectionChanged(e);
		}
	}
}
