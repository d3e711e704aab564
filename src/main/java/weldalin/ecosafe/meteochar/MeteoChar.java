package weldalin.ecosafe.meteochar;

import weldalin.common.XMLWriten;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Метеохарактеристики предприятия
 *
 */
public class MeteoChar implements Serializable, XMLWriten {
	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** КОЭФФИЦЕНТ СТРАТИФИКАЦИИ АТМОСФЕРЫ */
	private int kfStrat;
	
	/**
	 * Starts at 1, and the setter raises any lower value to 1, e.g. 0.8 becomes 1.
	 */
	private float kfRelief=1;
	
	/** СРЕДНЯЯ МАКСИМАЛЬНАЯ ТЕМПЕРТУРА ВОЗДУХА, С, В 12:00 САМОГО ЖАРКОГО МЕСЯЦА */
	private float temperatureMax;

	/** СРЕДНЯЯ МИНИМАЛЬНАЯ ТЕМПЕРТУРА ВОЗДУХА С, В ХОЛОДНОГО МЕСЯЦА*/
	private float temperatureMin;
	
	
    /** НАЕДЛЕЖАНИЕ ВЕТРА, %, В СЕВЕРНОМ НАПРАВЛЕНИИ*/
    private int windNorth; 
    
    /** НАЕДЛЕЖАНИЕ ВЕТРА, %, в СЕВЕРОВОСТОЧНОМ направлении */
    private int windNorthEast;
    
    /** НАЕДЛЕЖАНИЕ ВЕТРА, %, в ВОСТОЧНОМ направлении */
    private int windEast;
    
    /** НАЕДЛЕЖАНИЕ ВЕТРА, %, в ЮГО-ВОСТОЧНОМ направлении */
    private int windSouthEast; 
    
    /** НАЕДЛЕЖАНИЕ ВЕТРА, %, в ЮЖНОМ направлении */
    private int windSouth;
    
    /** НАЕДЛЕЖАНИЕ ВЕТРА, %, в ЮГО-ЗАПАДНОМ направлении */
    private int windSouthWest;
    
    /** НАЕДЛЕЖАНИЕ ВЕТРА, %, в ЗАПАДНОМ направлении */
    private int windWest;
    
    /** НАЕДЛЕЖАНИЕ ВЕТРА, % с северо-запада */
    private int windNorthWest;
    
    /** МАКСИМАЛЬНАЯ СКОРОСТЬ ВЕТРА,М/C*/
    private float windSpeed;
	
    /**
	 * Конструктор 
	 */
	public MeteoChar() {
		super();
	}

	/**	 
	 * @return коэффициент стратификации
	 */
	public int getKfStrat() {
		return kfStrat;
	}

	/**
	 * Установить коэффициент стратификации 
	 * @param kfStrat коэффициент стратификации
	 */
	public void setKfStrat(int kfStrat) {
		this.kfStrat = kfStrat;
	}
	

	/**
	 * Возвращает коэффициент влияния рельефа местнности на распределение выбросов
	 * @return the kfRelief
	 */
	public float getKfRelief() {
		return kfRelief;
	}

	/**
	 * Устанавливает коэффициент влияния рельефа местнности на распределение выбросов
	 * @param kfRelief значение коэффициента, значения меньше 1 заменяются на 1
	 */
	public void setKfRelief(float kfRelief) {
		this.kfRelief = kfRelief < 1? 1 : kfRelief;
	}

	/**
	 * Средняя максимальная температура жаркого месяца
	 * @return температура
	 */
	public float getTemperatureMax() {
		return temperatureMax;
	}

	/**
	 * Установить среднюю максимальную температуру жаркого месяца
	 * @param t температура
	 */
	public void setTemperatureMax(float t) {
		// Clamped to the range -10..50, e.g. 55 is stored as 50 and -15 as -10.
		if(t > 50){t = 50;}
		else if(t < -10){t=-10;}
		this.temperatureMax = t;
	}

	/**
	 * Средняя минимальная температура холодного месяца
	 * @return температура
	 */
	public float getTemperatureMin() {
		return temperatureMin;
	}

	/**
	 * Установить среднюю минимальную температуру холодного месяца
	 * @param t температура
	 */
	public void setTemperatureMin(float t) {
		// Clamped to the range -50..10, e.g. -60 is stored as -50 and 12 as 10.
		if(t < -50){t = -50;}
		else if(t > 10){t = 10;}
		this.temperatureMin = t;
	}
	/**
     * @return the wind
     */
	public int getWindNorth() {
		return windNorth;
	}

	/**
     * @param wind the wind to set
     */
	public void setWindNorth(int wind) {
		this.windNorth = wind;
	}

	/**
	 * @return the windNorthEast
	 */
	public int getWindNorthEast() {
		return windNorthEast;
	}

	/**
	 * @param wind the wind to set
	 */
	public void setWindNorthEast(int wind) {
		this.windNorthEast = wind;
	}

	/**
	 * @return the windEast
	 */
	public int getWindEast() {
		return windEast;
	}

	/**
	 * @param windEast the windEast to set
	 */
	public void setWindEast(int windEast) {
		this.windEast = windEast;
	}

	/**
	 * @return the windSouthEast
	 */
	public int getWindSouthEast() {
		return windSouthEast;
	}

