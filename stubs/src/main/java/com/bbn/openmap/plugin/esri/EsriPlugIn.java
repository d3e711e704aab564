// Stand-in for OpenMap's com.bbn.openmap.plugin.esri.EsriPlugIn: a plain replacement with the members this program calls.
package com.bbn.openmap.plugin.esri;

public class EsriPlugIn extends com.bbn.openmap.plugin.BeanContextAbstractPlugIn {
}
