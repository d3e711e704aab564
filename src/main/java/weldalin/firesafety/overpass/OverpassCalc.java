/*
 * Holds the inputs and results of the forces-and-means calculation for a technological overpass
 * with tank trucks, and converts the inputs to and from XML. Setters and fromXML change only
 * inputs; calc derives every result field (areas, foam and water flows, device counts, foam
 * amount, division counts) from them, so result getters return zero or stale values until calc
 * runs again. Foamer, liquid type and protection device are stored by enum ordinal.
 */
package weldalin.firesafety.overpass;

import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.FoamerNorm2;
import weldalin.firesafety.Petroleum;
import weldalin.firesafety.ProtectionDevice;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

/**
 * РАСЧЁТ ПОТРЕБНОГО КОЛИЧЕСТВА СИЛ И СРЕДСТВ   на технологических эстакадах и автоцистернах
 * 
 * 
 */

public class OverpassCalc extends CalcHead {
	private static final long serialVersionUID = 1L;
	/**
	 * Root element name written by toXML.
	 */
	final public static Object TAG = "overpass"; 
	
	/**
	 * Fire zone length; it also multiplies the overpass widths in both overpass areas.
	 */
	private double length;
	private double width;	
	private double fireArea;
	private double qfighting;
	
	/**
	 * Foam cooling area: the overpass area plus cisternCount cistern areas, without the fire area.
	 */
	private double coollingArea;
	private double qcoolling;

	private double overpassArea;
	private int cisternCount;
	private double cisternArea;
	private double overpassWidth;
	private double cisternDiam;
	private double cisternLength;

	private double protectionArea;
	private double qprotection;
	/**
	 * Its norm sets the foam cooling intensity, and half of it the water protection intensity;
	 * defaults to Foam.
	 */
	private ProtectionDevice protectionDevice = ProtectionDevice.Foam;
	private double overpassAreaP;
	private double cisternAreaP;
	private int cisternPCount;
	private double overpassPWidth;
	/**
	 * Flow of one foam device: divisor for the fire and cooling device counts and base of
	 * deviceFoamPower; defaults to 20.
	 */
	private double devicePower = 20;
		
	/**
	 * Flow of one water device, divisor for the protection device count; defaults to 20.
	 */
	private double deviceWaterPower = 20;
	private int deviceWaterCount;	
	private int deviceFireCount;
	private int deviceCoolCount;
	/**
	 * Multiplied by 60 in foamAmount for the fire devices; defaults to 15.
	 */
	private int fireTime = 15;
	/**
	 * Multiplied by 60 in foamAmount for the cooling devices; defaults to 15.
	 */
	private int coolTime = 15;
	private double foamAmount;
	/**
	 * Foam concentrate share in percent; calc divides it by 100.
	 */
	private double foamConc = 6;
	private double deviceFoamPower;
	/**
	 * Divisor of divisionFoamCount; zero gives Integer.MAX_VALUE for any nonzero device count,
	 * because ceil of Infinity cast to int saturates.
	 */
	private int foamDeviceInDiv = 1;
	private int waterDeviceInDiv = 1;
	private int divisionFoamCount; // кол-во подразделений с оборудованием подачи пены
	private int divisionWaterCount; 
	private FoamerNorm2 foamer = FoamerNorm2.lowF1;
	private Petroleum petroleum = Petroleum.less28;
	
	public OverpassCalc() {
	}

	public OverpassCalc(long id, String title) {
		super(id, title);
	}	
	
	/**
	 * Пенообразователь
	 * 
	 * @return
	 */
	public FoamerNorm2 getFoamer() {
		return foamer;
	}

	public void setFoamer(FoamerNorm2 foamer) {
		this.foamer = foamer;
	}
	
	/**
	 * Тип горючей жидкости
	 * 
	 * @return
	 */
	public Petroleum getPetroleum() {
		return petroleum;
	}

	/**
	 * null is ignored, keeping the previous or default liquid.
	 */
	public void setPetroleum(Petroleum petroleum) {		
		if (petroleum != null) {
			this.petroleum = petroleum;
		}			
	}	
	
	public double getFoamConc() {
		return foamConc;
	}	
	
