/*
 * Abstract base view for coal-mining methodology tasks that supplies the methodology's full
 * citation title and a start date.
 */
package weldalin.ecosafe.air.methodics.coalmining;

import weldalin.ecosafe.air.methodics.view.MethodicsTaskView;

import java.util.Date;

public abstract class CoalminingTaskView extends MethodicsTaskView {

	@Override
	public String getFullName() {
		return "Отраслевая методика расчета количества отходящих, уловленных и выбрасываемых в атмосферу " +
				"вредных веществ предприятиями по добыче угля, Пермь, 2003 г.";
	}

	@Override
	public Date getStartDate() {
		// The date is taken at the moment of each call, so two calls can return different times.
		return new Date(System.currentTimeMillis());
	}
}
