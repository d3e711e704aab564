package weldalin.map.air.view;

import weldalin.common.TaskShell;
import weldalin.ecosafe.air.inventory.BaseInventoryController;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.InventoryPollPanel;

/**
 * Таблица загрязняющих веществ выбранного на карте источника выбросов. Редактирование
 * доступно, если контроллер кадастра позволяет изменять вещества.
 */
public class InventoryMapPollPanel extends InventoryPollPanel {

	private static final long serialVersionUID = 1L;

	public InventoryMapPollPanel(TaskShell taskShell, Inventory inventory, BaseInventoryController controller,
			boolean editable) {
		// Any controller that is not an InventoryController is passed as null. The panel then gets
		// no InventoryController even when editable is true.
		super(taskShell, inventory,
				controller instanceof InventoryController ? (InventoryController) controller : null, editable);
	}
}
