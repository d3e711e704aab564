package weldalin.ecosafe.air.qualifiers;

import weldalin.common.ISubstance;

import java.util.Collection;

/**
 * A substance with its full name, formula, CAS number and per-source parameters.
 */
public interface Substance extends ISubstance{

	/** Полное наименование */
    String getFullName();
   	/** Синоним для отображения в документах */
    String getSynonym();
    /** Формульное обозначение вещества */
    String getFormula();
    /** Номер по CAS */
    String getCas();
    /** Все параметры по источникам */
    Collection<SubstanceParam> getParams();
    /** 
     * Параметр вещества по номеру
     */
    SubstanceParam getParam(int number);
    int getCodeSource();
	String getSubstanceSource();
    
	/**
	 * Maps a source sign to its index; null and unknown signs give 0.
	 */
	public static int getSourceIndex(String sign){
		if (sign == null)
			return 0;
		if ("*".equals(sign))
			return 2;
		if ("+".equals(sign))
			return 4;
		if ("-".equals(sign))
			return 3;
		if (" ".equals(sign))
			return 1;
		return 0;
	}
	
	/**
	 * Inverse of getSourceIndex for 1 to 4; any other index, 0, 5 and 6 included, gives an empty
	 * string.
	 */
	public static String getSign(int index){
		switch (index) {
			case 1:
				return " ";
			case 2:
				return "*";
			case 3:
				return "-";
			case 4:
				return "+";
			case 0:
			case 5:
			case 6:
			default:
				return "";
		}
	}
}
