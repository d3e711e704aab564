package weldalin.ecosafe.air.pdv;

import weldalin.common.qualifiers.Workshop;
import weldalin.ecosafe.air.IEmissionSource;

/**
 * One source's contribution to a pollutant's maximum concentration; the pollutant code and the
 * source number are fixed at construction.
 */
public class MaxSource implements IEmissionSource {
	private static final long serialVersionUID = 1L;

	private int number; // номер
	private String name; // наименование
	private Workshop workshop; // цех (участок)
	private int pollCode;
	private double concSzz; // максимальная концентрация на санитарно-защитной зоне
	/**
	 * The share is stored as given, and no range is checked here.
	 */
	private double percent; // вклад в максимальную в расчетных долях пдк/осдк
	
	
	/**
	 * Конструктор
	 * 
	 * @param pollCode код вредного вещества
	 * @param number номер источника в инвентаризации выбросов 
	 */
	public MaxSource(int pollCode, int number) {
		this.pollCode = pollCode;
		this.number = number;
	}
	
	
	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Workshop getWorkshop() {
		return workshop;
	}

	public void setWorkshop(Workshop ws) {
		this.workshop = ws;
	}

	public double getConcSzz() {
		return concSzz;
	}

	public void setConcSzz(double concSzz) {
		this.concSzz = concSzz;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	
	public int getPollCode() {
		return pollCode;
	}
}
