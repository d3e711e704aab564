// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphicConstants: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import java.awt.BasicStroke;
import java.awt.Color;

/** Constants of the map graphics. */
public interface OMGraphicConstants {

	/** Render types: how a graphic's position is given. */
	int RENDERTYPE_UNKNOWN = 0;
	/** By latitude/longitude. */
	int RENDERTYPE_LATLON = 1;
	/** By screen pixels. */
	int RENDERTYPE_XY = 2;
	/** Pixels offset from a latitude/longitude. */
	int RENDERTYPE_OFFSET = 3;

	/** Line types: how lat/lon points are joined. */
	int LINETYPE_UNKNOWN = 0;
	int LINETYPE_STRAIGHT = 1;
	int LINETYPE_RHUMB = 2;
	int LINETYPE_GREATCIRCLE = 3;

	/** Units of coordinate arrays. */
	int DECIMAL_DEGREES = 0;
	int RADIANS = 1;

	/** Actions on graphics (OMAction masks). */
	int RAISE_TO_TOP_GRAPHIC_MASK = 1 << 0;
	int LOWER_TO_BOTTOM_GRAPHIC_MASK = 1 << 1;
	int DELETE_GRAPHIC_MASK = 1 << 2;
	int SELECT_GRAPHIC_MASK = 1 << 3;
	int DESELECT_GRAPHIC_MASK = 1 << 4;
	int DESELECTALL_GRAPHIC_MASK = 1 << 5;
	int ADD_GRAPHIC_MASK = 1 << 6;
	int UPDATE_GRAPHIC_MASK = 1 << 7;

	/** Attribute key of a graphic's label (an OMLabeler). */
	String LABEL = "Label";

	Color clear = new Color(0, 0, 0, 0);

	BasicStroke BASIC_STROKE = new BasicStroke(1f);
}
