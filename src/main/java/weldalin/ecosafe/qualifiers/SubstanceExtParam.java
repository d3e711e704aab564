/*
 * Holds one additional parameter value of a substance, keyed by substance code, source,
 * nomenclature code, storage conditions, parameter code and unit. The constructor fixes those keys
 * and resolves the unit through SprEI. setValue then decodes an encoded text into a calculation
 * type, a result type and a number, a min/max pair, a string list or raw text. The getters and
 * both toString forms report what the last setValue call left, chosen by selectType.
 */
package weldalin.ecosafe.qualifiers;

import weldalin.common.EI;
import weldalin.common.SprEI;

import java.util.ArrayList;
import java.util.List;

/**Дополнительный параметр вещества*/
public class SubstanceExtParam {

	public static final int RESULT_CALC_LINEINTERPOL = 1;//тип расчета линейная интерполяция
	public static final int RESULT_CALC_SIMPLE = 2;//тип расчета простой расчет
	
	
	/**
	 * These are result types taken from the second character of the encoded text. RESULT_NOCHECK
	 * is never parsed from the text. setValue sets it for values in a text unit and after a number
	 * fails to parse.
	 */
	public static final int RESULT_NO = -1;	//РП - текст
	public static final int RESULT_SIMPLE = 0;	//РП - неопределено
	public static final int RESULT_TABLE = 1;	//РП - таблица
	public static final int RESULT_STRINGLIST = 2;	//РП - перечисление
	public static final int RESULT_STRINGMAXMIN = 3;	//РП - мин макимум
	public static final int RESULT_GRAPH1 = 4;//РП - Размещение в поле graph1
	public static final int RESULT_GRAPH2 = 5;//РП - Размещение в поле graph2
	public static final int RESULT_GRAPH3 = 6;//РП - Размещение в поле graph3
	public static final int RESULT_GRAPH4 = 7;//РП - Размещение в поле graph4
	public static final int RESULT_NOCHECK = 100;//РП - Проверочное значение, без флагов
	
	
	public static final int VALUE_NUMERIC = 0;//тип значений - число
    public static final int VALUE_STRING = 1;//тип значений - текст
    public static final int VALUE_MINMAX = 2;//тип значений - min max
    

	private int ind;
	private int calcType;	
	private int selectType;//тип - результирующее поле
	private int type;//тип - результирующее поле
	private double dValue;//Значение числовое
	private double minValue;//значение минимум
	private double maxValue;//значение максимум
	private String sValue;//Строковое значение
	private String error;//Значение ошибки
	private List<String> strList; //Список

	private int zvCode;//Код вещества
    private int codeSource;//Источник данных	
    private String nuCode;//Номенклатурный код
    private String conditions;//Условия хранения
	
    private EI ei;
	
	
	/**
	 * Resolves the unit once, here. setValue later reads the unit's code to choose between keeping
	 * raw text and parsing numbers.
	 */
	public SubstanceExtParam(int zvCode,int codeSource,String nuCode,String conditions, int kodPar, int kodEdIzm){
		this.ind = kodPar;
		this.zvCode = zvCode;
		this.codeSource = codeSource;
		this.nuCode = nuCode;
		this.conditions = conditions;
		this.ei = SprEI.getEI(kodEdIzm); 
	}
	
	
	public int getCode() {
		return zvCode;
	}
	
	public String getConditions() {
		return conditions;
	}
	
	public EI getEi() {
		return ei;
	}
	
	public String getNuCode() {
		return nuCode;
	}
		
	public int getInd(){
		return this.ind;
	}
	
	
	public void setInd(int ind) {
		this.ind = ind;
	}

	public int getType(){
		return this.type;
	}

	public int getCalcType() {
		return calcType;
	}
	
	public void setCalcType(int calctype) {
		this.calcType = calctype;
	}
	
	public int getSelectType(){
		return selectType;
	}
	
	public void setSelectType(int type) {
		this.selectType = type;
	}
	
	/**
	 * A value marked RESULT_NO reads as 0. Every other type returns dValue, which stays 0 unless a
	 * numeric or min/max parse set it.
	 */
	public double getDouble(){
		if (selectType != RESULT_NO)
			return dValue;
		else{		
			return 0;
		}
	}
	
	public double getMinValue(){
		return minValue;
	}
	public double getMaxValue(){
		return maxValue;
	}
	public String getError(){
		return error;
	}
	
	
	public String getStringValue(){
		return sValue;
	}


