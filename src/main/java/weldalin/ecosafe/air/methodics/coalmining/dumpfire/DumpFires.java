/*
 * Base for the burning-dump emission methods: it holds the list of DumpFire entries, writes them
 * as XML and runs the calculation. calc asks the subclass's calcPoll for each dump and pollutant
 * index. It stores each result on the dump's own pollutant and adds it to the method's pollutant
 * totals. Subclasses add root attributes through addAttributes.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DumpFires extends AbstractMethodics {

	private static final long	serialVersionUID	= 1L;

	protected static final int ROUND = 6;
	
	private List<DumpFire>	dumpfireList = new ArrayList<DumpFire> ();

	/**
	 * @param id
	 * @param version
	 */
	public DumpFires(long id, int version) {
		super(id, version);
	}

	/**
	 * @param id
	 */
	public DumpFires(long id) {
		super(id);
	}

	public DumpFires () {
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer ();
		xml.append ('<');
		xml.append ("methodics-air");
		addAttributes (xml);
		xml.append ('>');

		xml.append ("<dumplist>");
			for (DumpFire b : getSecondDAOList()) {
				xml.append (b.toXML ());
			}
		xml.append ("</dumplist>");

		xml.append ("</");
		xml.append ("methodics-air");
		xml.append (">");

		return xml.toString ();
	}

	protected void addAttributes (StringBuffer xml) {
	}

	public List<DumpFire> getSecondDAOList() {
		return dumpfireList;
	}
	
	protected abstract double calcPoll (DumpFire dumpFire, int i);
	
	@Override
	public void calc (Map<Object, Object> vars) throws CalcException {
		super.calc();
	
		for (DumpFire dumpFire : getSecondDAOList()) {
			// Indexes 0 to 2 are CO, SO2 and H2S, taken straight from calcPoll.
			for (int i = 0; i < 3; i++) {
				double y = calcPoll (dumpFire, i);
				dumpFire.getPollutant (i).setEmissionY (y);
				addPoll (dumpFire.getPollutant (i), y);
			}
			// NO2 and NO are derived from the nitrogen oxides total
			double emissionNO2, emissionNO;
			// The nitrogen oxides total is stored on the dump but never added to the totals; only
			// its split is, so 0.1 gives NO2 0.08 and NO 0.013.
			double y = calcPoll (dumpFire, 3);
			dumpFire.getPollutant (3).setEmissionY (y);
			emissionNO2 = Utilities.round (y * 0.8, getPrecision()); 
			emissionNO = Utilities.round (y * 0.13, getPrecision()); 
			dumpFire.getPollutant (4).setEmissionY (emissionNO2);
			addPoll (dumpFire.getPollutant (4), emissionNO2);
			dumpFire.getPollutant (5).setEmissionY (emissionNO);
			addPoll (dumpFire.getPollutant (5), emissionNO);
		}
	}

	/**
	 * Добавляем загрязнитель либо суммируем 
	 * @param poll загрязнитель
	 * @param surgeY выброс
	 */
	private void addPoll (IPollutant poll, double surgeY) {
		// Zero or negative emissions are skipped, so pollutants with nothing emitted never appear
		// in the totals.
		if (surgeY > 0) {
			// Matching uses indexOf and so follows the pollutant's equals; a new total is started
			// from the code and name and then grows across dumps.
			int index = getPollutants ().indexOf (poll);
			IPollutantAir pollutant;
			if (index < 0) {
				pollutant = new PollutantAir (poll.getCode (), poll.getName ());
				getPollutants ().add (pollutant);
			} else
				pollutant = getPollutants ().get (index);
			pollutant.setEmissionY (pollutant.getEmissionY () + surgeY);
		}
	}

}
