// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMDistance: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Length;

/** An OMDistance path being drawn or changed, like a poly of lat/lon points. */
public class EditableOMDistance extends EditableOMPoly {

	public EditableOMDistance() {
		super();
	}

	public EditableOMDistance(GraphicAttributes ga) {
		super(ga);
	}

	public EditableOMDistance(OMDistance omd) {
		super(omd);
	}

	public OMGraphic createGraphic(int renderType, int lineType) {
		return new OMDistance(new double[0], OMGraphic.RADIANS, lineType, Length.METER);
	}
}
