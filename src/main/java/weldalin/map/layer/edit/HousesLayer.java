/*
 * Editor layer registered under the name EDITLAYER.
 */
package weldalin.map.layer.edit;

import weldalin.map.layer.BaseEditorLayer;

import com.bbn.openmap.omGraphics.OMGraphic;

import java.util.List;

public class HousesLayer extends BaseEditorLayer {
	public static final String LAYER_NAME = "EDITLAYER";
    private static final long serialVersionUID = 1L;

    protected String getLayerName(){
    	return LAYER_NAME;
    }

    @Override
    protected void checkEmpty(List<OMGraphic> oMGraphicList){
    	// A null list skips the base class's emptiness check instead of being passed on.
    	if(oMGraphicList!=null)
    		super.checkEmpty(oMGraphicList);
    }
}
