// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.ShapeConstants: a plain replacement with the members this program calls.
package com.bbn.openmap.dataAccess.shape;

/** The shape types of ESRI shape files. */
public interface ShapeConstants {

	int SHAPE_TYPE_NULL = 0;
	int SHAPE_TYPE_POINT = 1;
	int SHAPE_TYPE_POLYLINE = 3;
	int SHAPE_TYPE_POLYGON = 5;
	int SHAPE_TYPE_MULTIPOINT = 8;
}
