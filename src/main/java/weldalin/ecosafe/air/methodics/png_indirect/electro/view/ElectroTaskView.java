/*
 * Swing view for the Electro task. It loads its icon from a classpath resource and builds an
 * ElectroPanel for a given task view. It also keeps two menu items, each created lazily and
 * sharing the reference icon.
 */
package weldalin.ecosafe.air.methodics.png_indirect.electro.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class ElectroTaskView extends PNGTaskView {

	public ElectroTaskView() {
		super();
	}

	@Override
	protected Icon createIcon() {
		// The resource path starts with a slash, so it is resolved from the classpath root rather
		// than from this class's package.
		return new ImageIcon(
				this.getClass()
						.getResource(
								"/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}

	@Override
	public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		// A DaoException while the panel is built is wrapped, so callers only see WeldalinException.
		try {
			return new ElectroPanel(taskView);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Each menu item is cached so that repeated calls return the same component.
	 */
	private JMenuItem coalItem;
	private JMenuItem coalSimpItem;

	/**
	 * Получить пункт меню для справочника углей
	 */
	private JMenuItem getCoalMenuItem() {
		// The item is built once with its label and reference icon, and later calls return that
		// instance unchanged.
		if (coalItem == null) {
			coalItem = new JMenuItem("Справочник углей");
			coalItem.setIcon(getReferenceIcon());
		}
		return coalItem;
	}

	private JMenuItem getCoalSimpMenuItem() {
		if (coalSimpItem == null) {
			coalSimpItem = new JMenuItem("Справочник коэффициентов");
			coalSimpItem.setIcon(getReferenceIcon());
		}
		return coalSimpItem;
	}

}
