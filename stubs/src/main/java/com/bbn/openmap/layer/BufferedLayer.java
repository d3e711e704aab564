// Stand-in for OpenMap's com.bbn.openmap.layer.BufferedLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.layer;

public class BufferedLayer extends OMGraphicHandlerLayer {
}
