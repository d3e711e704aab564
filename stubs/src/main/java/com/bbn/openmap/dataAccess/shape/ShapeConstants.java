// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.ShapeConstants: a plain replacement with the members this program calls.
package com.bbn.openmap.dataAccess.shape;

public interface ShapeConstants {
}