	public void setFoamConc(double foamConc) {
		this.foamConc = foamConc;
	}		

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getFireArea() {
		return fireArea;
	}
	public float getNormFoamFighting() {
		// The foamer's norm table is indexed by the petroleum ordinal, so it needs an entry for
		// every Petroleum constant; a null foamer gives 0.
		return foamer != null ? foamer.getNorms()[petroleum.ordinal()] : 0;
	}

	public double getQfighting() {
		return qfighting;
	}

	public double getCoollingArea() {
		return coollingArea;
	}	
	
	public float getNormFoamCoolling() {
		return getProtectionDevice().getNorm();
	}

	public double getQcoolling() {		
		return qcoolling;
	}
	
	public double getQ() {		
		// Total foam flow for fire fighting and cooling; water protection flow is not included.
		return qcoolling + qfighting;
	}

	public int getCisternCount() {
		return cisternCount;
	}
	
	public void setCisternCount(int cisternCount) {
		this.cisternCount = cisternCount;
	}

	public double getOverpassArea() {
		return overpassArea;
	}

	public double getCisternArea() {		
		return cisternArea;
	}

	public double getOverpassWidth() {
		return overpassWidth;
	}
	
	public void setOverpassWidth(double overpassWidth) {
		this.overpassWidth = overpassWidth;
	}
	
	public double getOverpassPWidth() {
		return overpassPWidth;
	}
	
	public void setOverpassPWidth(double overpassWidth) {
		this.overpassPWidth = overpassWidth;
	}
	
	public double getCisternDiam() {
		return cisternDiam;
	}
	
	public void setCisternDiam(double cisternDiam) {
		this.cisternDiam = cisternDiam;
	}
	
	public double getCisternLength() {
		return cisternLength;
	}

	public void setCisternLength(double cisternLength) {
		this.cisternLength = cisternLength;
	}
	
	public double getProtectionArea() {
		return protectionArea;
	}

	public float getNormWaterCoolling() {		
		// Water intensity is half the protection device norm kept to 2 places: a norm of 0.2 gives
		// 0.1.
		return Utilities.round(0.5f *  getProtectionDevice().getNorm(), 2);
	}
	
	public double getQprotection() {		
		return qprotection;
	}
	
	public ProtectionDevice getProtectionDevice() {
		return protectionDevice;
	}
	
	public void setProtectionDevice(ProtectionDevice protectionDevice) {
		// null is ignored, keeping the previous or default device.
		if (protectionDevice != null) {
			this.protectionDevice = protectionDevice;
		}
	}
	
	public int getCisternPCount() {
		return cisternPCount;
	}
	
	public void setCisternPCount(int cisternPCount) {
		this.cisternPCount = cisternPCount;
	}	
	
	public double getOverpassAreaP() {
		return overpassAreaP;
	}

	public double getCisternAreaP() {
		return cisternAreaP;
	}	
	
	public double getDevicePower() {
		return devicePower;
	}

	public void setDevicePower(double devicePower) {
		this.devicePower = devicePower;
	}
	
	public double getDeviceFoamPower() {
		return deviceFoamPower;
	}
	
	public double getDeviceWaterPower() {
		return deviceWaterPower;
	}

	public void setDeviceWaterPower(double devicePower) {
		this.deviceWaterPower = devicePower;
	}
	
	public int getDeviceFireCount() {
		return deviceFireCount;
	}
	
	public int getDeviceCoolCount() {
		return deviceCoolCount;
	}	

	public int getDeviceFoamCount() {
		// Sum of fire and cooling foam devices, the basis for divisionFoamCount.
		return deviceFireCount + deviceCoolCount;
	}	
	
	public int getDeviceWaterCount() {
		return deviceWaterCount;
	}
	
	public int getFireTime() {
		return fireTime;
	}

	public void setFireTime(int fireTime) {
		this.fireTime = fireTime;
	}
	
	public int getCoolTime() {
		return coolTime;
	}

	public void setCoolTime(int time) {
		this.coolTime = time;
	}	
	
