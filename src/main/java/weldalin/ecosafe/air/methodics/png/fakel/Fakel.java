/*
 * Models flare burning of a gas mixture for greenhouse gas reporting. It holds the burned volume,
 * a list of mixture components, densities, CO2 and CH4 emission factors and the unburnt share, and
 * turns them into CO2 and CH4 emissions. Emission factors either come from stored values, which a
 * chosen mix type fills from its table coefficients, or are rebuilt from the component list inside
 * getEFCO2 and getEFCH4. Both of those depend on getCf and the density getters. calc multiplies
 * each factor by the volume and records both gases, while toXML and fromXML save and restore the
 * settings as XML attributes.
 */
package weldalin.ecosafe.air.methodics.png.fakel;

import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;
import weldalin.ecosafe.air.methodics.png.item.GazComp;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.xml.sax.Attributes;

//------------------------------------------------------------------------
// Расчет выбросов ПГ от сжигания на факелах 
//------------------------------------------------------------------------


@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Fakel  extends AbstractPGMethodics {
	
	 
	private static final long serialVersionUID = 1L;
	
	public static final String TAG="fakel";
	
	public static final int CODE_METHODICS=64;
	
	private static final String TITLE="Расчет выбросов ПГ от сжигания на факелах";
	
	/**
	 * Order matches the two emissions that calc records: CO2 first, then CH4.
	 */
	public static final int[] GAS_LIST = new int[] {CODE_CO2, CODE_CH4};
	
	//Объем отработанного заводкой смеси 
	private ScaleDouble mixVol;
	
	//Состав газовой смеси
	private List<FuelComp> mixList = new ArrayList();
	
	//Плотность газосмеси
	private ScaleDouble mixDens;
	//Плотность CO2
	private ScaleDouble densCO2;
	
	//Плотность CH4
	private ScaleDouble densCH4;
	
	
	//Коэффициент выброса CO2
	private ScaleDouble efCO2;
	//Коэффициент выброса CH4
	private ScaleDouble efCH4;
	
	//Тип смеси
	private MixType mixType;
	/**
	 * Free-form mixture name, returned by getMixName and used as the print key only when calcMode
	 * is not 1; in calcMode 1 the mix type's name is used instead.
	 */
	private String mixName;
	
	//Коэффициент недожога K, используемый для расчета выбросов CH4
	private KInBurn inBurn;

	//признак расчета плотности, выбора значений K и table8 - по таблицам, по составу или по имеющимся значениям
	private int calcEFMode = 1;
	//условия измерения параметров/ приведения к стандартным условиям при составлении таблицы 18
	private int meansureConditions; 
	
	//доля факелного газа, который не сжигается в факеле
	private ScaleDouble cf;
		
	//Размерность величин, введенных пользователем
	private Integer kei  = 0;
	
	//плотность CO2 в зависимсти от параметров измерения. (условий измерения согласно Табл. 8)
	public static double[] CO2Dens = new double[] {1.9768, 1.8738, 1.8393};
	//плотность CH4 в зависимсти от параметров измерения. (условий измерения согласно Табл. 8)
	public static double[] CH4Dens = new double[] {.717, 0.6797, 0.668};
	//условия
	public static String[] MeansureConditions = new String[] {"273,15 К (0°С); 101,325 кПа","288,15 К (15°С); 101,325 кПа" ,"293,15 К (20°С); 101,325 кПа"};
	
	
	public  static Collection<MixType> getMixTypeList() {
		return MixType.getMixTypeList();  
	}
	
	public static MixType getMixType(Integer code) {
		return MixType.getMixType(code);
	}
	
	//-----------------------------------------
	//Constructors

	public Fakel(long objId) {
		super(objId);
	}
	
	public Fakel(long objId, int version) {
		super(objId, version);
	}

	public Fakel() {
		super(0L);
	}
	
	//----------------------------------------------------------------
	
	public int getCode() {
		return CODE_METHODICS;
	}
	
	public String getTitle() {
		return TITLE;
	}

	@Override
	public Class getCalcClass() {
		return FakelCalcRecord.class;
	}

	
	/**
	 * Each setting becomes an attribute via field2Xml; the mix type and under-burn preset are
	 * stored by code, or null when unset. In calcMode 1 getMixName reads the mix type, so one must
	 * be set before serializing.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append( "<" + getClass().getName() + " " ) ;
		xml.append(field2Xml("calcmode", Integer.valueOf(getCalcMode())));
		xml.append(field2Xml("mixvol", getMixVol()));
		xml.append(field2Xml("mixname", getMixName()));
		xml.append(field2Xml("calcefmode", Integer.valueOf(getCalcEFMode())));
		xml.append(field2Xml("meanscond", Integer.valueOf(getMeansCondInd())));
		xml.append(field2Xml("densco2", getDensCO2()));
		xml.append(field2Xml("densch4", getDensCH4()));
		xml.append(field2Xml("mixdens", getMixDens()));
		xml.append(field2Xml("efco2", getEFCO2()));
		xml.append(field2Xml("efch4", getEFCH4()));
		xml.append(field2Xml("cf", getCf()));
		xml.append(field2Xml("kei", getKei()));
		xml.append(field2Xml("mixtype", mixType != null ? Integer.valueOf(mixType.getCode()) : null));
		xml.append(field2Xml("inburn", inBurn != null ? Integer.valueOf(inBurn.getCode()) : null));
		xml.append(field2Xml("precision", Integer.valueOf(getPrecision())));
		xml.append('>');
		// Components follow as child elements in list order, after the opening tag has been
		// closed.
		for ( FuelComp item : getMixList()) {
			xml.append(item.toXML());
		}
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}   

	@Override
	public void fromXML(Attributes attr) {
		// Only attributes are restored here; mix components are not read, and addItem is the
		// method that appends FuelComp objects to the list.
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setCalcMode (XMLCoder.getAttrIntValue(attr, "calcmode"));
		setMixVol(XMLCoder.getAttrDoubleValue(attr, "mixvol"));
		setMixName(attr.getValue("mixname"));
		//-------------
		setCalcEFMode(XMLCoder.getAttrIntValue(attr, "calcefmode"));
		// meanscond, mixtype and inburn are optional, and when absent the current values stay; the
		// other attributes are read unconditionally.
		if (attr.getValue("meanscond") != null)
			setMeansCondInd(XMLCoder.getAttrIntValue(attr, "meanscond"));
		setDensCO2(XMLCoder.getAttrDoubleValue(attr, "densco2"));
		setDensCH4(XMLCoder.getAttrDoubleValue(attr, "densch4"));
		setMixDens(XMLCoder.getAttrDoubleValue(attr, "mixdens"));
		setEFCO2(XMLCoder.getAttrDoubleValue(attr, "efco2"));
		setEFCH4(XMLCoder.getAttrDoubleValue(attr, "efch4"));
		setCf(XMLCoder.getAttrDoubleValue(attr, "cf"));
		// kei is set before the mix type so that setMixType picks the matching coefficient pair;
		// if mixType is still null here, setKei only stores the value.
		setKei(XMLCoder.getAttrIntValue(attr, "kei"));
		// Applying the mix type overwrites the efco2 and efch4 values read just above with that
		// type's table coefficients.
		if (attr.getValue("mixtype") != null)
			setMixTypeInd(XMLCoder.getAttrIntValue(attr, "mixtype"));
		if (attr.getValue("inburn") != null)
			setInBurnInd(XMLCoder.getAttrIntValue(attr, "inburn"));
	}   

	//-----------------------------------------------------
	 // Расчет выбросов ПГ
	 @Override
	 public void calc(Map<Object, Object> vars)  throws CalcException {
		 // The base calculation runs first; then each emission is factor times volume, and
		 // getEFCO2 and getEFCH4 may recompute their factors from the component list here
		 // depending on calcMode. Example: factor 1.8176 and volume 1000 give 1817.6.
		 super.calc(vars);
		 
		 setECO2(getEFCO2().mul(getMixVol()));
		 setECH4(getEFCH4().mul(getMixVol()));
		 
		 addPollutantEmission(CODE_CO2, getECO2().doubleValue());
		 addPollutantEmission(CODE_CH4, getECH4().doubleValue());       		
	 }

//---------------------------------------------------
	 // Доля факелного газа, который не сжигается в факеле 
	 public ScaleDouble getCf() {
		 // A missing stored share defaults to 0.
		 if (cf == null) {
			 cf = getSD(0.0);
		 }		 
		 // A preset under-burn coefficient other than code 0 overrides the stored share: with code
		 // 2 the result is 0.035 whatever setCf stored. A null inBurn field or code 0 leaves the
		 // stored value in effect.
		 if (inBurn!=null && (inBurn.getCode()!=KInBurn.KINBURN_0)){
			 return getSD(inBurn.getK().doubleValue());
		 }		
		 return cf;
	 }
	   
	 public void setCf(double cf) {
		this.cf = getSD(cf);
   	 }  
	 
	 
	//-----------------------------------------------------
	 // Объем отработанного газосмеси 
	 public ScaleDouble getMixVol() {
		 // Lazily defaults to 0, so calc yields zero emissions until a volume is set.
		 if (mixVol==null) {
			 mixVol = getSD(0.0);
		 }
		 return mixVol;
	 }
	 
	 public void setMixVol (double mixVol) {
		 this.mixVol = getSD(mixVol);
	 }
	 
	public void setMixVol(ScaleDouble value) {
		this.mixVol = value;
	}
 	
	//-----------------------------------------------------
	 // Плотность CO2
	 public ScaleDouble getDensCO2() {
		 // In calcEFMode 1 the density comes from CO2Dens for the chosen measurement conditions
		 // (index 0 gives 1.9768) and any stored densCO2 is ignored; in other modes the stored
		 // value is returned, which is null until setDensCO2 runs.
		 if(calcEFMode == 1) {
			 return getSD(CO2Dens[meansureConditions]);
		 }
		 return densCO2;
	 }
 	
	 public void setDensCO2(double value) {
		 this.densCO2 = getSD(value);
	 }

	//------------------------------------------------------
	 // Плотность CH4
	public ScaleDouble getDensCH4() {
		 // The table density for the current measurement conditions replaces the stored field on
		 // every call, so a value from setDensCH4 does not survive the next read; an index outside
		 // 0 to 2 throws ArrayIndexOutOfBoundsException.
		 densCH4 = getSD(CH4Dens[meansureConditions]);
		 return densCH4;
	}
	
	public void setDensCH4(double value) {
		 densCH4 = getSD(value);
	}
	
	 public void setMixDens (double mixDens) {
		   this.mixDens = getSD(mixDens);
	 }
 	 
	//-----------------------------------------------------
	 // Плотность газосмеси
	 public ScaleDouble getMixDens () {
		 // Defaults to 0; only the mass-based branch of getEFCO2 reads it.
		 if (mixDens == null) {
			 mixDens = getSD(0.0);
		 }
		 return mixDens;
	 }
	 
	//-----------------------------------------------------
	 // Коэффициент выброса CO2
	 public ScaleDouble getEFCO2 () {
		 // The stored factor is returned as is unless calcMode is 2; in that mode it is recomputed
		 // from the components on every call and cached through setEFCO2, replacing any stored or
		 // table value.
		 if (efCO2==null) {
			 setEFCO2(0.0);
		 }
		 
		 if (getCalcMode() != 2) {
			 return efCO2;
		 }
		 ScaleDouble wCO2 = getSD(0.0);
		 ScaleDouble calcEFCO2 = getSD(0.0);
		 // The component numbered 10 contributes its content directly, without the unburnt
		 // reduction, and if several carry that number the last one wins. In volume mode
		 // (calcEFMode 1) each other component adds content times Nc; in mass mode it adds content
		 // times Nc times 44.011 divided by its mMassa, and components with zero mMassa are
		 // skipped to avoid dividing by zero.
		 for (FuelComp comp : getMixList()) {
			 if( getCalcEFMode() == 1) {
				 if (comp.getNum()==10) {
					 wCO2 = comp.getContentv();
				 }
				 else {
					 calcEFCO2 = calcEFCO2.add(comp.getContentv().mul(comp.getNc()));
				 }
			 } else   
				 { 	
				 if (comp.getNum()==10) {
					 wCO2 = comp.getContentm();
				 }
				 else {
					 if( comp.mMassa.doubleValue() != 0.0) {
							calcEFCO2 = calcEFCO2.add(comp.getContentm().mul(comp.getNc()).mul(44.011).div(comp.mMassa));
					 }
				 }
			 }	 
		 }
		 
		 // Worked volume-mode example with conditions index 0: a component with content 90 and Nc
		 // 1, component 10 at 2, and cf 0.0006 give 90 × 0.9994 = 89.946, plus 2 = 91.946, times
		 // 1.9768 ≈ 181.759, divided by 100 ≈ 1.8176.
		 calcEFCO2=calcEFCO2.mul(getSD(1.0).sub(getCf()));
		 calcEFCO2 = calcEFCO2.add(wCO2);
		 // Volume mode scales by the table CO2 density and mass mode by the mixture density; the
		 // final division by 100 treats contents as percentages.
		 if( getCalcEFMode() == 1) {
			 calcEFCO2=calcEFCO2.mul(getDensCO2());
		 }else {
			 calcEFCO2= calcEFCO2.mul(getMixDens());
		 }		 
		 calcEFCO2 = calcEFCO2.div(100);
		 
		 setEFCO2(calcEFCO2);
		 
		 
		 return efCO2;
	 }
	 
	 public String getEFCO2S() {
		 return getEFCO2().toString();
	 }
	 
	 public void setEFCO2(ScaleDouble value) {
		 setEFCO2(value.getDouble());
	 }
	 
	 public void setEFCO2(double value) {
		 efCO2 = getSD(value, getPrecision(4));
	 }
	 
	 
	//-----------------------------------------------------
	 // Коэффициент выброса CH4
	 public ScaleDouble getEFCH4() {
		 // The stored factor is returned only when calcMode is 1; in any other mode it is rebuilt
		 // on every call, unlike the CO2 factor, which needs calcMode 2.
		 if ( efCH4 == null) {
			 efCH4 = getSD(0.0, getPrecision(4));
		 }
		 if (getCalcMode() == 1) {
			 return efCH4;
		 } 
		 efCH4 = getSD(0.0, getPrecision(4));
		 
		 
		 // Only the component numbered 1 counts, the last one if repeated, and with none the
		 // factor stays 0; calcEFMode chooses its volume or mass content.
		 for (FuelComp comp : getMixList()) {
			 if (comp.getNum()==1) {
				 if ( getCalcEFMode() == 1) {
					 efCH4 = comp.getContentv();
				 }
				 else { 
					 efCH4 = comp.getContentm();
				 }
			 }
		 }
		 // Factor = content × unburnt share × (CH4 table density, in volume mode only) / 100.
		 // Example: content 90, cf 0.0006, conditions index 0: 90 × 0.0006 = 0.054, × 0.717 =
		 // 0.038718, / 100 ≈ 0.000387.
		 efCH4=efCH4.mul(getCf());
		 if ( getCalcEFMode() == 1) {
			 efCH4=efCH4.mul(getDensCH4());
		 }
		 efCH4 = efCH4.div(getSD(100.0));
		 
		 return efCH4;
	 }
	 
	 public String getEFCH4S() {
		 return getEFCH4().toString();
	 }
	 
	 public void setEFCH4(ScaleDouble value) {
		 efCH4 = getSD(value.getDouble(), getPrecision(4));
	 }
	 
	 public void setEFCH4(double value) {
		 efCH4 = getSD(value, getPrecision(4));
	 }
	 
	 
	//-----------------------------------------------------
	 // Тип смеси
	 public MixType getMixType () {
		 return mixType;
	 }
	 
	 public String getECO2S() {
		 return getSD(getECO2().doubleValue()).toString();
	 }
	 
	 public String getECH4S() {
		 return getSD(getECH4().doubleValue()).toString();
	 }
	 
	 public void setMixType(MixType value) {
		 // Picks table coefficients by kei: 0 takes getKCO2m and getKCH4m, any other value
		 // getKCO2v and getKCH4v. A null value throws NullPointerException. The coefficients are
		 // copied in regardless of calcMode, though getEFCO2 in calcMode 2 and getEFCH4 outside
		 // calcMode 1 replace them when read.
		 mixType = value;
		 if( getKei() == 0) {
			 setEFCO2(mixType.getKCO2m());
			 setEFCH4(mixType.getKCH4m());
		 }
		 else{
			 setEFCO2(mixType.getKCO2v());
			 setEFCH4(mixType.getKCH4v());
		 }		 
	 }

	 public String getMixName() {
		 // calcMode 1 takes the name from the mix type and needs one set; other modes return the
		 // free-form name, which may be null.
		 if (getCalcMode() == 1) {
			 return getMixType().getName();
		 } else {
			 return mixName;
		 }
	 }
	 
	 public void setMixName(String val) {
		 mixName = val;
	 }
		
	 //-----------------------------------------------------
		 // Коэффициент недожога
	 public KInBurn getInBurn() {
		 // Lazily defaults to preset code 0, whose K is 0; getCf reads the field directly, so this
		 // default does not change the share it returns.
		 if (inBurn == null) {
			inBurn = KInBurn.getKInBurn(0);
		 }
		 return inBurn;
	 }
		
	 public void setInBurn(KInBurn value) {
		 inBurn = value;
	 }
		
	 //-----------------------------------------------------
	 // Состав газовой смеси
	 public List<FuelComp> getMixList () {
		 // Guards against a null list so callers can always add to it.
		 if (mixList == null) {
		  mixList = new ArrayList();
		 }
		 return mixList;
	 }
	 
	 public void addMixComp (GazComp comp) {
		// The new component takes the precision current at the time of adding; later precision
		// changes do not reach it. A component typed by hand (null) starts empty.
		FuelComp mc = new FuelComp(getPrecision());
		if (comp != null)
			mc.setGazComp (comp);
		getMixList().add (mc);
	 }		
			
// - - - - - - - - - - - - - - - Для визуальной разработки- - - - - - - - - - - - - - - 
	 public void setMixTypeInd (int value) {
		
		 setMixType(MixType.getMixType(value));
	 }
	
	 public void setInBurnInd (int value) {
		 setInBurn (KInBurn.getKInBurn(value));
	 }
	 
	 public int getCalcEFMode() {
		 return calcEFMode;
	 }
	 
	 public void setCalcEFMode (int calcMode) {
		 calcEFMode = calcMode;
	 }

	 public int getMeansCondInd() {
		 return meansureConditions;
	 }
	 
	 public void setMeansCondInd (int value) {
		 // Index into CO2Dens, CH4Dens and MeansureConditions; only 0 to 2 are valid, and the
		 // value is not range-checked here.
		 meansureConditions = value;
	 }

	 public String getMeansCondName() {
		 return MeansureConditions[meansureConditions];
	 }
	 
	 
	 
	public void setKei(Integer dim) {
		// Changing units reapplies the mix type's table coefficients, but only in calcMode 1 and
		// once a mix type exists; otherwise the current factors are kept.
		kei=dim;   
		if((mixType != null) && (getCalcMode() == 1)) {
			if( getKei() == 0) {
				 setEFCO2(mixType.getKCO2m());
				 setEFCH4(mixType.getKCH4m());
			 }
			 else{
				 setEFCO2(mixType.getKCO2v());
				 setEFCH4(mixType.getKCH4v());
			 }	
		}
		
	} 
		
	public int getKei() {
		return kei;
	}
		
	public String getKeiNameHtml() {
		return FieldDims.findHtml(getKei(), 0);
	}
		
	public String  getKeiName() {
		return FieldDims.findName(getKei(), 0 );
	}
	 
	public void addItem(Object item) {
		// Objects of any other type are ignored without error.
		if (item instanceof FuelComp ) {
			getMixList().add((FuelComp)item );
		}
	}
	

	//------------------------------------------------------------------------
	 // Реализация абстрактных методов
	public String getDesc () {
		return toString ();
	}

	public String getPrintSumKeys () {
		// Same choice as getMixName: the mix type's name in calcMode 1, otherwise the free-form
		// name.
		if (getCalcMode()==1) {
			return getMixType ().getName();
		} else {
			 return getMixName ();
		 }
	}
		
	public int[] getGazList() {
		return GAS_LIST;
	}
	
}
