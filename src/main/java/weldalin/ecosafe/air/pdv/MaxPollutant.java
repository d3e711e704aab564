package weldalin.ecosafe.air.pdv;

import weldalin.common.air.PollutantBase;

import and.util.Utilities;

import java.util.List;

/**
 * Maximum concentrations of one pollutant on the sanitary protection zone and the residential
 * zone, stored in PDK fractions.
 */
public class MaxPollutant extends PollutantBase {
	private static final long serialVersionUID = 1L;

	private double concSzz; // максимальная концентрация на санитарно-защитной зоне
	private double concJz; // максимальная концентрация на жилой зоне (в расчетных долях пдк)
	private double pdk; // значение пдк/осдк, в мг/м3
	private int area; // количество точек, на которых концентрация от данного загрязняющего вещества превышает 0,1 доли пдк/осдк (на санитарно-защитной зоне и на границе жилой зоны)
	private List<MaxSource> sourceList; // список источников, дающих максимальную концентрацию
	
	/**
	 * Конструктор
	 * 
	 * @param code - код вещества
	 * @param name - наименование вещества
	 */
	public MaxPollutant(int code, String name) {
		super(code, name);
	}
	
	
	public double getConcSzz() {
		return concSzz;
	}

	/**
	 * Converts the PDK fraction to mg/m3 rounded to 9 places: a fraction of 0.5 with a PDK of 0.2
	 * gives 0.1. If the PDK is unset it stays 0, so the result is 0.
	 */
	public double getConcSzzMg() {
		return Utilities.round(concSzz * pdk, 9);
	}	
	
	public void setConcSzz(double concSzz) {
		this.concSzz = concSzz;
	}

	public double getConcJz() {
		return concJz;
	}

	/**
	 * Same conversion for the residential zone; it also yields 0 until setPdk is called.
	 */
	public double getConcJzMg() {
		return Utilities.round(concJz * pdk, 9);
	}

	public void setConcJz(double concJz) {
		this.concJz = concJz;
	}

	public double getPdk() {
		return pdk;
	}

	public void setPdk(double pdk) {
		this.pdk = pdk;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	/**
	 * Null until setSourceList is called; the list is stored and returned as given, not copied.
	 */
	public List<MaxSource> getSourceList() {
		return sourceList;
	}

	public void setSourceList(List<MaxSource> sourceList) {
		this.sourceList = sourceList;
	}
}
