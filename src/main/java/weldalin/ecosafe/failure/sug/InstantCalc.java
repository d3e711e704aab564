package weldalin.ecosafe.failure.sug;

import and.util.Utilities;

import java.awt.geom.Point2D;

/**
 * Расчет одного "моментального" выброса вещества
 */
public class InstantCalc extends GasCalc {
	
	/** Кода версии при сериализации */
	private static final long serialVersionUID = -5901964017079173090L;

	/** Температура облака */
	private double cloudTemperature;

	/** Радиус в будущей конусе-выброса */
	private double radius;

	/** Во сколько раз увеличится масса вследствие вовлечения воздуха */
	private double airMass;

	/** Высота конуса-выброса */
	private double height;

	/** Время когда облако стало пассивным */
	private double time0;

	/** Текущее время интегрирования */
	private double currentTime;
	
	/**
	 * Initial mass of air drawn in, from the share 1 - delta of the gas that does not
	 * flash-evaporate. Its denominator adds heating of the air and heat from the water vapour.
	 */
	public double calcAirMass0() {
		double tdup = 1 - getDelta();
		return tdup  * gasParams.getCalcMass() * gasParams.getWarmthFormation()
			      / (envParams.getAirThermalCapacity() * (envParams.getAirTemperature() - gasParams.getBoilingTemperature())
					+ envParams.getWaterMass() * getWaterWarmthFormation());
	}
	
	/**
	 * Расчет текущей увеличенной массы
	 * @return
	 */
	public double getAirMass() {
		return airMass; 
	}

	/**
	 * Число дэлта (delta = 1 - exp(-Cpg * (Ta - Tg) / Lg))
	 * @return
	 */
	private double getDelta() {
		double Cpg = gasParams.getThermalCapacity();
		double Ta = envParams.getAirTemperature();
		double Tg = gasParams.getBoilingTemperature();
		double Lg = gasParams.getWarmthFormation();
		// A boiling temperature above the air temperature gives a negative exponent, so delta goes
		// below 0.
		return 1 - Math.exp(- Cpg * (Ta - Tg) / Lg);		
	}

	/**
	 * Температура облака
	 * @return
	 */
	public double getCloudTemperature() {
		return cloudTemperature;
	}

	/**
	 * Энтальпии парообразования
	 * @return 
	 */
	public double getWaterWarmthFormation() {
		return 2.25E06;
	}

	/**
	 * Расчет плотности облака
	 * @return
	 */
	public double getCloudDensite() {
		double mass = gasParams.getCalcMass();
		return (getAirMass() + mass) /
			(getAirMass() / envParams.getAirDensity() + 
					mass / gasParams.getGasDensity()) * 
					(envParams.getAirTemperature() / getCloudTemperature());
	}

	/**
	 * Радиус конуса-выброса
	 * @return
	 */
	public double getRadius() {
		return radius;
	}
	
	/**
	 * Занимаемый газом кубатуру
	 */
	public double getAmount() {
		return Math.PI * radius * radius * height;
	}
	
	/**
	 * Высчитываем концентрацию в первой фазе
	 * @return концентрация (мг/м3)
	 */
	private double getConc1() {
		// Converts kg to mg, giving mg/m³ averaged over the cylinder volume.
		return gasParams.getCalcMass() * 1000000 / getAmount();
	}
	
	/**
	 * Перемещение по оси x во время активной фазы
	 * @return
	 */
	public double getX() {
		return getDriftSpeed() * time;
	}
	
	public double getX0() {
		return getDriftSpeed() * getTime0();
	}

	/**
	 * Время когда перешли в состояние пассивного облака
	 * @return
	 */
	private double getTime0() {
		return time0;
	}

	/**
	 * Вычисление высоты h
	 * @return
	 */
	public double calcHeight() {
		double r = getRadius();
		return 	(getAirMass() / envParams.getAirDensity() + gasParams.getCalcMass() / gasParams.getGasDensity()) *
				(getCloudTemperature() / envParams.getAirTemperature()) * (1 / (Math.PI * r * r));
	}

