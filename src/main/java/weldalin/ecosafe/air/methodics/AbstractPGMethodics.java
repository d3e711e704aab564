/*
 * Base for greenhouse-gas methodics. Per-gas emissions are kept as ScaleDouble values in an array
 * ordered like PG_ZV.getPngList; the setE... methods write them, the getE... methods read them,
 * and getEcoCO2 sums them weighted by each gas's coefficient. Named arguments live in a lazily
 * created map keyed by lower-case names and filled from getDefVar on first read, so subclasses
 * supply defaults by overriding it. Values are rounded to the methodic's precision through getSD,
 * and emissions can also be accumulated into the inherited pollutant list by code.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.Interval;
import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.png.AbstractCalcRecord;

import and.numeric.ScaleDouble;
import and.util.xml.AbstractXMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Расчет выбросов парниковых газов.
 */
public abstract  class AbstractPGMethodics extends AbstractMethodics implements XMLStore {

	public static final String TAG = "methodics-pg";
	public static final int CODE_METHODICS = 0;
	public static final  int[] GAS_LIST = {};
	private ScaleDouble[] e;  // выбросы (выбросы ПНГ). Порядок согласно PG_ZV.getPngList
	private Interval interval;
	
	
	/**
	 * Created on the first call to getCalcRecordList, so records added to the returned list stay
	 * with this methodic.
	 */
	private List<AbstractCalcRecord> calcList;
	
	private int calcMode = 0; // 0 -аналитический расчет, 1 -инвентаризация
	

	
	// индексы в PG_ZV.getPngList()
	public static int IND_CO2 = PG_ZV.PG_CO2.getInd();
	public static int IND_CH4 = PG_ZV.PG_CH4.getInd();
	public static int IND_N2O = PG_ZV.PG_N2O.getInd();
	public static int IND_GFU_1 = PG_ZV.PG_GFU_1.getInd();
	public static int IND_PFU_1 = PG_ZV.PG_PFU_1.getInd();
	public static int IND_PFU_2 = PG_ZV.PG_PFU_2.getInd();
	/**
	 * The CHF3, CF4 and C2F6 indices reuse the GFU_1, PFU_1 and PFU_2 entries, so each pair
	 * addresses the same array slot; the CODE_ and PG_ aliases below pair up the same way.
	 */
	public static int IND_CHF3 = PG_ZV.PG_GFU_1.getInd();
	public static int IND_CF4 = PG_ZV.PG_PFU_1.getInd();
	public static int IND_C2F6 = PG_ZV.PG_PFU_2.getInd();
	public static int IND_SF6 = PG_ZV.PG_SF6.getInd();

	public static int CODE_CO2 = PG_ZV.PG_CO2.getCode();
	public static int CODE_CH4 = PG_ZV.PG_CH4.getCode();
	public static int CODE_N2O = PG_ZV.PG_N2O.getCode();
	
	public static int CODE_GFU_1 = PG_ZV.PG_GFU_1.getCode();
	public static int CODE_PFU_1 = PG_ZV.PG_PFU_1.getCode();
	public static int CODE_PFU_2 = PG_ZV.PG_PFU_2.getCode();
	public static int CODE_CHF3 = PG_ZV.PG_GFU_1.getCode();
	public static int CODE_CF4 = PG_ZV.PG_PFU_1.getCode();
	public static int CODE_C2F6 = PG_ZV.PG_PFU_2.getCode();
	public static int CODE_SF6 = PG_ZV.PG_SF6.getCode();
	
	
	public static PG_ZV PG_CO2 = PG_ZV.PG_CO2;
	public static PG_ZV PG_CH4 = PG_ZV.PG_CH4;
	public static PG_ZV PG_N2O = PG_ZV.PG_N2O;
	
	public static PG_ZV PG_CHF3 = PG_ZV.PG_GFU_1;
	public static PG_ZV PG_CF4 = PG_ZV.PG_PFU_1;
	public static PG_ZV PG_C2F6 = PG_ZV.PG_PFU_2;
	public static PG_ZV PG_SF6 = PG_ZV.PG_SF6;
	
	
	public static double C_TO_CO2 = 3.664;  // перевод массы углерода в массу диоксида углерода (44/12)
	private Map<String, Object> vars;
	
	
	
	
	/** Возвращает список газов. Индексы должны соответствовать PG_ZV.getPngList 
	 * см. getPollutants */
	public abstract int[] getGazList();
	
	public List<AbstractCalcRecord> getCalcRecordList(){
		if (calcList==null) {
			calcList = new ArrayList<>();
		}
		return calcList;
	}
	
	
	
	
	public ScaleDouble getSD(double val, int round) {
		return new ScaleDouble(val, round);
	}
	
