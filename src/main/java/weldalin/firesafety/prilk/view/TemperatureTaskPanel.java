/*
 * Calculation-list panel for the temperature task. Each CalcHead given to createCalcPanel opens as
 * a TemperatureCalcPanel, and the help methods show the Annex K help and normative pages.
 */
package weldalin.firesafety.prilk.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.prilk.Gost047kCalc;
import weldalin.firesafety.prilk.Gost047kController;
import weldalin.firesafety.view.CalcTaskPanel;

public class TemperatureTaskPanel extends CalcTaskPanel {

    private static final long serialVersionUID = 1L;

    public TemperatureTaskPanel(TaskView view) {
        super(view);
    }

    protected void showHelp() {
        getTaskView().getTaskShell().showHelp("failure047k", "");
    }

    protected CalcPanel createCalcPanel(CalcHead calcHead) {
        // Unlike the single-task views, this passes the current user and the panel's editable flag
        // instead of null and !readOnly.
        return new TemperatureCalcPanel((Gost047kCalc)calcHead, 
                getNatureUser(), isEditable(), 
                (Gost047kController)getController(),
                getTaskView().getTaskShell());
    }

    protected void showNormDoc() {
        getTaskView().getTaskShell().showHelp("toxic", "gost12304798.htm#prilk");
    }

}
