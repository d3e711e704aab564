package weldalin.ecosafe.air.methodics.coalmining.transporter;

import weldalin.ecosafe.air.methodics.coalmining.Protection;

/**
 * Ленточный конвейер (транспортер) для расчета выбросов пыли.
 */
public class Transport {

	public static final String TAG = "transport";

	/** Тип (марка) конвейера */
	private String kind;
	/** Длина конвейера, м */
	private double length;
	/** Ширина ленты, м */
	private double width;
	/** Время работы, ч/год */
	private int hoursAll;
	/** Количество */
	private int count = 1;
	/** Скорость движения ленты, км/ч */
	private double speed;
	/** Защита конвейера (укрытие) */
	private Protection protection = Protection.Open4;

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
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

	public int getHoursAll() {
		return hoursAll;
	}

	/**
	 * Negative hours are stored as 0 rather than rejected. There is no upper limit, so more than
	 * 8760 h/year is accepted.
	 */
	public void setHoursAll(int hoursAll) {
		if (hoursAll < 0)
			hoursAll = 0;
		this.hoursAll = hoursAll;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Negative counts are stored as 0. A new conveyor counts as one.
	 */
	public void setCount(int count) {
		if (count < 0)
			count = 0;
		this.count = count;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public Protection getProtection() {
		return protection;
	}

	public void setProtection(Protection protection) {
		this.protection = protection;
	}

	/** k4 - коэффициент защиты конвейера от внешних воздействий */
	public double getK4() {
		// Delegates to the protection; after setProtection(null) this throws NullPointerException.
		return protection.getK4();
	}
}
