/*
 * Swing view for the boiler task: it supplies the task icon, builds the calculation panel and
 * offers a popup with two reference books, coals and coefficients. Each menu item is created once
 * and cached in a field. Its listener fetches the controller, casts it to BoilerController and
 * opens the matching classifier, reporting a DaoException through the task shell instead of
 * propagating it.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.coalmining.boiler.BoilerController;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class BoilerTaskView extends CoalminingTaskView {
    private JMenuItem coalItem;
    private JMenuItem coalSimpItem;

	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}

	@Override
	protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		// BoilerPanel may throw DaoException while loading data; it is wrapped so that callers
		// only deal with WeldalinException.
		try {
			return new BoilerPanel(taskView);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}
	
    protected JPopupMenu createQualifiersMenu() {
        JPopupMenu qualifiersMenu = new JPopupMenu();
        qualifiersMenu.add(getCoalMenuItem());
        qualifiersMenu.add(getCoalSimpMenuItem());        
        return qualifiersMenu;
    }

    /**
     * Возвращает "MenuItem" для вызова справочника углей
     */
	private JMenuItem getCoalMenuItem() {
		// Lazy creation means the listener is attached only once, even if createQualifiersMenu is
		// called again.
		if (coalItem == null) {
			coalItem = new JMenuItem("Справочник углей");
			coalItem.setIcon(getReferenceIcon());
			coalItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						showClassifier(new CoalDatum((BoilerController) getController()));
					} catch (DaoException e1) {
						getTaskShell().showError(e1);
					}
				}
			});
		}
		return coalItem;
	}

	/**
	 * Возвращает "MenuItem" для вызова справочника коэффициентов
	 */
    private JMenuItem getCoalSimpMenuItem() {
        // Same caching as the coal item, so repeated menu builds reuse one item with one listener.
        if (coalSimpItem == null) {
        	coalSimpItem = new JMenuItem("Справочник коэффициентов");
        	coalSimpItem.setIcon(getReferenceIcon());
        	coalSimpItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
            		try {
						showClassifier(new CoalSimpDatum((BoilerController) getController()));
					} catch (DaoException e1) {
						getTaskShell().showError(e1);
					}   
                }
            });
        }
        return coalSimpItem;
    }
}
