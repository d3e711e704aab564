// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OffsetGrabPoint: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

public class OffsetGrabPoint extends GrabPoint {
}