	/**
	 * Возвращает последнюю расчитанную высоту
	 * @return
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * Возвращает число Ричардсона
	 * @return
	 */
	public double getRi() {
		double a3 = getA3();
		double windSpeed = envParams.getWindSpeed();//по замеру или иным инструментом
		double airDensity = envParams.getAirDensity();
		// Richardson number: it grows with height^0.48 and with excess density, and falls with the
		// square of wind and a3.
		return (5.88 * Math.pow(getHeight(), 0.48) * 9.8 / (a3 * a3 * windSpeed * windSpeed)) * 
				(getCloudDensite() - airDensity) / airDensity;
	}
	
	/**
	 * Первоначальная инициализация облака
	 */
	private void init() {
		time0 = 0;
		currentTime = 0;

		//Первоначальное увеличение массы (Mg)
		airMass = calcAirMass0();

		//Первая температура облака (Tgp) изменяется только в первой фазе
		cloudTemperature = envParams.getAirTemperature();

		// Starts from a cylinder with height equal to radius: V = πR³, so R = cbrt(V/π).
		double p = getCloudDensite();
		double V = (airMass + gasParams.getCalcMass()) / p;
		radius = Math.cbrt(V / Math.PI);
		height = radius;
	}

	/**
	 * Вычисление скоростей
	 * @param V V[0] - радиус, V[1] - масса воздуха, V[2] - температура облака
	 * @return dR, dMg, dT
	 */
	protected double[] calcdiff(double[] V) {
		double dR, dM, dT;
		//Радиус облака dR/dt
		radius = V[0];
		airMass = V[1];
		cloudTemperature = V[2];
		height = calcHeight();
		double pga = getCloudDensite();
		double pa = envParams.getAirDensity();
		dR = getA4() * Math.sqrt(9.8 *
				height * (pga - pa) / pga);
		//изменение массы облака, то есть массы вовлеченности во времени (dMg/dt)
		double M1 = pa * Math.PI * radius * radius
				* getA2() * getA3() * envParams.getWindSpeed();
		// Ri goes to the power -1; when the cloud density equals air density Ri is 0 and this
		// gives infinity.
		double Ri = Math.pow(
				getRi(), -1);
		double M2 = 2 * pa * getA1() * dR * Math.PI * radius * getHeight();
		dM = M1 * Ri + M2;
		//изменение температуры
		double deltaTGr = (envParams.getGroundTemperature() - cloudTemperature); 
		// The ground heats the cloud only when it is warmer by more than 0.001 K; the exponent
		// 1.333 acts as heat flux scaling.
		if (deltaTGr > 0.001) {
			deltaTGr = Math.pow(deltaTGr, 1.333);
		} else {
			deltaTGr = 0;
		}
		dT =
				(dM * envParams.getAirThermalCapacity() * (envParams.getAirTemperature() - cloudTemperature) +
				Math.PI * radius * radius * deltaTGr)
				/ (airMass * envParams.getAirThermalCapacity() +
						gasParams.getCalcMass() * gasParams.getThermalCapacity());
		double[] dv = new double[3];
		// Rates are rounded to 4 decimals, which limits the precision of each step.
		dv[0] = Utilities.round(dR, 4);
		dv[1] = Utilities.round(dM, 4);
		dv[2] = Utilities.round(dT, 4);
		return dv;
	}

	/**
	 * Вычисление облака в момент t
	 * k1 = h*dR(currentTime; R, Mg, Temp)
	 * k2 = h*dR(currentTime + h/2; R + k1/2, Mg + k1/2, Temp + k1/2)
	 * k3 = h*dR(currentTime + h/2; R + k2/2, Mg + k2/2, Temp + k2/2)
	 * k4 = h*dR(currentTime + h; R + k3, Mg + k3, Temp + k3)
	 * currentTime = currentTime + h
	 * @param t
	 */
	public void calc(double t) {
		//Первоначальная инициализация облака
		init();
		calcNext(t);
	}
	
