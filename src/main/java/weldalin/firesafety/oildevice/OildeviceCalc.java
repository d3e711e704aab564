/*
 * Holds the inputs and results of a foam-and-water calculation for a fire. calc() turns fire area,
 * foam norm, concentration and time into the foam solution flow, the foam device count, the
 * concentrate and water volumes, and the cooling flows for the burning and neighbouring areas. It
 * also derives water device and division counts and sums the ring flows of the stanchions. Inputs
 * come from setters or fromXML. Results exist only after calc() runs, and toXML writes inputs and
 * stanchions but no results.
 */
package weldalin.firesafety.oildevice;

import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.FoamerNorm;
import weldalin.firesafety.Petroleum;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class OildeviceCalc extends CalcHead {
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = "oildevice";
	private FoamerNorm foamerNorm = FoamerNorm.lowF1;	//норматив, потребный на 1 м2 для пожара F1 (литры)
	private double foamConc = 6.0;		//концентрация раствора
	private int fireTime = 15;		//время тушения в минутах
	private double devicePower = 20.0;		//табельный расход пенообразователя из генератора (л/с)
	private double deviceWaterPower = 20.0; //расход воды табельный (л/с)
	private double fireArea;		//площадь пожара
	private int deviceWaterCount;	//количество стволов на воде
	private int deviceFoamCount; 	//количество генераторов пены
	/**
	 * Devices per division, used as divisors in calc. A zero here makes the double division
	 * infinite, and the int cast turns that into Integer.MAX_VALUE.
	 */
	private int foamDeviceInDiv = 1;
	private int waterDeviceInDiv = 1;
	private int divisionFoamCount; //число отделений пенного тушения
	private int divisionWaterCount; //число отделений с водяными стволами
	/**
	 * Created lazily by getStanchions. toXML reads the field directly, so a list that was never
	 * touched writes no stanchions element, while an accessed empty list writes an empty one.
	 */
	private List<Stanchion> stanchions; //стеллажи
	private Petroleum petroleum = Petroleum.less28;
	/**
	 * Multiplier applied to norm times fire area when computing qfoam.
	 */
	private double k = 2.0;
	private double qfoamer;
	private double qfoam; //примененный, но без учета расхода из стволов	
	private double factQfoam; //расчетный расход с учетом числа стволов
	private double qwater;

	private double qwaterCool; //общий на резервуар
	private double qwaterCoolOutside; //на соседний резервуар
	private double coolArea; //площадь соседнего резервуара
	
	private double qwaterRing;
	private double qwaterFactCool;
	
	public OildeviceCalc() {
	}

	public OildeviceCalc(long id, String title) {
		super(id, title);
	}
	
	public Petroleum getPetroleum() {
		return petroleum;
	}
	public void setPetroleum(Petroleum petroleum) {
		if(petroleum != null)
			this.petroleum = petroleum;
	}

	public FoamerNorm getFoamerNorm() {
		return foamerNorm;
	}

	public void setFoamerNorm(FoamerNorm foamer) {
		if(foamer != null)
			foamerNorm = foamer;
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

	public List<Stanchion> getStanchions() {
		if(stanchions == null) {
			stanchions = new ArrayList<Stanchion>();
		}
		return stanchions;
	}
	
	public void setStanchions(List<Stanchion> stanchions) {
		this.stanchions = stanchions;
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
	 * Picks the norm for the current petroleum class by its ordinal, so each norms array must
	 * follow the order of Petroleum's constants.
	 */
	public float getNormFoam(){
		return foamerNorm != null ? foamerNorm.getNorms()[petroleum.ordinal()] : 0;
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

	public double getNormWater() {
		return 0.2;
	}

	public double getNormWaterOutside() {
		return 0.1;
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

	public double getQwaterCoolOutside() {
		return qwaterCoolOutside;
	}

	

	public double getQwaterRing() {
		return qwaterRing;
	}

	public double getFactQfoam() {
		return factQfoam;
	}

	public double getQwaterFactCool() {
		return qwaterFactCool;
	}

	public void calc(){

		//расчет расхода пенообразователя
		qfoam = Utilities.round(getK() * getNormFoam() * getFireArea(), 2);
		//количество генераторов
		deviceFoamCount = (int)Math.ceil(getQfoam() / getDevicePower() - 0.1);
		// This flow is what the whole devices actually deliver, e.g. 1·20 = 20. Both volumes below
		// are based on it, not on qfoam.
		factQfoam = Utilities.round(deviceFoamCount * getDevicePower(), 2);
		//расчетный расход с учетом генераторов или стволов
		qfoamer = Utilities.round(getFactQfoam() * getFoamConc() / 100 * getFireTime()*60, 2);
		//расход воды на пожар
		qwater  = Utilities.round(getFactQfoam() * (100 - getFoamConc()) / 100 * getFireTime()*60, 2);
		
		//расход воды на охлаждение резервуара (стенки горящего резервуара)
		qwaterCool = Utilities.round(getNormWater() * getFireArea(), 2);
		//и на охлаждение соседнего резервуара (если имеется)
		qwaterCoolOutside = Utilities.round(getNormWaterOutside() * getCoolArea(), 2);
		//количество стволов на воде
		deviceWaterCount = (int)Math.ceil((getQwaterCool() + getQwaterCoolOutside()) / getDeviceWaterPower() - 0.1);
		qwaterFactCool = Utilities.round(deviceWaterCount * getDeviceWaterPower(), 2);
		
		//количество отделений (л/стволов)
		divisionFoamCount = (int)Math.ceil((double)getDeviceFoamCount() / getFoamDeviceInDiv());
		divisionWaterCount = (int)Math.ceil((double)getDeviceWaterCount() / getWaterDeviceInDiv());
		
		//стеллажи
		qwaterRing = 0;
		for(Stanchion s: getStanchions()){
			qwaterRing += s.getQwater();
		}
		qwaterRing = Utilities.round(qwaterRing, 2);
	}
	
	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		xml.append('<');
			xml.append(TAG);
			xml.append(' ');
			toXML(xml);
			xml.append('>');
			if(stanchions != null){
				xml.append("<stanchions>");
				for(Stanchion s: stanchions){
					xml.append(s.toXML());
				}
				xml.append("</stanchions>");
			}
			
			xml.append("</");
			xml.append(TAG);
			xml.append(">");
	        return xml.toString();
	}

	public void toXML(StringBuilder xml) {
		xml.append(XMLCoder.field2Xml("title", getTitle()));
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
	public void fromXML(Attributes attributes) {
		// Each attribute is optional, and a missing one keeps the current value. The title is
		// always set, even when it is absent.
		super.fromXML(attributes);
		setTitle(attributes.getValue("title"));
		
		if(attributes.getValue("fireArea") != null)  	fireArea = Utilities.parseDouble(attributes.getValue("fireArea"));
		if(attributes.getValue("coolArea") != null)  	coolArea = Utilities.parseDouble(attributes.getValue("coolArea"));
		
		if(attributes.getValue("fireTime") != null)  	fireTime = Utilities.parseInt(attributes.getValue("fireTime"));
		if(attributes.getValue("foamer") != null)  	{
			// Enums are stored as ordinals, so reordering FoamerNorm or Petroleum changes what
			// saved data means. An index out of range throws ArrayIndexOutOfBoundsException.
			foamerNorm = FoamerNorm.values()[Integer.parseInt(attributes.getValue("foamer"))];
		}
		
		if(attributes.getValue("petroleum") != null)  petroleum = Petroleum.values()[Integer.parseInt(attributes.getValue("petroleum"))];
		if(attributes.getValue("foamConc") != null)  	foamConc = Utilities.parseDouble(attributes.getValue("foamConc"));
		if(attributes.getValue("devicePower") != null)  	devicePower = Utilities.parseDouble(attributes.getValue("devicePower"));
		if(attributes.getValue("deviceWaterPower") != null)  	deviceWaterPower = Utilities.parseDouble(attributes.getValue("deviceWaterPower"));
		if(attributes.getValue("foamDeviceInDiv") != null)  	foamDeviceInDiv = Utilities.parseInt(attributes.getValue("foamDeviceInDiv"));
		if(attributes.getValue("waterDeviceInDiv") != null)  	waterDeviceInDiv = Utilities.parseInt(attributes.getValue("waterDeviceInDiv"));
	}
}
