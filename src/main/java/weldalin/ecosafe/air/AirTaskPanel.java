/*
 * Panel for the air emissions tab; it passes its TaskView unchanged to the DualTaskPanel
 * constructor and adds nothing else.
 */
package weldalin.ecosafe.air;

import weldalin.common.TaskView;
import weldalin.common.view.DualTaskPanel;

/**
 * Панель вкладки "Выбросы в атмосферу".
 */
public class AirTaskPanel extends DualTaskPanel {
	
	private static final long serialVersionUID = 1L;

	public AirTaskPanel(TaskView taskView) {
		super(taskView);
	}

}
