package weldalin.firesafety.pumping;

import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.FoamerNorm2;
import weldalin.firesafety.Petroleum;
import weldalin.firesafety.ProtectionDevice;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

/**
 * Модель расчета требуемой для тушения расхода воды и колличества стволов для подачи
 * воды и пенообразователя
 */
public class PumpingCalc extends CalcHead {
	/** serialization mark */
	private static final long serialVersionUID = 1L;

	public final static Object TAG = "pumping";

	/** требуемый расход по пене на тушение */
	private double qfighting;

	/** площадь тушения (м2) */
	private double fireArea;

	/** защищаемая площадь (м2) для охлаждения */
	private double coollingArea;

	/** требуемый расход на охлаждение */
	private double qcoolling;
	
	/** защищаемая площадь для подачи распыленной воды */
	private double  protectionArea;
	
	/** требуемый расход воды для подачи распыленной воды */
	private double  qprotection;

	/** вид устройства подачи воды */
	private ProtectionDevice protectionDevice = ProtectionDevice.Foam;
	
	/** расход ствола (период тушения и охлаждения) */
	private double devicePower = 20;

	/** расход ствола для распыленной воды */
	private double deviceWaterPower = 20;
	
	/** количество составов для подачи распыленной воды */
	private int deviceWaterCount;
	
	/** количество составов для пожаротушения*/
	private int deviceFireCount;
	
	/** количество составов для охлаждения*/
	private int deviceCoolCount;
	
	/** время тушения (мин) */
	private int fireTime = 10;

	/** время охлаждения (мин) */
	private int coolTime = 15;

	/** требуемое количество пенообразователя */
	private double foamAmount;

	/** концентрация пенообразователя (проц) */
	private double foamConc = 6;
	
	/** расход по пене на ствол */
	private double deviceFoamPower;
	
	private int foamDeviceInDiv = 1;
	
	private int waterDeviceInDiv = 1;
	
	/** количество дивизионов по пене */
	private int divisionFoamCount;
	
	private int divisionWaterCount;

	private FoamerNorm2 foamer = FoamerNorm2.lowF1;

	private Petroleum petroleum = Petroleum.less28;

	/**
	 * Норматив вида пенообразователя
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
	 * Вид нефтепродукта
	 * 
	 * @return
	 */
	public Petroleum getPetroleum() {
		return petroleum;
	}

	/**
	 * A null argument is ignored and the previous petroleum is kept, so the ordinal lookup in
	 * getNormFoamFighting always has a value.
	 */
	public void setPetroleum(Petroleum petroleum) {
		if (petroleum == null) {
			return;
		}
		this.petroleum = petroleum;
	}

	/**
	 * Концентрация (проц)
	 * 
	 * @return
	 */
	public double getFoamConc() {
		return foamConc;
	}

	public void setFoamConc(double foamConc) {
		this.foamConc = foamConc;
	}

	/**
	 * Площадь тушения
	 * 
	 * @return
	 */
	public double getFireArea() {
		return fireArea;
	}

	public void setFireArea(double fireArea) {
		this.fireArea = fireArea;
	}

	/**
	 * Норматив расхода при тушении
	 * 
	 * @return
	 */
	public float getNormFoamFighting() {
		// The norms array is indexed by the petroleum enum ordinal, so the order of Petroleum
		// constants must match the order of each foamer's norms. A null foamer gives 0.
		return foamer != null ? foamer.getNorms()[petroleum.ordinal()] : 0;
	}

	/**
	 * Требуемый расход по пене для тушения
	 * 
	 * @return
	 */
	public double getQfighting() {
		return qfighting;
	}

	/**
	 * Защищаемая площадь участка
	 * 
	 * @return
	 */
	public double getCoollingArea() {
		return coollingArea;
	}

	public void setCoollingArea(double coolingArea) {
		this.coollingArea = coolingArea;
	}

	/**
	 * Норматив на охлаждение
	 * 
	 * @return
	 */
	public float getNormFoamCoolling() {
		return getProtectionDevice().getNorm();
	}

	/**
	 * Требуемый расход по пене для охлаждения
	 * 
	 * @return
	 */
	public double getQcoolling() {
		return qcoolling;
	}
	
	/** 
	 * Суммарный расход для тушения и охлаждения. 
	 * 
	 * @return
	 */
	public double getQ() {
		// This is the total foam demand, so protection water is not counted here.
		return qcoolling + qfighting;
	}
	
	/** 
	 * Защищаемая площадь для распыленной воды.
	 * 
	 *@return
	 */
	public double getProtectionArea() {
		return protectionArea;
	}
	
	public void setProtectionArea(double protectionArea) {
		this.protectionArea = protectionArea;
	}
	
