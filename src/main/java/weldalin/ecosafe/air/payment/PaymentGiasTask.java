/*
 * PaymentTask variant whose checkKindProg holds only when TaskParams.KIND_PROG is 2, named
 * PaymentGiasTask.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.TaskParams;

public class PaymentGiasTask extends PaymentTask {

	@Override
	protected boolean checkKindProg() {
		if(TaskParams.KIND_PROG == 2) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String getTaskName() {
		return "PaymentGiasTask";
	}	
	

}
