// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMDistance: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** A path of lat/lon points with the length of each leg and of the whole path written on it. */
public class OMDistance extends OMPoly {

	private static final long serialVersionUID = 1L;

	protected Length distUnits = Length.METER;
	protected DecimalFormat df = new DecimalFormat("0.#");
	private transient List<OMText> labels;

	public OMDistance() {
		super();
	}

	public OMDistance(double[] llPoints, int units, int lType, Length distanceUnits) {
		this(llPoints, units, lType, -1, distanceUnits);
	}

	public OMDistance(double[] llPoints, int units, int lType, int nsegs, Length distanceUnits) {
		super(llPoints, units, lType, nsegs);
		distUnits = distanceUnits;
	}

	public Length getDistUnits() {
		return distUnits;
	}

	public void setDistUnits(Length l) {
		distUnits = l;
		setNeedToRegenerate(true);
	}

	/** Great circle distance between two points given in radians, radians. */
	public static double greatCircleDistance(double lat1, double lon1, double lat2, double lon2) {
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
		return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public boolean generate(Projection proj) {
		if (!super.generate(proj)) {
			return false;
		}
		labels = new ArrayList<OMText>();
		if (rawllpts == null || rawllpts.length < 4) {
			return true;
		}
		double total = 0;
		for (int i = 2; i + 1 < rawllpts.length; i += 2) {
			double d = greatCircleDistance(rawllpts[i - 2], rawllpts[i - 1], rawllpts[i], rawllpts[i + 1]);
			total += d;
			String text = df.format(distUnits.fromRadians(d)) + " " + distUnits.getAbbr();
			if (i > 2) {
				text += " (" + df.format(distUnits.fromRadians(total)) + " " + distUnits.getAbbr() + ")";
			}
			OMText t = new OMText(Math.toDegrees(rawllpts[i]), Math.toDegrees(rawllpts[i + 1]), 5f, -5f, text,
					OMText.JUSTIFY_LEFT);
			t.setLinePaint(getLinePaint());
			t.generate(proj);
			labels.add(t);
		}
		return true;
	}

	public void render(Graphics g) {
		super.render(g);
		if (labels != null && isRenderable()) {
			for (OMText t : labels) {
				t.render(g);
			}
		}
	}
}
