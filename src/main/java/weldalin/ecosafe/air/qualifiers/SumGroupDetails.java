/*
 * A PollutantDetails that also holds member pollutants and a kfSum factor; containsPoll scans the
 * members by code and stops at the first match.
 */
package weldalin.ecosafe.air.qualifiers;

import weldalin.common.air.Pollutant;
import weldalin.common.air.SumGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SumGroupDetails extends PollutantDetails implements SumGroup {
	private static final long serialVersionUID = 1L;
	/**
	 * getPollutants returns this list itself rather than a copy, so changes made through it change
	 * the group.
	 */
	private List<Pollutant> pollutants = new ArrayList<Pollutant>();
	private float kfSum;

	public SumGroupDetails(int code, String name) {
		super(code, name);
	}
	@Override
	public Collection<Pollutant> getPollutants() {
		return pollutants;
	}
	@Override
	public float getKfSum() {
		return kfSum;
	}
	public void setKfSum(float kfSum) {
		this.kfSum = kfSum;
	}
	@Override
	public boolean containsPoll(int code) {
		for (Pollutant p: getPollutants()){
			if (p.getCode() == code)
				return true;
		}
		return false;
	}
}
