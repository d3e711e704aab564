package weldalin.map.view;

import com.bbn.openmap.LayerHandler;

public class LayersMenu extends com.bbn.openmap.gui.LayersMenu {

	private static final long serialVersionUID = 1L;

	public LayersMenu() {

		// No layer handler is bound yet.
		this(null);
		
	}

	/**
	 * Create a LayersMenu that has control over the layers in the LayerHandler
	 * 
	 * @param lHandler the LayerHandler that controls the layers
	 */
	public LayersMenu(LayerHandler lHandler) {

		super(lHandler);

		// Captions are set after super so they replace the inherited titles.
		editLayersButtonTitle = "Редактировать слои...";
		addLayersButtonTitle = "Добавить слои...";
		
		setText("Слои");

	}

}
