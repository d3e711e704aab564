package weldalin.ecosafe.air.methodics.animals;

import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Расчет выбросов ЗВ от животноводческих комплексов и звероферм по величинам
 * удельных показателей (СПб, 1999).
 * <p>
 * Для каждого источника выделения и вещества:
 * <ul>
 * <li>G = q * m * n, г/с - выброс в период года;
 * <li>M = сумма по периодам q * m * n * T * 24 * 3600 * 10^-6, т/год,
 * </ul>
 * где q - удельное выделение вещества в период, г/с на 1 ц живой массы;
 * m - средняя масса одного животного, ц; n - количество животных;
 * T - продолжительность периода, сут. Максимальный разовый выброс источника -
 * наибольший из выбросов периодов, в которые животные содержатся (T > 0);
 * выбросы источников складываются.
 */
public class Animals extends AbstractMethodics {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "animals";

	public static final int CODE_METHODICS = 52;

	private static final String TITLE = "Расчет выбросов ЗВ от животноводческих комплексов и звероферм";

	/** Секунд в сутках */
	private static final double SEC_DAY = 24 * 3600;

	private FarmKind farmKind;

	private List<AnimalSources> animalSources = new ArrayList<AnimalSources>();

	public Animals(long id) {
		super(id);
	}

	public Animals(long id, int version) {
		super(id, version);
	}

	public long getId() {
		return getID();
	}

	@Override
	public int getCode() {
		return CODE_METHODICS;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	public FarmKind getFarmKind() {
		return farmKind;
	}

	public void setFarmKind(FarmKind farmKind) {
		this.farmKind = farmKind;
	}

	public int getFarmKindId() {
		return farmKind.getId();
	}

	public List<AnimalSources> getAnimalSources() {
		return animalSources;
	}

	public void addSource(AnimalSources source) {
		// contains uses AnimalSources.equals, so a second entry for the same emission source is
		// ignored, not merged.
		if (!animalSources.contains(source))
			animalSources.add(source);
	}

	public void removeSource(AnimalSources source) {
		animalSources.remove(source);
	}

	/** Источники расчета сохраняются в ANIMALS_ES. */
	@Override
	public List<AnimalSources> getSecondDAOList() {
		return animalSources;
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		calcPollutants();
	}

	@Override
	public void calc() throws CalcException {
		super.calc();
		calcPollutants();
	}

	private void calcPollutants() {
		// по коду вещества, в порядке кодов
		Map<Integer, double[]> sums = new TreeMap<Integer, double[]>();
		Map<Integer, String> names = new TreeMap<Integer, String>();
		for (AnimalSources as : animalSources) {
			if (as.getEmissionSource() == null)
				continue;
			double mass = as.getAnimalCount() * as.getWeight();
			for (AnimalPollutant ap : as.getEmissionSource().getPolutants()) {
				double g = 0;
				double m = 0;
				for (Period period : Period.values()) {
					int days = as.getDays(period);
					if (days <= 0)
						continue;
					// Example: 100 animals of 5 ц give mass 500; q = 0.0002 g/s per ц yields 0.1
					// g/s, and 90 days add 0.1 * 90 * 86400 / 1e6 = 0.7776 t/yr.
					double gp = ap.getQ(period) * mass;
					m += gp * days * SEC_DAY / 1e6;
					// g keeps the largest period emission and starts at 0, so it never goes
					// negative.
					if (gp > g)
						g = gp;
				}
				double[] sum = sums.get(ap.getCode());
				if (sum == null) {
					sum = new double[2];
					sums.put(ap.getCode(), sum);
					// The name comes from the first source listing this code.
					names.put(ap.getCode(), ap.getName());
				}
				sum[0] += g;
				sum[1] += m;
			}
		}
		for (Map.Entry<Integer, double[]> e : sums.entrySet()) {
			double[] sum = e.getValue();
			// Codes with no emission in any period are left out of the result.
			if (sum[0] == 0 && sum[1] == 0)
				continue;
			IPollutantAir poll = new PollutantAir(e.getKey(), names.get(e.getKey()));
			// Rounding happens once after summing, so per-source rounding errors do not
			// accumulate.
			poll.setEmissionS(Utilities.round(sum[0], getPrecision()));
			poll.setEmissionY(Utilities.round(sum[1], getPrecision()));
			// Results are appended to the list returned by getPollutants().
			getPollutants().add(poll);
		}
	}

	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append('<').append(TAG).append(' ');
		if (farmKind != null)
			xml.append(field2Xml("farmkind", farmKind.getId()));
		xml.append('>');
		xml.append("<sources>");
		for (AnimalSources as : animalSources) {
			xml.append("<source ");
			// Each entry needs an emission source here, while calcPollutants skips entries without
			// one.
			xml.append(field2Xml("id", as.getSourceId()));
			xml.append(field2Xml("count", as.getAnimalCount()));
			xml.append(field2Xml("weight", as.getWeight()));
			xml.append(field2Xml("warmDays", as.getWarmDays()));
			xml.append(field2Xml("transitiveDays", as.getTransitiveDays()));
			xml.append(field2Xml("coldDays", as.getColdDays()));
			xml.append("/>");
		}
		xml.append("</sources>");
		xml.append("</").append(TAG).append('>');
		return xml.toString();
	}
}
