/*
 * The same payment task as its parent, but it is enabled only when the program kind is 2, and it
 * reports its own task name.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.TaskParams;

public class Payment173GiasTask extends Payment173Task {

    @Override
    protected boolean checkKindProg() {
        // Программа ГИАС
        if (TaskParams.KIND_PROG == 2) {
            return true;
        }
        return false;
    }

    @Override
    public String getTaskName() {
        return "Payment173GiasTask";
    }
    
    

}
