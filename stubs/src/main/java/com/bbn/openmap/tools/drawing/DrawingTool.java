// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.DrawingTool: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

public interface DrawingTool {
}
