// Stand-in for OpenMap's com.bbn.openmap.omGraphics.GrabPoint: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Color;

/** A small square handle at a pixel, dragged to change a graphic being edited. */
public class GrabPoint extends OMRect {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_RADIUS = 3;

	protected int radius = DEFAULT_RADIUS;
	protected int x;
	protected int y;

	public GrabPoint(int x, int y) {
		this(x, y, DEFAULT_RADIUS);
	}

	public GrabPoint(int x, int y, int radius) {
		this.radius = radius;
		setLinePaint(Color.black);
		setFillPaint(Color.white);
		set(x, y);
		visible = false;
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
		setLocation(x - radius, y - radius, x + radius, y + radius);
	}

	public void setX(int x) {
		set(x, y);
	}

	public void setY(int y) {
		set(x, y);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean generate(Projection proj) {
		return super.generate(proj);
	}

	public void render(java.awt.Graphics g) {
		if (needToRegenerate) {
			generate(null);
		}
		super.render(g);
	}

	/** Whether the pixel is within the handle (with a pixel to spare). */
	public boolean isNear(int px, int py) {
		return Math.abs(px - x) <= radius + 1 && Math.abs(py - y) <= radius + 1;
	}
}
