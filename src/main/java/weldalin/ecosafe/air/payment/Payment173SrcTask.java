/*
 * A variant of the payment task whose program-kind check always passes, so access depends only on
 * the license.
 */
package weldalin.ecosafe.air.payment;

public class Payment173SrcTask extends Payment173Task {

    @Override
    protected boolean checkKindProg() {
        // Доступна при любом виде программы
            return true;
    }

    @Override
    public String getTaskName() {
        return "Payment173SrcTask";
    }
}
