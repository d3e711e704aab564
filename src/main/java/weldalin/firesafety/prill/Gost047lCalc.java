/*
 * Computes a required fire-resistance limit for a structure from room geometry, openings (slots),
 * combustible materials and fire probabilities, and saves and loads its inputs as XML. Callers
 * fill the slot and material lists, set the inputs, then call calc. calc runs the local or the
 * volume branch to derive opening area, mean opening height, sloting, material sums and fire
 * duration. It then derives pp, beta, k0 and t0, in that order. Every intermediate result stays in
 * a field with a getter, and the beta table is one static map shared by all instances.
 */
package weldalin.firesafety.prill;

import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.Material;
import weldalin.firesafety.Slot;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

/**
 * Расчёт требуемого предела огнестойкости строительных конструкций
 */
public class Gost047lCalc extends CalcHead {
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = "gost047-l";
	
	/**
	 * Indexed by constrKind in step with probabilityDop, so constrKind must stay within 0..2 for
	 * getConstr, getPdop and calc.
	 */
	public static final String[] constrName = {
		"Вертикальные несущие конструкции, противопожарные преграды, "
		+"ригели, перекрытия, фермы, балки",
		"Другие горизонтальные несущие конструкции, перегородки",
		"Прочие строительные конструкции"
	};
	
	/**
	 * Allowed probability for each construction type; calc divides the entry chosen by constrKind
	 * to get pp.
	 */
	public static final double probabilityDop[] = {1e-5, 1e-4, 1e-3};
	
	/**
	 * Built lazily by getProbability and shared by every instance; the TreeMap keeps keys in
	 * ascending order, which calcBeta relies on.
	 */
	private static Map<Double, Double> probability = null;

	/**
	 * After the first call it returns the same map; keys are probabilities and values are the beta
	 * for each.
	 */
	public static final Map<Double, Double> getProbability() {
		if (probability == null) {
			probability = new TreeMap<Double, Double>();
			probability.put(1e-4, 3.7);
			probability.put(2.5e-5, 4.1);
			probability.put(0.6e-5, 4.4);
			probability.put(0.3e-5, 4.5);
			
			probability.put(1e-3, 3.1);
			probability.put(2.5e-4, 3.5);
			probability.put(0.6e-4, 3.8);
			probability.put(0.3e-4, 4.0);
			
			probability.put(1e-2, 2.3);
			probability.put(2.5e-3, 2.8);
			probability.put(0.6e-3, 3.2);
			probability.put(0.3e-3, 3.5);
			
			probability.put(1e-1, 1.3);
			probability.put(2.5e-2, 2.0);
			probability.put(0.6e-2, 2.5);
			probability.put(0.3e-2, 2.6);
		}
		
		return probability;
	}
	
	/**
	 * getSlots returns this list itself, so callers add slots to it directly before calc.
	 */
	private List<Slot> slots = new ArrayList<Slot>();
	
	private List<Material> materials = new ArrayList<Material>();
	
	/** Продолжительность тушения на начальной стадии (мин.) */
	private double timeNsp;
	
	/** Эквивалентная продолжительность пожара */
	private double timeEquiv;
	
	/** Средняя высота щелей */
	private double slotHeight;
	
	/** Проёмность помещения */
	private double sloting;
	
	/** Суммарная площадь отверстий (кв.м) */
	private double slotArea;
	
	/** Площадь помещения */	
	private double area;
	
	/** Объём помещения */	
	private double amount;
	
	/** Высота помещения */
	private double height;
	
	/** Низшая теплота сгорания эталонной нагрузки */
	private double qnd = 13.8;
	
	/** Приведённая пожарная нагрузка */
	private double sumP;
	/** Сумма теплоты сгорания */
	private double sumpq;
	
	/** Суммарное количество горючей нагрузки */
	private double sumPi;
	
	/** Сумма произведений количества нагрузки на скорость выгорания */
	private double sumPni;
	
	/** Удельная скорость выгорания эталонной нагрузки */
	private double speedD = 0.0393;
	
	/** Флаг: локальный режим */
	private boolean local;
	
	/** Площадь зоны горения (м2) */
	private double fireArea;
	
