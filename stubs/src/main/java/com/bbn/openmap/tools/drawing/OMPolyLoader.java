// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMPolyLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

public class OMPolyLoader extends AbstractToolLoader {
}
