package weldalin.ecosafe.flambeau;

import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;

import and.util.Utilities;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Класс для расчета, хранения и сохранения/загрузки расчета платы за выброс при сжигании попутного нефтяного газа
 *
 */
@SuppressWarnings("serial")
public class FlambeauPayment extends PaymentDetails {

	private static final long serialVersionUID = 1L;

	public final static String TAG = "FlambeauPayment";
	
	public static final String TITLE = "Расчет платы за выброс при сжигании попутного нефтяного газа";

	// тип добычи 0 - на нефтяной скважнине КИВЧУ, 1 - на нефтяной скважнине
	private boolean measure;

	private boolean jurNu;
	
	private double charges;
	
	private double allPayment;

	// количество фактически сожженного сырья в млн. м.куб. при нормальных технических условиях
	protected double z;
	protected double i; // доля сжигаемого ЗИ
	private boolean byUnion;
	protected double zindex; // сумма по всем нефтяным скважинам без учета i
	protected double iindex; // средневзвешенное по всем нефтяным скважинам
	
	// Km коэфицие́нт эколо́гической ситуа́ции и эколо́гического состо́яния (в зависимости от размера ущерба, наносимого окружающей среде)
	protected int k;
	protected int km;

	// Kf1 - коэффициент, учитывающий количество разлитых нефтепродуктов
	protected int kf1 = 1;

	private double dopZ = 0d;
	
	private double losses;	// потери газа
	private double usedVolume; // объем используемого на собственные нужды нефтяного газа, млн. мЗ
	private int limitZ = 5;
		
	// тип расчета объемов  сожженного газа 0 - объем добычи нефти, 1 - объем сжигаемого газа
	private int method;
	
	private double fullBurn;	// сожгли нефтяного попутного газа на скважинах КИВЧУ, млн.м.куб
	private double fullYield;	// дебит на скважинах КИВЧУ, млн.м.куб

	// Эталонная нагрузка, г/ч
	private int[] eis = { 224 /*  c_d */, 224 /*  c_m */, 224 /* k_o */, 224 /*  k_h*/, 224 /*  overRate_o */, 224  /* overRate_h*/ };
	private int infoLevel;

	private int Knmm = 1; // КОЭФФИЦИЕНТ "НМ.М", УЧИТЫВАЮЩИЙ ИНТЕНСИВНОСТЬ ПРОЦЕССА СЖИГАНИЯ ЕОБ ПРИРОДНОГО ГАЗА
	private boolean kNmmUse; // использовать данный коэфициент
	
	// Коэффициенты для расчета платы по формуле С = (F*Kec*Nkf)+(F*Kec*K*Kf1*Kf2)
	private KFactor kFactor;

	public FlambeauPayment() {
		super();
	}

	public FlambeauPayment(long paymentDetailsID) {
		super(paymentDetailsID);
	}

	public boolean isMeasure() {
		return measure;
	}

	public void setMeasure(boolean measure) {
		this.measure = measure;
	}

	public boolean isJurNu() {
		return jurNu;
	}

	public void setJurNu(boolean jurNu) {
		this.jurNu = jurNu;
	}
	
	public double getCharges() {
		return charges;
	}

	public void setCharges(double charges) {
		this.charges = charges;
	}
	
	public double getAllPayment() {
		return allPayment;
	}

	public void setAllPayment(double allPayment) {
		this.allPayment = allPayment;
	}
	
	public void calcSum() {
		super.calcSum();
	}

	public String getRegion() {
		return "";
	}
	
	/**
	 * Эталонная нагрузка, г/ч
	 * @param index - индекс загрязняющего вещества
	 * @return Эталонная нагрузка, г/ч
	 */
	public int getEI(int index) {
		return eis[index];
	}

	public void setEI(int index, int value) {
		eis[index] = value;
	}
	
	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public int getK() {
		return k;
	}

	public int getKm() {
		return km;
	}

