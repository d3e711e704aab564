/*
 * Computes fire parameters for a room from its openings (slots) and its combustible materials,
 * then tabulates temperature and heat-flux curves over time. calc() must run first: it derives the
 * opening totals, the two criteria qkpk and qk, the fire duration and every maximum and
 * time-to-maximum that the curve methods and getters read. isPrn() (qk below qkpk) chooses which
 * formula set calc() applies to each maximum. toXML and fromXML carry the scalar inputs as
 * attributes; slots and materials are written as child elements, but fromXML reads no child
 * elements back.
 */
package weldalin.firesafety.prilk;

import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.Material;
import weldalin.firesafety.Slot;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Расчет параметров пожара
 */
public class Gost047kCalc extends CalcHead
{
	private static final long serialVersionUID = 1L;
	public static final String TAG = "fire-temperature";

	/**
	 * Derived by calc() except amount and area, which are inputs set through setters or fromXML.
	 */
	private double amount, area, slotArea, slotHeight, sloting, airAmount0;

	/**
	 * Inputs to calc(), returned as the live lists by getSlots/getMaterials, so callers fill them
	 * before calling calc().
	 */
	private List<Slot> slots = new ArrayList<Slot>();
	private List<Material> materials = new ArrayList<Material>();

	/**
	 * Divisor of sumpq both for sumP (behind getQ) and for the criterion qk.
	 */
	private double qnd = 13.8; // нижняя теплота сгорания ГГМиП кДж/г
	private double qkpk; // критерий пожарной опасности
	private double qk; // критерий
	private double temp0;
	private double tempMax;
	// средняя массовая скорость выгорания ГГМиП кг/с (ЛВЖ=0,0378; ГЖ=0,0325;
	// ТГ=0,0407)
	private double speedD = 0.0393;
	private double timeFire, timeMax; // продолжительность пожара, время
										// рассчета, мин
	private double tempWMax, tempW0; // макс.и кл.темп.по высоте, °С
	private double timeWMax; // время достижения максимальной температуры
	private double tempWSMax, tempWS0; // макс.и кл.темп.на уровне потолка, °С
	private double timeWSMax; // время достижения максимальной темп. на уровне
								// потолка
	private double qwmax; // макс.теплоп.через вертикальную и уклон.плоск.,кВт/м2
	private double qwsmax; // макс.теплоп. через потолок, кВт/м2
	private double timeQwsmax, timeQwmax; // Время дост.Qwmax, Qwsmax, мин
	private double qyxmax; // Макс.конвект.составляющая спектральной
							// интенсивности теплоизлучений пожара, кВт/м2

	private double tempNsp = 250.0;
	private double timeNsp = 40.0;

	/**
	 * Set only in calc(), so before calc() it is 0 and getQ() returns 0.
	 */
	private double sumP;
	private double sumpq, sumPi, sumPni;

	private double height;

	public Gost047kCalc()
	{
		super();
	}

	public Gost047kCalc(long id, String title)
	{
		super(id, title);
	}

	public double getAmount()
	{
		return amount;
	}

	public void setAmount(double amount)
	{
		this.amount = amount;
	}

	public double getArea()
	{
		return area;
	}

	public void setArea(double area)
	{
		this.area = area;
	}

	public double getHeight()
	{
		return height;
	}

	public void setHeight(double h)
	{
		this.height = h;
	}

	public double getSlotArea()
	{
		return slotArea;
	}

	public double getSlotHeight()
	{
		return slotHeight;
	}

	public double getSloting()
	{
		return sloting;
	}

	public double getAirAmount0()
	{
		return airAmount0;
	}

	public double getQnd()
	{
		return qnd;
	}

	public double getSpeedD()
	{
		return speedD;
	}

	public double getQkpk()
	{
		return qkpk;
	}

	public double getQk()
	{
		return qk;
	}

	/**
	 * Fire load per unit floor area, sumP / area, returning 0 for a non-positive area instead of
	 * dividing by it.
	 */
	public double getQ()
	{
		if (area > 0)
			return Utilities.round(sumP / area, 3);
		else
			return 0;
	}

	public double getSumpq()
	{
		return Utilities.round(sumpq, 3);
	}

	public double getSumPi()
	{
		return Utilities.round(sumPi, 3);
	}