	/**
	 * calcV and calcL each set one of these; calc refreshes only the one for the current mode, and
	 * getTimeFire picks between them by isLocal.
	 */
	private double timeFireV;
	private double timeFireL;
	
	/**
	 * Set only by calcL, as sumPni divided by sumPi.
	 */
	private double speedLAvg;
	
	/** Вероятность пожара в единицу времени */ 
	private double p0;
	
	/** Вероятность тушения пожара автоматическими установками */
	private double pa;
	
	/** Вероятность тушения пожара подразделениями пожарной охраны */
	private double ppo;
		
	/** Расчётная вероятность, по которой определяется beta */
	private double pp;
	
	/** Коэффициент beta, интерполированный по таблице вероятностей */
	private double beta;
	
	/** Коэффициент k0 для расчёта предела огнестойкости */
	private double k0;
	
	/** Требуемый предел огнестойкости */
	private double t0;
	
	/**
	 * Set by calcSumMat to sumPni/sumPi, or to 0 when the total material amount is 0.
	 */
	private double sumXni;
	
	/** Тип строительной конструкции*/
	private int constrKind = 0;

	/**
	 * Конструктор
	 */
	public Gost047lCalc() {
		super();
	}
	
	/**
	 * Конструктор
	 * @param id идентификатор
	 */
	public Gost047lCalc(long id, String title) {
		super(id, title);
	}
	
	public List<Slot> getSlots() {
		return slots;
	}
	
	public List<Material> getMaterials() {
		return materials;
	}
	
	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public double getArea() {
		return area;
	}

	public void setArea(double area) {
		this.area = area;
	}
	
	public double getSlotArea() {
		return slotArea;
	}
	
	public double getSlotHeight() {
		return slotHeight;
	}
	
	public double getSloting() {
		return sloting;
	}

	public double getTimeNsp() {
		return timeNsp;
	}

	public void setTimeNsp(double timeNsp) {
		this.timeNsp = timeNsp;
	}

	public double getTimeEquiv() {
		return timeEquiv;
	}

	public void setTimeEquiv(double timeEquiv) {
		this.timeEquiv = timeEquiv;
	}

	public double getFireArea() {
		return fireArea;
	}

	public void setFireArea(double fireArea) {
		this.fireArea = fireArea;
	}
	
	public double getSumP() {
		return sumP;
	}
	
	public double getSumPi() {
		return sumPi;
	}

	public double getSumXni() {
		return sumXni;
	}

	public double getQnd() {
		return qnd;
	}

	public double getSpeedD() {
		return speedD;
	}
	
	/**
	 * @return the speedLAvg
	 */
	public double getSpeedLAvg() {
		return speedLAvg;
	}
	
	public double getTimeFire() {
		return isLocal()? timeFireL : timeFireV;
	}
	
	/**
	 * @return the timeFireV
	 */
	public double getTimeFireV() {
		return timeFireV;
	}

	public double getTimeFireL() {
		return timeFireL;
	}
	
	public double getP0() {
		return p0;
	}

	public void setP0(double p0) {
		this.p0 = p0;
	}

	public double getPa() {
		return pa;
	}

	public void setPa(double pa) {
		this.pa = pa;
	}
	
	public double getPpo() {
		return ppo;
	}

	public void setPpo(double ppo) {
		this.ppo = ppo;
	}
	
	public double getPp() {
		return pp;
	}

	public double getBeta() {
		return beta;
	}

	public double getK0() {
		return k0;
	}

	public double getT0() {
		return t0;
	}

	public int getConstrKind() {
		return constrKind;
	}

	public void setConstrKind(int constrKind) {
		this.constrKind = constrKind;
	}

	public double getPdop() {
		return probabilityDop[constrKind];
	}

	public String getConstr() {
		return constrName[constrKind];
	}
	
	public double getSumpq() {
		return sumpq;
	}

	private void calcSlotingV() {
		sloting = 0;
		// Sums area times square root of height times count over the slots, then divides by
		// amount^0.667 for volumes up to 1000 or by floor area above that; a non-positive divisor
		// leaves sloting at 0.
		double v = 0;
		for (Slot slot : slots) {
			v += slot.getArea()* Math.sqrt(slot.getHeight())*slot.getCount();
		}
		
		if (amount <= 1000) {
			if (amount > 0)
				sloting = v/Math.pow(amount, 0.667);
		} else {
			if (area > 0)
				sloting = v/area;
		}
		sloting = Utilities.round(sloting, 2);
	}
	
