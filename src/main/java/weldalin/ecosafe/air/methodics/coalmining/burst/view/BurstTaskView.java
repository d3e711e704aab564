/*
 * Task view for the blasting-emissions method. It supplies the icon, builds a BurstPanel as the
 * calculation panel, and offers a qualifiers popup with two reference editors: one for explosive
 * kinds backed by the BurstController, and one for rock solidity coefficients.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstController;
import weldalin.ecosafe.air.methodics.coalmining.view.SolidityPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Методика расчета выбросов при взрывных работах
 *
 */
public class BurstTaskView extends CoalminingTaskView {

	private JMenuItem burstKindtem;

	private JMenuItem solidityItem;
	
	/**
	 * This is the default constructor
	 */
	public BurstTaskView() {
	}

	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/burst/burst.png"));
	}

	/**
	 * DaoException raised while the panel builds its controller data is rethrown as
	 * WeldalinException, the type this factory method declares.
	 */
	protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		try {
			return new BurstPanel(taskView);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * A new popup is created on each call, but the two menu items are cached, so the same item
	 * instances are reused.
	 */
	protected JPopupMenu createQualifiersMenu() {
		JPopupMenu qualifiersMenu = new JPopupMenu();
		qualifiersMenu.add(getBurstKindMenuItem());
		qualifiersMenu.add(getSolidityMenuItem());
		
		return qualifiersMenu;
	}

	/**
	 * This method initializes burstKindtem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getBurstKindMenuItem() {
		if (burstKindtem == null) {
			burstKindtem = new JMenuItem("Взрывчатые вещества");
			burstKindtem.setIcon(getReferenceIcon());
			burstKindtem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The controller is cast to BurstController for the explosive-kind editor.
						// A DaoException while opening it is reported through the task shell and
						// does not escape the listener.
						showClassifier(new BurstKindPane(
								(BurstController) getController()));
					} catch (DaoException e1) {
						getTaskShell().showError(e1);
					}
				}
			});
		}
		return burstKindtem;
	}
	
	/**
	 * This method initializes solidityItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getSolidityMenuItem() {
		if (solidityItem == null) {
			solidityItem = new JMenuItem("Коэффициенты крепости");
			solidityItem.setIcon(getReferenceIcon());
			solidityItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The solidity pane is built without a controller and is opened with no
					// exception handler.
					showClassifier(new SolidityPanel());
				}
			});
		}
		return solidityItem;
	}
}
