/*
 * Builds the panel for the toxic failure section and, when the task carries extra data, opens a
 * specific toxic failure in it. createPanel takes the failure id from the extra data, either as
 * the "POS" entry of a string map or as a Long. It loads the failure through a controller that is
 * looked up once and then cached, and sets its kind to 1040 if needed. It then passes the failure
 * and a CalcVariant built from its calc number to FailureTaskPanel. The stored task params come
 * from setTaskParams or the base view, are cleared when this view's panel closes, and alone decide
 * equals and hashCode.
 */
package weldalin.ecosafe.failure.sug.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.ecosafe.failure.FailureResources;
import weldalin.ecosafe.failure.ToxicFailure;
import weldalin.ecosafe.failure.ToxicFailureController;
import weldalin.map.CalcVariant;

import and.dbcomp.dao.DaoException;

import java.util.Map;

import javax.swing.Icon;

/**
 * Представление раздела токсических аварий
 */

public class FailureTaskView extends AbstractTaskView {

	/**
	 * Конструктор
	 */

	public FailureTaskView() {
		super();
	}

	/**
	 * Параметры задачи
	 */

	private TaskParams taskParams;

    /**
     * Контроллер токсических аварий
     */

    private ToxicFailureController toxicController;

	@Override
	protected Icon createIcon() {
		return FailureResources.getInstance().getIcon("failuresug.png");
	}

	@Override
	protected Object createPanel() {
		// If no params were set explicitly, this copies the base view's params into the field, so
		// later calls see the same object.
		taskParams = getTaskParams();
		CalcVariant cv = null;
		ToxicFailure toxic = null;
		// Если задача передаётся в открываемый модуль токсических ЧС
		if(taskParams instanceof TaskParamsExt && ((TaskParamsExt)taskParams).getExtData() != null) {
		    Long toxicId;
            // Если расширенная информация -- карта параметров
            if(((TaskParamsExt)taskParams).getExtData() instanceof Map<?, ?>) {
                @SuppressWarnings("unchecked")
                Map<String, String> paramMap = (Map<String, String>)((TaskParamsExt)taskParams).getExtData();
                // The map value is text, so "POS" = "42" gives id 42; a missing key or non-numeric
                // text makes parseLong throw NumberFormatException.
                toxicId = Long.parseLong(paramMap.get("POS"));
            }
            // Если расширенная информация -- просто ИД токсической ЧС
            else {
                // Any extra data that is neither a Map nor a Long fails this cast with
                // ClassCastException.
                toxicId = (Long)((TaskParamsExt)taskParams).getExtData();
            }
			try {
				toxic = getToxicFailureController().find(toxicId);
                cv = new CalcVariant(1, toxic.getCalcNumber());
                // устанавливаем вид аварии 1040 и сохраняем
                if(toxic.getKind() != 1040) {
                    toxic.setKind(1040);
                    getToxicFailureController().update(toxic);
                }
			} catch (DaoException e) {
				getTaskShell().showError(e);
			} catch (ServiceLocatorException e) {
				getTaskShell().showError(e);
			}
		}
		return new FailureTaskPanel(this, cv, toxic);
	}

    /**
     * Возвращает параметры задачи
     * <p/>
     * Если параметры не установлены явно, 
     * то используются параметры базового представления.
     */

    @Override
    public TaskParams getTaskParams() {
        return taskParams == null ? super.getTaskParams() : taskParams;
    }

    /**
     * Устанавливает параметры задачи
     *
     * @param params параметры задачи, которые становятся доступны представлению
     */

    public void setTaskParams(TaskParams params) {
        this.taskParams = params;
    }
	
    /**
     * Поставщик контроллера токсических аварий
     */
    
    private ToxicFailureController getToxicFailureController() throws ServiceLocatorException {
        // The first call fetches the controller from the service locator by class name and keeps
        // it; a locator failure propagates as ServiceLocatorException and leaves the field null
        // for a retry.
        if(toxicController == null) {
            toxicController = (ToxicFailureController)ServiceLocatorFactory.getLocator().getService(ToxicFailureController.class.getName());
        }
        return toxicController;
    }

	/**
	 * При закрытии обнуляем задачу
	 */
	
	@Override
	public void panelClosed(Object panel) {
		// Params are dropped only when the closed panel is this view's own, so the next
		// createPanel falls back to the base view's params.
		if(panel == this.panel) {
			taskParams = null;
		}
		super.panelClosed(panel);
	}

	/**
	 * The hash uses only taskParams, matching equals; it changes when the params are set or
	 * cleared.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((taskParams == null) ? 0 : taskParams.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final FailureTaskView other = (FailureTaskView) obj;
		// Two views are equal when both have null params or their params are equal.
		if (taskParams == null) {
			if (other.taskParams != null)
				return false;
		} else if (!taskParams.equals(other.taskParams))
			return false;
		return true;
	}
}
