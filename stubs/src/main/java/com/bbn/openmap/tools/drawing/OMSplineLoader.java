// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMSplineLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

public class OMSplineLoader extends OMPolyLoader {
}