	/**
	 * Rounds to the methodic's current precision, so a value's scale depends on when it was
	 * created.
	 */
	public ScaleDouble getSD(double val) {
		return getSD(val, getPrecision());
	}

	
	

	@Override
	public String getName () {
		String result = getTitle();
		if (result == null)
			result = super.getName();
		return result;
	}
	
	public abstract String getDesc();
	
	/** Выброс по индексу (см getPollutants).  */
	public ScaleDouble[] getE(){
		// Allocated lazily with one slot per gas in PG_ZV.getPngList; slots that were never set
		// stay null.
		if (e==null)e = new ScaleDouble[PG_ZV.getPngList().size()];  
		return e;
	}
	
	/** Получает эмиссию по индексу. Если эмиссии нет, возвращает 0 */
	public ScaleDouble getE(int code) {
		// The argument is an array index, not a pollutant code. An empty slot yields a new zero at
		// the current precision instead of null, and an index outside the gas list throws
		// ArrayIndexOutOfBoundsException.
		ScaleDouble val = getE()[code];
		if (val !=null)
			return getE()[code];
		return getSD(0);
	}
	
	public ScaleDouble getECO2() {
		return getE(IND_CO2);
	}
	public ScaleDouble getECH4() {
		return getE(IND_CH4);
	}
	
	public ScaleDouble getEN2O() {
		return getE(IND_N2O);
	}
	
	public ScaleDouble getECHF3() {
		return getE(IND_GFU_1);
	}
	
	public ScaleDouble getECF4() {
		return getE(IND_PFU_1);
	}
	
	public ScaleDouble getEC2F6() {
		return getE(IND_PFU_2);
	}
	
	public ScaleDouble getESF6() {
		return getE(IND_SF6);
	}
	
  public double getECO2D() {
		return getE(IND_CO2)!=null? getE(IND_CO2).doubleValue(): 0;
	}
	public double getECH4D() {
		return getE(IND_CH4)!=null?getE(IND_CH4).doubleValue():0;
	}
	
	public double getEN2OD() {
		return getE(IND_N2O)!=null?getE(IND_N2O).doubleValue():0;
	}
	
	public double getECHF3D() {
		return getE(IND_GFU_1)!=null?getE(IND_GFU_1).doubleValue():0;
	}
	
	public double getECF4D() {
		return getE(IND_PFU_1)!=null?getE(IND_PFU_1).doubleValue():0;
	}
	
	public double getEC2F6D() {
		return getE(IND_PFU_2)!=null?getE(IND_PFU_2).doubleValue():0;
	}
	
	public double getESF6D() {
		return getE(IND_SF6)!=null?getE(IND_SF6).doubleValue():0;
	}
	
	
	public void setECO2(ScaleDouble val) {
		 getE()[IND_CO2] = val;
	}
	
	public void setECH4(ScaleDouble val) {
		 getE()[IND_CH4] = val;
	}
	
	public void setEN2O(ScaleDouble val) {
		 getE()[IND_N2O] = val;
	}
	public void setECHF3(ScaleDouble val) {
		getE()[IND_GFU_1] = val;
	}
	
	public void setECF4(ScaleDouble val) {
		getE()[IND_PFU_1] = val;
	}
	
	public void setEC2F6(ScaleDouble val) {
		getE()[IND_PFU_2] = val;
	}
	
	public void setESF6(ScaleDouble val) {
		getE()[IND_SF6] = val;
	}
	 
	
	/**
	 * These setters round through getSD, so the stored value uses the precision in force at the
	 * moment of the call.
	 */
	public void setECO2(double val) {
		 getE()[IND_CO2] = getSD(val);
	}
	
	public void setECH4(double val) {
		 getE()[IND_CH4] = getSD(val);
	}
	
	public void setEN2O(double val) {
		 getE()[IND_N2O] = getSD(val);
	}
	
	public void setECHF3(double val) {
		getE()[IND_GFU_1] = getSD(val);
	}
	
	public void setECF4(double val) {
		getE()[IND_PFU_1] = getSD(val);
	}
	
	public void setEC2F6(double val) {
		getE()[IND_PFU_2] = getSD(val);
	};
	
	public void setESF6(double val) {
		getE()[IND_SF6] = getSD(val);
	}
	

	/** Итоговый выброс ПГ в эквиваленте СО2. */
 public ScaleDouble getEcoCO2() {
		// Each non-empty gas contributes its emission times png.getKoef(), rounded to precision
		// before being added. For example, a gas with emission 0.1 and coefficient 25 adds 2.5 to
		// the total.
		ScaleDouble ecoCO2  = getSD(0);
		for (PG_ZV png : PG_ZV.getPngList()){
			if (getE(png.getInd())!=null) {
				ecoCO2 = ecoCO2.add(getSD(getE(png.getInd()).doubleValue() * png.getKoef()));
			}
		}
		return ecoCO2; 
	}
	
