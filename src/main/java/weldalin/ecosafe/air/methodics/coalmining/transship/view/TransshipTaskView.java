package weldalin.ecosafe.air.methodics.coalmining.transship.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Реализация задачи для расчета выбросов при перегрузке сыпучих материалов
 */
public class TransshipTaskView extends CoalminingTaskView {
	/**
	 * Формирование иконки задачи
	 * @return Иконка
	 */
	protected Icon createIcon() {
		// The PNG is looked up on the classpath; if it is missing, getResource returns null and
		// the ImageIcon is built from a null URL.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/transship/transship.png"));		
	}

	/**
	 * Формирование панели расчета
	 * @param taskView Задача
	 * @return Панель расчета
	 */
	@Override
	protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		try {
			return new TransshipPanel(taskView);
		}
		catch (DaoException e) {
			// DaoException from building the panel is wrapped so callers only handle
			// WeldalinException.
			throw new WeldalinException(e);
		}
	}

}
