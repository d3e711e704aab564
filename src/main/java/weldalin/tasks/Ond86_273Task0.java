/*
 * Ond86_273TaskView task that is always allowed and clears any year from its inherited parameters.
 */
package weldalin.tasks;

import weldalin.common.TaskParams;
import weldalin.map.air.view.Ond86_273TaskView;

public class Ond86_273Task0 extends Ond86_273TaskView {

    public boolean isAllowed() {
        return true;
    }

    @Override
    public TaskParams getTaskParams() {
        TaskParams taskParams = super.getTaskParams();
        // Year 0 returns the inherited params as they are; otherwise they are rebuilt with both
        // middle numeric arguments 0.
        if(taskParams.getYear()!= 0) {
            taskParams = new TaskParams(taskParams.getRegionCodes(), taskParams.isIncludeChildReg(), 0, 0, taskParams.getNuCode());
        }
        return taskParams;
    }
}