	public double getEcoCO2D() {
		return getEcoCO2().doubleValue();
	}
	
	/**
	 * initVars is called from this constructor, so an override runs before the subclass's own
	 * field initializers.
	 */
	public AbstractPGMethodics(long id) {
		super(id);
		initVars();
	}

	
	
	public AbstractPGMethodics(long id, int version) {
		super(id, version);
		initVars();
	}
	
	
	protected void initVars() {
		
	}
	
	public int getCode() {
		return CODE_METHODICS;
	}
	
	@Override
	public String toXML() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	};
	
	public abstract Class getCalcClass();


	public Interval getInterval() {
		// Defaults to Interval.getQuartal() on first access.
		if (interval == null) {
			interval = Interval.getQuartal();
		}
		return interval;
	}

	public void setInterval(Interval interval) {
		this.interval = interval;
	}
	
	
	public int getCalcMode() {
		return calcMode;
	}

	public void setCalcMode(int calcMode) {
		this.calcMode = calcMode;
	}
	
	
	public void addPollutantEmission(int code, double emission) {
		// The pollutant is looked up through DustPollutants and then found in the list with
		// indexOf, so accumulation depends on equals matching the stored entry. On a match the
		// yearly emission grows (1.5 then 2.0 gives 3.5); otherwise a new PollutantAir named after
		// the PG_ZV gas with that code is appended.
		IPollutant poll = DustPollutants.getPollutant(code);
		int index = getPollutants().indexOf(poll);
		if (index < 0) {
			IPollutantAir pollutant = new PollutantAir(code,PG_ZV.getFromCode(code).getName());
			pollutant.setEmissionY(emission);
			getPollutants().add(pollutant);
		} else {
			IPollutantAir pollutant = getPollutants().get(index);
			pollutant.setEmissionY(pollutant.getEmissionY()+emission);
		}
	}
	

	
	@Override
	public void addItem(Object item) {

	}

	@Override
	public AbstractXMLParser getChildParser() {
		return null;
	}
	
	/** Получает хранилище желаемых аргументов.
	 *  Custom-методики могут хранить в нем свои аргументы. */
	protected Map<String, Object> getVars(){
		if (vars==null)
			vars = new HashMap<String, Object>();
		return vars;
	}
	
	/** Получение переменной */
	public Object getVar(String name) {
		// Keys are lower-cased, so "Q" and "q" share one entry. The first read of an absent name
		// stores getDefVar's result, so later reads return that same object.
		if (!getVars().containsKey(name.toLowerCase()))
			getVars().put(name.toLowerCase(), getDefVar(name));
		return getVars().get(name.toLowerCase()); 
	}
	
	public String getVarS(String name) {
		return getVar(name).toString();
	}
	
	public ScaleDouble getVarSD(String name) {
		Object var = getVar(name);
		// A String stored through setVar(String, String) is not a ScaleDouble, so this returns
		// zero for it.
		if (var instanceof ScaleDouble)
			return (ScaleDouble) getVar(name);
		return getSD(0);
	}
		
	
	public double getVarD(String name){
		Object var = getVar(name); 
		if (var instanceof ScaleDouble){
			return ((ScaleDouble)getVar(name)).doubleValue();
		}
		return 0;
	}
	
	public int getVarI(String name) {
		Object var = getVar(name);
		if (var instanceof ScaleDouble){
			// The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
			return (int)((ScaleDouble)getVar(name)).doubleValue();
		}
		return 0;
	}
	
	private void setVars(String name, Object val) {
		// Stores the value under the lower-cased name, overwriting any earlier value, including
		// one cached from getDefVar.
		if (!getVars().containsKey(name.toLowerCase()))
			getVars().put(name.toLowerCase(), val);
		else 
			getVars().replace(name.toLowerCase(), val);
	}
	
	public void setVar(String name, ScaleDouble val) {
		setVars(name, val);
	}
	
	public void setVar(String name, double val) {
		 setVars(name, getSD(val));
	}
	
	public void setVar(String name, int val) {
		 setVars(name, getSD(val));
	}
	
	public void setVar(String name, String val) {
		 setVars(name, val);
	}
	
	
	/** Методики нужно переопределять, чтобы
	 * выдавать значения по умолчанию */
	public Object getDefVar(String name) {
		// The base default is zero at the current precision, so every name without an override
		// reads as 0.
		return getSD(0);
	}
	
	
	public String getPrintSumKeys() {
		return null;
	}
	
}
