package weldalin.tasks;

import weldalin.ecosafe.control.view.ControlOrganTaskView;

/**
 * Задача регистрации и учета организаций и их текущего состояния.
 */
public class ControlOrganTask extends ControlOrganTaskView {

    /**
     * Конструктор
     */
    public ControlOrganTask() {
        // Exposes the organisation-accounting view as a task in this package.
        super();
    }
    	
}
