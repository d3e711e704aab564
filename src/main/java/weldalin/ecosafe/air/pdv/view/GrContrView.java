package weldalin.ecosafe.air.pdv.view;

import weldalin.common.AbstractTaskView;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Задача "Контроль выполнения мероприятий по охране атмосферного воздуха 
 * по сокращению выбросов в период неблагоприятных метеорологических условий"
 */
public class GrContrView extends AbstractTaskView {
	/**
	 * Uses the same icon as the PDV task view.
	 */
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/pdv/resources/pdv.png"));
	}

	/**
	 * A new panel is created on each call; caching, if any, is left to AbstractTaskView.
	 */
	protected Object createPanel() {
		return new GrContrPanel(this);
	}
}
