/*
 * Registers the dust-dump calculation as a coal-mining task, supplying its icon and a DumpsPanel
 * as the calculation panel. A DaoException while building that panel is rethrown wrapped in
 * WeldalinException, the only checked exception createCalcPanel declares.
 */
package weldalin.ecosafe.air.methodics.coalmining.dump.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Задача расчета пылящих отвалов
 * 
 */
public class DumpsTaskView extends CoalminingTaskView {

    @Override
    protected Icon createIcon() {
        return new ImageIcon(getClass().getResource(
                "/weldalin/ecosafe/air/methodics/coalmining/dump/dump.png"));
    }

    @Override
    protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
        try {
            return new DumpsPanel(taskView);
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }

}
