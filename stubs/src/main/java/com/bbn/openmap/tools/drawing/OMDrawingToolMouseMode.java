// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMDrawingToolMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

public class OMDrawingToolMouseMode extends com.bbn.openmap.event.CoordMouseMode {
}
