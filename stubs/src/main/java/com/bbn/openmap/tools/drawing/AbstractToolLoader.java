// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.AbstractToolLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

public abstract class AbstractToolLoader implements EditToolLoader {
}
