// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMDrawingTool: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

public class OMDrawingTool extends com.bbn.openmap.gui.OMToolComponent implements DrawingTool {
}
