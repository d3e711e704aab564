/*
 * Swing view for the incineration task that supplies the task icon, the calculation panel and a
 * qualifiers popup with two reference items. Each item is built once and kept in a field. Clicking
 * an item passes the matching classifier view from Classifiers to showClassifier.
 */
package weldalin.ecosafe.air.methodics.png.incineration.view;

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

public class IncinerationTaskView extends PNGTaskView{

	/**
	 * Filled lazily by getKN2OMenuItem and holds the item for the IncTBO classifier.
	 */
	private JMenuItem curbOutItem;
	private JMenuItem KCO2Item;
	
	@Override
	protected Icon createIcon() {
		// The icon is read as a classpath resource from the coalmining boiler package, not from
		// this package.
		return new ImageIcon(this.getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}


	public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		try {
			return new IncinerationPanel(taskView);
	    } catch (DaoException e) {
	      // DaoException from building the panel is wrapped in WeldalinException to fit this method's
	      // signature.
	      throw new WeldalinException(e);
	    }
	}


	protected JPopupMenu createQualifiersMenu() {
		// A new popup is made on every call, but it reuses the cached items, with KCO2 first and
		// IncTBO second.
		JPopupMenu qualifiersMenu = new JPopupMenu();
		qualifiersMenu.add(getKCO2MenuItem());
		qualifiersMenu.add(getKN2OMenuItem());
		return qualifiersMenu;
	}

	private JMenuItem getKN2OMenuItem() {
		// The item is built only on the first call, so rebuilding the menu does not repeat the
		// title lookup or add a second listener.
		if(curbOutItem == null){
			curbOutItem = new JMenuItem(Classifiers.getClassifierIncTBO().getClassifierTitle());
			curbOutItem.setIcon(getReferenceIcon());
			curbOutItem.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					showClassifier(Classifiers.getIncTBOClassifierView());
				}
			});
		}
		return curbOutItem;
	}

	private JMenuItem getKCO2MenuItem() {
		if(KCO2Item == null){
			KCO2Item = new JMenuItem(Classifiers.getClassifierIncKCO2().getClassifierTitle());
			KCO2Item.setIcon(getReferenceIcon());
			KCO2Item.addActionListener(new ActionListener() {		
				@Override
				public void actionPerformed(ActionEvent e) {
					showClassifier(Classifiers.getIncKCO2ClassifierView());
				}
			});
		}
		return KCO2Item;
	}
}