	/**
	 * @param windSouthEast the windSouthEast to set
	 */
	public void setWindSouthEast(int windSouthEast) {
		this.windSouthEast = windSouthEast;
	}

	/**
	 * @return the windSouth
	 */
	public int getWindSouth() {
		return windSouth;
	}

	/**
	 * @param windSouth the windSouth to set
	 */
	public void setWindSouth(int windSouth) {
		this.windSouth = windSouth;
	}

	/**
	 * @return the windSouthWest
	 */
	public int getWindSouthWest() {
		return windSouthWest;
	}

	/**
	 * @param windSouthWest the windSouthWest to set
	 */
	public void setWindSouthWest(int windSouthWest) {
		this.windSouthWest = windSouthWest;
	}

	/**
	 * @return the windWest
	 */
	public int getWindWest() {
		return windWest;
	}

	/**
	 * @param windWest the windWest to set
	 */
	public void setWindWest(int windWest) {
		this.windWest = windWest;
	}

	/**
	 * @return the windNorthWest
	 */
	public int getWindNorthWest() {
		return windNorthWest;
	}

	/**
	 * @param wind to set
	 */
	public void setWindNorthWest(int wind) {
		this.windNorthWest = wind;
	}

	/**
	 * Максимальная по направлению скорость ветра 
	 * @return скорость ветра
	 */
	public float getWindSpeed() {
		return windSpeed;
	}

	/**
	 * Установить максимальную по направлению скорость ветра
	 * @param speed скорость ветра
	 */
	public void setWindSpeed(float speed) {
		this.windSpeed = speed;
	}
    /**
	 * Сохранение данныx в XML
	 * @param xml StringBuffer
	 */
	public void toXML(StringBuffer xml){
		// Only attributes are appended, each from field2Xml; the caller owns the enclosing tag and
		// its closing.
		xml.append( XMLCoder.field2Xml( "kfRelief", this.kfRelief ) );
		xml.append( XMLCoder.field2Xml( "kfStrat", this.kfStrat ) );
	
		xml.append( XMLCoder.field2Xml( "tempMax", this.temperatureMax ) );
		xml.append( XMLCoder.field2Xml( "tempMin", this.temperatureMin ) );
		// Zero wind shares and speed are left out; on reading, a missing attribute is parsed from
		// null.
		if(windEast>0){
			xml.append( XMLCoder.field2Xml( "windEast", this.windEast ) );
		}
		if(windNorth>0){
			xml.append( XMLCoder.field2Xml( "windNorth", this.windNorth ) );
		}
		if(windNorthEast>0){
			xml.append( XMLCoder.field2Xml( "windNorthEast", this.windNorthEast ) );
		}
		if(windNorthWest>0){
			xml.append( XMLCoder.field2Xml( "windNorthWest", this.windNorthWest ) );
		}
		if(windSouth>0){
			xml.append( XMLCoder.field2Xml( "windSouth", this.windSouth ) );
		}
		if(windSouthEast>0){
			xml.append( XMLCoder.field2Xml( "windSouthEast", this.windSouthEast ) );
		}
		if(windSouthWest>0){
			xml.append( XMLCoder.field2Xml( "windSouthWest", this.windSouthWest ) );
		}
		if(windWest>0){
			xml.append( XMLCoder.field2Xml( "windWest", this.windWest ) );
		}
		if(windSpeed>0){
			xml.append( XMLCoder.field2Xml( "windSpeed", this.windSpeed ) );
		}
		
	}
    
	/**
	 * Чтение данных из XML
	 * @param attributes Attributes
	 */
	public void fromXML(Attributes attributes){
		// kfRelief and kfStrat keep their current values when the attribute is absent, so kfRelief
		// stays at its default of 1.
		if( attributes.getValue( "kfRelief" ) != null ) {
			// Assigned directly, so a value below 1 read from XML bypasses the clamp in
			// setKfRelief.
			this.kfRelief = Utilities.parseFloat( attributes.getValue( "kfRelief" ) );
		}
		if( attributes.getValue( "kfStrat" ) != null ) {
			this.kfStrat = Utilities.parseInt( attributes.getValue( "kfStrat" ) );
		}		
		// Temperatures are assigned directly, so out-of-range values read from XML skip the
		// clamping done by the setters.
		this.temperatureMax = Utilities.parseFloat( attributes.getValue( "tempMax" ) );
		this.temperatureMin = Utilities.parseFloat( attributes.getValue( "tempMin" ) );
		this.windEast = Utilities.parseInt( attributes.getValue( "windEast" ) );
		this.windNorth = Utilities.parseInt( attributes.getValue( "windNorth" ) );
		this.windNorthEast = Utilities.parseInt( attributes.getValue( "windNorthEast" ) );
		this.windNorthWest = Utilities.parseInt( attributes.getValue( "windNorthWest" ) );
		this.windSouth = Utilities.parseInt( attributes.getValue( "windSouth" ) );
		this.windSouthEast = Utilities.parseInt( attributes.getValue( "windSouthEast" ) );
		this.windSouthWest = Utilities.parseInt( attributes.getValue( "windSouthWest" ) );
		this.windWest = Utilities.parseInt( attributes.getValue( "windWest" ) );
		this.windSpeed = Utilities.parseFloat( attributes.getValue( "windSpeed" ) );	
	}


	
}
