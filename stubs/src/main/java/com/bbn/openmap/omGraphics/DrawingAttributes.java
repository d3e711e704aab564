// Stand-in for OpenMap's com.bbn.openmap.omGraphics.DrawingAttributes: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

public class DrawingAttributes implements com.bbn.openmap.PropertyConsumer, Cloneable {
}