	public double getSumPni()
	{
		return Utilities.round(sumPni, 3);
	}

	public List<Slot> getSlots()
	{
		return slots;
	}

	public List<Material> getMaterials()
	{
		return materials;
	}

	/**
	 * True selects the first formula set in every branch of calc(); both criteria come from the
	 * last calc(), so before it both are 0 and this returns false.
	 */
	public boolean isPrn()
	{
		if (qk < qkpk)
			return true;
		else
			return false;
	}

	public double getTemp0()
	{
		return temp0;
	}

	public void setTemp0(double t0)
	{
		temp0 = t0;
	}

	public double getTempMax()
	{
		return tempMax;
	}

	public double getTimeMax()
	{
		return timeMax;
	}

	public double getTimeFire()
	{
		return timeFire;
	}

	public double getTempW0()
	{
		return tempW0;
	}

	public void setTempW0(double tempW0)
	{
		this.tempW0 = tempW0;
	}

	public double getTempWMax()
	{
		return tempWMax;
	}

	public double getTimeWMax()
	{
		return timeWMax;
	}

	public double getTempWS0()
	{
		return tempWS0;
	}

	public void setTempWS0(double tempWS0)
	{
		this.tempWS0 = tempWS0;
	}

	public double getTempWSMax()
	{
		return tempWSMax;
	}

	public double getTimeWSMax()
	{
		return timeWSMax;
	}

	public double getQwmax()
	{
		return qwmax;
	}

	public double getQwsmax()
	{
		return qwsmax;
	}

	public double getTimeQwsmax()
	{
		return timeQwsmax;
	}

	public double getTimeQwmax()
	{
		return timeQwmax;
	}

	public double getQyxmax()
	{
		return qyxmax;
	}

	public double getTempNsp()
	{
		return tempNsp;
	}

	public void setTempNsp(double tempNsp)
	{
		this.tempNsp = tempNsp;
	}

	public double getTimeNsp()
	{
		return timeNsp;
	}

	public void setTimeNsp(double timeNsp)
	{
		this.timeNsp = timeNsp;
	}

	/**
	 * Each slot contributes its area times its count, so two 1.5 m² slots with count 2 add 6 m².
	 */
	private void calcSlotArea()
	{
		slotArea = 0;
		for (Slot slot : slots)
		{
			slotArea += slot.getArea() * slot.getCount();
		}
	}
	
	/**
	 * Area-weighted mean opening height, which needs slotArea already computed, hence the call
	 * order in calc(). Example: 2 m² at height 2 (count 1) plus 1 m² at height 1 (count 2) give
	 * slotArea 4, v 6, slotHeight 1.5; with no slots it stays 0.
	 */
	private void calcSlotHeight()
	{
		slotHeight = 0;
		double v = 0;
		if (slotArea > 0)
		{
			for (Slot slot : slots)
			{
				v += slot.getArea() * slot.getHeight() * slot.getCount();
			}
			slotHeight = v / slotArea;
		}
	}

	/**
	 * Sums area × √height × count, then divides by amount^0.667 when amount is at most 1000,
	 * otherwise by floor area; a zero divisor leaves 0. Example: one 2 m² slot of height 1.44 with
	 * amount 125 gives v = 2.4 and 125^0.667 ≈ 25, so about 0.096.
	 */
	private void calcSloting()
	{
		sloting = 0;
		double v = 0;
		for (Slot slot : slots)
		{
			v += slot.getArea() * Math.sqrt(slot.getHeight()) * slot.getCount();
		}
		if (amount <= 1000.0)
		{
			if (amount > 0)
				sloting = v / Math.pow(amount, 0.667);
		}
		else
		{
			if (area > 0)
				sloting = v / area;
		}
		sloting = Utilities.round(sloting, 2);
	}

	/**
	 * P-weighted mean of the materials' airAmount0; the total of P must be non-zero for the
	 * division to give a number.
	 */
	private void calcAirAmount()
	{
		airAmount0 = 0;
		double vp = 0;
		double p = 0;
		for (Material m : materials)
		{
			vp += m.getAirAmount0() * m.getP();
			p += m.getP();
		}
		airAmount0 = Utilities.round(vp / p, 2);
	}

