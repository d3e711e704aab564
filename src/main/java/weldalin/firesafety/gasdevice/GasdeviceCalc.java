/*
 * Computes fire-fighting resource needs for a gas installation. From the fire area, a foam norm
 * and a safety factor it derives the required foam flow, the number of foam nozzles, the
 * concentrate and water volumes for the extinguishing time and the number of crews. From the
 * cooled area and a cooling norm it derives the cooling flow, the water nozzles and their crews.
 * Inputs come through setters or fromXML, and calc() must then be called, because the result
 * fields are filled only there and toXML does not write them.
 */
package weldalin.firesafety.gasdevice;

import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.FoamerNorm;
import weldalin.firesafety.Petroleum;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class GasdeviceCalc extends CalcHead {
	private static final long serialVersionUID=1L;
	public static final String TAG="gasdevice"; 

	/**
	 * Cooling norm multiplied by coolArea in calc, e.g. tehnApparat with 150 m2 gives 15.
	 */
	public enum CoolingDevice {
		tehnApparat(0.1f,"Технологические аппараты и трубопроводы"), //0.1 л/с
		arnmatura(0.5f, "Технологические аппараты и трубопроводы в местах расположения арматуры");//0.5 л/с

		private float norm;
		private String title;
		
		CoolingDevice(float norm, String title){
			this.norm=norm;
			this.title=title;
		}
		public float getNorm() {
			return norm;
		}
		@Override
		public String toString() {
			return title;
		}
	};
	
	/**
	 * Never null, because the setter and fromXML ignore null, so getNormFoam always has a norms
	 * table.
	 */
	private FoamerNorm foamerNorm=FoamerNorm.lowF1;
	private CoolingDevice coolingDevice=CoolingDevice.tehnApparat;
	/**
	 * calc splits factQfoam into a concentrate share (foamConc) and a water share (100 −
	 * foamConc).
	 */
	private double foamConc=6;//концентрация [%]
	/**
	 * calc multiplies this by 60 to turn a per-second flow into a volume.
	 */
	private int fireTime=15;//[мин]
	
	/**
	 * Flow of one foam nozzle, used as the divisor for deviceFoamCount.
	 */
	private double devicePower=20;//производительность пенного ствола
	private double deviceWaterPower=20; //стволы СВП [дм3/с]
	private double fireArea;//S пожара [м2]
	private int deviceWaterCount;//nwp необходимое кол-во стволов 
	private int deviceFoamCount;//nwp необходимое кол-во стволов 
	private int foamDeviceInDiv=1;  // стволов в подразделении шт на одно пожарное подразделение 1
	private int waterDeviceInDiv=1; // стволов в подразделении шт на одно пожарное подразделение 1
	private int divisionFoamCount; //nwp Количество пожарных подразделений (пена)
	private int divisionWaterCount; //nwp Количество пожарных подразделений (вода)

	/**
	 * Its ordinal indexes FoamerNorm.getNorms(), so each norms array needs an entry for every
	 * Petroleum constant.
	 */
	private Petroleum petroleum=Petroleum.gas;
	/**
	 * Has no setter and is not serialized, so it is always 2 in calc.
	 */
	private double k=2;//коэффициент запаса несоответствия огнетушащей концентрации пены
	/**
	 * These fields, and the four count fields above, are outputs written only by calc.
	 */
	private double qfoamer;//[л] Qft
	private double qfoam;//[дм3/с] Qf
	private double factQfoam; //Qfpr
	private double qwater; //Qwt [л]
	private double qwaterCool; //Qwp [дм3/с] расчетный требуемый расход воды на охлаждение
	private double coolArea; //площадь охлаждения 
	private double qwaterFactCool; //расчетный фактический расход воды на охлаждение  [дм3/с] 
	private boolean burningGas;
	private boolean burningPetroleum;
	
	public GasdeviceCalc() {
		super();
	}
	public GasdeviceCalc(long id, String title) {
		super(id, title);
	}
	public boolean isBurningGas() {
		return burningGas;
	}
	public void setBurningGas(boolean burningGas) {
		this.burningGas = burningGas;
	}
	public boolean isBurningPetroleum() {
		return burningPetroleum;
	}
	public void setBurningPetroleum(boolean burningPetroleum) {
		this.burningPetroleum = burningPetroleum;
	}
	
	public CoolingDevice getCoolingDevice() {
		return coolingDevice;
	}
	public void setCoolingDevice(CoolingDevice coolingDevice) {
		this.coolingDevice = coolingDevice;
	}
	public Petroleum getPetroleum() {
		return petroleum;
	}
	public void setPetroleum(Petroleum petroleum) {
		// Null is ignored so that the ordinal lookups in getNormFoam and toXML always have a
		// value.
		if (petroleum!=null)
			this.petroleum = petroleum;
	}
	public FoamerNorm getFoamerNorm() {
		return foamerNorm;
	}
	public void setFoamerNorm(FoamerNorm foamer) {
		if (foamer!=null)
			this.foamerNorm = foamer;
	}
	public double getFoamConc() {
		return foamConc;
	}
	public void setFoamConc(double foamConc) {
		this.foamConc = foamConc;
	}
	public int getFireTime() {
		return fireTime;
	}
	public void setFireTime(int fireTime) {
		this.fireTime = fireTime;
	}
	public double getDevicePower() {
		return devicePower;
	}
	public void setDevicePower(double devicePower) {
		this.devicePower = devicePower;
	}
	public double getDeviceWaterPower() {
		return deviceWaterPower;
	}
	public void setDeviceWaterPower(double deviceWaterPower) {
		this.deviceWaterPower = deviceWaterPower;
	}
	public double getFireArea() {
		return fireArea;
	}
	public void setFireArea(double fireArea) {
		this.fireArea = fireArea;
	}
	public int getFoamDeviceInDiv() {
		return foamDeviceInDiv;
	}
	public void setFoamDeviceInDiv(int foamDeviceInDiv) {
		this.foamDeviceInDiv = foamDeviceInDiv;
	}
	public int getWaterDeviceInDiv() {
		return waterDeviceInDiv;
	}
	public void setWaterDeviceInDiv(int waterDeviceInDiv) {
		this.waterDeviceInDiv = waterDeviceInDiv;
	}
	public int getDeviceWaterCount() {
		return deviceWaterCount;
	}
	public int getDeviceFoamCount() {
		return deviceFoamCount;
	}
	public int getDivisionFoamCount() {
		return divisionFoamCount;
	}
	public int getDivisionWaterCount() {
		return divisionWaterCount;
	}

	/**
	 * Picks the norm for the current petroleum by its ordinal position in the selected foamer's
	 * table.
	 */
	public float getNormFoam() {
		return foamerNorm!=null?foamerNorm.getNorms()[petroleum.ordinal()]:0;
	}
	public double getK() {
		return k;
	}
	public double getQfoam() {
		return qfoam;
	}
	public double getQfoamer() {
		return qfoamer;
	}
	public double getQwater() {
		return qwater;
	}
	public float getNormWater() {
		return getCoolingDevice().getNorm();
	}
	public double getCoolArea() {
		return coolArea;
	}
	public void setCoolArea(double coolArea) {
		this.coolArea = coolArea;
	}
	public double getQwaterCool() {
		return qwaterCool;
	}
	public double getFactQfoam() {
		return factQfoam;
	}
	public double getQwaterFactCool() {
		return qwaterFactCool;
	}
	
	public void calc() {
		
		// Foam flow is computed only when petroleum burns. Otherwise it is zero, which with a
		// positive devicePower gives zero nozzles, volumes and crews below.
		if (isBurningPetroleum()) {
			// e.g. k 2, norm 0.05 and area 100 m2 give 10.0.
			qfoam=Utilities.round(getK()*getNormFoam()*getFireArea(),2);
		}
		else qfoam=0.0;

		// The -0.1 lets a shortfall of less than a tenth of a nozzle round down: 10/20 gives
		// ceil(0.4) = 1, 21/20 gives ceil(0.95) = 1, and 22.5/20 gives ceil(1.025) = 2.
		deviceFoamCount=(int)Math.ceil(getQfoam()/getDevicePower()-0.1); 
		// The actual flow of the whole nozzles (e.g. 1 × 20 = 20), not qfoam, drives the volumes
		// below.
		factQfoam=Utilities.round(getDeviceFoamCount()*getDevicePower(),2);
		// Concentrate volume over fireTime: 20 × 6/100 × 15 × 60 = 1080.
		qfoamer=Utilities.round(getFactQfoam()*getFoamConc()/100.0*getFireTime()*60.0,2);
		// Water share of the same solution: 20 × 94/100 × 900 = 16920.
		qwater=Utilities.round(getFactQfoam()*(100.0-getFoamConc())/100.0*getFireTime()*60.0,2);
		
		// The double cast keeps integer division from truncating before the ceiling, so 3 nozzles
		// at 2 per crew give 2 crews.
		divisionFoamCount=(int)Math.ceil((double)getDeviceFoamCount()/getFoamDeviceInDiv());
		
		// The cooling branch does not depend on the foam branch or on the burning flags.
		qwaterCool=Utilities.round(getNormWater()*getCoolArea(),2);
		// Rounded with the same -0.1 tolerance as the foam nozzles.
		deviceWaterCount=(int)Math.ceil(getQwaterCool()/getDeviceWaterPower()-0.1);			
		qwaterFactCool=Utilities.round(getDeviceWaterCount()*getDeviceWaterPower(),2);

		divisionWaterCount=(int)Math.ceil((double)getDeviceWaterCount()/getWaterDeviceInDiv());
		
	}

	@Override
	public String toXML(){
		// The single root element carries every input as an attribute and has no body.
		StringBuilder xml=new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		
		toXML(xml);
		
		xml.append('>');
		xml.append("</");
		xml.append(TAG);
		xml.append(">");
		return xml.toString();
	}
	/**
	 * Enums are written as ordinals, so reordering the CoolingDevice, FoamerNorm or Petroleum
	 * constants changes how saved data reads back.
	 */
	public void toXML(StringBuilder xml) {
		xml.append(XMLCoder.field2Xml("title", getTitle()));
		
		xml.append(XMLCoder.field2Xml("burningGas", isBurningGas()));
		xml.append(XMLCoder.field2Xml("burningPetroleum", isBurningPetroleum()));
		xml.append(XMLCoder.field2Xml("coolingDevice", getCoolingDevice().ordinal()));

		xml.append(XMLCoder.field2Xml("fireArea", getFireArea()));
		xml.append(XMLCoder.field2Xml("coolArea", getCoolArea()));

		xml.append(XMLCoder.field2Xml("fireTime", getFireTime()));
		xml.append(XMLCoder.field2Xml("foamer", getFoamerNorm().ordinal()));
		xml.append(XMLCoder.field2Xml("foamConc", getFoamConc()));
		xml.append(XMLCoder.field2Xml("petroleum", getPetroleum().ordinal()));
		xml.append(XMLCoder.field2Xml("devicePower", getDevicePower()));
		xml.append(XMLCoder.field2Xml("deviceWaterPower", getDeviceWaterPower()));
		
		xml.append(XMLCoder.field2Xml("foamDeviceInDiv", getFoamDeviceInDiv()));
		xml.append(XMLCoder.field2Xml("waterDeviceInDiv", getWaterDeviceInDiv()));
	}
	
	@Override
	public void fromXML(Attributes attributes){
		// Each input is read only when its attribute is present, otherwise the current value
		// stays. The two flags are the exception and become false when absent, since
		// Boolean.parseBoolean(null) is false.
		super.fromXML(attributes);
		setTitle(attributes.getValue("title"));

		burningGas=Boolean.parseBoolean(attributes.getValue("burningGas"));
		burningPetroleum=Boolean.parseBoolean(attributes.getValue("burningPetroleum"));
		
		// An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
		if (attributes.getValue("coolingDevice")!=null) setCoolingDevice(GasdeviceCalc.CoolingDevice.values()[Utilities.parseInt(attributes.getValue("coolingDevice"))]);

		if (attributes.getValue("fireArea")!=null) setFireArea(Utilities.parseDouble(attributes.getValue("fireArea")));
		if (attributes.getValue("coolArea")!=null) setCoolArea(Utilities.parseDouble(attributes.getValue("coolArea")));

		if (attributes.getValue("fireTime")!=null) setFireTime(Utilities.parseInt(attributes.getValue("fireTime")));
		// Integer.parseInt throws NumberFormatException on non-numeric text.
		if (attributes.getValue("foamer")!=null) setFoamerNorm(FoamerNorm.values()[Integer.parseInt(attributes.getValue("foamer"))]);
		if (attributes.getValue("petroleum")!=null) setPetroleum(Petroleum.values()[Integer.parseInt(attributes.getValue("petroleum"))]);
		if (attributes.getValue("foamConc")!=null) setFoamConc(Utilities.parseDouble(attributes.getValue("foamConc")));
		
		if (attributes.getValue("devicePower")!=null) setDevicePower(Utilities.parseDouble(attributes.getValue("devicePower")));
		if (attributes.getValue("deviceWaterPower")!=null) setDeviceWaterPower(Utilities.parseDouble(attributes.getValue("deviceWaterPower")));
		
		if (attributes.getValue("foamDeviceInDiv")!=null) setFoamDeviceInDiv(Utilities.parseInt(attributes.getValue("foamDeviceInDiv")));
		if (attributes.getValue("waterDeviceInDiv")!=null) setWaterDeviceInDiv(Utilities.parseInt(attributes.getValue("waterDeviceInDiv")));

	}
}
