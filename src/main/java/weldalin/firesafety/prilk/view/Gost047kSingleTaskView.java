/*
 * Shows a single Annex K temperature calculation. It loads the calc with findCalc and opens it in
 * a TemperatureCalcPanel. The panel is editable unless the view is read-only and is bound to the
 * Gost047kController service, while the help methods open the Annex K topic and normative page.
 */
package weldalin.firesafety.prilk.view;

import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.failure.view.SingleCalcTaskView;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.prilk.Gost047kCalc;
import weldalin.firesafety.prilk.Gost047kController;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;

public class Gost047kSingleTaskView extends SingleCalcTaskView {

    protected Icon createIcon() {
        return FireResources.getInstance().getIcon("fire.png");
    }

    protected CalcPanel createCalcPanel() throws DaoException {
        Gost047kCalc calc = (Gost047kCalc)findCalc();
        // The null second argument is the slot where TemperatureTaskPanel passes getNatureUser().
        return new TemperatureCalcPanel(calc, null, !readOnly, 
                (Gost047kController)getController(), getTaskShell());
    }

    public void showHelp() {
        getTaskShell().showHelp("failure047k", "");
    }

    public void showNormDoc() {
        getTaskShell().showHelp("toxic", "gost12304798.htm#prilk");
    }

    protected int getKind() {
        return 1046;
    }

}
