package weldalin.ecosafe.air.inventory;

import weldalin.common.air.PollutantAir;

/*
 * Класс вывода осуществления Инструментального контроля за выбросами.
 */
public class InventoryControlItem {

	/*
	 * Хранимые значения в контроле.
	 */
	/**
	 * Наименование группы.
	 */
	private String nuName;
	/**
	 * Код группы (узла в дереве).
	 */
	private String nuCode;
	/**
	 * Источник выбросов.
	 */
	private EmissionSource source;
	/**
	 * Загрязнитель источника.
	 */
	private EmissionUnit unit;
	/**
	 * Загрязняющее вещество.
	 */
	private PollutantAir poll;
	/**
	 * Класс опасности вещества.
	 */
	private String klassOp;
	/**
	 * Периодичность контроля.
	 */
	private String period;
	/**
	 * Форма контроля.
	 */
	private String whoControl;
	/**
	 * Метод контроля.
	 */
	private String metodicName;
	
	/*
	 * геттеры и сеттеры
	 */
	public String getNuName() {
		// Plain data row for the instrumental emission control report; values are only stored and
		// returned.
		return nuName;
	}
	public void setNuName(String nuName) {
		this.nuName = nuName;
	}
	public String getNuCode() {
		return nuCode;
	}
	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}
	public EmissionSource getSource() {
		return source;
	}
	public void setSource(EmissionSource source) {
		this.source = source;
	}
	public EmissionUnit getUnit() {
		return unit;
	}
	public void setUnit(EmissionUnit unit) {
		this.unit = unit;
	}
	public PollutantAir getPoll() {
		return poll;
	}
	public void setPoll(PollutantAir poll) {
		this.poll = poll;
	}
	public String getKlassOp() {
		return klassOp;
	}
	public void setKlassOp(String klassOp) {
		this.klassOp = klassOp;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public String getWhoControl() {
		return whoControl;
	}
	public void setWhoControl(String whoControl) {
		this.whoControl = whoControl;
	}
	public String getMetodicName() {
		return metodicName;
	}
	public void setMetodicName(String metodicName) {
		this.metodicName = metodicName;
	}

}
