// Stand-in for OpenMap's com.bbn.openmap.layer.mif.MIFLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.mif;

public class MIFLayer extends com.bbn.openmap.layer.OMGraphicHandlerLayer {
}