	/**
	 * Норматив на охлаждение распыленной водой
	 * 
	 * @return
	 */
	public float getNormWaterCoolling() {
		// The spray water norm is half the device norm, rounded to 2 places. For example, a norm
		// of 0.15 gives 0.075, stored as 0.08.
		return Utilities.round(getProtectionDevice().getNorm() / 2.0f, 2);
	}
	
	/**
	 * Требуемый расход по распыленной воде
	 * 
	 * @return
	 */
	public double getQprotection() {
		return qprotection;
	}
	
	/**
	 * Тип устройства
	 * 
	 * @return
	 */
	public ProtectionDevice getProtectionDevice() {
		return protectionDevice;
	}

	/**
	 * A null argument is ignored and the current device is kept, so the norm getters can call it
	 * without a check.
	 */
	public void setProtectionDevice(ProtectionDevice protectionDevice) {
		if (protectionDevice == null) {
			return;
		}
		this.protectionDevice = protectionDevice;
	}

	/**
	 * Пожаротушение и охлаждение
	 * Расход устройства тушения
	 * 
	 * @return
	 */
	public double getDevicePower() {
		return devicePower;
	}

	public void setDevicePower(double devicePower) {
		this.devicePower = devicePower;
	}
	
	/**
	 * Расход по пене на одно устройство тушения (л/с)
	 * @return
	 */
	public double getDeviceFoamPower() {
		return deviceFoamPower;
	}
	
	/**
	 * Расход   распыленной воды на одно устройство 
	 * 
	 * @return
	 */
	public double getDeviceWaterPower() {
		return deviceWaterPower;
	}
	
	public void setDeviceWaterPower(double devicePower) {
		this.deviceWaterPower = devicePower;
	}
	
	/**
	 * Количество составов для тушения
	 * 
	 * @return
	 */
	public int getDeviceFireCount() {
		return deviceFireCount;
	}
	
	/**
	 * Количество составов для охлаждения
	 * 
	 * @return
	 */
	public int getDeviceCoolCount() {
		return deviceCoolCount;
	}
	
	/**
	 * Количество составов по пене
	 * 
	 * @return
	 */
	public int getDeviceFoamCount() {
		// This is the total of foam devices, which sets the foam division count in calc().
		return deviceFireCount + deviceCoolCount;
	}
	
	/** Количество составов для воды */
	public int getDeviceWaterCount() {
		return deviceWaterCount;
	}
	
	/**
	 * Время тушения (мин)
	 * 
	 * @return
	 */
	public int getFireTime() {
		return fireTime;
	}

	public void setFireTime(int fireTime) {
		this.fireTime = fireTime;
	}

	/**
	 * Время охлаждения (мин)
	 * 
	 * @return
	 */
	public int getCoolTime() {
		return coolTime;
	}

	public void setCoolTime(int time) {
		coolTime = time;
	}

	/**
	 * Общее количество пенообразователя
	 * 
	 * @return
	 */
	public double getFoamAmount() {
		return foamAmount;
	}
	
	/**
	 * Количество стволов ГПС на 1 дивизион
	 * 
	 * @return
	 */
	public int getFoamDeviceInDiv() {
		return foamDeviceInDiv;
	}
	
	public void setFoamDeviceInDiv(int foamDeviceInDiv) {
		this.foamDeviceInDiv = foamDeviceInDiv;
	}
	
	/**
	 * Количество стволов распыленной водой на 1 дивизион
	 * 
	 * @return
	 */
	public int getWaterDeviceInDiv() {
		return waterDeviceInDiv;
	}
	
	public void setWaterDeviceInDiv(int waterDeviceInDiv) {
		this.waterDeviceInDiv = waterDeviceInDiv;
	}
	
	/**
	 * Количество дивизионов по пене
	 */
	public int getDivisionFoamCount() {
		return divisionFoamCount;
	}
	
	/**
	 * Количество дивизионов по распыленной воде
	 */
	public int getDivisionWaterCount() {
		return divisionWaterCount;
	}

	/**
	 * Выполнить расчет
	 */
	public void calc() {
		// The three demands must be computed first, because the device counts below read them
		// through the getters.
		qfighting = Utilities.round(getFireArea() * getNormFoamFighting(), 2);
		qcoolling = Utilities.round(getCoollingArea() * getNormFoamCoolling(), 2);
		qprotection = Utilities.round(getProtectionArea() * getNormWaterCoolling(), 2);
		
		// Количество стволов
		deviceFireCount = (int) Math.ceil(getQfighting() / getDevicePower()- 0.1);
		deviceCoolCount = (int) Math.ceil(getQcoolling() / getDevicePower() - 0.1);
		deviceWaterCount = (int) Math.ceil(getQprotection() / getDeviceWaterPower()- 0.1);
		
		// This is the foam flow per device, taken from its concentration. For example, 20 × 6 /
		// 100 = 1.2.
		deviceFoamPower = Utilities.round(getDevicePower() * getFoamConc() / 100, 2);
		
		// Количество пенообразователя на расчетный период
		foamAmount = Utilities.round(getDeviceFireCount()*getDeviceFoamPower()*3*getFireTime()*60 + 
				getDeviceCoolCount()*getDeviceFoamPower()*getCoolTime()*60, 2);
	    
		// Количество дивизионов по пене
		divisionFoamCount = (int) Math.ceil(getDeviceFoamCount() / (double) getFoamDeviceInDiv());
		// Количество дивизионов по распыленной воде
		divisionWaterCount = (int) Math.ceil(getDeviceWaterCount()/ (double) getWaterDeviceInDiv());
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		sb.append('<').append(TAG).append(' ');
		toXML(sb);
		sb.append('>');
		sb.append("</").append(TAG).append(">");
		return sb.toString();
	}

