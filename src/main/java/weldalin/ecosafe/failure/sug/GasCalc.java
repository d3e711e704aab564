package weldalin.ecosafe.failure.sug;

import weldalin.common.qualifiers.GasParams;

import and.util.Utilities;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * Расчет выброса вещества
 */
public abstract class GasCalc implements Serializable, Cloneable {

	private static final long serialVersionUID = 8726161353315724401L;

	/** Текущее время */
	protected double time;

	/** Окружающая среда */
	protected EnvParams envParams;

	/** Сбрасываемый газ */
	protected GasParams gasParams;

	/** Высота в которой идет расчет */
	protected double z = 0.0;

	/** Координаты источника */
	protected Point2D sourceCoord;

	/**
	 * @return z
	 */
	public double getZ() {
		return z;
	}

	/**
	 * @param z z
	 */
	public void setZ(double z) {
		this.z = z;
	}

	/**
	 * @return envParams
	 */
	public EnvParams getEnvParams() {
		return envParams;
	}

	/**
	 * @param envParams envParams
	 */
	public void setEnvParams(EnvParams envParams) {
		this.envParams = envParams;
	}

	/**
	 * @return gasParams
	 */
	public GasParams getGasParams() {
		return gasParams;
	}

	/**
	 * @param gasParams gasParams
	 */
	public void setGasParams(GasParams gasParams) {
		this.gasParams = gasParams;
	}
	
	/**
	 * @return gasName
	 */
	public String getGasName() {
		return gasParams.getName();
	}

	/**
	 * @return time
	 */
	public double getTime() {
		return time;
	}

	/**
	 * @return sourceCoord
	 */
	public Point2D getSourceCoord() {
		return sourceCoord;
	}

	/**
	 * @param p sourceCoord
	 */
	public void setSourceCoord(Point2D p) {
		sourceCoord = p;
	}

	/**
	 * Fixed coefficient used by InstantCalc for edge air entrainment.
	 */
	public double getA1() {
		return 0.7;
	}

	/**
	 * Fixed coefficient used by InstantCalc for top air entrainment.
	 */
	public double getA2() {
		return 0.5;
	}

	public double getA3() {
		// Показатель стабильности атмосферы
		return envParams.getStabilityClass().getA3();
	}

	/**
	 * Fixed coefficient on the gravity spreading speed dR.
	 */
	public double getA4() {
		return 1.07;
	}

	/**
	 * Скорость дрейфа
	 * @return
	 */
	public double getDriftSpeed() {
		// The cloud drifts at 60% of wind speed: a 5 m/s wind gives 3 m/s, so 30 s gives X = 90 m.
		return 0.6 * envParams.getWindSpeed();
	}

	/**
	 * Теоретическое перемещение по оси X по направлению ветра
	 * @param t
	 * @return
	 */
	public double getX(double t) {
		return getDriftSpeed() * t;
	}
	
	/**
	 * Конвертируется координарты таким образом что в центре имеем диаметр облака
	 * @param x
	 * @param y
	 * @return
	 */
	public Point2D convertPoint(double x, double y) {
		//Поворот так чтобы ось расчета шла по направлению ветра
		Point2D p2 = Utilities.rotatePoint(sourceCoord.getX(),
				sourceCoord.getY(), x, y, envParams.getWindAngle());
		// After rotation, the distance along the wind becomes the x axis and the cross-wind offset
		// becomes y.
		double ox = (sourceCoord.getY() - p2.getY());
		// y is taken as an absolute value because the plume is symmetric across the wind axis; the
		// side of the axis is lost.
		double oy = Math.abs(sourceCoord.getX() - p2.getX());
		p2.setLocation(ox, oy);
		return p2;
	}
	
	/**
	 * Возвращает обратное преобразование координат 
	 * @param x
	 * @param y
	 * @return
	 */
	public Point2D inversePoint(double x, double y) {
		// Inverts convertPoint only for points on the side that convertPoint folds onto, since the
		// absolute value cannot be undone.
		double oy = sourceCoord.getY() - x;
		double ox = sourceCoord.getX() - y;
		return Utilities.rotatePoint(sourceCoord.getX(),
				sourceCoord.getY(), ox, oy, -envParams.getWindAngle());
	}

	/**
	 * расчет
	 * @param t время
	 */
	public abstract void calc(double t);

	/**
	 * Массовая концентрация
	 * @param x
	 * @param y
	 * @return
	 */
	public abstract double getConc(double x, double y);
	
	/**
	 * Массовая концентрация
	 * @param z
	 * @param x
	 * @param y
	 * @return
	 */
	public abstract double getConc(double x, double y, double z);

	/**
	 * Определяет максимальное расстояние, на котором концентрация выше критической
	 * @return
	 */
	public abstract double getMaxDistance();

	
	/**
	 * Расчет до заданного значения времени на основании уже имеющихся расчетов
	 * @param t
	 */
	public abstract void calcNext(double t);
	
	/**
	 * Определяет максимальное расстояние, на котором концентрация выше заданной
	 * @param conc
	 * @return
	 */
	public abstract double getMaxDistance(double conc);		

		
	/**
	 * Shallow copy: envParams, gasParams and sourceCoord stay shared between clones.
	 */
	@Override
	public GasCalc clone() {
		try {
			return (GasCalc) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
}
