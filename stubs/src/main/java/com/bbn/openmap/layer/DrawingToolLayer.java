// Stand-in for OpenMap's com.bbn.openmap.layer.DrawingToolLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.layer;

public class DrawingToolLayer extends OMGraphicHandlerLayer implements com.bbn.openmap.tools.drawing.DrawingToolRequestor {
}
