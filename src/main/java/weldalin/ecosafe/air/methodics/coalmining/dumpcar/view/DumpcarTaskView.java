/*
 * Supplies the dumpcar calculation view: an icon loaded from a classpath image, a calculation
 * panel built as DumpcarPanel, and a qualifiers popup whose single item opens the transport
 * classifier. The popup item reaches the classifier through the task's controller, which must be a
 * DumpcarController.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarController;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Визуальная панель для вида расчетов от думпкаров
 *
 */
public class DumpcarTaskView extends CoalminingTaskView {

	private JMenuItem transportKindtem;

	@Override
	protected Icon createIcon() {
		return new ImageIcon(this.getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/dumpcar/dumpcar.png"));
	}

	@Override
	protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		try {
			return new DumpcarPanel(taskView);
		} catch (DaoException e) {
			// DumpcarPanel's constructor can fail with a DaoException, which is wrapped so callers
			// only deal with WeldalinException.
			throw new WeldalinException(e);
		}
	}

	@Override
	protected JPopupMenu createQualifiersMenu() {
		JPopupMenu qualifiersMenu = new JPopupMenu();
		qualifiersMenu.add(getTransportKindMenuItem());
		return qualifiersMenu;
	}

	private JMenuItem getTransportKindMenuItem() {
		// Created once and reused, so each call to createQualifiersMenu adds the same item and
		// listener instead of stacking new ones.
		if (transportKindtem == null) {
			transportKindtem = new JMenuItem("Транспорт");
			transportKindtem.setIcon(getReferenceIcon());
			transportKindtem.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					try {
						// Building the pane loads both classifier lists through the controller, so
						// a DaoException here is shown by the task shell rather than thrown from
						// the listener.
						showClassifier(new TransportKindPane((DumpcarController)getController()));
					} catch (DaoException exc) {
						getTaskShell().showError(exc);
					}
				}
			});
		}
		return transportKindtem;
	}


}// class
