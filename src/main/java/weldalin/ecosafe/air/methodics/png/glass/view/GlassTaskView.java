/*
 * Task view for the glass calculation. It creates a GlassPanel as its calculation panel, wrapping
 * the DaoException in a WeldalinException. It also supplies a reference menu whose single item
 * opens the same carbonate emission-factor classifier that the panel uses to add rows.
 */
package weldalin.ecosafe.air.methodics.png.glass.view;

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

@SuppressWarnings("serial")
public class GlassTaskView extends PNGTaskView
{
	private JMenuItem curbOutItem;

	protected Icon createIcon() {
		// The icon is loaded from an absolute classpath location in another methodics package.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}
	
	@Override
	public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException
	{
		try {
			return new GlassPanel(taskView);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}	
	
	protected JPopupMenu createQualifiersMenu()
	{
	    JPopupMenu qualifiersMenu = new JPopupMenu();
	    qualifiersMenu.add(getCarbOutMenuItem());
	    return qualifiersMenu;
	}
	
	/**
	 * The item is built once and reused, so every menu created by createQualifiersMenu holds the
	 * same item and listener.
	 */
	private JMenuItem getCarbOutMenuItem()
	{
		if (curbOutItem==null)
		{
			curbOutItem = new JMenuItem("Коэффициенты выбросов CO2 для некоторых карбонатов ");
			curbOutItem.setIcon(getReferenceIcon());
			curbOutItem.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					showClassifier(Classifiers.getCurbOutItem1ClassifierView());
				}
			});
			
		}
		return curbOutItem;
	}






}