	public double getFoamAmount() {
		return foamAmount;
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
	
	public int getDivisionFoamCount() {
		return divisionFoamCount;
	}

	public int getDivisionWaterCount() {
		return divisionWaterCount;
	}
	
	/**
	 * Each step reads earlier results through getters, so the order of steps must be kept: cooling
	 * area needs the overpass and cistern areas, flows need areas, device counts need flows.
	 * Example: length 10, width 4, overpassWidth 2, cisternDiam 2, cisternLength 6 and one cistern
	 * give fire area 40, overpass area 40, cistern area 0.785*2*2*6 = 18.84 and cooling area 58.84
	 * before rounding to one place.
	 */
	public void calc() {	
		// Площадь пожара
		fireArea = Utilities.round(getLength() * getWidth(), 2);	
	
		// Пл. эстакады, на которое должна подаваться пена
		overpassArea = Utilities.round(2 * getLength() * getOverpassWidth(), 2);	
		
		// Пл. одной автоцистерны, на которую должна подаваться пена
		cisternArea = Utilities.round(0.785 * getCisternDiam() * getCisternDiam() * getCisternLength(), 2);
		
		// Полная (без учета расч. площади пожара) площадь на охлаждение
		coollingArea = Utilities.round(getOverpassArea() + getCisternCount() * getCisternArea(), 1);		

		// Интенсивность подачи для тушения
		qfighting = Utilities.round( getFireArea() * getNormFoamFighting(), 2);

		// Интенсивность подачи для охлаждения
		qcoolling = Utilities.round(getCoollingArea() * getNormFoamCoolling(), 2);

		// ----- Вода на защиту ------
		// Пл. эстакады на защиту
		overpassAreaP = Utilities.round(2 * getLength() * getOverpassPWidth(), 2);		
		
		// Пл. одной автоцистерны на защиту
		cisternAreaP = Utilities.round(0.393 * getCisternDiam() * getCisternDiam() * getCisternLength(), 2);		
		
		// Площадь на защиту
		protectionArea = Utilities.round(getOverpassAreaP() + getCisternPCount() * getCisternAreaP(), 1);
		// Protection flow uses the water norm, half the device norm, unlike the foam flows above.
		qprotection = Utilities.round(getProtectionArea() * getNormWaterCoolling(), 2);
				
		// Subtracting 0.1 lets a flow exceed whole devices by up to a tenth of a device without
		// adding one: a flow of 41 at power 20 gives ceil(1.95) = 2 devices, 43 gives ceil(2.05) =
		// 3. A zero flow gives ceil(-0.1) = -0.0, cast to 0.
		deviceFireCount = (int) Math.ceil(getQfighting() / getDevicePower() - 0.1);
		// Cooling devices are counted apart from fire devices, so each count rounds up on its own,
		// both with devicePower.
		deviceCoolCount = (int) Math.ceil(getQcoolling() / getDevicePower() - 0.1);
		// Water devices use deviceWaterPower with the same 0.1 allowance.
		deviceWaterCount = (int) Math.ceil(getQprotection() / getDeviceWaterPower() - 0.1);
		
		// Concentrate flow per foam device: power 20 at 6 percent gives 1.2.
		deviceFoamPower = Utilities.round(getDevicePower() * getFoamConc() / 100.0, 2);
		// Fire devices carry an extra factor of 3 that cooling devices lack. Example: 1 fire and 3
		// cooling devices at 1.2, both times 15: 1*1.2*3*15*60 = 3240 plus 3*1.2*15*60 = 3240,
		// total 6480.
		foamAmount = Utilities.round(getDeviceFireCount() * getDeviceFoamPower() * 3 * getFireTime() * 60 +
				getDeviceCoolCount() * getDeviceFoamPower() * getCoolTime() * 60, 2);

		// The double cast avoids integer division: 4 foam devices at 3 per division give
		// ceil(1.33) = 2 divisions, where 4 / 3 would give 1.
		divisionFoamCount = (int) Math.ceil((double) getDeviceFoamCount() / getFoamDeviceInDiv());
		// Same rule for water devices and waterDeviceInDiv.
		divisionWaterCount = (int) Math.ceil((double) getDeviceWaterCount() / getWaterDeviceInDiv());
	}

	@Override
	public String toXML() {
		// Produces a whole document: the XML declaration, then one empty overpass element whose
		// start tag carries the inputs; no results are saved, so they read zero after loading
		// until calc runs.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		xml.append('<').append(TAG).append(' ');
		toXML(xml);

		return xml.append('>').append("</").append(TAG).append(">").toString();
	}

	/**
	 * Appends title and inputs as attribute fragments under the names fromXML reads; foamer,
	 * petroleum and protection device go out as ordinals, so reordering those enums changes the
	 * meaning of saved data.
	 */
	public void toXML(StringBuilder xml) {
		xml.append(XMLCoder.field2Xml("title", getTitle()));
		xml.append(XMLCoder.field2Xml("length", getLength()));
		xml.append(XMLCoder.field2Xml("width", getWidth()));
		
		xml.append(XMLCoder.field2Xml("overpassWidth", getOverpassWidth()));
		xml.append(XMLCoder.field2Xml("overpassPWidth", getOverpassPWidth()));
		xml.append(XMLCoder.field2Xml("cisternCount", getCisternCount()));
		xml.append(XMLCoder.field2Xml("cisternPCount", getCisternPCount()));
		xml.append(XMLCoder.field2Xml("cisternDiam", getCisternDiam()));
		xml.append(XMLCoder.field2Xml("cisternLength", getCisternLength()));
		
		xml.append(XMLCoder.field2Xml("foamer", getFoamer().ordinal()));
		xml.append(XMLCoder.field2Xml("petroleum", getPetroleum().ordinal()));
		xml.append(XMLCoder.field2Xml("protectionDevice", getProtectionDevice().ordinal()));
		
		xml.append(XMLCoder.field2Xml("devicePower", getDevicePower()));
		xml.append(XMLCoder.field2Xml("foamConc", getFoamConc()));
		xml.append(XMLCoder.field2Xml("deviceWaterPower", getDeviceWaterPower()));
		xml.append(XMLCoder.field2Xml("foamDeviceInDiv", getFoamDeviceInDiv()));
		xml.append(XMLCoder.field2Xml("waterDeviceInDiv", getWaterDeviceInDiv()));
	}

	@Override
	public void fromXML(Attributes attr) {
		super.fromXML(attr);
		setTitle(attr.getValue("title"));
		
		if (attr.getValue("length") != null) {
			length = Utilities.parseDouble(attr.getValue("length"));
		}
		if (attr.getValue("width") != null) {
			width = Utilities.parseDouble(attr.getValue("width"));
		}
		
		if (attr.getValue("overpassWidth") != null) {
			overpassWidth = Utilities.parseDouble(attr.getValue("overpassWidth"));
		}
		if (attr.getValue("overpassPWidth") != null) {
			overpassPWidth = Utilities.parseDouble(attr.getValue("overpassPWidth"));
		}
		
		if (attr.getValue("cisternCount") != null) {
			cisternCount = Utilities.parseInt(attr.getValue("cisternCount"));
		}
		if (attr.getValue("cisternPCount") != null) {
			cisternPCount = Utilities.parseInt(attr.getValue("cisternPCount"));
		}
		if (attr.getValue("cisternDiam") != null) {
			cisternDiam = Utilities.parseDouble(attr.getValue("cisternDiam"));
		}
		if (attr.getValue("cisternLength") != null) {
			cisternLength = Utilities.parseDouble(attr.getValue("cisternLength"));
		}		
		
		if (attr.getValue("foamer") != null) {
			// Ordinals index the enum values: an out-of-range number throws
			// ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException.
			foamer = FoamerNorm2.values()[Integer.parseInt(attr.getValue("foamer"))];
		}
		if (attr.getValue("petroleum") != null) {
			this.petroleum = Petroleum.values()[Integer.parseInt(attr.getValue("petroleum"))];
		}		
		if (attr.getValue("protectionDevice") != null) {
			this.protectionDevice = ProtectionDevice.values()[Integer.parseInt(attr.getValue("protectionDevice"))];
		}	
		if (attr.getValue("devicePower") != null) {
			this.devicePower = Utilities.parseDouble(attr.getValue("devicePower"));
		}		
		if (attr.getValue("foamConc") != null) {
			this.foamConc = Utilities.parseDouble(attr.getValue("foamConc"));
		}
		if (attr.getValue("deviceWaterPower") != null) {
			this.deviceWaterPower = Utilities.parseDouble(attr.getValue("deviceWaterPower"));
		}
		if (attr.getValue("foamDeviceInDiv") != null) {
			this.foamDeviceInDiv = Utilities.parseInt(attr.getValue("foamDeviceInDiv"));
		}
		if (attr.getValue("waterDeviceInDiv") != null) {
			this.waterDeviceInDiv = Utilities.parseInt(attr.getValue("waterDeviceInDiv"));
		}
	}
}
