/*
 * Task view for the drilling calculation: it supplies the icon, creates a BoringPanel as the
 * calculation panel, and builds a popup menu with two reference-book entries. Each entry opens a
 * classifier pane for machines or for minerals, passing the task's controller cast to
 * BoringController. Data-access errors from building the panel are rethrown as WeldalinException,
 * while errors from opening a pane are shown through the task shell.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.coalmining.boring.BoringController;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class BoringTaskView extends CoalminingTaskView {

	private JMenuItem machinetooItem;
	private JMenuItem mineralItem;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource(
				"/weldalin/ecosafe/air/methodics/coalmining/boring/boring.png"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		// The panel constructor's DaoException is wrapped so that callers only deal with
		// WeldalinException.
		try {
			return new BoringPanel(taskView);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected JPopupMenu createQualifiersMenu() {
		JPopupMenu qualifiersMenu = new JPopupMenu();
		qualifiersMenu.add(getMachinetoolMenuItem());
		qualifiersMenu.add(getMineraIMenuItem());
		return qualifiersMenu;
	}

	private JMenuItem getMachinetoolMenuItem() {
		// The item and its listener are created once and reused on later menu builds.
		if (machinetooItem == null) {
			machinetooItem = new JMenuItem("Справочник станков");
			machinetooItem.setIcon(getReferenceIcon());
			machinetooItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The cast assumes this view's controller is a BoringController, and the
						// pane is built each time the item is clicked.
						showClassifier(new MachinetoolPane((BoringController)getController()));
					} catch (DaoException exception) {
						getTaskShell().showError(exception);
					}
				}
			});
		}
		return machinetooItem;
	}

	private JMenuItem getMineraIMenuItem() {
		if (mineralItem == null) {
			mineralItem = new JMenuItem("Справочник пород");
			mineralItem.setIcon(getReferenceIcon());
			mineralItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						showClassifier(new MineralPane((BoringController)getController()));
					} catch (DaoException exception) {
						getTaskShell().showError(exception);
					}
				}
			});
		}
		return mineralItem;
	}

}
