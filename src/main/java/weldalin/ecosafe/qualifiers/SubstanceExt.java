/*
 * Carries a substance's code and name, plus its full name, formula, CAS number and synonyms when
 * the six-argument constructor is used. Any field that the chosen constructor does not set stays
 * null.
 */
package weldalin.ecosafe.qualifiers;

import weldalin.common.dao.SubstanceExtParamDAO;

import java.util.Map;

public class SubstanceExt{
	private int code;
	private String name;
	private String fullName;
	private String formula;
	private String CAS;
	private String sinon;
	
	
	private Map<Integer, SubstanceExtParam> params;
	
	private SubstanceExtParamDAO dao;
	
	private int[] listParam;
	private boolean paramLoaded;

	/**
	 * Leaves the full name, formula, CAS number and synonyms null.
	 */
	public SubstanceExt(int code, String name){
		this.code = code;
		this.name = name;
	}
	
	public SubstanceExt(int code, String name, String fullName,String formula,String CAS,String sinon){
		this.code = code;
		this.name = name;
		this.fullName = fullName;
		this.formula = formula;
		this.CAS = CAS;
		this.sinon=sinon;
	}
	
	/**
	 * Keeps a reference to the given array rather than a copy, so later changes the caller makes
	 * to the array show through.
	 */
	public SubstanceExt(int code, String name, int[] listParam){
		this.code = code;
		this.name = name;
		this.listParam = listParam;
	}

	public int getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public String getFormula(){
		return formula;
	}
	
	public String getCAS(){
		return CAS;
	}
	
	public String getSinon(){
		return sinon;
	}
}
