// Stand-in for OpenMap's com.bbn.openmap.layer.OMGraphicHandlerLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.layer;

public class OMGraphicHandlerLayer extends com.bbn.openmap.Layer {
}