	private void calcSlotingL() {
		// In local mode, sloting is height over the square root of the fire area; for example,
		// height 4 and fireArea 16 give 1.0.
		if (getFireArea() > 0)
			sloting = getHeight()/Math.sqrt(getFireArea());
		else
			sloting = 0;		
		sloting = Utilities.round(sloting, 2);
	}
	
	private void calcSlotArea() {
		slotArea = 0.0;
		for (Slot slot : slots) {
			slotArea += slot.getArea() * slot.getCount();
		}
		slotArea = Utilities.round(slotArea, 1);
	}
	
	private void calcSlotHeight() {
		slotHeight = 0.0;
		// Computes the area×count weighted mean height, so it must run after calcSlotArea.
		// Example: a slot with area 2, height 1, count 1 and a slot with area 1, height 4, count 2
		// give slotArea 4 and v 10, so the height is 2.5.
		double v = 0.0;
		if (slotArea > 0) {
			for (Slot slot : slots) {
				v += slot.getArea() * slot.getHeight() * slot.getCount();
			}
			slotHeight = v / slotArea;
		}
		slotHeight = Utilities.round(slotHeight, 1);
	}
	
	private void calcSumMat() {
		sumpq = 0;
		sumPi = 0;
		sumPni = 0;
		// Sums P×Qn, P and P×speed×60 over the materials. Each sum is rounded to 3 decimals before
		// the ratios, so sumP and sumXni come from rounded sums, and a zero qnd or sumPi gives 0.
		for (Material m : materials) {
			sumpq += m.getP() * m.getQn();
			sumPi += m.getP();
			sumPni += m.getP() * m.getSpeed() * 60;
		}
		sumpq = Utilities.round(sumpq, 3);
		sumPi = Utilities.round(sumPi, 3);
		sumPni = Utilities.round(sumPni, 3);
				
		if (getQnd() != 0)
			sumP = Utilities.round(sumpq/getQnd(), 3);
		else
			sumP = 0.0;
		
		if (sumPi != 0)
			sumXni = Utilities.round(sumPni/sumPi, 3);
		else {
			sumXni = 0;
		}
	}
	
	/**
	 * Линейная интерполяция beta по таблице вероятностей
	 */
	private double calcBeta(double p) {
		final Map<Double, Double> pb = getProbability(); 
		double x1 = 0;
		// Walks the keys in ascending order and interpolates on the segment whose upper key is the
		// first at or above p. Below the smallest key the lower point is (0,0), and above the
		// largest key the method returns 0. Example: p=5e-5 lies between 3e-5 (4.0) and 6e-5
		// (3.8), giving about 3.87.
		Iterator<Double> iter = pb.keySet().iterator();
		while (iter.hasNext()) {
			Double x2 = iter.next();
			if (p <= x2) {
				// An exact key match returns its table value without interpolation.
				if (p == x2)
					return pb.get(x2);
				double y1 = (x1 > 0)? pb.get(x1) : 0;
				double y2 = pb.get(x2);
				final double ai = (y2 - y1)/(x2 - x1);
				final double bi = y1 - ai*x1;
				return ai*p + bi;
			}
			x1 = x2;
		}
		return 0;
	}
	
	private double calcK0(double b) {
		// With beta 3.87, this gives 0.527×e^1.3932 ≈ 2.12 after calc rounds it.
		return 0.527*Math.exp(0.36*b);
	}
	
	public void calc() {
		// 1. Расчёт площадей, высот, количества горючего
		if (isLocal())
			calcL();
		else
			calcV();
		// 2. Расчёт вероятностей
		pp = Utilities.round(probabilityDop[constrKind]/(p0*0.0001*area*(1-pa)*(1-ppo)), 6);
		beta = Utilities.round(calcBeta(pp), 2);
		// 3. Коэффициент и предел огнестойкости
		k0 = Utilities.round(calcK0(beta), 2);
		// timeEquiv is an input set through the setter or XML; calc only scales it by k0.
		t0 = Utilities.round(k0*timeEquiv, 2);
	}
	