	/**
	 * Returns (minute, temperature) points of the mean fire temperature from tempMax, timeMax and
	 * temp0, so calc() must have run; a zero timeMax yields an empty list.
	 */
	public List<Point2D> calcTemperature()
	{
		List<Point2D> result = new ArrayList<Point2D>();
		if (getTimeMax() == 0)
			return result;
		double t = 0;
		double T = 0;
		double T0 = getTemp0();
		double Tmax = getTempMax();
		double tmax = getTimeMax();
		t = 0;
		do
		{
			t++;
			double dt = t / tmax;
			// Because 115.6·e^-4.75 ≈ 1, at t = tmax the value equals Tmax; it rises before that
			// minute and decays after it.
			T = 115.6 * Math.pow(dt, 4.75) * Math.pow(Math.E, -4.75 * dt) * (Tmax - T0) + T0;
			T = Utilities.round(T, 1);
			result.add(new Point2D.Double(t, T));
		}
		while (t <= tmax * 2 || T > (T0 + 20));
		return result;
	}

	/**
	 * Same curve shape for the wall temperature: 1043·e^-6.95 ≈ 1 makes the value at t = timeWMax
	 * equal tempWMax; only values are stored, index i holding minute i+1.
	 */
	public List<Double> calcTemperatureW()
	{
		List<Double> result = new ArrayList<Double>();
		if (getTimeWMax() == 0)
			return result;
		double t = 0;
		double T = 0;
		do
		{
			t++;
			double dt = t / getTimeWMax();
			T = 1043.0 * Math.pow(dt, 6.95) * Math.pow(Math.E, -6.95 * dt) * (getTempWMax() - getTempW0()) + getTempW0();
			T = Utilities.round(T, 1);
			result.add(Double.valueOf(T));
		}
		while ((int) T > (getTempW0() + 20) || t <= (getTimeWMax()));
		return result;
	}

	/**
	 * Ceiling variant: 233·e^-5.45 ≈ 1, so the value at t = timeWSMax equals tempWSMax; it ends by
	 * the same rule as calcTemperatureW.
	 */
	public List<Double> calcTemperatureWS()
	{
		List<Double> result = new ArrayList<Double>();
		if (getTimeWSMax() == 0)
			return result;
		double t = 0;
		double T = 0;
		do
		{
			t++;
			double dt = t / getTimeWSMax();
			T = 233.0 * Math.pow(dt, 5.45) * Math.pow(Math.E, -5.45 * dt) * (getTempWSMax() - getTempWS0()) + getTempWS0();
			T = Utilities.round(T, 1);
			result.add(Double.valueOf(T));
		}
		while ((int) T > (getTempWS0() + 20) || t <= (getTimeWSMax()));

		return result;
	}

	/**
	 * Wall heat flux, one value per minute from 1 to tmax; 37·e^-3.6 ≈ 1, so the peak at t =
	 * timeQwmax is about qwmax. A tmax below 1 still yields one value because the test follows the
	 * body.
	 */
	public List<Double> calcQw(int tmax)
	{
		List<Double> result = new ArrayList<Double>();
		double t = 0;
		double Q = 0;
		do
		{
			t++;
			double dt = t / getTimeQwmax();
			Q = 37.0 * Math.pow(dt, 3.6) * Math.pow(Math.E, -3.6 * dt) * getQwmax();
			result.add(Double.valueOf(Utilities.round(Q, 3)));
		}
		while (t < tmax);

		return result;
	}

	/**
	 * Ceiling counterpart of calcQw, driven by timeQwsmax and qwsmax from calc().
	 */
	public List<Double> calcQws(int tmax)
	{
		List<Double> result = new ArrayList<Double>();
		double t = 0;
		double Q = 0;
		do
		{
			t++;
			double dt = t / getTimeQwsmax();
			Q = 37.0 * Math.pow(dt, 3.6) * Math.pow(Math.E, -3.6 * dt) * getQwsmax();
			result.add(Double.valueOf(Utilities.round(Q, 3)));
		}
		while (t < tmax);

		return result;
	}

