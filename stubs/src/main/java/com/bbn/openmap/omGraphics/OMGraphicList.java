// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphicList: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list of graphics that is itself a graphic: generate, render and the paint setters go to
 * every member. The first member is drawn on top (members are drawn from the last to the first).
 */
public class OMGraphicList extends OMGraphicAdapter implements List<OMGraphic> {

	private static final long serialVersionUID = 1L;

	protected List<OMGraphic> graphics;

	public OMGraphicList() {
		graphics = new ArrayList<OMGraphic>();
	}

	public OMGraphicList(int initialCapacity) {
		graphics = new ArrayList<OMGraphic>(initialCapacity);
	}

	public OMGraphicList(Collection<? extends OMGraphic> c) {
		graphics = new ArrayList<OMGraphic>(c);
	}

	/** The members themselves (the list backing this one). */
	public List<OMGraphic> getTargets() {
		return graphics;
	}

	public void setTargets(List<OMGraphic> list) {
		graphics = list;
	}

	public OMGraphic getOMGraphicAt(int index) {
		return index >= 0 && index < graphics.size() ? graphics.get(index) : null;
	}

	// ------------------------------------------------------------ graphic

	public boolean generate(Projection proj) {
		for (OMGraphic g : snapshot()) {
			g.generate(proj);
		}
		setNeedToRegenerate(false);
		return true;
	}

	public boolean regenerate(Projection proj) {
		for (OMGraphic g : snapshot()) {
			if (g.getNeedToRegenerate()) {
				g.generate(proj);
			}
		}
		setNeedToRegenerate(false);
		return true;
	}

	public void render(Graphics g) {
		if (!visible) {
			return;
		}
		List<OMGraphic> list = snapshot();
		// The stub's order is fixed: the last member is drawn first, so the first member ends on
		// top. OpenMap's list can switch this order with a traverse mode.
		for (int i = list.size() - 1; i >= 0; i--) {
			OMGraphic omg = list.get(i);
			if (omg.isVisible()) {
				Graphics gc = g.create();
				try {
					omg.render(gc);
				} finally {
					gc.dispose();
				}
			}
		}
	}

	private List<OMGraphic> snapshot() {
		synchronized (graphics) {
			return new ArrayList<OMGraphic>(graphics);
		}
	}

	public boolean isRenderable() {
		return visible;
	}

	public float distance(double x, double y) {
		OMGraphic g = findClosest(x, y, Float.MAX_VALUE);
		return g == null ? Float.POSITIVE_INFINITY : g.distance(x, y);
	}

