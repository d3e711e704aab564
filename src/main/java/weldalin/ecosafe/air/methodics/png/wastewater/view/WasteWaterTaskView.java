package weldalin.ecosafe.air.methodics.png.wastewater.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Представление методики выбросов ПГ при очистке сточных вод
 */
public class WasteWaterTaskView extends PNGTaskView {

    @Override
    protected Icon createIcon() {
	// The resource path must exist on the classpath for the icon to load.
	return new ImageIcon(
		getClass()
			.getResource(
				"/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
    }

    @Override
    public Object createCalcPanel(CalcTaskView calcView) throws WeldalinException {
	// DaoException from building the panel is wrapped, so callers see only WeldalinException.
	// WasteWaterO computes the CH4 of the wastewater; WasteWater (DopInfoM records) computes none.
	try {
	    return new WasteWaterOPanel(calcView);
	} catch (DaoException e) {
	    throw new WeldalinException(e);
	}
    }

    @Override
    protected JPopupMenu createQualifiersMenu() {
	// An empty menu, so no qualifiers are offered.
	return new JPopupMenu();
    }
}