	/**
	 * The order matters: the slot totals and air amount feed qkpk, and slotArea/slotHeight then
	 * feed qk and timeFire.
	 */
	public void calc()
	{
		calcSlotArea();
		calcSlotHeight();
		calcSloting();
		calcAirAmount();
		// критерий пожарной опасности
		double p3 = sloting * sloting * sloting;
		// Opening term 4500·p³/(1+500·p³) plus amount^0.333 divided by six times the mean air
		// amount.
		qkpk = 4500.0 * p3 / (1.0 + 500.0 * p3) + Math.pow(getAmount(), 0.333) / (6.0 * getAirAmount0());
		qkpk = Utilities.round(qkpk, 2);
		// For amount 125, s ≈ 25, so 6·s ≈ 150, from which the opening area is subtracted in qk's
		// denominator.
		double s = Math.pow(getAmount(), 0.667);

		sumpq = 0;
		sumPi = 0;
		sumPni = 0;
		for (Material m : materials)
		{
			sumpq += m.getP() * m.getQn();
			sumPi += m.getP();
			// Burning speed times 60, weighted by P; sumPi / sumPni later turns this into a mean
			// speed.
			sumPni += m.getP() * m.getSpeed() * 60;
		}
		sumpq = Utilities.round(sumpq, 3);
		sumPi = Utilities.round(sumPi, 3);
		sumPni = Utilities.round(sumPni, 3);
		
		sumP = sumpq / getQnd();
		
		// формула 6.11 для опеределения критерия от окон или дверных проёмов
		qk = sumpq / ((6.0 * s - getSlotArea()) * getQnd());
		qk = Utilities.round(qk, 2);

		// время продолжительности пожара. формула 7.18//323
		if (getSlotArea() > 0)
			timeFire = sumpq / (6285.0 * getSlotArea() * Math.sqrt(getSlotHeight())) * (getSpeedD() * 60.0 * sumPi / sumPni);
		else
			timeFire = 0;
		timeFire = Utilities.round(timeFire, 2);

		// формула 7.4
		if (isPrn())
		{
			tempMax = 224.0 * Math.pow(getQk(), 0.528) + getTemp0() + 273.0;
			timeMax = 32.0 - 8.1 * Math.pow(getQk(), 3.2) * Math.pow(Math.E, -0.92 * getQk());
		}
		else
		{
			tempMax = 0;
			timeMax = getTimeFire() * 60.0;
			if (getTimeFire() >= 0.15 && getTimeFire() <= 1.22)
			{
				tempMax = 940.0 * Math.pow(Math.E, 0.0047 * (getQ() - 30.0));
			}
		}
		// Only positive values lose 273, so a maximum left at 0 stays 0 rather than becoming -273.
		if (tempMax > 0)
			tempMax -= 273.0;
		timeMax = Utilities.round(timeMax, 0);
		tempMax = Utilities.round(tempMax, 0);

		// формула 7.11
		if (isPrn())
		{
			tempWMax = 130.0 * Math.pow(getQk(), 0.640) + getTempW0() + 273.0;
			timeWMax = 40.0 - 17.3 * Math.pow(getQk(), 1.32) * Math.pow(Math.E, -0.4 * getQk());
		}
		else
		{
			timeWMax = getTimeFire() * 60.0;
			tempWMax = 915.0 * Math.pow(Math.E, 0.005 * (getQ() - 30.0));
		}
		if (tempWMax > 0)
			tempWMax -= 273.0;
		timeWMax = Utilities.round(timeWMax, 0);
		tempWMax = Utilities.round(tempWMax, 0);

		// формула 7.16
		if (isPrn())
		{
			tempWSMax = 115.0 * Math.pow(getQk(), 0.640) + getTempWS0() + 273.0;
			timeWSMax = 35.0 - 9.3 * Math.pow(getQk(), 1.55) * Math.pow(Math.E, -0.445 * getQk());
		}
		else
		{
			// Ceiling peak time is 1.1 times the fire duration in the second branch.
			timeWSMax = 1.1 * getTimeFire() * 60;
			// Outside both ranges the max temperature stays 0.
			tempWSMax = 0;
			if (getTimeFire() >= 0.15 && getTimeFire() < 0.8)
				tempWSMax = 250.0 + 1750.0 * getTimeFire() - 1250.0 * getTimeFire() * getTimeFire();
			else if (getTimeFire() >= 0.8 && getTimeFire() <= 1.22)
				tempWSMax = 850.0;
		}
		if (tempWSMax > 0)
			tempWSMax -= 273.0;
		timeWSMax = Utilities.round(timeWSMax, 0);
		tempWSMax = Utilities.round(tempWSMax, 0);

		// Outside the isPrn case and both timeFire ranges both fluxes are 0.
		if (isPrn())
		{
			qwsmax = 3.57 * Math.pow(getQk(), 0.75);
			qwmax = 1.0 / (0.26 * Math.pow(getQk(), 0.750) - 0.033 * Math.pow(getQk(), (4.25 * Math.pow(Math.E, (-1.6 * getQk())))));
		}
		else if (getTimeFire() >= 0.15 && getTimeFire() < 0.8)
		{
			qwsmax = 43 - 75 * getTimeFire() + 50 * getTimeFire() * getTimeFire();
			qwmax = 65 - 138 * getTimeFire() + 97 * getTimeFire() * getTimeFire();
		}
		else if (getTimeFire() >= 0.8 && getTimeFire() <= 1.22)
		{
			qwsmax = 15;
			qwmax = 17.3;
		}
		else
		{
			qwsmax = 0;
			qwmax = 0;
		}
		qwsmax = Utilities.round(qwsmax, 1);
		qwmax = Utilities.round(qwmax, 1);

		// Computed from qk in both branches.
		timeQwsmax = 26.0 - 5.1 * Math.pow(getQk(), 5.0) * Math.pow(Math.E, -1.6 * getQk());
		timeQwsmax = Utilities.round(timeQwsmax, 0);

		timeQwmax = 26.0 - 7.2 * Math.pow(getQk(), 5.0) * Math.pow(Math.E, -1.6 * getQk());
		timeQwmax = Utilities.round(timeQwmax, 0);

		// Only defined in the branch where qk is not below qkpk; otherwise 0.
		if (!isPrn())
		{
			// формула 7.13
			qyxmax = 965 - 620.9 * getTimeFire() + 229.2 * getTimeFire() * getTimeFire() + 10.0 * (getQ() - 30.0);
			qyxmax = Utilities.round(qyxmax, 1);
		}
		else
		{
			qyxmax = 0.0;
		}
	}

