// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OffsetGrabPoint: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A grab point that carries other grab points with it: when it moves, each of them keeps its
 * offset from it (the offsets are taken when they are added, or by updateOffsets).
 */
public class OffsetGrabPoint extends GrabPoint {

	private static final long serialVersionUID = 1L;

	protected transient Map<GrabPoint, int[]> offsets = new LinkedHashMap<GrabPoint, int[]>();

	public OffsetGrabPoint(int x, int y) {
		super(x, y);
	}

	public OffsetGrabPoint(int x, int y, int radius) {
		super(x, y, radius);
	}

	public void addGrabPoint(GrabPoint gp) {
		if (gp != null && gp != this) {
			offsets().put(gp, new int[] { gp.getX() - x, gp.getY() - y });
		}
	}

	public void removeGrabPoint(GrabPoint gp) {
		offsets().remove(gp);
	}

	public void clear() {
		offsets().clear();
	}

	/** Takes the present offsets of the carried points. */
	public void updateOffsets() {
		for (Map.Entry<GrabPoint, int[]> e : offsets().entrySet()) {
			e.getValue()[0] = e.getKey().getX() - x;
			e.getValue()[1] = e.getKey().getY() - y;
		}
	}

	/** Moves the carried points to keep their offsets from this point. */
	public void moveOffsets() {
		for (Map.Entry<GrabPoint, int[]> e : offsets().entrySet()) {
			e.getKey().set(x + e.getValue()[0], y + e.getValue()[1]);
		}
	}

	public void set(int x, int y) {
		super.set(x, y);
		moveOffsets();
	}

	private Map<GrabPoint, int[]> offsets() {
		if (offsets == null) {
			offsets = new LinkedHashMap<GrabPoint, int[]>();
		}
		return offsets;
	}
}
