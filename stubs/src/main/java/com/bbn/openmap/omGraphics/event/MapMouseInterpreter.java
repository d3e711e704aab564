// Stand-in for OpenMap's com.bbn.openmap.omGraphics.event.MapMouseInterpreter: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.event;

public interface MapMouseInterpreter {
}
