package weldalin.ecosafe.meteochar;

import java.io.Serializable;

/**
 * Климатические характеристики по умолчанию по УТМ
 */
public class DefaultMeteo implements Serializable {
	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set only in the constructor and has no setter, so it cannot change afterwards.
	 */
	private String region; 
	
	/** КОЭФФИЦЕНТ СТРАТИФИКАЦИИ АТМОСФЕРЫ */
	private int kfStrat;
	
	/** СРЕДНЯЯ ТЕМПЕРТУРА ВОЗДУХА, С, ЖАРКОГО МЕСЯЦА */
	private float temperatureMax;

	/** СРЕДНЯЯ ТЕМПЕРТУРА ВОЗДУХА С, ХОЛОДНОГО МЕСЯЦА*/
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
	
    /** Номер зоны УТМ (или широтной зоны свободной от УТМ) */
	private int utmZone;
	
	/**
	 * Every numeric field starts at zero until its setter is called; unlike MeteoChar, no setter
	 * here clamps or checks its value.
	 */
	public DefaultMeteo(String region) {
		this.region = region;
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
		this.temperatureMin = t;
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
	 * @return the utmZone
	 */
	public int getUtmZone() {
		return utmZone;
	}

	/**
	 * @param utmZone the utmZone to set
	 */
	public void setUtmZone(int utmZone) {
		this.utmZone = utmZone;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * @return the windNorth
	 */
	public int getWindNorth() {
		// Wind shares are whole percents over eight directions; nothing here checks that they add
		// up to 100.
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
    
   
	
}
