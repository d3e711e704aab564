/*
 * Task view that creates the fugitive emission panel and offers a reference menu whose single item
 * opens the fugitive emission classifier.
 */
package weldalin.ecosafe.air.methodics.png.fugout.view;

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

public class FugOutTaskView extends PNGTaskView {
	private JMenuItem fugOutItem;

	protected Icon createIcon() {
		// The icon is read from the classpath under another methodics package.
		return new ImageIcon(getClass()
				.getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}

	@Override
	public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		// A DaoException from building the panel is wrapped in WeldalinException, the method's
		// declared exception.
		try {
			return new FugOutPanel(taskView); 
		} catch (DaoException e) {			
			throw new WeldalinException(e);
		}
	}

	protected JPopupMenu createQualifiersMenu() {
		JPopupMenu qualifiersMenu = new JPopupMenu();
		qualifiersMenu.add(getFugOutMenuItem());
		return qualifiersMenu;
	}

	private JMenuItem getFugOutMenuItem() {
		// Created once, so each menu from createQualifiersMenu reuses the same item and listener.
		if (fugOutItem == null) {
			fugOutItem = new JMenuItem("Коэффициенты перевода расхода топлива ");
			fugOutItem.setIcon(getReferenceIcon());
			fugOutItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showClassifier(Classifiers.getConsFugOutClassifierView());
				}
			});
		}
		return fugOutItem;
	}

}
