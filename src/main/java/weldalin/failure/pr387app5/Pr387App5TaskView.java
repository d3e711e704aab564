package weldalin.failure.pr387app5;

import weldalin.common.AbstractTaskView;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.FailureResources;
import weldalin.ecosafe.failure.ToxicFailure;
import weldalin.ecosafe.failure.ToxicFailureController;

import and.dbcomp.dao.DaoException;

import java.util.Date;
import java.util.Map;

import javax.swing.Icon;

/**
 * Задача расчета токсического поражения по приказу 387 (приложение 5): открывает панель
 * расчета для токсической аварии, переданной в параметрах задачи (позиция POS), или для
 * новой аварии без номера.
 */
public class Pr387App5TaskView extends AbstractTaskView {

	private ToxicFailureController toxicController;

	@Override
	protected Icon createIcon() {
		return FailureResources.getInstance().getIcon("failure.png");
	}

	@Override
	protected Object createPanel() {
		ToxicFailure toxic = null;
		TaskParams taskParams = getTaskParams();
		if (taskParams instanceof TaskParamsExt && ((TaskParamsExt) taskParams).getExtData() != null) {
			Object ext = ((TaskParamsExt) taskParams).getExtData();
			long toxicId = ext instanceof Map<?, ?> ? Long.parseLong(String.valueOf(((Map<?, ?>) ext).get("POS")))
					: (Long) ext;
			try {
				toxic = getToxicFailureController().find(toxicId);
			} catch (DaoException | ServiceLocatorException e) {
				getTaskShell().showError(e);
			}
		}
		if (toxic == null) {
			toxic = new ToxicFailure(0);
			toxic.setDate(new Date());
			toxic.setNote(getTitle());
		}
		return new Pr387App5Panel(new CalcHead(toxic), !isReadOnly());
	}

	private ToxicFailureController getToxicFailureController() throws ServiceLocatorException {
		if (toxicController == null) {
			toxicController = (ToxicFailureController) ServiceLocatorFactory.getLocator()
					.getService(ToxicFailureController.class.getName());
		}
		return toxicController;
	}
}
