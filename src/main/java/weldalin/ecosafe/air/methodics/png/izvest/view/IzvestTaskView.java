/*
 * Task view for the Izvest methodic. It supplies an icon and builds the calculation panel. It also
 * builds a popup of two reference items that open the CO2 emission coefficient classifiers for
 * carbonates and for oxides made from carbonate raw material.
 */
package weldalin.ecosafe.air.methodics.png.izvest.view;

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

public class IzvestTaskView extends PNGTaskView {
	private JMenuItem curbOutItem, oxideCarbOutItem;

	protected Icon createIcon() {
		// The icon is loaded from the classpath, so the gif must be packaged at exactly this
		// resource path.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}
	
	
	@Override
	public Object createCalcPanel(CalcTaskView ctv) throws WeldalinException {
		// DaoException from building the panel is wrapped so callers only deal with
		// WeldalinException.
		try {
			return new IzvestPanel(ctv);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Each call builds a new popup but reuses the cached items, so each item's listener is
	 * attached only once however often the menu is rebuilt.
	 */
	protected JPopupMenu createQualifiersMenu(){
		JPopupMenu qualifiersMenu = new JPopupMenu();
		qualifiersMenu.add( getCarbOutMenuItem());
		qualifiersMenu.add( getOxideCarbOutMenuItem());
		return qualifiersMenu;
	}
	

	/**
	 * Creates the item on the first call and caches it; a click passes the carbonate coefficient
	 * classifier view to showClassifier.
	 */
	private JMenuItem getCarbOutMenuItem() {
		if( curbOutItem == null){
			curbOutItem = new JMenuItem("Коэффициенты выбросов CO2 для некоторых карбонатов ");
			curbOutItem.setIcon(getReferenceIcon());
			curbOutItem.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					showClassifier( Classifiers.getCurbOutItemClassifierView());
				}
			});
		}
		return curbOutItem;
	}
	
	/**
	 * Follows the same lazy caching as the carbonate item, but opens the classifier for oxides
	 * made from carbonate raw material.
	 */
	private JMenuItem getOxideCarbOutMenuItem() {
		if( oxideCarbOutItem == null){
			oxideCarbOutItem = new JMenuItem("Коэффициенты выбросов CO2 для некоторых оксидов, полученных из карбонатного сырья");
			oxideCarbOutItem.setIcon(getReferenceIcon());
			oxideCarbOutItem.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					showClassifier( Classifiers.getOxideCarbOutClassifierView());
				}
			});
		}
		return oxideCarbOutItem;
	}

}
