package weldalin.ecosafe.air.methodics.coalmining.depot;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.coalmining.Consts;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Protection;

import and.util.xml.XMLCoder;

/*
 * Пыление со склада угля открытого типа.
 */
public class Depot {

	/** Тэг объекта склада угля */
	public static final String TAG = "depot"; 
	
	/** Годовая масса пыли от источника */
	public double surgeY;
	
	/** Секундный выброс пыли от источника */
	public double surgeS;

	/** Наименование склада угля */
	private String name;
	
	/** Площадь склада угля */
	private double area;
	
	/** Влажность угля */
	private double wetness;
	
	private double windSpeed;
	
	/** Вид укрытия площадки хранения угля */
	private Protection protection;
	
	/** Коэффициент пылеподавления */
	private double dustSuppress;
	
	/** Загрязнитель */
	private IPollutant pollutant;
	
	/**
	 * A new depot defaults to the Open4 cover and pollutant code 2909, so XML or rows lacking
	 * those values still yield a usable depot.
	 */
	public Depot() {
		super();
		this.protection = Protection.Open4;
		this.pollutant = DustPollutants.getPollutant(2909);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Площадь склада угля */
	public double getArea() {
		return area;
	}

	/** Площадь склада угля */
	public void setArea(double area) {
		this.area = area;
	}

	/** Влажность угля */
	public double getWetness() {
		return wetness;
	}

	/** Влажность угля */
	public void setWetness(double wetness) {
		this.wetness = wetness;
	}

	public double getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}

	/** Коэффициент пылеподавления */
	public double getDustSuppress() {
		return dustSuppress;
	}

	/** Коэффициент пылеподавления (ограничивается диапазоном 0..1) */
	public void setDustSuppress(double dustSuppress) {
		if (dustSuppress < 0) {
			dustSuppress = 0;
		} else if (dustSuppress > 1) {
			dustSuppress = 1;
		}
		this.dustSuppress = dustSuppress;
	}

	/** Загрязнитель */
	public IPollutant getPollutant() {
		return pollutant;
	}

	/** Загрязнитель */
	public void setPollutant(IPollutant poll) {
		this.pollutant = poll;
	}

	public int getPollCode() {
		return pollutant.getCode();
	}

	/** Вид укрытия площадки хранения угля */
	public Protection getProtection() {
		return protection;
	}

	/** Вид укрытия площадки хранения угля */
	public void setProtection(Protection protection) {
		this.protection = protection;
	}

	/** Средний коэффициент, учитывающий влажность угля */
	public double getK1() {
		return Consts.getK1(wetness);
	}

	/** Средний коэффициент, учитывающий скорость ветра */
	public double getK2() {
		return Consts.getK2(windSpeed);
	}

	/** Коэффициент, учитывающий местные условия (вид укрытия) */
	public double getK4() {
		return getProtection().getK4();
	}
	
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		// The name attribute follows TAG without a space in between only because field2Xml appends
		// its own trailing space after each attribute.
		xml.append('<').append(TAG).append(' ');
		xml.append(field2Xml("name", getName()));
		xml.append(field2Xml("area", getArea()));
		xml.append(field2Xml("wetness", getWetness()));
		xml.append(field2Xml("windSpeed", getWindSpeed()));
		// The cover type is written as its enum ordinal, so reordering Protection constants would
		// change the meaning of saved XML and database rows.
		xml.append(field2Xml("protection", getProtection().ordinal()));
		xml.append(field2Xml("dustSuppress", getDustSuppress()));
		xml.append(field2Xml("pollCode", getPollCode()));
		xml.append('>');
		// A depot is written as an element with attributes only and an empty body.
		xml.append("</").append(TAG).append('>');
		return xml.toString();
	}
	
	/**
	 * Преобразование обекта в строку XML.
	 * @param nameField имя поля.
	 */
	protected String field2Xml(String nameField, Object value) {
		// A null value yields no attribute at all, so a missing name is omitted rather than
		// written as "null".
		if (value != null) {
			return new StringBuilder(String.valueOf(nameField)).append("=\"").append(XMLCoder.replaceSpecChar(value.toString()))
			.append("\" ").toString();
		} else {
			return "";
		}
	}
}