	public double getI() {
		return i;
	}
	
	public void setI(double i) {
		this.i = i;
	}
	
	public boolean isByUnion() {
		return byUnion;
	}

	public void setByUnion(boolean byUnion) {
		this.byUnion = byUnion;
	}

	public double getZindex() {
		return zindex;
	}
	
	public void setZindex(double zindex) {
		this.zindex = zindex;
	}

	public double getIindex() {
		return iindex;
	}
	
	public void setIindex(double iindex) {
		this.iindex = iindex;
	}
	
	/**
	 * Расчёт платы за выбросы загрязняющих веществ
	 * @param pollNorms - нормативы выбросов загрязняющих веществ
	 * @param z - объём сожженного сырья
	 * @param i - доля сжигаемого сырья
	 * @param k - коэффициенты k, km и (необязательно) kf1
	 */
	public void calcPayment(Map<NormPollKey, PaymentNormPollutant> pollNorms, double z, double i, int[] k) {
		
		// k must hold at least two entries: k[0] becomes k and k[1] becomes km. A third entry
		// replaces kf1; otherwise kf1 keeps its previous value, which is 1 on a new object.
		this.k = k[0];
		this.km = k[1];
		if (k.length == 3)
			this.kf1 = k[2];
		
		setZ(z);
		setI(i);
		
		// recalc reads the fields just set, so the coefficients, z and i must be stored before it
		// runs.
		recalc(pollNorms);
	}

	/**
	 * Sets the same coefficients and volumes as calcPayment but does not recalculate the
	 * pollutants or the sum.
	 */
	public void setKf(double z, double i, int[] k) {
		
		this.k = k[0];
		this.km = k[1];
		if (k.length == 3)
			this.kf1 = k[2];
		
		setZ(z);
		setI(i);
		
	}

	public void setKf(int[] k) {
		
		this.k = k[0];
		this.km = k[1];
		if (k.length == 3)
			this.kf1 = k[2];		
	}

	@Override
	public void recalc(Map<NormPollKey, PaymentNormPollutant> pollNorms) {
		// In union mode the aggregated zindex and iindex replace the own z and i for the whole
		// calculation.
		double z = isByUnion()?zindex:this.z;
		double i = isByUnion()?iindex:this.i;
		
		// Without measure the share i is forced to zero, so the pollutants never see a burnt
		// share.
		if (!measure) i = 0;
		
		for (PaymentPollutant p : getPollutants()) {
			// Every pollutant in the list must be a FlambeauPaymentPollutant, otherwise the cast
			// throws ClassCastException.
			FlambeauPaymentPollutant p1 = (FlambeauPaymentPollutant) p;
			// If pollNorms has no entry for this code and number, null is passed on as the norm.
			p1.recalc(pollNorms.get(new NormPollKey(p.getCode(), p.getNumber())), getFactor().getFes(), z, getKOld(), i, getK1());
		}
		
		// The sum is taken only after every pollutant has been recalculated.
		calcSum();
	}
	
	/**
	 * Without measure the coefficient is km. Otherwise it is k reduced by the burnt share and
	 * rounded to two places, with a floor of 1. For example, k=25 and i=0.95 give 1.25, and i=0.99
	 * gives 0.25, raised to 1.
	 */
	public double getK1() {
		if (!measure) return km;
		double i = isByUnion()?iindex:this.i;
		double k1 = k;
		// A share above 1 cannot reduce k proportionally, so k1 is set to 1 directly.
		if (i > 1.0) {
			k1 = 1;
		} else {
			k1 = Utilities.round(k1*(1-i), 2);
			if (k1 < 1) k1 = 1;
		}
		// при z <= limitZ k1 = 1
		double z = isByUnion()?zindex:this.z;
		// For a volume of limitZ or less the coefficient is 1, whatever i is.
		if (z <= limitZ) k1 = 1;

		return k1;
	}

