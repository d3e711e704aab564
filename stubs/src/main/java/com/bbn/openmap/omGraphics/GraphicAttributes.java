// Stand-in for OpenMap's com.bbn.openmap.omGraphics.GraphicAttributes: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

/** Drawing attributes plus the render type and line type that new graphics get. */
public class GraphicAttributes extends DrawingAttributes {

	public static final GraphicAttributes DEFAULT = new GraphicAttributes();

	protected int renderType = OMGraphicConstants.RENDERTYPE_LATLON;
	protected int lineType = OMGraphicConstants.LINETYPE_STRAIGHT;

	public GraphicAttributes() {
	}

	public static GraphicAttributes getGADefaultClone() {
		return (GraphicAttributes) DEFAULT.clone();
	}

	public int getRenderType() {
		return renderType;
	}

	public void setRenderType(int rt) {
		renderType = rt;
	}

	public int getLineType() {
		return lineType;
	}

	public void setLineType(int lt) {
		lineType = lt;
	}

	public void setTo(OMGraphic graphic) {
		super.setTo(graphic);
	}

	/** Gives the graphic these paints; resetGUI is kept for callers that refresh a palette. */
	public void setTo(OMGraphic graphic, boolean resetGUI) {
		setTo(graphic);
	}
}
