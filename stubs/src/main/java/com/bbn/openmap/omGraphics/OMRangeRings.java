// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMRangeRings: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Graphics;

/** Rings around a lat/lon center at a fixed interval, out to the radius. */
public class OMRangeRings extends OMCircle {

	private static final long serialVersionUID = 1L;

	protected double interval;
	protected Length intervalUnits = Length.METER;
	private transient OMCircle[] rings;

	public OMRangeRings(double lat, double lon, double interval, Length units, int count) {
		super(new LatLonPoint.Double(lat, lon), interval * count, units, -1);
		this.interval = interval;
		this.intervalUnits = units;
	}

	public boolean generate(Projection proj) {
		if (!super.generate(proj)) {
			return false;
		}
		int n = (int) Math.round(intervalUnits.fromRadians(radius) / interval);
		rings = new OMCircle[Math.max(0, n)];
		for (int i = 0; i < rings.length; i++) {
			rings[i] = new OMCircle(center, interval * (i + 1), intervalUnits, nverts);
			rings[i].setLinePaint(getLinePaint());
			rings[i].generate(proj);
		}
		return true;
	}

	/**
	 * This stub draws only the rings and no distance labels, unlike OpenMap's OMRangeRings, which
	 * labels each ring.
	 */
	public void render(Graphics g) {
		if (rings == null) {
			return;
		}
		for (OMCircle c : rings) {
			c.render(g);
		}
	}
}
