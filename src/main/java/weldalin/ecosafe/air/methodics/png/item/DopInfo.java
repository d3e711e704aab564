package weldalin.ecosafe.air.methodics.png.item;

import weldalin.ecosafe.air.methodics.XMLStore;

import and.numeric.ScaleDouble;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Единица информации о дополнительном признаке.
 */
public class DopInfo implements XMLStore {

	public static final String TAG = "DopInfo";
	/**
	 * Точность округления дробных чисел.
	 */
	static int ROUND = 4;

	/**
	 * Порядковый номер в списке.
	 */
	int num;

	/**
	 * Наименование.
	 */
	private String name;

	private boolean manualName;

	/**
	 * Расчетное наименование.
	 */
	private String dopName;

	/**
	 * Индекс в массиве процессов дополнительной обработки.
	 */
	private int index;

	/**
	 * Коэффициент влияния.
	 */
	private ScaleDouble k;

	private boolean manualK;
	/**
	 * Масса топлива.
	 */
	private ScaleDouble m;

	private boolean manualM;

	/**
	 * Коэффициент выбросов CO2.
	 */
	private ScaleDouble ef;

	private boolean manualEF;

	/**
	 * Расход сжатого воздуха на производство технологических операций.
	 */
	private ScaleDouble w;

	private boolean manualW;
	/**
	 * Расход инертного газа.
	 */
	private ScaleDouble f;

	private boolean manualF;

	/**
	 * Параметр t1, ч.
	 */
	private ScaleDouble t1;

	private boolean manualT1;

	/**
	 * Параметр t2, ч.
	 */
	private ScaleDouble t2;

	private boolean manualT2;

	/**
	 * Параметр t3, ч.
	 */
	private ScaleDouble t3;

	private boolean manualT3;

	/**
	 * Плотность газа.
	 */
	private ScaleDouble rho;

	/**
	 * Объемный расход газа, м3/с.
	 */
	private ScaleDouble v;

	private boolean manualV;

	private int kei;

	private boolean manualKei;

	private int kuei;

	private boolean manualKuei;

	private ScaleDouble e;
	/**
	 * Признак, определяющий расчетное значение КЭИ, для топлив основной классификации и дополнительных топлив.
	 */
	private FuelKind fuelKind;

	/**
	 * Признак, определяющий расчетное значение КЭИ для характеристического топлива (любого).
	 */
	private Fuel fuel;
	
	/**
	 * Код вида топлива для операций.
	 */
	private int fuelKindCode;

	/**
	 * Установленная или расчетная: наилучшая доступная технология
	 */
	private int p;
	private int ind1;
	private int ind2;
    
    /**
     * Обработка или нет данных классификатора
     */
    private boolean classifierData;


    private int recordType;

	/**
	 * Список подчиненных записей.
	 */
	private List<DopInfo> childs;
	

	public DopInfo() {
	}
	