	/**
	 * Расчет в следующий момент времени
	 */
	public void calcNext(double t) {
		this.time = t;
		double[] V = new double[3];
		double[] oldV = new double[3];
		double[] k1 = new double[3];
		double[] k2 = new double[3];
		double[] k3 = new double[3];
		double[] k4 = new double[3];
		
		oldV[0] = getRadius();
		oldV[1] = getAirMass();
		oldV[2] = getCloudTemperature();

		// Fixed 1 s step, so currentTime can pass t by up to 1 s.
		double h = 1D;
		double[] dV;
		while (!isEndPhase() && currentTime < t) {
			dV = calcdiff(oldV);
			for (int i = 0; i < dV.length; i++) {
				k1[i] = dV[i];
				V[i] = oldV[i] + k1[i] * (h / 2D);
			}
			dV = calcdiff(V);
			for (int i = 0; i < dV.length; i++) {
				k2[i] = dV[i];
				V[i] = oldV[i] + k2[i] * (h / 2D);
			}
			dV = calcdiff(V);
			for (int i = 0; i < dV.length; i++) {
				k3[i] = dV[i];
				// k3 is applied with the full step h, so k4 is evaluated at the end of the step.
				V[i] = oldV[i] + k3[i] * h;
			}
			dV = calcdiff(V);
			for (int i = 0; i < dV.length; i++) {
				k4[i] = dV[i];
				V[i] = oldV[i] + h / 6 * (k1[i] + 2 * k2[i] + 2 * k3[i] + k4[i]);
				// Для следующего шага
				oldV[i] = V[i];
			}
			radius = V[0];
			airMass = V[1];
			cloudTemperature = V[2];
			height = calcHeight();
			currentTime += h;
		}
		

		// time0 is the first step of the passive phase. It stays 0 if the puff is passive at
		// start, which inFirstPhase then detects from the cloud density.
		if (time0 == 0 && isEndPhase()) {
			time0 = currentTime;
		}
	}

	/**
	 * Определение завершающей фазы
	 * @return
	 */
	private boolean isEndPhase() {
		double pga = getCloudDensite();
		double pa = envParams.getAirDensity();
		// Passive once the cloud is less than 0.1% denser than air.
		if ((pga - pa) / pga < 0.001) {
			return true;
		}
		return false;
	}	

	/**
	 * Концентрация облака на пассивной стадии при заданных длине и высоте
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	public double getConc2(double x, double y, double z) {
		//Физическое перемещение в активной стадии
		double xc = getX(time);
		//Перемещение в момент перехода в пассивную стадию
		double x0 = getX0();
		double dx0 = xc - x0;
		// Initial spread is radius/2.14 and height/2.14; drift-based dispersion is added in
		// quadrature only after the transition point.
		double by0 = radius / 2.14;
		double bz0 = height / 2.14;
		double by2 = by0 * by0;
		double bz2 = bz0 * bz0;
		if (x0 < xc) {
			double by = getFactorDispY(dx0);
			double bz = getFactorDispZ(dx0);
			by2 += by * by;
			bz2 += bz * bz;
		}
		double dx = (x - xc);
		// The factor 2 counts the ground reflection. The y and z Gaussians are used together with
		// the squared spreads by2 and bz2.
		return 2 * gasParams.getCalcMass() * 1000000 / (Math.pow(2 * Math.PI, 1.5) * by2 * Math.sqrt(bz2)) *
				Math.exp((-dx * dx) / (2 * by2)) * Math.exp((-y * y) / (2 * by2)) *
				Math.exp((-z * z) / (2 * bz2));
	}
	
	/**
	 * Параметр дисперсии вдоль горизонтальной оси (к ветру)
	 * @param dx - x - x0
	 * @return
	 */
	private double getFactorDispY(double dx) {
		StabilityClass sc = envParams.getStabilityClass();
		double a1, a2;
		a2 = 0.88;
		if (sc == StabilityClass.A) {
			// The six a1 values are ordered from stability class A to F; any other value uses the
			// F value.
			a1 = 0.5773;
		} else if (sc == StabilityClass.B) {
			a1 = 0.4398;
		} else if (sc == StabilityClass.C) {
			a1 = 0.2749;
		} else if (sc == StabilityClass.D) {
			a1 = 0.187;
		} else if (sc == StabilityClass.E) {
			a1 = 0.1374;
		} else {
			a1 = 0.0935;
		} 
		return a1 * Math.pow(dx, a2);
	}