	public boolean contains(double x, double y) {
		for (OMGraphic g : snapshot()) {
			if (g.isVisible() && g.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	/** The visible member nearest to the point within the limit (pixels), the top one first. */
	public OMGraphic findClosest(double x, double y, float limit) {
		OMGraphic best = null;
		float bestD = Float.POSITIVE_INFINITY;
		for (OMGraphic g : snapshot()) {
			if (!g.isVisible()) {
				continue;
			}
			float d = g.distance(x, y);
			if (d <= limit && d < bestD) {
				best = g;
				bestD = d;
			}
		}
		return best;
	}

	public OMGraphic findClosest(int x, int y, float limit) {
		return findClosest((double) x, (double) y, limit);
	}

	/** Selects the nearest member within the limit and returns it. */
	public OMGraphic selectClosest(int x, int y, float limit) {
		OMGraphic g = findClosest(x, y, limit);
		if (g != null) {
			g.select();
		}
		return g;
	}

	/** Does the action to the graphic in this list: add, delete, raise, lower, select. */
	public void doAction(OMGraphic graphic, OMAction action) {
		if (graphic == null || action == null) {
			return;
		}
		if (action.isMask(DELETE_GRAPHIC_MASK)) {
			remove(graphic);
			return;
		}
		if (action.isMask(ADD_GRAPHIC_MASK) && !graphics.contains(graphic)) {
			add(graphic);
		}
		if (action.isMask(RAISE_TO_TOP_GRAPHIC_MASK) && graphics.remove(graphic)) {
			graphics.add(0, graphic);
		}
		if (action.isMask(LOWER_TO_BOTTOM_GRAPHIC_MASK) && graphics.remove(graphic)) {
			graphics.add(graphic);
		}
		if (action.isMask(DESELECTALL_GRAPHIC_MASK)) {
			deselect();
		}
		if (action.isMask(SELECT_GRAPHIC_MASK)) {
			graphic.select();
		}
		if (action.isMask(DESELECT_GRAPHIC_MASK)) {
			graphic.deselect();
		}
	}

	public void setNeedToRegenerate(boolean value) {
		super.setNeedToRegenerate(value);
		if (value && graphics != null) {
			for (OMGraphic g : snapshot()) {
				g.setNeedToRegenerate(true);
			}
		}
	}

	public void setLinePaint(Paint paint) {
		super.setLinePaint(paint);
		for (OMGraphic g : snapshot()) {
			g.setLinePaint(paint);
		}
	}

	public void setFillPaint(Paint paint) {
		super.setFillPaint(paint);
		for (OMGraphic g : snapshot()) {
			g.setFillPaint(paint);
		}
	}

	public void setSelectPaint(Paint paint) {
		super.setSelectPaint(paint);
		for (OMGraphic g : snapshot()) {
			g.setSelectPaint(paint);
		}
	}

	public void setStroke(Stroke s) {
		super.setStroke(s);
		for (OMGraphic g : snapshot()) {
			g.setStroke(s);
		}
	}

	public void select() {
		super.select();
		for (OMGraphic g : snapshot()) {
			g.select();
		}
	}

	public void deselect() {
		super.deselect();
		for (OMGraphic g : snapshot()) {
			g.deselect();
		}
	}

	// ------------------------------------------------------------ list

	public int size() {
		return graphics.size();
	}

	public boolean isEmpty() {
		return graphics.isEmpty();
	}

	public boolean contains(Object o) {
		return graphics.contains(o);
	}

	public Iterator<OMGraphic> iterator() {
		return graphics.iterator();
	}

	public Object[] toArray() {
		return graphics.toArray();
	}

	public <T> T[] toArray(T[] a) {
		return graphics.toArray(a);
	}

	public boolean add(OMGraphic e) {
		synchronized (graphics) {
			return graphics.add(e);
		}
	}

	public boolean remove(Object o) {
		synchronized (graphics) {
			return graphics.remove(o);
		}
	}

	public boolean containsAll(Collection<?> c) {
		return graphics.containsAll(c);
	}

	public boolean addAll(Collection<? extends OMGraphic> c) {
		synchronized (graphics) {
			return graphics.addAll(c);
		}
	}

	public boolean addAll(int index, Collection<? extends OMGraphic> c) {
		synchronized (graphics) {
			return graphics.addAll(index, c);
		}
	}

	public boolean removeAll(Collection<?> c) {
		synchronized (graphics) {
			return graphics.removeAll(c);
		}
	}

	public boolean retainAll(Collection<?> c) {
		synchronized (graphics) {
			return graphics.retainAll(c);
		}
	}

	public void clear() {
		synchronized (graphics) {
			graphics.clear();
		}
	}

	public OMGraphic get(int index) {
		return graphics.get(index);
	}

	public OMGraphic set(int index, OMGraphic element) {
		synchronized (graphics) {
			return graphics.set(index, element);
		}
	}

	public void add(int index, OMGraphic element) {
		synchronized (graphics) {
			graphics.add(index, element);
		}
	}

	public OMGraphic remove(int index) {
		synchronized (graphics) {
			return graphics.remove(index);
		}
	}

	public int indexOf(Object o) {
		return graphics.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return graphics.lastIndexOf(o);
	}

	public ListIterator<OMGraphic> listIterator() {
		return graphics.listIterator();
	}

	public ListIterator<OMGraphic> listIterator(int index) {
		return graphics.listIterator(index);
	}

	public List<OMGraphic> subList(int fromIndex, int toIndex) {
		return graphics.subList(fromIndex, toIndex);
	}

	public boolean equals(Object o) {
		return this == o;
	}

	public int hashCode() {
		return System.identityHashCode(this);
	}
}
