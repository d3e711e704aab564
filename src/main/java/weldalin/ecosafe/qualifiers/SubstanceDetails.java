/*
 * Holds one substance's descriptive fields and a map of its numbered parameters. getParam,
 * getDouble and setParamValue all read and write that one map by parameter number. The data source
 * is stored as an index and converted to and from its text sign through Substance's static
 * helpers.
 */
package weldalin.ecosafe.qualifiers;

import weldalin.common.SubstanceShort;
import weldalin.common.dao.SubstanceExtParamDAO;
import weldalin.ecosafe.air.qualifiers.Substance;
import weldalin.ecosafe.air.qualifiers.SubstanceParam;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Вещество
 */
public class SubstanceDetails extends SubstanceShort implements Substance, Serializable {

	private static final long serialVersionUID = 1L;
	
	private String fullName; //Полное наименование
	private String	cas; //CAS номер
	private String	formula; //Химическая формула 
	private String synonym; //Синонимы
	/**
	 * A TreeMap keeps parameters ordered by number, so getParams returns them in ascending order
	 * until setParams replaces the map.
	 */
	private Map<Integer, SubstanceParam> params = new TreeMap<Integer, SubstanceParam>(); //Параметры. 
	private double tempBoil; //Температура кипения
	
	private SubstanceExtParamDAO paramDAO;

	/**
	 * The source index is 0 until set; the text constructor and setSubstanceSource convert a
	 * source string to it through Substance.getSourceIndex.
	 */
	private int substanceSource = 0;

	
	public SubstanceDetails(int code, String name) {
		super(code, name);
	}
	
	

	public SubstanceDetails(int code, String source, String name) {
		super(code, name);
		setSubstanceSource(source);
	}

	private SubstanceExtParamDAO getParamDAO(){
		if (paramDAO == null)
			paramDAO = new SubstanceExtParamDAO();
		return paramDAO;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public String getCas() {
		return cas;
	}

	@Override
	public String getFormula() {
		return formula;
	}

	private boolean isNumber(char c){
		if ((c >= 0x30) && (c <= 0x39))
			return true;
		else 
			return false;
	}
	/**
	 * Wraps digits that follow a letter in sub tags, while digits at the start of a token or after
	 * a space stay plain. m is 0 at a token start, 1 inside a token and 2 inside a subscript.
	 * Example: "2H2O" gives "2H<sub>2</sub>O". A null formula gives an empty string.
	 */
	public String getHTMLFormula(){
		String result = "";
		int m = 0;
		if (formula != null){
			for (char c : formula.toCharArray()){
				if (c == ' ')
					m = 0;
				else 
					if (isNumber(c) )
						if (m == 1){
							result = result + "<sub>";
							m = 2;
						}
						else{}
					else
						if (m == 0)
							m = 1;
						else if (m == 2){
							result = result + "</sub>";
							m = 1;
						}
				result = result + c;
			}
			return result;
		}
		else
			return result;
	}

	@Override
	public String getSynonym() {
		return synonym;
	}

	public SubstanceParam getParam(int number){
		return params.get(number);
	}
	
	/**
	 * A missing parameter reads as 0, the same as a stored zero.
	 */
	public double getDouble(int number){
		SubstanceParam param = getParam(number);
		if (param != null)
			return param.getDouble();
		else
			return 0;
	}
	
	/**
	 * A new parameter gets a heading with only its number set, so its name, full name and unit are
	 * null.
	 */
	public void setParamValue(int number, Object value){
		SubstanceParam param = params.get(number);
		if (param == null){
			param = new SubstanceParamDetails(new ParamHead(number, null, null, null), value);
			params.put(number, param);
		}
		else
			param.setValue(value);
	}

	@Override
	public Collection<SubstanceParam> getParams() {
		return params.values();
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setCas(String cas) {
		this.cas = cas;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public void setSynonym(String synonym) {
		this.synonym = synonym;
	}

	/**
	 * Keeps the given map itself, and getParamsMap returns that same live map.
	 */
	public void setParams(Map<Integer, SubstanceParam> params) {
		this.params = params;
	}

	public Map<Integer,SubstanceParam> getParamsMap(){
		return this.params;
	}

	public void setTempBoil(double temp) {
		tempBoil = temp;
	}

	public double getTempBoil() {
		return tempBoil;
	}



	@Override
	public String getSubstanceSource() {
		return Substance.getSign(substanceSource);
	}
	
	public void setSubstanceSource(String source) {
		substanceSource = Substance.getSourceIndex(source);
	}
	
	public int getCodeSource() {
		return substanceSource;
	}
	
	public void setCodeSource(int value) {
		this.substanceSource  = value;
	}
}