	/**
	 * Same as getK1 but without the reduction by the share i: km without measure, k otherwise, and
	 * 1 when z is limitZ or less.
	 */
	public double getKOld() {
		if (!measure) return km;
		double k1 = k;
		// при z <= limitZ k1 = 1
		double z = isByUnion()?zindex:this.z;
		if (z <= limitZ) k1 = 1;
		return k1;
	}

	public double getDopZ() {
		return dopZ;
	}

	public void setDopZ(double dopZ) {
		this.dopZ = dopZ;
	}

	public int getKF1() {
		return kf1;
	}
		
	public double getUsedVolume() {
		return usedVolume;
	}

	public void setUsedVolume(double val) {
		this.usedVolume = val;
	}
		
	public double getLosses() {
		return losses;
	}
	
	public void setLosses(double val) {
		this.losses = val;
	}

	public void setLimitZ(int val) {
		this.limitZ = val;
	}
	
	public int getLimitZ() {
		return limitZ;
	}
	
	/**
	 * These indices are not used by any code in this class.
	 */
	public final static int YIELD = 0; // добыто на скважнинах
	public final static int BURN = 1; // сожжено на скважнинах
	public final static int UNIONYIELD = 2; // добыто по единине
	public final static int UNIONBURN = 3; // сожжено по единине
	public final static int LOSSES = 4; // потрери
	public final static int USEDVOLUME = 5; // используемое на соб.нужды

	public int getMethod() {
		return method;
	}

	public void setMethod(int val) {
		method = val;
	}

	public double getFullYield() {
		return fullYield;
	}
	
	public double getFullBurn() {
		return fullBurn;
	}

	public void setFullYield(double val) {
		this.fullYield = val;
	}
	
	public void setFullBurn(double val) {
		this.fullBurn = val;
	}

	private double yield;
	private double burn;

	public double getYield() {
		return yield;
	}

	public double getBurn() {
		return burn;
	}

	public void setYield(double val) {
		this.yield = val;
	}

	public void setBurn(double val) {
		this.burn = val;
	}
	
	protected String getTag() {
		return TAG; 
	}
	