	/**
	 * Writes the XML declaration, the root element carrying the scalar attributes, then slots and
	 * materials as children via their own toXML.
	 */
	@Override
	public String toXML()
	{
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		toXML(xml);
		xml.append('>');
		xml.append("<slots>");
		for (Slot slot : slots)
		{
			xml.append(slot.toXML());
		}
		xml.append("</slots>");
		xml.append("<materials>");
		for (Material m : materials)
		{
			xml.append(m.toXML());
		}
		xml.append("</materials>");
		xml.append("</");
		xml.append(TAG);
		xml.append(">");
		return xml.toString();
	}

	/**
	 * Appends attributes inside the open tag; their names must match those fromXML reads.
	 */
	public void toXML(StringBuffer xml)
	{
		xml.append(XMLCoder.field2Xml("title", getTitle()));
		xml.append(XMLCoder.field2Xml("area", Double.valueOf(getArea())));
		xml.append(XMLCoder.field2Xml("height", Double.valueOf(getHeight())));
		xml.append(XMLCoder.field2Xml("amount", Double.valueOf(getAmount())));
		xml.append(XMLCoder.field2Xml("T0", Double.valueOf(getTemp0())));
		xml.append(XMLCoder.field2Xml("Tw0", Double.valueOf(getTempW0())));
		xml.append(XMLCoder.field2Xml("Tws0", Double.valueOf(getTempWS0())));
	}

	/**
	 * Reads only attributes: a missing one leaves its field unchanged, and the title is taken only
	 * when none is set. Derived values are not restored, so calc() must run again.
	 */
	@Override
	public void fromXML(Attributes attr)
	{
		String s;
		if (getTitle() == null)
		{
			setTitle(attr.getValue("title"));
		}
		
		s = attr.getValue("area");
		if (s != null)
			area = Utilities.parseDouble(s);
		s = attr.getValue("height");
		if (s != null)
			height = Utilities.parseDouble(s);

		s = attr.getValue("amount");
		if (s != null)
			amount = Utilities.parseDouble(s);
		s = attr.getValue("T0");
		if (s != null)
			temp0 = Utilities.parseDouble(s);
		s = attr.getValue("Tw0");
		if (s != null)
			tempW0 = Utilities.parseDouble(s);
		s = attr.getValue("Tws0");
		if (s != null)
			tempWS0 = Utilities.parseDouble(s);
	}

}
