// Stand-in for OpenMap's com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.event;

public class StandardMapMouseInterpreter implements MapMouseInterpreter {
}
