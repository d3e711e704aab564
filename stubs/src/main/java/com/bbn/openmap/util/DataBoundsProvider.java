// Stand-in for OpenMap's com.bbn.openmap.util.DataBoundsProvider: a plain replacement with the members this program calls.
package com.bbn.openmap.util;

/** Something that knows the box around its data. */
public interface DataBoundsProvider {

	DataBounds getDataBounds();

	String getName();
}
