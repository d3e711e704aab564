/*
 * Task view for this methodics. It builds AmmiakPanel as the calculation panel, turning a
 * DaoException from its construction into a WeldalinException, and offers a qualifiers popup menu
 * whose single item opens the fuel-kind classifier.
 */
package weldalin.ecosafe.air.methodics.png.ammiak.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class AmmiakTaskView extends PNGTaskView {

	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
		
	}

	@Override
	public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		try {
			return new AmmiakPanel(taskView);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	protected JPopupMenu createQualifiersMenu() {
		JPopupMenu qualifiersMenu = new JPopupMenu();
		qualifiersMenu.add(getFuelKIndMenuItem());
		return qualifiersMenu;
	}

	/**
	 * A new menu item is created on each call; its action shows the fuel-kind classifier view.
	 */
	private JMenuItem getFuelKIndMenuItem() {
		JMenuItem fuelItem = new JMenuItem("Коэффициенты перевода расхода топлива ");
		fuelItem.setIcon(getReferenceIcon());
		fuelItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				showClassifier(Classifiers.getFuelKindClassifierView());
				
			}
		});
		return fuelItem;
	}

	}
