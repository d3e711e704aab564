// Stand-in for OpenMap's com.bbn.openmap.proj.ProjectionStack: a plain replacement with the members this program calls.
package com.bbn.openmap.proj;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.OMComponent;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;

import java.util.ArrayDeque;
import java.util.Deque;

/** Remembers the projections the map has shown, so the view can go back and forward. */
public class ProjectionStack extends OMComponent implements ProjectionListener {

	private final Deque<Projection> back = new ArrayDeque<Projection>();
	private final Deque<Projection> forward = new ArrayDeque<Projection>();
	private MapBean mapBean;
	private boolean moving;

	public void findAndInit(Object obj) {
		if (obj instanceof MapBean) {
			mapBean = (MapBean) obj;
			mapBean.addProjectionListener(this);
		}
	}

	public void findAndUndo(Object obj) {
		if (obj == mapBean) {
			mapBean.removeProjectionListener(this);
			mapBean = null;
		}
	}

	public void projectionChanged(ProjectionEvent e) {
		if (!moving && e.getProjection() != null) {
			back.push(e.getProjection().makeClone());
			forward.clear();
			while (back.size() > 10) {
				back.removeLast();
			}
		}
	}

	public void backProjection() {
		if (back.size() > 1 && mapBean != null) {
			forward.push(back.pop());
			set(back.peek());
		}
	}

	public void forwardProjection() {
		if (!forward.isEmpty() && mapBean != null) {
			Projection p = forward.pop();
			back.push(p);
			set(p);
		}
	}

	private void set(Projection p) {
		moving = true;
		try {
			mapBean.setProjection(p.makeClone());
		} finally {
			moving = false;
		}
	}
}
