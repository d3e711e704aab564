// Stand-in for OpenMap's com.bbn.openmap.omGraphics.event.EOMGEvent: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.event;

public class EOMGEvent extends java.util.EventObject {
}