	/**
	 * Расчёт для объёмного пожара
	 */
	private void calcV() {
		// Order matters: slotHeight divides by slotArea, and the duration below uses both of them
		// plus the material sums.
		calcSlotArea();
		calcSlotHeight();	
		calcSlotingV();
		calcSumMat();		
		// A zero slot area, slot height or sumPni makes a divisor zero, so the result is not
		// finite.
		timeFireV = (sumpq/(6285*getSlotArea()*Math.sqrt(getSlotHeight())))*
			((getSpeedD()*60*sumPi)/sumPni);
		timeFireV = Utilities.round(timeFireV, 2);
	}
	
	/**
	 * Расчёт для локального пожара
	 */
	private void calcL() {
		calcSlotArea();
		calcSlotHeight();
		calcSlotingL();
		calcSumMat();
		// With no material amount this is 0/0, which gives NaN; NaN fails the > 0 test below, so
		// timeFireL becomes 0.
		speedLAvg = sumPni/sumPi;
		if ((getFireArea() > 0) && (speedLAvg > 0))
			timeFireL = sumPi / (speedLAvg * getFireArea());
		else 
			timeFireL = 0;
		timeFireL = Utilities.round(timeFireL, 2);
	}

	/* (не Javadoc)
	 * @see weldalin.ecosafe.failure.CalcHead#toXML()
	 */
	@Override
	public String toXML() {
		// Writes the header and one root element whose attributes come from toXML(StringBuffer),
		// followed by slots and materials as child lists; derived results are not written, and
		// calc recomputes them.
		final StringBuffer xml = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		toXML(xml);		
		xml.append('>');
		
		xml.append("<slots>");
		for (Slot slot : slots)
			xml.append(slot.toXML());
		xml.append("</slots>");
		
		xml.append("<materials>");
		for (Material m : materials)
			xml.append(m.toXML());
		xml.append("</materials>");
		
		xml.append("</");
		xml.append(TAG);
		xml.append(">");
		return xml.toString();
	}
	
	public void toXML(StringBuffer xml) {
		// These attribute names match the ones fromXML reads.
		xml.append(XMLCoder.field2Xml("title", getTitle()));
		
		xml.append(XMLCoder.field2Xml("local", isLocal()));
		xml.append(XMLCoder.field2Xml("area", getArea()));
		xml.append(XMLCoder.field2Xml("height", getHeight()));
		xml.append(XMLCoder.field2Xml("amount", getAmount()));
		xml.append(XMLCoder.field2Xml("fireArea", getFireArea()));
		xml.append(XMLCoder.field2Xml("timeE", getTimeEquiv()));
		
		xml.append(XMLCoder.field2Xml("p0", getP0()));
		xml.append(XMLCoder.field2Xml("pa", getPa()));
		xml.append(XMLCoder.field2Xml("ppo", getPpo()));
		
		xml.append(XMLCoder.field2Xml("constrKind", getConstrKind()));
	}

	@Override
	public void fromXML(Attributes attr) {
		String s;
		// An existing title is kept; only a null title is taken from the attributes.
		if (getTitle() == null)
			setTitle(attr.getValue("title"));
		s = attr.getValue("local");
		// A missing local attribute parses as false, so the mode is set on every call.
		setLocal(Boolean.parseBoolean(s));
		
		// An absent numeric attribute leaves the current field value unchanged.
		s = attr.getValue("area");
		if (s != null)
			area = Utilities.parseDouble(s); 
		s = attr.getValue("height");
		if (s != null)
			height = Utilities.parseDouble(s);
		s = attr.getValue("amount");
		if (s != null)
			amount = Utilities.parseDouble(s);
		
		s = attr.getValue("fireArea");
		if (s != null)
			fireArea = Utilities.parseDouble(s);
		s = attr.getValue("timeE");
		if (s != null)
			timeEquiv = Utilities.parseDouble(s);
		
		s = attr.getValue("p0");
		if (s != null)
			p0 = Utilities.parseDouble(s);
		s = attr.getValue("pa");
		if (s != null)
			pa = Utilities.parseDouble(s);
		s = attr.getValue("ppo");
		if (s != null)
			ppo = Utilities.parseDouble(s);
		
		s = attr.getValue("constrKind");
		if (s != null)
			constrKind = Utilities.parseInt(s);
	}
}