	/**
	 * The attribute names written here must match those read in fromXML. The yield, burn, eis and
	 * kFactor fields are not written.
	 */
	protected void saveToXml(final StringBuffer xml) {
		super.saveToXml(xml);
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_measure", measure));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_jurnu", jurNu));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_charges", charges));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_allPayment", allPayment));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_z", z));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_i", i));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_byUnion", byUnion));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_zindex", zindex));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_iindex", iindex));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_k", k));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_km", km));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_kf1", kf1));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_dopZ", dopZ));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_losses", losses));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_usedVolume", usedVolume));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_limitZ", limitZ));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_method", method));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_fullBurn", fullBurn));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_fullYield", fullYield));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_kNmmUse", kNmmUse));
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_Knmm", Knmm));
	}
	
	public void fromXML(final Attributes attributes) throws SAXException {
		super.fromXML(attributes);
		// A missing boolean attribute reads as false, because parseBoolean(null) returns false. A
		// missing numeric attribute leaves the field at its current value.
		measure = Boolean.parseBoolean(attributes.getValue("flpay_measure"));
		jurNu = Boolean.parseBoolean(attributes.getValue("flpay_jurnu"));
		if (attributes.getValue("flpay_charges") != null) charges = Utilities.parseDouble(attributes.getValue("flpay_charges"));
		if (attributes.getValue("flpay_allPayment") != null) allPayment = Utilities.parseDouble(attributes.getValue("flpay_allPayment"));
		if (attributes.getValue("flpay_z") != null) z = Utilities.parseDouble(attributes.getValue("flpay_z"));
		if (attributes.getValue("flpay_i") != null) i = Utilities.parseDouble(attributes.getValue("flpay_i"));
		byUnion = Boolean.parseBoolean(attributes.getValue("flpay_byUnion"));
		if (attributes.getValue("flpay_zindex") != null) zindex = Utilities.parseDouble(attributes.getValue("flpay_zindex"));
		if (attributes.getValue("flpay_iindex") != null) iindex = Utilities.parseDouble(attributes.getValue("flpay_iindex"));
		if (attributes.getValue("flpay_k") != null) k = Utilities.parseInt(attributes.getValue("flpay_k"));
		if (attributes.getValue("flpay_km") != null) km = Utilities.parseInt(attributes.getValue("flpay_km"));
		if (attributes.getValue("flpay_kf1") != null) kf1 = Utilities.parseInt(attributes.getValue("flpay_kf1"));
		if (attributes.getValue("flpay_dopZ") != null) dopZ = Utilities.parseDouble(attributes.getValue("flpay_dopZ"));
		if (attributes.getValue("flpay_losses") != null) losses = Utilities.parseDouble(attributes.getValue("flpay_losses"));
		if (attributes.getValue("flpay_usedVolume") != null) usedVolume = Utilities.parseDouble(attributes.getValue("flpay_usedVolume"));
		if (attributes.getValue("flpay_limitZ") != null) limitZ = Utilities.parseInt(attributes.getValue("flpay_limitZ"));
		if (attributes.getValue("flpay_method") != null) method = Utilities.parseInt(attributes.getValue("flpay_method"));
		if (attributes.getValue("flpay_fullBurn") != null) fullBurn = Utilities.parseDouble(attributes.getValue("flpay_fullBurn"));
		if (attributes.getValue("flpay_fullYield") != null) fullYield = Utilities.parseDouble(attributes.getValue("flpay_fullYield"));
		kNmmUse = Boolean.parseBoolean(attributes.getValue("flpay_kNmmUse"));
		if (attributes.getValue("flpay_Knmm") != null) Knmm = Utilities.parseInt(attributes.getValue("flpay_Knmm"));
	}

	public void setInfoLevel(int infoLevel) {
		this.infoLevel = infoLevel;
	}

	public String toString() {		
		// The quarter is shown only when the period is greater than zero; otherwise only the year
		// is shown.
		String period = (getPeriod()>0?(getPeriod()+" квартал "):"") + getYear()+"г.";
		String permission = "Разрешение "+(getPermission()!=null?(getPermNumber()+getPermDate()):"нет");
		String pollutants = "Расчетных веществ "+(getPollutants()!=null?getPollutants().size():"нет");
		String addition = ""; 
		switch (infoLevel) {
		case 1:
			// The second assignment replaces "Объединение ", so only the yield and burn line is
			// shown for a union.
			if (jurNu) { 
				addition = "Объединение ";
				addition =  "\n по объединению добыто "+ fullYield +" сожжено "+ fullBurn;
			} else
				addition = "Обособленное предприятие ";
			break;
		}
		return "Расчет платы за выброс при сжигании попутного нефтяного газа\n"+ getNuCode() + " "+ period+" "+permission+"\n" + "   "+ pollutants + "\n" +"   "+ addition;
	}

	public void setKNmmUse(boolean sel) {
		this.kNmmUse = sel; 
	}

	public boolean isKNmmUse() {
		return kNmmUse;
	}
	
	public double getKNmm() {
		// Gives 0.25 only when use is switched on and the year is from 2020 to 2030 inclusive;
		// otherwise it gives 1.
		return (isKNmmUse() && (getYear() >= 2020) && (getYear() <= 2030))?0.25:1;
	}

	public int getKnmm() {
		return isKNmmUse()?Knmm:1;
	}

	public void setKnmm(int knmm) {
		this.Knmm = knmm;
	}

 	public KFactor getKFactor() { 
		// Created on first access, so the getter never returns null even after setKFactor(null).
		if (kFactor == null)
			kFactor = new KFactor();
		return kFactor;
	}

 	public void setKFactor(KFactor factor) {
 		this.kFactor = factor;
	}

}
