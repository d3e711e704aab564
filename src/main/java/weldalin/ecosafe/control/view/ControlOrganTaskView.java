package weldalin.ecosafe.control.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.TaskParams;

import javax.swing.Icon;

public class ControlOrganTaskView extends AbstractTaskView {

    /**
     * Конструктор
     */
    public ControlOrganTaskView() {
        super();
    }

	private TaskParams params = null;


    /* (non-Javadoc)
     * @see weldalin.common.AbstractTaskView#createIcon()
     */
    protected Icon createIcon() {
        return ControlOrganResources.getInstance().getIcon("co.png");
    }

    /**
     * Возвращает параметры задачи.
     * 
     * <p>Во время выполнения {@link #createPanel()} возвращает параметры
     * с откорректированным территориальным кодом.
	 * 
	 * @see weldalin.common.AbstractTaskView#getTaskParams()
	 */
	@Override
	public TaskParams getTaskParams() {
	    // Outside createPanel the field is null, so the shell's parameters are returned unchanged.
	    return params == null ? super.getTaskParams() : params;
	}

	/**
     * Создание панели просмотра и редактирования документов
     * @see weldalin.common.AbstractTaskView#createPanel()
     */
    protected Object createPanel() {
		String cm;
		TaskParams param =	this.getTaskShell().getTaskParams();
		// Only the first two characters are kept, for example "7701" becomes "77"; shorter codes
		// pass through as is.
		cm = param.getRegionCode();
		// Коррекция территориального кода: оставляются первые два символа
		if (cm.length() > 2) {
			cm = cm.substring(0, 2);  
		}
		// The panel constructor reads getTaskParams, so the corrected parameters must be set
		// before it runs.
		this.params = new TaskParams(cm, 0, 0, null);
		try {
			return new ControlOrganTaskPanel(this);
		} finally {
			// Cleared in finally so a failed panel construction does not leave the truncated code
			// in effect.
			params = null;
		}
	}
   
}
