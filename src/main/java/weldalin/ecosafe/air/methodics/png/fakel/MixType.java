/*
 * Holds a fixed catalogue of four gas-mixture types, each with a code, a display name and four
 * coefficients for CO2 and CH4. The catalogue sits in a static TreeMap keyed by code and is built
 * on the first lookup through getMap. Because of that ordering, getMixTypeList returns the types
 * by ascending code, 0 to 3. toString returns the name, so lists of these objects show the names.
 */
package weldalin.ecosafe.air.methodics.png.fakel;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class MixType {
	
	private int code; 
	private String name;
	private double KCO2m;
	private double KCO2v;
	private double KCH4m;
	private double KCH4v;
	
	/**
	 * Stays null until the first call to getMap fills it.
	 */
	private static Map<Integer,MixType> map;
	
	public static int MIX_NATURE = 0;//"Газ природный";
	public static int MIX_PNG = 1;//"Попутный нефтяной газ";
	public static int MIX_DEGAZ = 2;//"Газ дегазации угольных пластов";
	public static int MIX_KONDEN = 3;//Газ газо-конденсатных месторождений
	
	private static void fillMap(){
		if(map==null){
			map = new TreeMap<Integer,MixType>();
			map.put(MIX_NATURE, new MixType(MIX_NATURE, "Газ природный",
					2.6986, 1.8263, 0.0006, 0.0004)); 	
			map.put(MIX_PNG, new MixType(MIX_PNG, "Попутный нефтяной газ",
					2.6121, 3.3689, 0.0041, 0.0053));
			map.put(MIX_DEGAZ, new MixType(MIX_DEGAZ, "Газ дегазации угольных пластов",
					1.8863, 1.6294, 0.0206, 0.0178));
			map.put(MIX_KONDEN, new MixType(MIX_KONDEN, "Газ газо-конденсатных месторождений",
					2.747, 2.0245, 0.0005, 0.0004));
		}
	}
	
	private static Map<Integer,MixType> getMap(){
		if(map==null) fillMap();
		return map;		
	}
	
	/**
	 * An unknown code such as 4 yields null. A null code makes the TreeMap throw
	 * NullPointerException.
	 */
	public static MixType getMixType(Integer code){	
		return getMap().get(code);
	}
	
	/**
	 * Returns the map's values view in code order rather than a separate list.
	 */
	public static Collection<MixType> getMixTypeList(){
		return getMap().values();
	}
	
	public MixType(int code, String name, 
			double KCO2m, double KCO2v, double KCH4m, double KCH4v){
		setCode(code);
		setName(name);
		setKCO2m(KCO2m);
		setKCO2v(KCO2v);
		setKCH4m(KCH4m);
		setKCH4v(KCH4v);
	}
	
	/**
	 * All four coefficients stay at 0.0 here.
	 */
	public MixType(int code, String name) {
		setCode(code);
		setName(name);
	}
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getKCO2m() {
		return KCO2m;
	}
	public void setKCO2m(double kCO2m) {
		KCO2m = kCO2m;
	}
	public double getKCO2v() {
		return KCO2v;
	}
	public void setKCO2v(double kCO2v) {
		KCO2v = kCO2v;
	}
	public double getKCH4m() {
		return KCH4m;
	}
	public void setKCH4m(double kCH4m) {
		KCH4m = kCH4m;
	}
	public double getKCH4v() {
		return KCH4v;
	}
	public void setKCH4v(double kCH4v) {
		KCH4v = kCH4v;
	}	
	
	@Override
	public String toString(){
		return name;
	}
	
}