	/**
	 * The attribute names must match the ones fromXML reads. The computed results are not written
	 * and are only produced again by calc().
	 */
	public void toXML(StringBuilder sb) {
		sb.append(XMLCoder.field2Xml("title", getTitle()));
		sb.append(XMLCoder.field2Xml("fireArea", getFireArea()));
		sb.append(XMLCoder.field2Xml("coolingArea", getCoollingArea()));
		sb.append(XMLCoder.field2Xml("protectionArea", getProtectionArea()));
		sb.append(XMLCoder.field2Xml("fireTime", getFireTime()));
		sb.append(XMLCoder.field2Xml("coolTime", getCoolTime()));
		// Enums are stored by ordinal, so reordering the constants of FoamerNorm2, Petroleum or
		// ProtectionDevice changes the meaning of saved data.
		sb.append(XMLCoder.field2Xml("foamer", getFoamer().ordinal()));
		sb.append(XMLCoder.field2Xml("petroleum", getPetroleum().ordinal()));
		sb.append(XMLCoder.field2Xml("protectionDevice", getProtectionDevice().ordinal()));
		sb.append(XMLCoder.field2Xml("devicePower", getDevicePower()));
		sb.append(XMLCoder.field2Xml("foamConc", getFoamConc()));
		sb.append(XMLCoder.field2Xml("deviceWaterPower", getDeviceWaterPower()));
		sb.append(XMLCoder.field2Xml("foamDeviceInDiv", getFoamDeviceInDiv()));
		sb.append(XMLCoder.field2Xml("waterDeviceInDiv", getWaterDeviceInDiv()));
	}

	@Override
	public void fromXML(Attributes attrs) {
		// An attribute that is missing leaves the current field value unchanged. The title is
		// always set from its attribute.
		super.fromXML(attrs);
		setTitle(attrs.getValue("title"));
		if (attrs.getValue("fireArea") != null) {
			fireArea = Utilities.parseDouble(attrs.getValue("fireArea"));
		}
		if (attrs.getValue("coolingArea") != null) {
			coollingArea = Utilities.parseDouble(attrs.getValue("coolingArea"));
		}
		if (attrs.getValue("protectionArea") != null) {
			protectionArea = Utilities.parseDouble(attrs.getValue("protectionArea"));
		}
		if (attrs.getValue("fireTime") != null) {
			fireTime = Utilities.parseInt(attrs.getValue("fireTime"));
		}
		if (attrs.getValue("coolTime") != null) {
			coolTime = Utilities.parseInt(attrs.getValue("coolTime"));
		}
		if (attrs.getValue("foamer") != null) {
			// An ordinal outside the enum range throws ArrayIndexOutOfBoundsException, and a
			// non-numeric value throws NumberFormatException.
			foamer = FoamerNorm2.values()[Integer.parseInt(attrs.getValue("foamer"))];
		}
		if (attrs.getValue("petroleum") != null) {
			petroleum = Petroleum.values()[Integer.parseInt(attrs.getValue("petroleum"))];
		}
		if (attrs.getValue("protectionDevice") != null) {
			protectionDevice = ProtectionDevice.values()[Integer.parseInt(attrs
					.getValue("protectionDevice"))];
		}
		if (attrs.getValue("devicePower") != null) {
			devicePower = Utilities.parseDouble(attrs.getValue("devicePower"));
		}
		if (attrs.getValue("foamConc") != null) {
			foamConc = Utilities.parseDouble(attrs.getValue("foamConc"));
		}
		if (attrs.getValue("deviceWaterPower") != null) {
			deviceWaterPower = Utilities.parseDouble(attrs.getValue("deviceWaterPower"));
		}
		if (attrs.getValue("foamDeviceInDiv") != null) {
			foamDeviceInDiv = Utilities.parseInt(attrs.getValue("foamDeviceInDiv"));
		}
		if (attrs.getValue("waterDeviceInDiv") != null) {
			waterDeviceInDiv = Utilities.parseInt(attrs.getValue("waterDeviceInDiv"));
		}
	}

	public PumpingCalc() { }

	public PumpingCalc(long id, String title) {
		super(id, title);
	}
}
