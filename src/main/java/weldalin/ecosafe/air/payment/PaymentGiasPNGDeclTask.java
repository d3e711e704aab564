/*
 * PaymentPNGDeclTask variant whose checkKindProg holds only when TaskParams.KIND_PROG is 2,
 * reporting task name PaymentPNGDeclTask.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.TaskParams;

public class PaymentGiasPNGDeclTask extends PaymentPNGDeclTask {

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
		return "PaymentPNGDeclTask";
	}	
	

}
