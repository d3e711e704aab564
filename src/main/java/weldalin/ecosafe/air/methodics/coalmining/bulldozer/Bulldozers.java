/*
 * Computes yearly and per-second emissions for a set of bulldozers: dust from the rock each
 * machine moves, exhaust components from each kind's per-pollutant rates, and sulfur dioxide from
 * fuel use and sulfur content. Shared inputs such as wetness, wind speed, rock solidity and
 * category, mineral type, fuel and sulfur live here, and the machines live in bulldozerList.
 * Setters clamp where needed and mark the object dirty only on a real change. calc fills the
 * pollutant list and puts one report row per bulldozer into vars, and toXML writes the same
 * attributes that BulldozerParser reads back.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.Consts;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Bulldozers extends AbstractMethodics {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "bulldozers";
	public static final int CODE_METHODICS = 42;
	private static final String TITLE = "Расчет выбросов ЗВ при работе бульдозеров";

	/**
	 * The ordinal is what toXML stores and the parser indexes back, so reordering the constants
	 * changes saved data.
	 */
	public enum NameMineral {
		Связанные,
		Несвязанные;

		@Override
		public String toString() {
			if (ordinal() == 0) {
				return "Связанные породы I и II категорий";
			}
			return "Несвязанные породы";
		}
	}

	/**
	 * d/L, kh для связанных [1] и не связанных [2] пород
	 */
	private static final double[][] kn = { { 0.15, 1.45, 0.87 }, { 0.30, 1.25, 0.835 }, { 0.35, 1.18, 0.80 },
			{ 0.40, 1.10, 0.77 }, { 0.45, 1.05, 0.67 } };

	/**
	 * W1
	 */
	private double wetness;
	/**
	 * W2
	 */
	private double windSpeed;

	/**
	 * Dust pollutant used unless the parser or setPollutant replaces it; toXML and calc need it
	 * non-null.
	 */
	private IPollutant pollutant = DustPollutants.getPollutant(2909);
	private SolidityQ solidity;

	/**
	 * Содержание серы в топливе
	 */
	private double sulfur;

	private double fuelYear;
	private double fuelHour;
	private int category = 1;
	private NameMineral nameP = NameMineral.Связанные;

	private List<Bulldozer> bulldozerList = new ArrayList<Bulldozer>();

	public Bulldozers(long id) {
		super(id);
	}

	public Bulldozers(long id, int version) {
		super(id, version);
	}

	/**
	 * Package-private no-arg constructor used by BulldozerParser.
	 */
	Bulldozers() {
		super();
	}

	@Override
	public int getCode() {
		return CODE_METHODICS;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	public double getWetness() {
		return wetness;
	}

	public void setWetness(double wetness) {
		// Clamped to 0..100 before comparing, so setting 150 twice marks dirty only once.
		if (wetness < 0d) {
			wetness = 0d;
		} else if (wetness > 100d) {
			wetness = 100d;
		}
		if (this.wetness != wetness) {
			this.wetness = wetness;
			setDirty();
		}
	}

	public double getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(double windSpeed) {
		// Clamped to 0..16 in the same way.
		if (windSpeed < 0d) {
			windSpeed = 0d;
		} else if (windSpeed > 16d) {
			windSpeed = 16d;
		}
		if (this.windSpeed != windSpeed) {
			this.windSpeed = windSpeed;
			setDirty();
		}
	}

	public double getK1() {
		return Consts.getK1(wetness);
	}

	public double getK2() {
		return Consts.getK2(windSpeed);
	}

	public IPollutant getPollutant() {
		return pollutant;
	}

	public void setPollutant(IPollutant poll) {
		// A null current value always takes the new one and marks dirty, even when the new one is
		// null as well.
		if ((pollutant == null) || (!pollutant.equals(poll))) {
			pollutant = poll;
			setDirty();
		}
	}

	public void setSolidity(SolidityQ q) {
		if ((solidity == null) || (!solidity.equals(q))) {
			solidity = q;
			setDirty();
		}
	}

	public SolidityQ getSolidity() {
		return solidity;
	}

	public double getSulfur() {
		return sulfur;
	}

	public void setSulfur(double sulfur) {
		if (this.sulfur != sulfur) {
			this.sulfur = sulfur;
			setDirty();
		}
	}

	public double getFuelYear() {
		return fuelYear;
	}

	public void setFuelYear(double fuel) {
		if (this.fuelYear != fuel) {
			this.fuelYear = fuel;
			setDirty();
		}
	}

	public double getFuelHour() {
		return fuelHour;
	}

	public void setFuelHour(double fuel) {
		if (this.fuelHour != fuel) {
			this.fuelHour = fuel;
			setDirty();
		}
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		if (this.category != category) {
			this.category = category;
			setDirty();
		}
	}

	public NameMineral getNameP() {
		return nameP;
	}

	public void setNameP(NameMineral nameP) {
		if (this.nameP != nameP) {
			this.nameP = nameP;
			setDirty();
		}
	}

	/**
	 * Scans rows until hl is not above the first column, then returns the second or third column
	 * by nameP. For example, hl 0.32 stops at the row with limit 0.35, which gives 1.18 for
	 * Связанные. hl must not exceed 0.45, the last row's limit, or the scan runs past the table.
	 */
	public double getKn(double hl) {
		int i = 0;
		while (hl > kn[i][0]) {
			i++;
		}
		return getNameP() == NameMineral.Связанные ? kn[i][1] : kn[i][2];
	}

	public double getDensities() {
		// Categories 1 to 4 map to fixed values; any other category gives 0.
		switch (getCategory()) {
		case 1:
			return 1.6d;
		case 2:
			return 1.8d;
		case 3:
			return 2d;
		case 4:
			return 2.5d;
		}
		return 0d;
	}

	public double getTillage() {
		// Uses the same category scale as getDensities and also gives 0 outside 1 to 4.
		switch (getCategory()) {
		case 1:
			return 1.15d;
		case 2:
			return 1.25d;
		case 3:
			return 1.35d;
		case 4:
			return 1.5d;
		}
		return 0d;
	}

	public double getMSO2() {
		// Example: sulfur 0.3 and fuelYear 100 give 0.02*0.3*100 = 0.6 before rounding to
		// getPrecision.
		return Utilities.round(0.02 * getSulfur() * getFuelYear(), getPrecision());
	}

	public double getGSO2() {
		// Same as getMSO2, but with fuelHour and then divided by 3.6.
		return Utilities.round(0.02 * getSulfur() * getFuelHour() / 3.6, getPrecision());
	}

	@Override
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<").append(TAG).append(' ');
		xml.append(field2Xml("wetness", getWetness()));
		xml.append(field2Xml("windspeed", getWindSpeed()));
		// Solidity attributes are written only when solidity is set, which matches the parser: it
		// leaves solidity unset when they are missing.
		if (getSolidity() != null) {
			xml.append(field2Xml("solidity", getSolidity().getSolidity()));
			xml.append(field2Xml("iscoal", getSolidity().isCoal()));
		}
		xml.append(field2Xml("pollcode", getPollutant().getCode()));
		xml.append(field2Xml("category", getCategory()));
		xml.append(field2Xml("fuelHour", getFuelHour()));
		xml.append(field2Xml("fuelYear", getFuelYear()));
		xml.append(field2Xml("nameP", getNameP().ordinal()));
		xml.append(field2Xml("sulfur", getSulfur()));
		xml.append('>');
		xml.append("<bulldozerlist>");
		for (Bulldozer b : getBulldozerList()) {
			xml.append("<bulldozer ");
			// A bulldozer with no kind is written without the attribute and reads back with a null
			// kind.
			if (b.getKind() != null) {
				xml.append(field2Xml("kind", b.getKind().getCode()));
			}
			xml.append(field2Xml("hours", b.getHours()));
			xml.append(field2Xml("hoursAll", b.getHoursAll()));
			xml.append(field2Xml("count", b.getCount()));
			xml.append(field2Xml("cycleTime", b.getCycleTime()));
			xml.append("/>");
		}
		xml.append("</bulldozerlist>");
		xml.append("</").append(TAG).append(">");
		return xml.toString();
	}

	public List<Bulldozer> getBulldozerList() {
		return bulldozerList;
	}

	@Override
	public List<Bulldozer> getSecondDAOList() {
		return getBulldozerList();
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		// Without solidity no dust table entry can be chosen, so nothing is added and no report
		// list is put into vars.
		if (getSolidity() == null) {
			return;
		}
		List<BulldozersForReport> bfrList = new ArrayList<BulldozersForReport>();
		// The dust entry is added before the loop, and its totals grow as each bulldozer is
		// processed.
		IPollutantAir dustPoll = new PollutantAir(getPollutant().getCode(), getPollutant().getName());
		getPollutants().add(dustPoll);

		// Running sums of the rounded per-bulldozer exhaust values, indexed like
		// BulldozersForReport.q.
		double[] pollM = new double[4]; // co, no, ch, c
		double[] pollG = new double[4];

		for (Bulldozer b : getBulldozerList()) {
			// A bulldozer without a kind yet is skipped.
			if (b.getKind() == null) {
				continue;
			}
			BulldozersForReport bfr = new BulldozersForReport();
			bfrList.add(bfr);
			// Report rows are created even for the bulldozers skipped below.
			bfr.kind = b.getKind().getName();
			bfr.plugHeight = b.getKind().getPlugHeight();
			bfr.plugLength = b.getKind().getPlugLength();
			bfr.cycleTime = b.getCycleTime();
			// A zero cycle time would divide by zero in p and ph, so such rows keep only the kind
			// data and add nothing to the totals.
			if (bfr.cycleTime <= 0) {
				continue;
			}
			bfr.hours = b.getHours();
			bfr.hoursAll = b.getHoursAll();
			bfr.count = b.getCount();

			bfr.kn = getKn(b.getKind().getPlugHeight() / b.getKind().getPlugLength());
			// v = 0.5*kn*L*h*h; for example, kn 1.18, L 3 and h 1 give 1.77.
			bfr.v = Utilities.round(0.5d * bfr.kn * b.getKind().getPlugLength() * b.getKind().getPlugHeight()
					* b.getKind().getPlugHeight(), getPrecision());
			// With v 1.77, category 1 (1.6 and 1.15), cycleTime 60 and hours 100, p =
			// 3.6*1.77*1.6/(60*1.15)*100*1000, about 14775.7.
			bfr.p = Utilities.round(3.6d * bfr.v * getDensities() / (b.getCycleTime() * getTillage()) * b.getHours()
					* 1000, getPrecision());

			bfr.qDust = b.getDustQ(getSolidity());
			// Yearly dust scales p by the dust rate and by the wetness and wind factors, then
			// divides by 1e6.
			bfr.dustM = Utilities.round(bfr.qDust * bfr.p * getK1() * getK2() / 1e6d, getPrecision());

			// ph repeats p with count in place of hours and feeds the per-second dust value.
			bfr.ph = Utilities.round(3.6d * bfr.v * getDensities() / (b.getCycleTime() * getTillage()) * b.getCount()
					* 1000, getPrecision());
			bfr.dustG = Utilities.round(b.getDustQ(getSolidity()) * bfr.ph * getK1() * getK2() / 3600d, getPrecision());

			// Each addition is rounded, so the totals are sums of rounded steps.
			dustPoll.setEmissionY(Utilities.round(dustPoll.getEmissionY() + bfr.dustM, getPrecision()));
			dustPoll.setEmissionS(Utilities.round(dustPoll.getEmissionS() + bfr.dustG, getPrecision()));

			for (int i = 0; i < 4; i++) {
				bfr.q[i] = b.getKind().getQ(i);
				// Yearly exhaust scales each kind rate by hoursAll/1000, and per-second exhaust
				// scales it by count/3.6.
				bfr.pollM[i] = Utilities.round(b.getKind().getQ(i) * b.getHoursAll() / 1000, getPrecision());
				pollM[i] += bfr.pollM[i];
				bfr.pollG[i] = Utilities.round(b.getKind().getQ(i) * b.getCount() / 3.6, getPrecision());
				pollG[i] += bfr.pollG[i];
			}

		}

		IPollutantAir pollutant = new PollutantAir(337, "Углерода оксид");
		pollutant.setEmissionY(Utilities.round(pollM[0], getPrecision()));
		pollutant.setEmissionS(Utilities.round(pollG[0], getPrecision()));
		getPollutants().add(pollutant);

		pollutant = new PollutantAir(328, "Углерод черный (Сажа)");
		pollutant.setEmissionY(Utilities.round(pollM[3], getPrecision()));
		pollutant.setEmissionS(Utilities.round(pollG[3], getPrecision()));
		getPollutants().add(pollutant);

		pollutant = new PollutantAir(301, "Азота диоксид");
		// The NOx sum is split into two entries with factors 0.8 and 0.13.
		pollutant.setEmissionY(Utilities.round(pollM[1] * 0.8, getPrecision()));
		pollutant.setEmissionS(Utilities.round(pollG[1] * 0.8, getPrecision()));
		getPollutants().add(pollutant);

		pollutant = new PollutantAir(304, "Азота оксид");
		pollutant.setEmissionY(Utilities.round(pollM[1] * 0.13, getPrecision()));
		pollutant.setEmissionS(Utilities.round(pollG[1] * 0.13, getPrecision()));
		getPollutants().add(pollutant);

		pollutant = new PollutantAir(2732, "Керосин");
		pollutant.setEmissionY(Utilities.round(pollM[2], getPrecision()));
		pollutant.setEmissionS(Utilities.round(pollG[2], getPrecision()));
		getPollutants().add(pollutant);

		pollutant = new PollutantAir(330, "Сера диоксид");
		// Sulfur dioxide comes from fuel and sulfur alone and does not depend on the bulldozer
		// list.
		pollutant.setEmissionY(getMSO2());
		pollutant.setEmissionS(getGSO2());
		getPollutants().add(pollutant);

		// Report rows go into vars under Bulldozer.TAG, including rows for a zero cycle time.
		vars.put(Bulldozer.TAG, bfrList);
	}

	/**
	 * Per-bulldozer report row filled by calc; the getters expose the arrays in the order CO, NOx,
	 * CH, C.
	 */
	public static class BulldozersForReport {
		public double getQCO() {
			return q[0];
		}

		public double getQCH() {
			return q[2];
		}

		public double getQNOx() {
			return q[1];
		}

		public double getQC() {
			return q[3];
		}

		public double getMCO() {
			return pollM[0];
		}

		public double getGCO() {
			return pollG[0];
		}

		public double getMNOx() {
			return pollM[1];
		}

		public double getGNOx() {
			return pollG[1];
		}

		public double getMCH() {
			return pollM[2];
		}

		public double getGCH() {
			return pollG[2];
		}

		public double getMC() {
			return pollM[3];
		}

		public double getGC() {
			return pollG[3];
		}

		public double qDust;

		public double kn;

		// CO, NOx, CH, C
		public double[] q = new double[4];

		/**
		 * M (т/г)
		 */
		public double[] pollM = new double[4];

		/**
		 * G (г/с)
		 */
		public double[] pollG = new double[4];

		public int count;

		public int hoursAll;

		public int hours;

		public int cycleTime;

		public double plugLength;

		public double plugHeight;

		public String kind;

		// dust
		/**
		 * Т в год
		 */
		public double dustM;

		/**
		 * Г в сек
		 */
		public double dustG;

		// additional data (dust)
		/**
		 * Объем внешней породы, находящейся в транспортном устройстве
		 * (разрыхленном состоянии), м3
		 */
		public double v;

		/**
		 * Amount computed from hours, used for the yearly dust.
		 */
		public double p;

		/**
		 * Amount computed from count, used for the per-second dust.
		 */
		public double ph;
	}
	
}
