/*
 * Payment task variant whose program-kind check always passes, so access rests on the license
 * check alone.
 */
package weldalin.ecosafe.air.payment;

public class PaymentSrcTask extends PaymentTask {

    @Override
    protected boolean checkKindProg() {
        return true;
    }

    @Override
    public String getTaskName() {
        return "PaymentSrcTask";
    }

}
