package weldalin.ecosafe.failure.sug.map;

import weldalin.map.layer.AiEditorLayer;

/**
 * Это класс - базовый класс для создания пользовательских графических слоев
 */
public class BaseEditorLayer extends AiEditorLayer{
   
	private static final long serialVersionUID = 1L;
	public static final String LAYER_NAME = "EDITLAYER";
 
    /**
     * Конструктор
     */
    public BaseEditorLayer() {
       // The layer starts read-only, so the editing tools stay off until something calls
       // setEditable(true).
       setEditable(false);
    }
 
    @Override
    protected String getLayerName() {
        // This fixed name identifies the layer, so every instance reports the same name.
        return LAYER_NAME;
    }
     
}
