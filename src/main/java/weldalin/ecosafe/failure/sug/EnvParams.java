package weldalin.ecosafe.failure.sug;

import java.io.Serializable;

/**
 * Окружающая среда
 *
 */
public class EnvParams implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/** Плотность воздуха (кг/м3) */
	private double airDensity = 1.204; 

	/** Температура воздуха (К) */
	private double airTemperature = 20 + 273;

	/** Температура земли (К) */
	private double groundTemperature = 295;

	/** Поглощение воды (1/м2) */
	private double waterMass = 0.01;

	/** Теплоемкость воздуха */
	private double airThermalCapacity = 1.005E3;

	/** Стабильность атмосферы */
	private StabilityClass stabilityClass = StabilityClass.A;

	/** Скорость ветра (м/с) */
	private double windSpeed = 1.0;

	/** Направление ветра */
	private double windAngle = 0;

	/** Время затухания хим. реакций */
	private int maxTime = 120;
	
	/** Шаг моделирования */
	private int timeStep = 30;
	
	/**
	 * @return maxTime
	 */
	public int getMaxTime() {
		return maxTime;
	}

	/**
	 * @param maxTime maxTime
	 */
	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	/**
	 * @return timeStep
	 */
	public int getTimeStep() {
		return timeStep;
	}

	/**
	 * @param timeStep timeStep
	 */
	public void setTimeStep(int timeStep) {
		this.timeStep = timeStep;
	}

	/**
	 * @return airDensity
	 */
	public double getAirDensity() {
		return airDensity;
	}

	/**
	 * @param airDensity airDensity
	 */
	public void setAirDensity(double airDensity) {
		this.airDensity = airDensity;
	}

	/**
	 * @return airTemperature
	 */
	public double getAirTemperature() {
		return airTemperature;
	}

	/**
	 * @param airTemperature airTemperature
	 */
	public void setAirTemperature(double airTemperature) {
		this.airTemperature = airTemperature;
	}

	/**
	 * @return groundTemperature
	 */
	public double getGroundTemperature() {
		return groundTemperature;
	}

	/**
	 * @param groundTemperature groundTemperature
	 */
	public void setGroundTemperature(double groundTemperature) {
		this.groundTemperature = groundTemperature;
	}

	/**
	 * @return waterMass
	 */
	public double getWaterMass() {
		return waterMass;
	}

	/**
	 * @param waterMass waterMass
	 */
	public void setWaterMass(double waterMass) {
		this.waterMass = waterMass;
	}

	/**
	 * @return airThermalCapacity
	 */
	public double getAirThermalCapacity() {
		return airThermalCapacity;
	}

	/**
	 * @param airThermalCapacity airThermalCapacity
	 */
	public void setAirThermalCapacity(double airThermalCapacity) {
		this.airThermalCapacity = airThermalCapacity;
	}

	/**
	 * @return stabilityClass
	 */
	public StabilityClass getStabilityClass() {
		return stabilityClass;
	}

	/**
	 * @param stabilityClass stabilityClass
	 */
	public void setStabilityClass(StabilityClass stabilityClass) {
		this.stabilityClass = stabilityClass;
	}

	/**
	 * @return windSpeed
	 */
	public double getWindSpeed() {
		return windSpeed;
	}

	/**
	 * @param windSpeed windSpeed
	 */
	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}

	/**
	 * @return windAngle
	 */
	public double getWindAngle() {
		return windAngle;
	}

	/**
	 * @param windAngle windAngle
	 */
	public void setWindAngle(double windAngle) {
		this.windAngle = windAngle;
	}
	


}
