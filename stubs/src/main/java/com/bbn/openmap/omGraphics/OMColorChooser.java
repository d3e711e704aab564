// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMColorChooser: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

public class OMColorChooser {
}