	/**
	 * Параметр дисперсии вдоль вертикальной оси 
	 * @param dx - x - x0
	 * @return
	 */
	private double getFactorDispZ(double dx) {
		StabilityClass sc = envParams.getStabilityClass();
		double a1, a2;
		if (sc == StabilityClass.A) {
			a1 = 0.6148;
			a2 = 0.83;
		} else if (sc == StabilityClass.B) {
			a1 = 0.5388;
			a2 = 0.77;
		} else if (sc == StabilityClass.C) {
			a1 = 0.5327;
			a2 = 0.72;
		} else if (sc == StabilityClass.D) {
			a1 = 0.456;
			a2 = 0.68;
		} else if (sc == StabilityClass.E) {
			a1 = 0.3478;
			a2 = 0.65;
		} else {
			a1 = 0.3093;
			a2 = 0.58;
		} 
		return a1 * Math.pow(dx, a2);
	}
	
	/**
	 * Находимся ли мы в первой фазе
	 * @return
	 */
	public boolean inFirstPhase() {
		// time0 == time covers the step on which the transition happened.
		if ((time0 == 0 && !isEndPhase()) || time0 == time)
			return true;
		else 
			return false;
	}
	
	@Override
	public double getConc(double x, double y) {
		// Стригтно говоря тут надо получать точку на расстоянии x от источника, начиная от направления ветра напревлеными к оси
		Point2D p2 = convertPoint(x, y);
		return getConc(p2.getX(), p2.getY(), getZ());
	}

	public double getConc(double x, double y, double z) {
		if (inFirstPhase()){
			if (z > getHeight()) {
				return 0.0;
			} else {
				double xc = getX(time);
				// считаем на относительном расстоянии x
				// и не учитываем разброс по всей высоте цилиндра
				if (Math.abs(x - xc) <= radius && y<=radius) {
					return getConc1();
				} else { 
					return 0.0;
				} 
			}
		} else {
			return getConc2(x, y, z);
		}
	}
	
	/**
	 * Возвращает прозрачность для отображался на карте. Чем ближе ко времени
	 * отключения тем она ниже
	 * @return
	 */
	public int getAlhpaPaint() {
		if (inFirstPhase()){
			return 128;
		} else {
			double t = time0 - time; 
			// Opacity falls from 128 to a floor of 30 as time passes time0: at time = 2·time0 it
			// is 0, then clamped to 30.
			double a = 128 + 128 / time0 * t;
			if (a < 30) a = 30; 
			return (int)a;
		}
	}
	
	/**
	 * Радиус именно в этой точке z
	 * @return
	 */
	public double getMaxRadius() {
		// Nkpv is multiplied by 1000 here and in getMaxDistance(), so the two use the same
		// threshold.
		return getMaxRadius(gasParams.getNkpv() * 1000);
	}
	
	/**
	 * Радиус максимальный при заданной концентрации
	 * @param conc
	 * @return
	 */
	public double getMaxRadius(double conc) {
		if (inFirstPhase()) {
			return getZ() <= getHeight() ?
					(getConc1() >= conc ? getRadius(): 0.0)
				: 0.0;
		} else {
			// ищем где же за пределами максимального значения пройдет conc
			double x = getX();
			// смещение
			double dx = 0;
			double c = getConc2(x + dx, 0, getZ());
			// Steps 1 m downwind from the centre until the concentration drops below conc; returns
			// 0 if the centre is already below it.
			while (c >= conc) {
				dx++;
				c = getConc2(x + dx, 0, getZ());
			}
			return dx; 
		}
	}
	
	/**
	 * Максимально расстояние по оси X
	 */
	public double getMaxDistance(double conc){
		double r = getMaxRadius(conc);
		// Measured from the source: the drift distance plus the reach beyond the centre.
		return (r > 0.0 ? r + getX() : 0.0);
	}
	
	/**
	 * Максимально расстояние по оси X, на котором действует токсическое действие 
	 */
	public double getMaxDistance(){
		return getMaxDistance(gasParams.getNkpv() * 1000);
	}
	
}