	/**
	 * The value must not be null. An empty or one-character value returns before any field
	 * changes. A longer value whose first two characters are not digits throws
	 * NumberFormatException. Example: "115,3" gives calcType 1, selectType 1 (table) and the
	 * payload "5.3", so dValue becomes 5.3.
	 */
	public void setValue(String value) {
		
		if (("".equals(value)) || (value.length()<2))
			return;
		
		selectType = Integer.parseInt(value.substring(1, 2));
		calcType = Integer.parseInt(value.substring(0, 1));
		
		value = value.substring(2,value.length());
		value=value.replace(",", ".");
		// The numeric results are zeroed first, so numbers from an earlier call do not carry over.
		minValue = 0;
		maxValue = 0;
		dValue = 0;
		
		
		
		// For a unit coded as text, the whole payload is kept as the string value and the type is
		// forced to RESULT_NOCHECK, whatever the second character said.
		if (ei.getKod()!=SprEI.ei_str) {
			switch (selectType){
				case RESULT_NO:
					error = value;
					break;
				case RESULT_SIMPLE:
				case RESULT_TABLE:
				case RESULT_GRAPH1:
				case RESULT_GRAPH2:
				case RESULT_GRAPH3:
				case RESULT_GRAPH4:
					try {
						dValue = Double.parseDouble(value);
					}catch (IllegalArgumentException ex){
						selectType = RESULT_NOCHECK; 
						ex.printStackTrace();
					}
					break;
				case RESULT_STRINGLIST:
					// Splits the payload at each carriage return (code 13) and keeps each piece
					// without its first and last character. An empty payload gives an empty list.
					strList = new ArrayList<String>();
					while (!"".equals(value)) {
						int i = value.indexOf(13);
						if (i == -1)
							i = value.length();
						strList.add(value.substring(1, i-1));
						value = value.substring(Math.min(i+1, value.length()));
					}
					break;
				case RESULT_STRINGMAXMIN:
					try{
						// Each line has the form label=number. The trimmed label is compared,
						// ignoring case, with "мин." and "макс."; any other label sets dValue.
						// Example: "мин.=1.5", CR, LF, "макс.=3" gives minValue 1.5 and maxValue
						// 3.
						while (value.length() > 0) {
							int i = value.indexOf(13);
							if (i == -1)
								i = value.length();
							String s = value.substring(0, i);
							// Skips the carriage return and the character after it, taken to be a
							// line feed; on the last line the rest of the value becomes empty.
							value = value.substring(Math.min(i+2, value.length()));
							i = s.indexOf('=');
							String typ = s.substring(0,i);
							typ = typ.trim();
							String val = s.substring(i+1,s.length());
							if (typ.equalsIgnoreCase("мин.")){
								minValue = Double.parseDouble(val);
							}
							else if (typ.equalsIgnoreCase("макс.")){
								maxValue = Double.parseDouble(val);
							}
							else{
								//значение
								dValue = Double.parseDouble(val);
							}
						}
					}catch (IllegalArgumentException ex){
						selectType = RESULT_NOCHECK;
						ex.printStackTrace();
					}
					break;
				// Result types 8 and 9 leave the numbers at zero and set nothing else.
				default:
					break;
			}
			
		} else {
			selectType = RESULT_NOCHECK;
			sValue = value;
		}
		
	
	}
	

	@Override
	public String toString(){
		String res = "";
		switch (selectType) {
		case RESULT_SIMPLE:
		case RESULT_TABLE:
		case RESULT_GRAPH1:
		case RESULT_GRAPH2:
		case RESULT_GRAPH3:
		case RESULT_GRAPH4:
			res = new Double(dValue).toString();
			break;
		case RESULT_NOCHECK:
			res = sValue;
			break;
		default:
			break;
		}
		return res;
	}

	
	/**
	 * When info is true, builds a diagnostic line of the key fields plus the value fields that
	 * match selectType. Otherwise returns the same as toString().
	 */
	public String toString(boolean info){
		if (info){
			String s = "";
			s = s + " zvCode="+zvCode +" ";
			s = s + " nuCode="+nuCode+" ";
			s = s + " kodParam=" + ind +" ";
			s = s + " ei="+ei+" ";
			s = s + " type="+type+" ";
			s = s + " selectType="+ selectType +" ";
			s = s + " calcType="+calcType+" ";

			switch (selectType) {
			case RESULT_SIMPLE:
			case RESULT_TABLE:
			case RESULT_GRAPH1:
			case RESULT_GRAPH2:
			case RESULT_GRAPH3:
			case RESULT_GRAPH4:
				s = s + " doubleVal="+ dValue +" ";
				break;
			case RESULT_STRINGLIST:
				s = s + " ListValue="+ strList +" ";
				break;
			case RESULT_STRINGMAXMIN:
				s = s + " doubleVal="+ dValue +" ";
				s = s + " minVal="+ minValue +" ";
				s = s + " maxVal="+ maxValue +" ";
				break;
			default:
				break;
			}
			s = s + " sValue="+ sValue +" ";
			return s;
		} else {
			return this.toString(); 
		}
	}

	public int getCodeSource() {
		return codeSource;
	}


	public void setCodeSource(int codeSource) {
		this.codeSource = codeSource;
	}

}
