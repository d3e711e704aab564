package weldalin.ecosafe.qualifiers;

import java.io.Serializable;

/**<b>ParamHead</b> - дополнительные параметры веществ */
public class ParamHead implements Serializable, Comparable<ParamHead> {

	private static final long serialVersionUID = -2633412821549316304L;

	//Заголовок
	private int number;
	private String name;
	private String fullName;
	private String unit;
	

	/* Параметры */
	public static final int PARAM_MAINNAME = 902; //основное название вещества
	public static final int PARAM_FULLNAME = 903; //полное название
	public static final int PARAM_FORMULA = 904; //Молекулярная формула 
	/* 100 общие свойства*/
	public static final int PARAM_MOLECUL_MASS = 104;//Молекулярная масса
	/* 400 Физико-химические свойства*/
	public static final int PARAM_MOL_MASS	   = 401; //Молярная масса
	public static final int PARAM_BOILING      = 915; //Температура кипения
	public static final int PARAM_DENSITY      = 908; //Плотность вещества (4S1)	
	/* 300 плотности*/
	public static final int PARAM_GAS_DENSITY  = 312; //Плотность паров вещества (310S1)
	public static final int PARAM_FLUID_DENSITY = 308;//Плотность жидкости (307S1)
	/* Свойства */	
	public static final int PARAM_NKPV = 110;//НКПВ
	public static final int PARAM_WARMTH_LICUD = 334;//Удельная теплота испарения
	public static final int PARAM_WARMTH = 26;//Теплота сгорания паров
	public static final int PARAM_THERMAL_LICUD = 332;//Удельная теплоемкость жидкости
	public static final int PARAM_THERMAL_GAZ = 38;//Удельная теплоемкость газа
	public static final int PARAM_QNP = 543;//нормальная скорость горения жидкости
	public static final int PARAM_FIRE_SPEED = 510;//скорости горения
	public static final int PARAM_FIRE_O2 = 544;//удельный расход кислорода при горении
	public static final int PARAM_GAS_FIRE = 542;//нормальная скорость горения паров
	public static final int PARAM_HEAT_OF_COMBUSTION = 570;	//теплота сгорания
	public static final int PARAM_FLUID_FIRE = 541;//нормальная скорость горения жидкости
	public static final int PARAM_ADIABAT = 338;	//Адиабата

	
	/**
	 * Конструктор
	 * @param number - код параметра
	 * @param name - код параметра(деление для группировки)
	 * @param fullName - Наименование параметра
	 * @param unit - единица измерения
	 */
	public ParamHead(int number, String name, String fullName, String unit) {
		// Any argument but number may be null; SubstanceDetails builds heads with only the code
		// set.
		this.number = number;
		this.name = name;
		this.fullName = fullName;
		this.unit = unit;
	}
	/**Получить - код параметра*/
	public int getNumber() {
		return number;
	}
	/**Получить - деление для группировки*/
	public String getName() {
		return name;
	}
	/**Получить - Наименование параметра*/
	public String getFullName() {
		return fullName;
	}
	/**Получить - единица измерения*/
	public String getUnit() {
		return unit;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the number takes part in the hash, matching equals: two heads with the same code
		// but different names or units are equal and collide.
		result = prime * result + number;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ParamHead other = (ParamHead) obj;
		// Identity is the parameter code alone; name, fullName and unit are ignored, so a head
		// built with null labels equals the loaded one.
		if (number != other.number)
			return false;
		return true;
	}
	
	@Override
	public int compareTo(ParamHead o) {
		// Subtraction gives the order by code; it stays correct because the codes here are small
		// positive values, far from int overflow.
		return this.number - o.getNumber();
	}
	
	
}