	/**
	 * Every derived or default number is rounded to ROUND digits. ROUND is a mutable static field,
	 * so changing it affects all instances.
	 */
	private ScaleDouble getSD(double val) {
		return new ScaleDouble(val, ROUND);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Возвращает наименование процесса.
	 * @return
	 */
	public String getName() {
		// The name from fuel or fuelKind wins until setName is called. The result is never null,
		// because an empty string is returned instead.
		if (this.fuel != null && manualName == false) {
			return fuel.getName();
		} else if (this.fuelKind != null && manualName == false) {
			return fuelKind.getName();
		} else {
			return this.name != null ? this.name : "";
		}
	}

	/**
	 * Устанавливает наименование процесса.
	 * @param name
	 */
	public void setName(String name) {
		// Every call, including the one from fromXML with a null attribute, pins the name as
		// manual.
		this.manualName = true;
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Возвращает коэффициент производительности.
	 * @return
	 */
	public ScaleDouble getK() {
		// The getters below for k, rho, v, f, t1-t3 and e lazily store a zero, so after the first
		// call the field is never null. toString, however, prints the raw fields and can show
		// null.
		if (this.k==null) {
			this.k = getSD(0);
		}
		return k;
	}
	
	public double getKD() {
		return getK().doubleValue();
	}

	/**
	 * Устанавливает коэффициент производительности.
	 * @param k
	 */
	public void setK(ScaleDouble k) {
		this.k = k;
		this.manualK = true;
	}
	
	/**
	 * With setManual false the manual flag is left as it was. It is not cleared, so this overload
	 * cannot undo an earlier manual entry. Use resetManualK for that.
	 */
	public void setK(ScaleDouble k, boolean setManual) {
		this.k = k;
		if (setManual) {
			this.manualK = true;
		}
	}
	
	public void setK(double k) {
		this.k = getSD(k);
		this.manualK = true;
	}
	
	public void setK(double k, boolean setManual) {
		this.k = getSD(k);
		if (setManual) {
			this.manualK = true;
		}
	}
	
	public void resetManualK() {
		manualK = false;
	}

	/**
	 * Возвращает коэффициент выбросов CO2.
	 * @return
	 */
	public ScaleDouble getEF() {
		// The value is derived from fuelKind and the code returned by getKei(). With code 0 or 1
		// the CO2 factor at that index is multiplied by getKp of the same index, so 2.5 and 0.9
		// give 2.25. With code 2 or 5 the factor is returned unscaled, and any other code gives 0.
		// The derived value is never stored in ef.
		if (this.fuelKind != null && manualEF == false) {
			switch (getKei()) {
			case 0:
				return getSD(fuelKind.getKCO2()[0] * fuelKind.getKp(0));
			case 1:
				return getSD(fuelKind.getKCO2()[1] * fuelKind.getKp(1));
			case 2:
				return getSD(fuelKind.getKCO2()[0]);
			case 5:
				return getSD(fuelKind.getKCO2()[1]);
			default:
					return getSD(0);
			}
		} else if (this.fuel != null && manualEF == false) {
			return this.fuel.getEfCO2();
		} else {
			if (this.ef==null) {
				this.ef = getSD(0);
			}
			return ef;
		}
	}
	
	public double getEFD() {
		return getEF().doubleValue(); 
	}

	/**
	 * Устанавливает коэффициент выбросов CO2.
	 * @param k
	 */
	public void setEF(ScaleDouble k) {
		this.ef = k;
		this.manualEF = true;
	}
	
	public void setEF(double k) {
		this.ef = getSD(k);
		this.manualEF = true;
	}
	
	/**
	 * Возвращает массу топлива.
	 * @return
	 */
	public ScaleDouble getM() {
		// When the mass is manual, the stored value is returned as is and may be null. This is the
		// only getter that skips the null-to-zero default.
		if (this.manualM) {
			return this.m;
		}
		// While a characteristic fuel is attached and the mass is not manual, every call
		// overwrites m with that fuel's consumption.
		if (this.fuel != null) {
			this.m = fuel.getFc();
		} 
		
		if (m== null) {
			this.m = getSD(0);
		}
		
		return m;
	}
	
	public double getMD() {
		return getM().doubleValue(); 
	}

	
	/**
	 * Устанавливает массу топлива.
	 * @param m
	 */
	public void setM(ScaleDouble m) {
		setM(m, true);
	}
	
	public void setM(ScaleDouble m, boolean setManual) {
		this.m = m;
		if (setManual) {
			this.manualM = true;
		}
	}
	
	public void setM(double m) {
		setM(m, true); 
	}
	
	public void setM(double m, boolean setManual) {
		this.m = getSD(m);
		if (setManual) {
			this.manualM = true;
		}
	}
	
	public void resetManualM() {
		manualM = false;
	}
			
	/**
	 * Возвращает расход валовой теплоты
	 * @return
	 */
	public ScaleDouble getMU() {
		// The factor comes from fuelKind, at the index kuei (not kei), or else from the attached
		// characteristic fuel, as getEF takes its factor; with neither attached it fails.
		return getM().mul(fuelKind != null ? getSD(fuelKind.getKp(getKUei())) : fuel.getKp());
	}
	
	public double getMUD() {
		return getMU().doubleValue(); 
	}
	
	/**
	 * Возвращает плотность влажного газа.
	 * @return
	 */
	public ScaleDouble getRho() {
		if (this.rho==null) {
			this.rho = getSD(0);
		}
		return rho;
	}
	
	public double getRhoD() {
		return getRho().doubleValue(); 
	}

	/**
	 * Устанавливает плотность влажного газа.
	 * @param m
	 */
	public void setRho(ScaleDouble m) {
		this.rho = m;
	}
	
	public void setRho(double m) {
		this.rho = getSD(m);
	}
	
	/**
	 * Возвращает объемный расход влажного газа, м3/с.
	 * @return
	 */
	public ScaleDouble getV() {
		if (this.v==null) {
			this.v = getSD(0);
		}
		return v;
	}
	
	public double getVD() {
		return getV().doubleValue(); 
	}

	/**
	 * Устанавливает объемный расход влажного газа, м3/с.
	 * @param m
	 */
	public void setV(ScaleDouble m) {
		setV(m, true);
	}
	
	public void setV(ScaleDouble m, boolean setManual) {
		this.v = m;
		if (setManual) {
			this.manualV = true;
		}
	}
	
	public void setV(double m) {
		setV(m, true);
	}
	
	public void setV(double m, boolean setManual) {
		this.v = getSD(m);
		if (setManual) {
			this.manualV = true;
		}
	}

	public void resetManualV(){
		manualV = false;
	}
	
	/**
	 * Возвращает объемно-массовый расход влажного газа.
	 * @return
	 */
	public ScaleDouble getV2M() {
		return getV().mul(getRho());
	}
	
	public double getV2MD() {
		return getV2M().doubleValue(); 
	}

	/**
	 * Возвращает удельный расход воздуха x10.
	 * @return
	 */
	public ScaleDouble getW() {
		// This getter never reads manualW. Whenever fuel or fuelKind is set, it overwrites w, and
		// fuelKind takes priority over fuel. A manually entered w survives only when neither is
		// attached. The double comparison skips creating a new object when the value is already
		// equal.
		if (fuel != null) {
			w = fuel.getWC();
		} 
		if (fuelKind != null && (this.w == null || this.w.doubleValue() != fuelKind.getWC(getKei()))) {
			w = getSD(fuelKind.getWC(getKei()));
		}
		if (w == null) {
			this.w = getSD(0);
		}
		return w;
	}
	
	public double getWD() {
		return getW().doubleValue(); 
	}

	/**
	 * Устанавливает удельный расход воздуха x10.
	 * @param e
	 */
	public void setW(ScaleDouble e) {

		setW(e, true);
	}
	
	public void setW(ScaleDouble e, boolean setManual) {
		this.w = e;
		if (setManual) {
			this.manualW = true;
		}
	}
	
	public void setW(double e) {
		setW(e, true);
	}
	
	public void setW(double e, boolean setManual) {
		this.w = getSD(e);
		if (setManual) {
			this.manualW = true;
		}
	}
	
	public void resetManualW() {
		manualW = false;
	}
	
	/**
	 * Возвращает расход инертного газа.
	 * @return
	 */
	public ScaleDouble getF() {
		if (this.f==null) {
			this.f = getSD(0);
		}
		return f;
	}
	
	public double getFD() {
		return getF().doubleValue(); 
	}

	/**
	 * Устанавливает расход инертного газа.
	 * @param f
	 */
	public void setF(ScaleDouble f) {
		setF(f, true);
	}
	
	public void setF(ScaleDouble f, boolean setManual) {
		this.f = f;
		if (setManual) {
			this.manualF = true;
		}
	}
	
	public void setF(double f) {
		setF(f, true);
	}
	
	public void setF(double f, boolean setManual) {
		this.f = getSD(f);
		if (setManual) {
			this.manualF = true;
		}
	}
	
	public void resetManualF() {
		manualF = false;
	}

	
	/**
	 * Устанавливает код признака, определяющего расчетное значение КЭИ.
	 * @param kei
	 */
	public void setKei(int kei) {
		setKei(kei, true);
	}
	
	public void setKei(int kei, boolean setManual){
		if(setManual){
			manualKei = true;
		}
		this.kei = kei;
	}
	
	public void resetManualKei(){
		manualKei = false;
	}

	/**
	 * Возвращает код признака, определяющего расчетное значение КЭИ. Основное поле.
	 * @return
	 */
	public int getKei() {
		// Priority order for the code is: a fuel that is not manual, then a fuelKind that is not
		// manual, then the stored kei. setKei always stores kei, but the value is only seen once
		// manualKei is true or nothing is attached.
		if (this.fuel != null && manualKei == false) {
			return fuel.getCalcEI();
		} else if (this.fuelKind != null && manualKei == false) {
			return fuelKind.getKei();
		} else {
			return this.kei;
		}
	}

	/**
	 * Возвращает наименование раздела учета топлива по элементному составу.
	 * @return
	 */
	public String getKeiHtmlName() {
		// The Html variant and getKeiName contain the same logic. Any change to one should be made
		// in both.
		if (this.fuel != null && manualKei == false) {
			return fuel.getCalcEIName();
		} else if (this.fuelKind != null && manualKei == false) {
			return FieldDims.findName(fuelKind.getKei(), 0);
		} else {
			return FieldDims.findName(getKei(), 0);
		}
	}

	/**
	 * Возвращает наименование раздела учета топлива по элементному составу.
	 * @return
	 */
	public String getKeiName(){
		if (this.fuel != null && manualKei == false) {
			return fuel.getCalcEIName();
		} else if (this.fuelKind != null && manualKei == false) {
			return FieldDims.findName(fuelKind.getKei(), 0);
		} else {
			return FieldDims.findName(getKei(), 0);
		}
	}
	
	/**
	 * Устанавливает код признака, определяющего расчетное значение КЭИ.
	 * @param kei
	 */
	public void setKUei(int kei) {
		setKUei(kei, true);
	}
	
	/**
	 * Устанавливает код признака, определяющего расчетное значение КЭИ.
	 * @param kei
	 */
	public void setKUei(int kei, boolean setManual) {
		this.kuei = kei;
		
		if (setManual){
			manualKuei = true;
		}
	}
	
	public void resetManualKUei(){
		manualKuei = false;
	}
	

	/**
	 * Возвращает код признака, определяющего расчетное значение КЭИ. Основное поле.
	 * @return
	 */
	public int getKUei() {
		// Unlike getKei, kuei is never derived from fuel or fuelKind. manualKuei is only stored
		// and serialized.
		return kuei;
	}

	/**
	 * Возвращает наименование раздела учета топлива по элементному составу в сокращенном виде.
	 * @return
	 */
	public String getKUeiName(){
		return FieldDims.findName(kuei, 0);
	}
	
	/**
	 * Возвращает признак, определяющий установленную или расчетную наилучшую доступную технологию.
	 * @return
	 */
	public int getP() {
		return p;
	}

	/**
	 * Устанавливает признак, определяющий установленную или расчетную наилучшую доступную технологию.
	 * @param p
	 */
	public void setP(int p) {
		this.p = p;
	}

	/**
	 * Устанавливает расчетное наименование дополнительной обработки.
	 * @param dopName
	 */
	public void setDopName(String dopName) {
		this.dopName = dopName;
	}

	/**
	 * Возвращает расчетное наименование дополнительной обработки. Основное поле.
	 * @return
	 */
	public String getDopName() {
		return dopName;
	}

	/**
	 * @return the t1
	 */
	public ScaleDouble getT1() {
		if (t1==null) {
			t1 = getSD(0);
		}
		return t1;
	}
	
	public Double getT1D() {
		return getT1().doubleValue(); 
	}

	/**
	 * @param t1 the t1 to set
	 */
	public void setT1(ScaleDouble t1) {
		setT1(t1, true);
	}
	
	public void setT1(ScaleDouble t1, boolean setManual) {
		this.t1 = t1;
		if (setManual) {
			this.manualT1 = true;
		}
	}
	
	public void setT1(double t1) {
		setT1(t1, true);
	}
	
	public void setT1(double t1, boolean setManual) {
		this.t1 = getSD(t1);
		if (setManual) {
			this.manualT1 = true;
		}
	}
	
	public boolean isManualT1() {
		return manualT1;
	}
	
	public void resetManualT1() {
		manualT1 = false;
	}

	/**
	 * @return the t2
	 */
	public ScaleDouble getT2() {
		if (t2==null) {
			t2 = getSD(0);
		}
		return t2;
	}

	public Double getT2D() {
		return getT2().doubleValue(); 
	}

	/**
	 * @param t2 the t2 to set
	 */
	public void setT2(ScaleDouble t2) {
		setT2(t2,true);
	}
	
	public void setT2(ScaleDouble t2, boolean setManual) {
		this.t2 = t2;
		if (setManual) {
			this.manualT2 = true;
		}
	}
	
	public void setT2(double t2) {
		setT2(t2,true);
	}
	
	public void setT2(double t2, boolean setManual) {
		this.t2 = getSD(t2);
		if (setManual) {
			this.manualT2 = true;
		}
	}
	
	public boolean isManualT2() {
		return manualT2;
	}
	
	public void resetManualT2() {
		manualT2 = false;
	}

	/**
	 * @return the t3
	 */
	public ScaleDouble getT3() {
		if (t3==null) {
			t3 = getSD(0);
		}
		return t3;
	}

	public Double getT3D() {
		return getT3().doubleValue(); 
	}

	/**
	 * @param t the t3 to set
	 */
	public void setT3(ScaleDouble t) {
		setT3(t, true);
	}
	
	public void setT3(ScaleDouble t, boolean setManual){
		this.t3 = t;
		if (setManual) {
			this.manualT3 = true;
		}
	}

	public void setT3(double t) {
		setT3(t, true);
	}
	
	public void setT3(double t, boolean setManual){
		this.t3 = getSD(t);
		if (setManual) {
			this.manualT3 = true;
		}
	}
	
	public boolean isManualT3() {
		return manualT3;
	}
	
	public void resetManualT3() {
		manualT3 = false;
	}

	@Override
	public String toString() {
		// toString shows raw fields, not derived values. It leaves out t3, v, rho and kuei, so it
		// can differ from what toXML writes.
		StringBuilder sb = new StringBuilder();
		sb.append(" name=");
		sb.append(name);
		sb.append(" num=");
		sb.append(num);
		sb.append("  dopName=");
		sb.append(dopName);
		sb.append(" index=");
		sb.append(index);
		sb.append(" kei=");
		sb.append(kei);
		sb.append(" k=");
		sb.append(k);
		sb.append(" m=");
		sb.append(m);
		sb.append(" ef=");
		sb.append(ef);
		sb.append(" w=");
		sb.append(w);
		sb.append(" f=");
		sb.append(f);
		sb.append(" t1=");
		sb.append(t1);
		sb.append(" t2=");
		sb.append(t2);
	    sb.append(" p=");
	    sb.append(p);
		return sb.toString();
	}

	public String toXML() {
		return toXML("");
	}

	public String toXML(String add) {
		// The element name is the fully qualified class name, so the parser must map tags by class
		// name. The TAG constant is not used here.
		StringBuffer xml = new StringBuffer();
		xml.append("<");
		xml.append(this.getClass().getName());
		xml.append(" ");
		xml.append(XMLCoder.field2Xml("name", getName()));
		xml.append(XMLCoder.field2Xml("num", getNum()));
		xml.append(XMLCoder.field2Xml("dopname", getDopName()));
		xml.append(XMLCoder.field2Xml("index", getIndex()));
		// The values written are the effective ones returned by the getters, including derived
		// ones. So on reload they come back as stored values, and the manual flags decide whether
		// they are used or re-derived.
		xml.append(XMLCoder.field2Xml("k", getKD() ) );
		xml.append(XMLCoder.field2Xml("m", getMD() ) );
		xml.append(XMLCoder.field2Xml("ind1", getInd1()));
		xml.append(XMLCoder.field2Xml("ind2", getInd2()));
		
		xml.append(XMLCoder.field2Xml("ef", getEFD() ) );
		xml.append(XMLCoder.field2Xml("w", getWD() ) );
		xml.append(XMLCoder.field2Xml("f", getFD() ) );
		xml.append(XMLCoder.field2Xml("t1", getT1D() ) );
		xml.append(XMLCoder.field2Xml("t2", getT2D() ) );
		xml.append(XMLCoder.field2Xml("t3", getT3D() ) );
		xml.append(XMLCoder.field2Xml("v", getVD() ) );
		xml.append(XMLCoder.field2Xml("rho", getRhoD() ) );
		xml.append(XMLCoder.field2Xml("e", getE().doubleValue() ) );
		xml.append(XMLCoder.field2Xml("p", getP()));		
		xml.append(XMLCoder.field2Xml("kei", getKei() ) );		
		xml.append(XMLCoder.field2Xml("kuei", getKUei() ) );
		// fuelkind is only the stored code. The FuelKind object itself is not written, while a
		// Fuel is nested as a child element below.
		xml.append(XMLCoder.field2Xml("fuelkind", getFuelKindCode()));
		xml.append(XMLCoder.field2Xml("classdata", isClassifierData()));
		// The attribute for mass is named manualfc, not manualm. fromXML reads the same name, so
		// the two must stay in step.
		xml.append(XMLCoder.field2Xml("manualfc", manualM));
		xml.append(XMLCoder.field2Xml("manualname", manualName));
		xml.append(XMLCoder.field2Xml("manualkei", manualKei));
		xml.append(XMLCoder.field2Xml("manualkuei", manualKuei));
		xml.append(XMLCoder.field2Xml("manualef", manualEF));
		xml.append(XMLCoder.field2Xml("manualt1", manualT1));
		xml.append(XMLCoder.field2Xml("manualt2", manualT2));
		xml.append(XMLCoder.field2Xml("manualt3", manualT3));
		xml.append(XMLCoder.field2Xml("manualf", manualF));
		xml.append(XMLCoder.field2Xml("manualw", manualW));
		xml.append(XMLCoder.field2Xml("manualv", manualV));
		xml.append(XMLCoder.field2Xml("manualk", manualK));
		
		
		xml.append(" >");

		// The add text goes in right after the opening tag, before the nested fuel and children.
		if (add != null && add.length() != 0) {
			xml.append(add);
		}
				
		if (getFuel() != null) {
			xml.append(getFuel().toXML());
		}

		// Children are written recursively, and getChilds() creates the list when needed, so a
		// record with no children still serializes without failing.
		for(DopInfo item : getChilds()) {
			xml.append(item.toXML());
		}		

		xml.append("</");
		xml.append(this.getClass().getName());
		xml.append(">");

		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		// Numeric attributes are read through XMLCoder helpers, so what a missing attribute yields
		// depends on them.
		String s = null;
		setName(attr.getValue("name"));
		setDopName(attr.getValue("dopname"));
		setNum(XMLCoder.getAttrIntValue(attr, "num"));
		setIndex(XMLCoder.getAttrIntValue(attr, "index"));
		setP(XMLCoder.getAttrIntValue(attr, "p"));
		setKei(XMLCoder.getAttrIntValue(attr, "kei"));
		setKUei(XMLCoder.getAttrIntValue(attr, "kuei"));
		setFuelKindCode(XMLCoder.getAttrIntValue(attr, "fuelkind"));
		setInd1(XMLCoder.getAttrIntValue(attr, "ind1"));
		setInd2(XMLCoder.getAttrIntValue(attr, "ind2"));
		
		setK(XMLCoder.getAttrDoubleValue(attr, "k"));
		
		setM(XMLCoder.getAttrDoubleValue(attr, "m"));
		setEF(XMLCoder.getAttrDoubleValue(attr, "ef"));
		setW(XMLCoder.getAttrDoubleValue(attr, "w"));
		setF(XMLCoder.getAttrDoubleValue(attr, "f"));
		setT1(XMLCoder.getAttrDoubleValue(attr, "t1"));
		setT2(XMLCoder.getAttrDoubleValue(attr, "t2"));
		setT3(XMLCoder.getAttrDoubleValue(attr, "t3"));
		setV(XMLCoder.getAttrDoubleValue(attr, "v"));
		setRho(XMLCoder.getAttrDoubleValue(attr, "rho"));
		setE(getSD(XMLCoder.getAttrDoubleValue(attr, "e")));
		
		// This block must stay after the setter calls above. Those setters set manualK, manualM,
		// manualEF, manualW, manualF, manualT1-3, manualV, manualKei, manualKuei and manualName to
		// true, and only the saved flags bring back the derived state. A flag whose attribute is
		// missing stays true.
		s = attr.getValue("classdata");
		if (s!=null) setClassifierData(s.equals("true"));		
		s = attr.getValue("manualfc");
		if (s!=null) manualM = s.equals("true");				
		s = attr.getValue("manualname");
		if (s!=null) manualName = s.equals("true");				
		s = attr.getValue("manualkei");
		if (s!=null) manualKei = s.equals("true");				
		s = attr.getValue("manualkuei");
		if (s!=null) manualKuei = s.equals("true");				
		s = attr.getValue("manualef");
		if (s!=null) manualEF = s.equals("true");				
		s = attr.getValue("manualt1");
		if (s!=null) manualT1 = s.equals("true");				
		s = attr.getValue("manualt2");
		if (s!=null) manualT2 = s.equals("true");				
		s = attr.getValue("manualt3");
		if (s!=null) manualT3 = s.equals("true");				
		s = attr.getValue("manualf");
		if (s!=null) manualF = s.equals("true");				
		s = attr.getValue("manualw");
		if (s!=null) manualW = s.equals("true");				
		s = attr.getValue("manualv");
		if (s!=null) manualV = s.equals("true");				
		s = attr.getValue("manualk");
		if (s!=null) manualK = s.equals("true");				
	}

	/**
	 * Устанавливает код вида топлива.
	 * @param fuelKindCode
	 */
	public void setFuelKindCode(int fuelKindCode) {
		this.fuelKindCode = fuelKindCode;
	}

	/**
	 * Возвращает код вида топлива. Основное поле.
	 * @return
	 */
	public int getFuelKindCode() {
		return fuelKindCode;
	}

	/**
	 * Устанавливает параметры из классификатора видов топлив.
	 * @param fuelKind
	 */
	public void setFuelKind(FuelKind fuelKind) {
		// Attaching a classifier kind detaches any characteristic fuel and clears every manual
		// flag. Values entered by hand for k, m, w and the others stay stored, but derived values
		// take precedence again where the getters derive them.
		this.fuelKind = fuelKind;
		this.fuel = null;
		
		manualName = false;
		manualKei = false;
		manualEF = false;
		manualM = false;
		manualT1 = false;
		manualT2 = false;
		manualT3 = false;
		manualKuei = false;
		manualK = false;
		manualW = false;
		manualF = false;
		manualV = false;
	}

	/**
	 * Возвращает параметры из классификатора видов топлив.
	 * @return
	 */
	public FuelKind getFuelKind() {
		return fuelKind;
	}

	/**
	 * Устанавливает сведения о характеристическом виде топлива.
	 * @param fuel
	 */
	public void setFuel(Fuel fuel) {
		// Mirror of setFuelKind. Fuel and fuelKind are mutually exclusive, and all manual flags
		// are cleared.
		this.fuel = fuel;
		this.fuelKind = null;
		
		manualName = false;
		manualKei = false;
		manualEF = false;
		manualM = false;
		manualT1 = false;
		manualT2 = false;
		manualT3 = false;
		manualKuei = false;
		manualK = false;
		manualW = false;
		manualF = false;
		manualV = false;
	}

	/**
	 * Возвращает сведения о характеристическом виде топлива.
	 * @return
	 */
	public Fuel getFuel() {
		return fuel;
	}

	public AbstractXMLParser getChildParser() {
		return null;
	}

	@Override
	public void addItem(Object item) {
		// Fuel, FuelKind and DopInfo children arrive here from the XML parser. Whichever of Fuel
		// or FuelKind arrives last replaces the other. A Fuel keeps the manual flags restored in
		// fromXML, while a FuelKind clears all manual flags.
		if (item instanceof Fuel) {
			this.fuel = (Fuel) item;
			this.fuelKind = null;
		}

		if (item instanceof FuelKind) {
			setFuelKind((FuelKind) item);
		}

		if (item instanceof DopInfo) {
			getChilds().add((DopInfo) item);
		}
		
	}

    /**
     * Установлено или нет возможность выбора показателей при расчетах на основе данных классификатора видов топлив. 
     * @param b
     */
    public void setClassifierData(boolean b) {
        this.classifierData = b;
    }

    /**
     * @return the classifierData
     */
    public boolean isClassifierData() {
        return classifierData;
    }

    public int getInd1() {
        return ind1;
    }

    public void setInd1(int ind1) {
        this.ind1 = ind1;
    }

    public int getInd2() {
        return ind2;
    }

    public void setInd2(int ind2) {
        this.ind2 = ind2;
    }
    
    /**
     * getM() can return null only when the mass is manual. getEF() never returns null in its own
     * branches, though a fuel's factor could still be null.
     */
    public ScaleDouble getM_EF() {
        if (getM() != null && getEF() != null) {
            return getM().mul(getEF());
        } else {
            return getSD(0);
        }
    }

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	/**
	 * Возвращает массу/расход выброса после операции.
	 * @return
	 */
	public ScaleDouble getE() {
		if (e == null) {
			e = getSD(0);
		}
		return e;
	}

	/**
	 * Устанавливает массу/расход выброса после операции.
	 * @param e
	 */
	public void setE(ScaleDouble e) {
		this.e = e;
	}
	
	/**
	 * Возвращает список подчиненных записей.
	 * @return
	 */
	public List<DopInfo> getChilds() {
		// The list is created on first access and returned live, so callers that add to it change
		// this record.
		if (childs == null) {
			childs = new ArrayList<>();
		}
		return childs;
	}
	
	public boolean isManualName() {
		return manualName;
	}
	
	public boolean isManualK() {
		return manualK;
	}
	
	public boolean isManualM() {
		return manualM;
	}
	
	public boolean isManualFC() {
		return manualM;
	}
	
	public boolean isManualEF() {
		return manualEF;
	}
	
	public boolean isManualW() {
		return manualW;
	}
	
	public boolean isManualF() {
		return manualF;
	}
	
	public boolean isManualV() {
		return  manualV;
	}
	
	public boolean isManualKei() {
		return manualKei;
	}
	
	public boolean isManualKuei() {
		return manualKuei;
	}
	
}
