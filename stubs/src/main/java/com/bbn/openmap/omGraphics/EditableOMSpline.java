// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMSpline: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

/** An OMSpline being drawn or changed, like a poly. */
public class EditableOMSpline extends EditableOMPoly {

	public EditableOMSpline() {
		super();
	}

	public EditableOMSpline(GraphicAttributes ga) {
		super(ga);
	}

	public EditableOMSpline(OMSpline oms) {
		super(oms);
	}

	public OMGraphic createGraphic(int renderType, int lineType) {
		switch (renderType) {
		case OMGraphic.RENDERTYPE_LATLON:
			return new OMSpline(new double[0], OMGraphic.RADIANS, lineType);
		case OMGraphic.RENDERTYPE_OFFSET:
			return new OMSpline(90f, -180f, new int[0], OMPoly.COORDMODE_ORIGIN);
		default:
			return new OMSpline(new int[0]);
		}
	}
}
