// Stand-in for OpenMap's com.bbn.openmap.plugin.PlugInLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.plugin;

public class PlugInLayer extends com.bbn.openmap.layer.OMGraphicHandlerLayer {
}
