package weldalin.ecosafe.air.methodics.coalmining.dumpfire;

import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;

import and.util.Utilities;
import and.util.xml.XMLCoder;

/**
 * One burning rock dump; holds its inputs and the per-pollutant results written by DumpFires.calc.
 */
public class DumpFire {

	public static final String				TAG		= "dumpfire";

	/**
	 * Pollutant indices into POLLUTANTS, FIRE_Q and AVG_CHARGE; the order of all three arrays must
	 * match these values.
	 */
	public static final int	CO		= 0;
	public static final int	SO2		= 1;
	public static final int	H2S		= 2;
	public static final int	NOx		= 3;
	public static final int	NO2		= 4;
	public static final int	NO		= 5;

	/**
	 * The ordinal is what toXML writes and the parser reads back, so reordering constants changes
	 * the meaning of saved data.
	 */
	public enum	TimeAfterWorking {
		active ("Действующий", 1.0),
		less1Year ("Первый год", 0.5),
		less2Year ("Второй год", 0.3),
		more3Year ("Три и более лет", 0.1);

		private String	name;
		private double	kg;

		TimeAfterWorking(String name, double kg) {
			this.name = name;
			this.kg = kg;
		}

		public double getKg() {
			return kg;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Indexed by CO..NOx only; NO2 and NO have no entry, so calcPoll must never be called with an
	 * index above NOx.
	 */
	public static final double [] FIRE_Q = new double [] {2.33, 2.00, 1.06, 2.71};

	public static final double [] AVG_CHARGE = new double [] {4.62, 7.48, 3.76, 0.0035};

	/**
	 * Количество загоревшихся отвалов породы
	 */
	private int	amount;
	/**
	 * Вид горящего угля
	 */
	private CoalProperty coal;

	/**
	 * Время горения (не более 365)
	 */
	private int fireTime;

	/**
	 * Процент угля в отвале
	 */
	private double coalPercent;

	/**
	 * Время после окончания работы
	 */
	private TimeAfterWorking	timeAfterWorking = TimeAfterWorking.active;

	/**
	 * Per-instance so each dump keeps its own emission results; the NOx entry has code 0 and is
	 * filled but later merged like the others.
	 */
	private IPollutantAir [] POLLUTANTS = new IPollutantAir [] {
		new PollutantAir (337, "Углерода оксид"),
		new PollutantAir (330, "Ангидрид сернистый"),
		new PollutantAir (333, "Сероводород"),
		new PollutantAir (0, "Оксиды азота"),
		new PollutantAir (301, "Азота диоксид"),
		new PollutantAir (304, "Азота оксид")
	};

	/**
	 * Название отвала
	 */
	private String	name;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	public DumpFire() {
	}

	/**
	 * @return the timeAfterWorking
	 */
	public TimeAfterWorking getTimeAfterWorking() {
		return timeAfterWorking;
	}

	/**
	 * @param timeAfterWorking the timeAfterWorking to set
	 */
	public void setTimeAfterWorking(TimeAfterWorking timeAfterWorking) {
		this.timeAfterWorking = timeAfterWorking;
	}

	/**
	 * @return the amount
	 */
	public int getAmount() {
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(int amount) {
		this.amount = amount;
	}

	/**
	 * @return the coal
	 */
	public CoalProperty getCoal() {
		return coal;
	}

	/**
	 * @param coal the coal to set
	 */
	public void setCoal(CoalProperty coal) {
		this.coal = coal;
	}

	/**
	 * @return the fireTime
	 */
	public int getFireTime() {
		return fireTime;
	}

	/**
	 * @param fireTime the fireTime to set, limited to 0..365
	 */
	public void setFireTime(int fireTime) {
		// Clamps instead of rejecting, so parsed input outside 0..365 is silently adjusted.
		if (fireTime > 365)
			fireTime = 365;
		else if (fireTime < 0)
			fireTime = 0;
		this.fireTime = fireTime;
	}

	/**
	 * @return the coalPercent
	 */
	public double getCoalPercent() {
		return coalPercent;
	}

	/**
	 * @param coalPercent the coalPercent to set
	 */
	public void setCoalPercent(double coalPercent) {
		this.coalPercent = coalPercent;
	}

	/**
	 * Коэффициент учета автономного тления
	 */
	public double getKg() {
		return getTimeAfterWorking().getKg ();
	}

	/**
	 * Доля года, в течение которой горит отвал
	 */
	public double getKb() {
		// Rounded to two places, e.g. 100 days gives 100/365 = 0.274 -> 0.27.
		return Utilities.round (getFireTime() / 365d,2);
	}

	/**
	 * Получить f каждого загрязнителя
	 */
	public double getF(int i) {
		// Without a coal grade every f is zero, so all emissions for this dump come out zero.
		if (coal == null)
			return 0;

		switch (i) {
			case CO:
				return coal.getCp();
			case SO2:
				return coal.getSp();
			case H2S:
				return coal.getHp();
			case NOx:
				return coal.getNp();
		}
		// NO2 and NO have no own content value and fall through to zero.
		return 0d;
	}

	/**
	 * Содержание углерода
	 */
	public double getCp() {
		// Unlike getF, these getters do not guard against a missing coal grade.
		return coal.getCp();
	}

	/**
	 * Cодержание общей серы
	 */
	public double getSp() {
		return coal.getSp();
	}

	/**
	 * Cодержание водорода 
	 */
	public double getHp() {
		return coal.getHp();
	}

	/**
	 * Содержание азота
	 */
	public double getNp() {
		return coal.getNp();
	}

	public double getAi (int pollIndex) {
		// Share of the element in the dump, e.g. f 80 with 20 percent coal gives 80*20/100 = 16.0.
		return Utilities.round ((getF(pollIndex) * getCoalPercent()) / 100d, 4);
	}

	/**
	 * Cодержание углерода в отвале
	 */
	public double getAc() {
		return Utilities.round ((coal.getCp() * getCoalPercent()) / 100d, 4);
	}

	/**
	 * Cодержание серы в отвале
	 */
	public double getAs() {
		return Utilities.round ((coal.getSp() * getCoalPercent()) / 100d, 4);
	}

	/**
	 * Cодержание водорода в отвале
	 */
	public double getAh() {
		return Utilities.round ((coal.getHp() * getCoalPercent()) / 100d, 4);
	}

	/**
	 * Cодержание азота в отвале
	 */
	public double getAn() {
		return Utilities.round ((coal.getNp() * getCoalPercent()) / 100d, 4);
	}

	public IPollutantAir getPollutant (int i) {
		return POLLUTANTS [i];
	}

	public double getSurgeCO() {
		return POLLUTANTS [CO].getEmissionY ();
	}

	public double getSurgeSO2() {
		return POLLUTANTS [SO2].getEmissionY ();
	}

	public double getSurgeH2S() {
		return POLLUTANTS [H2S].getEmissionY ();
	}

	public double getSurgeNOx() {
		return POLLUTANTS [NOx].getEmissionY ();
	}

	public double getSurgeNO2() {
		return POLLUTANTS [NO2].getEmissionY ();
	}

	public double getSurgeNO() {
		return POLLUTANTS [NO].getEmissionY ();
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer ();
		xml.append('<');
		xml.append (TAG);
		xml.append (' ');
		xml.append (field2Xml ("name", getName ()));
		// The enum is stored by ordinal, not by name.
		xml.append (field2Xml ("timeAfterWorking", getTimeAfterWorking().ordinal ()));
		xml.append (field2Xml ("amount", getAmount()));
		// Coal is omitted when unset; the parser then leaves the coal empty.
		if (getCoal() != null)
			xml.append (field2Xml ("coalCode", getCoal().getCode()));
		xml.append (field2Xml ("fireTime", getFireTime()));
		xml.append (field2Xml ("coalPercent", getCoalPercent()));
		// Written as an empty element, with no child content.
		xml.append ('>');

		xml.append("</");
		xml.append(TAG);
		xml.append(">");

		return xml.toString();
	}
	
	/**
	 * Null values produce no attribute at all rather than an empty one.
	 */
	protected String field2Xml (String nameField, Object value) {
		if (value != null)
			return nameField + "=\"" + XMLCoder.replaceSpecChar (value.toString ()) + "\" ";
		else
			return "";
	}

}
