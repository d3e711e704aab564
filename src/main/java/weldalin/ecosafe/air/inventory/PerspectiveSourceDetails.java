/*
 * Emission source details that add a change year and a change kind, which stay 0 and null until
 * their setters run. The inherited pollutant list is exposed as perspective pollutants.
 */
package weldalin.ecosafe.air.inventory;

import java.util.List;

public class PerspectiveSourceDetails extends EmissionSourceDetails implements PerspectiveSource {
	private static final long serialVersionUID = 1L;

	private int changeYear;
	private ChangeKind changeKind;

	
	public PerspectiveSourceDetails() {
		super();
	}

	public PerspectiveSourceDetails(int number, String name) {
		super(number, name);
	}

	
	@Override
	public ChangeKind getChangeKind() {
		return this.changeKind;
	}
	
	public void setChangeKind(ChangeKind changeKind) {
		this.changeKind = changeKind;
	}

	@Override
	public int getChangeYear() {
		return changeYear;
	}
	
	public void setChangeYear(int changeYear) {
		this.changeYear = changeYear;
	}

	@Override
	public List<PerspectivePollutant> getPerspPollutants() {
		// The double cast returns the same list with an unchecked element type. An element that is
		// not a PerspectivePollutant fails only when it is read as one.
		@SuppressWarnings("unchecked")
		List<PerspectivePollutant> list = (List<PerspectivePollutant>) (List<?>) getPollutants();
		return list;
	}
}
