/*
 * Holds the inputs for one spoil dump: area, wetness, wind speed, dust suppression share,
 * formation state and pollutant. It also holds the annual and maximum dust emissions that
 * Dumps.calc writes into its public fields. K1 and K2 are derived from wetness and wind speed
 * through Consts, and K5 comes from the chosen TimeForming constant. toXML writes one dump element
 * that DumpParser reads back, storing the formation state as its enum ordinal and the pollutant as
 * its numeric code.
 */
package weldalin.ecosafe.air.methodics.coalmining.dump;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.coalmining.Consts;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.util.xml.XMLCoder;

/**
 * Породный отвал
 * 
 */
public class Dump {
	public static final String TAG="dump";
	/** Название отвала */
	private String name; 
	/**
	 * Each constant carries a display name, returned by toString, and the K5 factor used in the
	 * emission formulas. toXML stores the ordinal and DumpParser indexes values() with it, so
	 * reordering or inserting constants changes how saved files are read.
	 */
	public enum TimeForming {
		forming("Формирующийся", 1),
		less3month("Действующий окончание работ 3 и менее месяцев",1),
		more3month("Действующий окончание работ более 3 месяцев",0.6),
		notActiveLess3Year("Недействующий 3 и менее лет",0.2),
		notActiveMore3Year("Недействующий более 3 лет",0.1);
		private String name;
		private double k5;
		TimeForming(String name, double k5) {
			this.name = name;
			this.k5 = k5;
		}
		
		public double getK5() {
			return k5;
		}
		
		public String toString() {
			return name;
		}
	}
	/** Время формирования */ 
	private TimeForming timeForming = TimeForming.forming;
	/** F, кв.м */
	private double area;
	/** Влажность, % */
	private double wetness;
	/** Средняя скорость ветра, м/с */
	private double windSpeed;
	/** Пылеподавление, % */
	private double dustSuppress;
	/** Загрязнитель. По умолчанию вещество с кодом 2909 */
	private IPollutant pollutant = DustPollutants.getPollutant(2909); 
	
	/**
	 * Результаты расчёта выбросов
	 */
	/** Масса годовых выбросов пыли */
	public double surgeY;
	/** Масса максимальных выбросов пыли */
	public double surgeS;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TimeForming getTimeForming() {
		return timeForming;
	}

	public void setTimeForming(TimeForming timeForming) {
		this.timeForming = timeForming;
	}

	public double getArea() {
		return area;
	}

	public void setArea(double area) {
		this.area = area;
	}

	public double getWetness() {
		return wetness;
	}

	public void setWetness(double wetness) {
		this.wetness = wetness;
	}

	public double getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}

	public double getDustSuppress() {
		return dustSuppress;
	}

	public void setDustSuppress(double dustSuppress) {
		// Clamps to the range 0..1, so 1.5 is stored as 1 and -0.2 as 0. Dumps.calc multiplies by
		// 1 minus this value, which therefore never drops below zero.
		if (dustSuppress<0) {
			dustSuppress = 0;
		} else if (dustSuppress>1) {
			dustSuppress = 1;
		}
		this.dustSuppress = dustSuppress;
	}
	
	public IPollutant getPollutant() {
		return pollutant;
	}

	public void setPollutant(IPollutant poll) {
		pollutant = poll;
	}
	
	/**
	 * Код вредного вещества
	 */
	public int getPollCode() {
		// Throws NullPointerException if setPollutant was given null, and toXML calls this.
		return pollutant.getCode();
	}
	
	public double getK1() {
		return Consts.getK1(wetness);
	}
	
	public double getK2() {
		return Consts.getK2(windSpeed);
	}
	
	public double getK5() {
		return getTimeForming().getK5();
	}
	
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		// Attributes follow the tag name, and field2Xml ends each one with a space. The element is
		// written as an empty open and close pair.
		xml.append('<').append(TAG)
			.append(' ')
			.append(field2Xml("name",getName()))
			.append(field2Xml("timeForming",getTimeForming().ordinal()))
			.append(field2Xml("area",getArea()))
			.append(field2Xml("wetness",getWetness()))
			.append(field2Xml("windSpeed",getWindSpeed()))
			.append(field2Xml("dustSuppress",getDustSuppress()))
			.append(field2Xml("pollCode",getPollCode()))
			.append('>')
			.append('<').append('/').append(TAG).append('>');
		return xml.toString();
	}
	
	/**
	 * Записывает переданное значение в xml
	 * @param nameField имя поля
	 * @param value значение переменной. Если передать null, то вернётся пустая строка 
	 * @return поле в виде <code>nameField="xml.replaceSpecChar(value.toString())"</code>
	 */
	protected String field2Xml(String nameField, Object value) {
		// A null value yields no text at all, so a dump without a name loses its name attribute.
		// Numbers are boxed and rendered by toString, for example area 1000.0 becomes
		// area="1000.0".
		return value!=null?nameField+"=\""+XMLCoder.replaceSpecChar(value.toString())+"\" ":"";
	}
}
