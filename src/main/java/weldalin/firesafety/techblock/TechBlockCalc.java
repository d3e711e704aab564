/*
 * Computes a technological block's explosion energy potential. calc() adds six excess-energy terms
 * into sumE: the block's own gas phase, gas from adjacent blocks, the liquid phase, reactions,
 * coolants and evaporation. It then derives the reduced mass, the relative potential qv and a
 * category from 1 to 3. calc() reads the inputs set by setters or fromXML, together with the
 * component GasPhase and the four lists, and leaves its results in fields read by getters. toXML
 * writes the inputs as attributes and the component and lists as child elements. Subclasses
 * replace calcG4 to change the evaporated-mass term.
 */
package weldalin.firesafety.techblock;

import weldalin.common.Interfaces.IPrecisionSet;
import weldalin.ecosafe.failure.CalcHead;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TechBlockCalc extends CalcHead implements IPrecisionSet {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Name of the root element that toXML writes.
	 */
	public static final String TAG = "tech-block";
	
	// атмосферное давление и начальная температура воздуха [МПа, K]
	public static final int T0 = 295;
	public static final double P0 = 0.1;

	
	private GasPhase component;

	/**
	 * Gas inflows from adjacent blocks, summed into eg2 and written under blocks.
	 */
	private List<AdjBlock> pgfBlock = new ArrayList<>();
	/**
	 * Liquid inflows from adjacent blocks, added into ej1 and written under blocks-jf.
	 */
	private List<AdjBlock> jfBlock = new ArrayList<>();

	/**
	 * Each entry adds speed times time to the sum that gives ej2, as coolants do for ej3.
	 */
	private List<Reaction> reactions = new ArrayList<>();
	private List<Coolant> coolants = new ArrayList<>();
	
	// расчетные параметры
	private long eg1, eg2, ej1, ej2, ej3, ej4;
	// избыточное давление ГГС [МПа]
	private double p;
	// адиабатическая работа сжатия газовой среды (А)
	private double a;
	// температура ГГС [K]
	private int t;
	// температура адиабатически сжимаемой газовой среды
	// после разрыва материального оборудования [K]
	private int t1;
	// объем газовой фазы горючей жидкости (ЛВЖ или ГЖ), вышедшей
	// в помещение при мгновенном вскипании при нормальных условиях [м3]
	private double vg0;
	// плотность паров ЛВЖ или ГЖ при нормальных условиях при бурном вскипании [кг/м3]
	private double rog0;
	// коэффициент теплопроводности горючей жидкости
	// (паров) [(Дж/(с*м*К)]
	private double lambda;
	// плотность материала стенок емкости [кг/м3]
	private double roh;
	// удельная теплоемкость материала [Дж/(кг*К)]
	private double ch;
	// начальная температура стенок емкости [К]
	private int tempH;
	
	/**
	 * Area that multiplies mi and timei in gj5; calcG4 also divides by it.
	 */
	private double fj;
	
	private double fh;
	// продолжительность свободного (без противодействия) горения горючей жидкости [сек]
	private int timec;
	// коэффициент, зависящий от скорости и температуры воздушного потока
	private double nu;
	// скорость воздушного потока над горючей жидкостью [м/с]
	private double airSpeed;
	// температура воздуха [С]
	private int airTemp = 20;
	// давление насыщенного пара горючей жидкости
	private double pnp;
	// суммарная избыточная энергия
	private long sumE;
	// приведенная масса горючей среды, кг
	private double mass;
	// относительный энергетический потенциал взрывоопасности
	private double qv;
	
	/**
	 * Set to 1 to 3 by calcCategory; it is 0 after a reset or an early stop of calc.
	 */
	private int category;
	
	private double vj;
	
	private double vg;
	
	/**
	 * Liquid mass that ej1 starts from.
	 */
	private double gj;
	// эти переменные нужно сохранить для вывода в
	// массивах результатов, т.к. перед выводом
	// их значения могут быть перезаписаны 
	private double gg1;
	private double mi;
	private double gj5;
	private double sumG45;
	
	/**
	 * Protected so that an overriding calcG4 can store its own evaporated mass.
	 */
	protected double gj4;
	
	/**
	 * Equals sqrt(lambda * roh * ch) rounded; calcG4 treats 0 as missing data.
	 */
	private double epsilon;
	
	private String blockName;
	
	/**
	 * When true, calc keeps pnp as entered; when false, it recomputes pnp from tr.
	 */
	private boolean pnpEditable;
	
	/**
	 * TechBlockCalc2 divides this by airSpeed to get ti0.
	 */
	private double lnkpr;

	/**
	 * Protected so that TechBlockCalc2.calcG4 can overwrite it before calc uses it for gj5.
	 */
	protected double timei;
		
	private String warmthCalcId;

	/**
	 * Number of decimal places for intermediate rounding; fromXML falls back to 3.
	 */
	protected int precision = 3;
	
	/**
	 * Scale for a computed pnp: 0 multiplies it by 1000, 1 multiplies it by 1000000, and other
	 * values leave it unchanged.
	 */
	private int PhEI = 0;
	
	/**
	 * In TechBlockCalc2, the value 0 makes calcG4 recompute timei.
	 */
	private int calcTiMode;
	
	/**
	 * Temperature used for pnp; it must be positive for pnp to be nonzero.
	 */
	private int tr;
	
	private int materialId;
	private String materialName;
	
	public TechBlockCalc() {
		super();
	}

	public TechBlockCalc(long id, String title) {
		super(id, title);

	}

	public void calc() {
		
		// Results are cleared first, so a stage that throws leaves every later term and sumE,
		// mass, qv and category at zero. Fields such as a, t and vg0 are not cleared.
		eg1 = eg2 = ej1	= ej2 = ej3 = ej4 = 0L;
		sumE = 0;
		mass = 0;
		qv = 0;
		category = 0;
		
		GasPhase pgf = component;
		
		// Without a component, every result stays zero.
		if (pgf == null)
			return; 

		try {

			a = calcA(pgf);
			a = Utilities.round(a, 1);
			double k = pgf.getK();
			// The gas temperature after adiabatic expansion to 0.1 overwrites any t that was
			// loaded. For example, t1=400, p=1 and k=1.4 give 400*0.1^0.2857 ≈ 207.
			t = (int)Math.round(getT1() * Math.pow(0.1 / getP(), (k - 1) / k));
			// Scales vg by the pressure ratio p/0.1 and the temperature ratio t/t1. For example,
			// p=1, vg=2, t1=400 and t=207 give 10*2*207/400 = 10.35.
			vg0 = Utilities.round(getP() / 0.1 * getVg() / getT1() * t, precision);
			rog0 = pgf.getRo() * Math.pow(0.1/getP(), 1 / k);
			rog0 = Utilities.round(rog0, precision);
			gg1 = Utilities.round(vg0 * rog0, precision);
			// Energy of the released gas mass plus the compression work a.
			eg1 = (long)Utilities.round(gg1 * pgf.getQg() + a);
			
		} catch (Exception e) {
			// A failure here ends calc with every energy term still zero.
			return;
		}

		try {
			
			double eg2_ = 0;
			for (AdjBlock b : pgfBlock) {
				GasPhase area = b.getPgf();
				if (area != null) {
					double k = area.getK();
					double w;
					// Pressure differences up to 0.07 use the expansion formula; larger ones use
					// the k/(k+1) formula.
					if (b.getDeltaP() <= 0.07)
						w = Math.sqrt(2 * k / (k - 1) * b.getP() * area.getVg() * (1 - Math.pow(0.1 / b.getDeltaP(), (k - 1) / k)));
					else
						w = Math.sqrt(2 * k * b.getP() * area.getVg() / (k + 1));
					// A speed that is NaN, negative or above 1E6 becomes 0, so that block adds
					// nothing to eg2.
					if (!(w < 0.0) && !(w > 1E6) && !(Double.isNaN(w)))
						w = Utilities.round(w, precision);
					else 
						w = 0;
					b.setW(w);
					// This local variable hides the field gg1, so the field keeps the block's own
					// released mass.
					double gg1 = area.getRo() * w * b.getS() * b.getTime();
					gg1 = Utilities.round(gg1, precision);
					b.setGg1(gg1);
					// Each block's energy is rounded to one decimal before it is added to eg2.
					b.setEg2(Utilities.round(gg1 * area.getQg(), 1));
					
					eg2_ += b.getEg2();
				}
			}
			
			eg2 = (long)Utilities.round(eg2_);
			
		} catch (Exception e) {
			return;
		}
		
		try {
			// Starts from the component's own liquid mass gj, weighted by 1-exp(-cj*theta/r). The
			// term is 0 when r is 0, which avoids dividing by zero.
			double ej1_ = pgf.getR() != 0 ?
				getGj() * (1 - Math.exp(-pgf.getCj() * getTheta() / pgf.getR())) * pgf.getQg() : 0;
			for (AdjBlock b : jfBlock) {
				GasPhase area = b.getPgf();
				if (area != null) {
					// Stores null overheat when t1 is not positive, but thetai below is computed
					// the same way in both cases.
					if (getT1() > 0)
						b.setTheta(getT1() - area.getTempBoil());
					else
						b.setTheta(null);
					// Outflow speed is mu*sqrt(2*deltaP/roj), or 0 when roj is 0.
					double wi = area.getRoj() != 0 ? b.getMu() * Math.sqrt(2 * b.getDeltaP() / area.getRoj()) : 0;
					wi = Utilities.round(wi, precision);
					b.setW(wi);
					double gji = area.getRoj() * b.getW() * b.getS() * b.getTime();
					gji = Utilities.round(gji, precision);
					b.setGg1(gji);
					double thetai = getT1() - area.getTempBoil();
					// Uses the component's cj with the adjacent area's r and qj; areas with r=0
					// add nothing.
					ej1_ = area.getR() != 0 ? ej1_ + b.getGg1() * (1 - Math.exp(-pgf.getCj() * thetai / area.getR())) * area.getQj() : ej1_;
				}
			}
			// A negative overheat can make the sum negative, so it is floored at 0.
			if (ej1_ < 0)
				ej1_ = 0;
			ej1 = (long)Utilities.round(ej1_);
		} catch (Exception e) {
			return;
		}
		
		try {
			double sumReac = 0.0;
			for (Reaction r : reactions) {
				sumReac += r.getSpeed() * r.getTime();
			}
			// ej2 is qg/r times the sum of speed*time, and 0 when r is 0; ej3 below follows the
			// same rule for coolants.
			ej2 = pgf.getR() != 0 ? (long)Utilities.round(pgf.getQg() / pgf.getR() * sumReac) : 0;
		} catch (Exception e) {
			return;
		}
		
		try {
			double sumCool = 0.0;
			for (Coolant c : coolants) {
				sumCool += c.getSpeed() * c.getTime();
			}
			ej3 = pgf.getR() != 0 ? (long)Utilities.round(pgf.getQg() / pgf.getR() * sumCool) : 0;
		} catch (Exception e) {
			return;
		}
		
		// This stage swallows exceptions, so a failure keeps the results already computed and
		// leaves sumE and the values derived from it at zero.
		try {
			epsilon = Math.sqrt(getLambda() * getRoh() * getCh());
			epsilon = Utilities.round(epsilon, precision);
			nu = calcNu();
			if (!isPnpEditable()) {
				// pnp = 0.1*exp(r/r0*(1/tBoil - 1/tr)). It falls back to 0 when tr, tBoil or r0 is
				// not positive, and it is rounded before PhEI scales it.
				if (getTR() > 0 && pgf.getTempBoil() > 0 && pgf.getR0() > 0)
					pnp = 0.1 * Math.exp(pgf.getR() / pgf.getR0() * (1.0 / pgf.getTempBoil() - 1.0 / getTR()));
				else
					pnp = 0;
				pnp = Utilities.round(pnp, precision);
				if (PhEI == 0)
					pnp *= 1000;
				if (PhEI == 1)
					pnp *= 1000000;
			}
			// Rounded to two more places than precision because the value is small after dividing
			// by 1000000.
			mi = nu * getPnp() * Math.sqrt(pgf.getMol()) / 1000000;
			mi = Utilities.round(mi, precision + 2);
			// Must run after epsilon and mi are set, because overriding versions read both; it may
			// also update timei, which gj5 uses next.
			calcG4(pgf);
			gj5 = mi * getFj() * getTimei();
			gj5 = Utilities.round(gj5, precision);
			// Negative evaporated masses are dropped, so ej4 cannot come from a negative mass.
			sumG45 = (gj4 > 0 ? gj4 : 0) + (gj5 > 0 ? gj5 : 0);
			ej4 = (long)Utilities.round(sumG45 * pgf.getQg());
			if (ej4 < 0)
				ej4 = 0;
			sumE = eg1 + eg2 + ej1 + ej2 + ej3 + ej4;
			// For example, sumE=46000000 gives a mass of 1000.
			mass = sumE / 46000.0;		
			mass = Utilities.round(mass);
			// qv grows with the cube root of sumE, so doubling sumE raises qv by about 26%.
			double qv_ = 0.06048143220031451 * Math.cbrt(sumE);
			qv = Utilities.round(qv_);
			category = calcCategory();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * gj4 = 2*(tempH - tBoil)/r * epsilon/sqrt(pi) * fh*fh/fj * sqrt(timec). The guard keeps every
	 * divisor and timec positive; otherwise gj4 is 0.
	 */
	protected void calcG4(GasPhase pgf) {

		if (pgf.getR() > 0 && getFj() > 0 && getFh() > 0
				&& getTimec() > 0 && pgf.getTempBoil() > 0 && epsilon != 0) {
			gj4 = 2 * (getTempH() - pgf.getTempBoil()) / pgf.getR() * epsilon / Math.sqrt(Math.PI) * getFh() / getFj()
				* getFh() * Math.sqrt(getTimec());
			gj4 = Utilities.round(gj4, precision);
		} else
			gj4 = 0;
		
	}
	
	public double getTimei() {
		return timei;
	}

	public void setTimei(double timei) {
		this.timei = timei;
	}
	
	public double getLnkpr() {
		return lnkpr;
	}

	public void setLnkpr(double lnkpr) {
		this.lnkpr = lnkpr;
	}

	public double getEpsilon() {
		return epsilon;
	}
	
	public double getMi() {
		return mi;
	}
	
	public double getGj4() {
		return gj4;
	}
	
	public double getGj5() {
		return gj5;
	}
	
	public double getSumG45() {
		return sumG45;
	}

	public double getGg1() {
		return gg1;
	}

	public long getEg1() {
		return eg1;
	}

	public long getEg2() {
		return eg2;
	}

	public long getEj1() {
		return ej1;
	}

	public long getEj2() {
		return ej2;
	}

	public long getEj3() {
		return ej3;
	}
	
	public long getEj4() {
		return ej4;
	}
	
	public long getSumE() {
		return sumE;
	}
	
	public double getMass() {
		return mass;
	}
	
	public double getQv() {
		return qv;
	}
	
	public int getCategory() {
		return category;
	}
	
	/**
	 * Both limits must hold. For example, qv=40 with mass=3000 fails the first test on mass and
	 * gives 2; qv=30 with mass=1000 gives 3.
	 */
	private int calcCategory() {
		if (qv > 37 && mass > 5000)
			return 1;
		else if (qv >= 27 && mass >= 2000)
			return 2;
		else
			return 3;		
	}
	
	public double getPnp() {
		return pnp;
	}
	
	public void setPnp(double pnp) {
		this.pnp = pnp;
	}
	
	public boolean isPnpEditable() {
		return pnpEditable;
	}
	
	public void setPnpEditable(boolean pnpEditable) {
		this.pnpEditable = pnpEditable;
	}
	
	public double getNu() {
		return nu;
	}
	
	public double getAirSpeed() {
		return airSpeed;
	}
	
	public void setAirSpeed(double airSpeed) {
		this.airSpeed = airSpeed;
	}
	
	public int getAirTemp() {
		return airTemp;
	}
	
	public void setAirTemp(int airTemp) {
		this.airTemp = airTemp;
	}
	
	/**
	 * Looks up nu from the air speed band (up to 0.1, 0.2, 0.5, or above) and the exact airTemp.
	 * For example, speed 0.15 at 20 gives 3.5. A speed of 0 gives 1, and any airTemp other than
	 * 10, 15, 20, 30 or 35 gives 0, which makes mi zero.
	 */
	private double calcNu() {

		if (airSpeed == 0)
			return 1;
		
		if (airSpeed <= 0.1) {
			switch(airTemp) {
				case 10: return 3;
				case 15: return 2.6;
				case 20: return 2.4;
				case 30: return 1.8;
				case 35: return 1.6;
			}
		}
		
		else if (airSpeed <= 0.2) {
			switch(airTemp) {
				case 10: return 4.6;
				case 15: return 3.8;
				case 20: return 3.5;
				case 30: return 2.4;
				case 35: return 2.3;
			}
		} else if (airSpeed <= 0.5) {
			switch(airTemp) {
				case 10: return 6.6;
				case 15: return 5.7;
				case 20: return 5.4;
				case 30: return 3.6;
				case 35: return 3.2;
			}
		}
		else {
			switch(airTemp) {
				case 10: return 10;
				case 15: return 8.7;
				case 20: return 7.7;
				case 30: return 5.6;
				case 35: return 4.6;
			}
		}

		return 0;
	}
	
	public double getFh() {
		return fh;
	}
	
	public void setFh(double fh) {
		this.fh = fh;
	}

	public double getFj() {
		return fj;
	}

	public void setFj(double fj) {
		this.fj = fj;
	}
	
	public int getTimec() {
		return timec;
	}
	
	public void setTimec(int timec) {
		this.timec = timec;
	}
	
	public int getTempH() {
		return tempH;
	}
	
	public void setTempH(int tempH) {
		this.tempH = tempH;
	}
	
	public double getCh() {
		return ch;
	}
	
	public void setCh(double ch) {
		this.ch = ch;
	}
	
	public double getRoh() {
		return roh;
	}
	
	public void setRoh(double roh) {
		this.roh = roh;
	}
	
	public double getLambda() {
		return lambda;
	}
	
	public void setLambda(double lambda) {
		this.lambda = lambda;
	}
	
	// перегрев жидкости
	public double getTheta() {
		// Liquid overheat t1 - tBoil; it is 0 without a component or when t1 is 0.
		return getComponent() != null && getT1() != 0 ? getT1() - getComponent().getTempBoil() : 0;
	}
	
	public double getRog0() {
		return rog0;
	}
	
	public double getVg0() {
		return vg0;
	}
	
	public int getT1() {
		return t1;
	}
	
	public void setT1(int v) {
		t1 = v;
	}
	
	public int getT() {
		return t;
	}
	
	public void setT(int v) {
		t = v;
	}
	
	public int getTR() {
		return tr;
	}
	
	public void setTR(int v) {
		tr = v;
	}
	
	/**
	 * A = p*vg/(k-1) * (1-(0.1/p)^((k-1)/k)); it is 0 for a missing component or a non-positive k,
	 * p or vg. For example, p=1, vg=2 and k=1.4 give 5*2*(1-0.518) ≈ 2.41 after the 1/(k-1)=2.5
	 * factor.
	 */
	private double calcA(GasPhase pgf) {
		double k;
		
		if (pgf == null || (k = pgf.getK()) <= 0 || getP() <= 0 || getVg() <= 0)
			return 0;
		
		return 1 / (k - 1) * getP() * getVg() * (1 - Math.pow(0.1 / getP(), (k - 1) / k));
	}
	
	public double getA() {
		return a;
	}
	
	public double getP() {
		return p;
	}
	
	public void setP(double p) {
		this.p = p;
	}

	public double getVg() {
		return vg;
	}
	
	public void setVg(double vg) {
		this.vg = vg;
	}
	
	public double getVj() {
		return vj;
	}
	
	public void setVj(double vj) {
		this.vj = vj;
	}
	
	public double getGj() {
		return gj;
	}
	
	public void setGj(double gj) {
		this.gj = gj;
	}
	
	public GasPhase getComponent() {
		return component;
	}

	public void setComponent(GasPhase material) {
		this.component = material;
	}

	/**
	 * Returns the live list, so callers add or remove adjacent blocks through it; the same holds
	 * for the other list getters.
	 */
	public List<AdjBlock> getPgfBlock() {
		return pgfBlock;
	}
	
	public List<AdjBlock> getJfBlock() {
		return jfBlock;
	}
	
	public List<Reaction> getReactions() {
		return reactions;
	}
	
	public List<Coolant> getCoolants() {
		return coolants;
	}
	
	public String getBlockName() {
		return blockName;
	}
	
    public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	/**
	 * The component and each non-empty list become child elements after the root attributes; empty
	 * lists write no wrapper. Computed results are not written and need a new calc.
	 */
	@Override
	public String toXML() {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		xml.append('<').append(TAG).append(' ');
		toXML(xml);
		xml.append('>');
		if (component != null)
			xml.append(component.toXML());
		
		if(pgfBlock.size() > 0) {
			xml.append("<blocks>");
			for(AdjBlock b : pgfBlock)
				xml.append(b.toXML());
			xml.append("</blocks>");
		}
		if(jfBlock.size() > 0) {
			xml.append("<blocks-jf>");
			for(AdjBlock b : jfBlock)
				xml.append(b.toXML());
			xml.append("</blocks-jf>");
		}
		if(reactions.size() > 0) {
			xml.append("<reactions>");
			for(Reaction r : reactions)
				xml.append(r.toXML());
			xml.append("</reactions>");
		}
		if(coolants.size() > 0) {
			xml.append("<coolants>");
			for(Coolant c : coolants)
				xml.append(c.toXML());
			xml.append("</coolants>");
		}

		xml.append("</").append(TAG).append('>');
		return xml.toString();
	}

	/**
	 * Writes input attributes only, in a fixed order.
	 */
	public void toXML(StringBuffer xml) {
		xml.append(XMLCoder.field2Xml("title", getTitle()));
		xml.append(XMLCoder.field2Xml("blockName", getBlockName()));
		xml.append(XMLCoder.field2Xml("precision", getPrecision()));
		xml.append(XMLCoder.field2Xml("p", getP()));
		xml.append(XMLCoder.field2Xml("t1", getT1()));
		xml.append(XMLCoder.field2Xml("vg", getVg()));
		xml.append(XMLCoder.field2Xml("vj", getVj()));
		xml.append(XMLCoder.field2Xml("gj", getGj()));
		xml.append(XMLCoder.field2Xml("fh", getFh()));
		xml.append(XMLCoder.field2Xml("fj", getFj()));
		xml.append(XMLCoder.field2Xml("timec", getTimec()));
		xml.append(XMLCoder.field2Xml("t", getT()));
		xml.append(XMLCoder.field2Xml("tr", getTR()));
		xml.append(XMLCoder.field2Xml("tempH", getTempH()));
		xml.append(XMLCoder.field2Xml("ch", getCh()));
		xml.append(XMLCoder.field2Xml("roh", getRoh()));
		xml.append(XMLCoder.field2Xml("lambda", getLambda()));
		// --- materials elements
		xml.append(XMLCoder.field2Xml("airSpeed", getAirSpeed()));
		xml.append(XMLCoder.field2Xml("airTemp", getAirTemp()));
		xml.append(XMLCoder.field2Xml("pnp", getPnp()));
		xml.append(XMLCoder.field2Xml("pnpEditable", isPnpEditable()));
		xml.append(XMLCoder.field2Xml("lnkpr", getLnkpr()));
		xml.append(XMLCoder.field2Xml("timei", getTimei()));
		xml.append(XMLCoder.field2Xml("calcTiMode", getCalcTiMode()));
		xml.append(XMLCoder.field2Xml("materialId", getMaterialId()));
		xml.append(XMLCoder.field2Xml("materialName", getMaterialName()));
	}

	/**
	 * Reads attributes only. The title is kept if one is already set, and precision, tr,
	 * calcTiMode and materialId fall back to defaults when missing. Other missing attributes leave
	 * the current values.
	 */
	@Override
	public void fromXML(Attributes attr) {
		if (getTitle() == null)
			setTitle(attr.getValue("title"));
		setBlockName(attr.getValue("blockName"));
		setPrecision(attr.getValue("precision") != null ? Utilities.parseInt(attr.getValue("precision")) : 3);
		String s;
		if ((s = attr.getValue("p")) != null)
			setP(Utilities.parseDouble(s));
		if ((s = attr.getValue("t1")) != null)
			setT1(Utilities.parseInt(s));
		if ((s = attr.getValue("vg")) != null)
			setVg(Utilities.parseDouble(s));
		if ((s = attr.getValue("vj")) != null)
			setVj(Utilities.parseDouble(s));
		if ((s = attr.getValue("gj")) != null)
			setGj(Utilities.parseDouble(s));
		if ((s = attr.getValue("fh")) != null)
			setFh(Utilities.parseDouble(s));
		if ((s = attr.getValue("fj")) != null)
			setFj(Utilities.parseDouble(s));
		if ((s = attr.getValue("timec")) != null)
			setTimec(Utilities.parseInt(s));
		if ((s = attr.getValue("t")) != null)
			setT(Utilities.parseInt(s));
		setTR(attr.getValue("tr") != null ? Utilities.parseInt(attr.getValue("tr")) : 0);
		if ((s = attr.getValue("tempH")) != null)
			setTempH(Utilities.parseInt(s));
		if ((s = attr.getValue("ch")) != null)
			setCh(Utilities.parseDouble(s));
		if ((s = attr.getValue("roh")) != null)
			setRoh(Utilities.parseDouble(s));
		if ((s = attr.getValue("lambda")) != null)
			setLambda(Utilities.parseDouble(s));
		// --- materials block
		if ((s = attr.getValue("airSpeed")) != null)
			setAirSpeed(Utilities.parseDouble(s));
		if ((s = attr.getValue("airTemp")) != null)
			setAirTemp(Utilities.parseInt(s));
		if ((s = attr.getValue("pnp")) != null)
			setPnp(Utilities.parseDouble(s));
		if ((s = attr.getValue("pnpEditable")) != null)
			setPnpEditable(Boolean.parseBoolean(s));
		if ((s = attr.getValue("lnkpr")) != null)
			setLnkpr(Utilities.parseDouble(s));
		if ((s = attr.getValue("timei")) != null)
			timei = Utilities.parseDouble(s);
		setCalcTiMode(attr.getValue("calcTiMode") != null ? Utilities.parseInt(attr.getValue("calcTiMode")) : 0);
		setMaterialId(attr.getValue("materialId") != null ? Utilities.parseInt(attr.getValue("materialId")) : 0);
		setMaterialName(attr.getValue("materialName"));
	}
	
	public double getR0() {
		return getComponent() != null ? getComponent().getR0() : 0;
	}
	
	public String getMassFormul() {
		return "f13.gif";
	}

	@Override
	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * Choices offered for precision; setPrecision does not check values against them.
	 */
	@Override
	public int[] PrecisionRangeList() {
		return new int[] { 2, 3, 4, 5, 6, 7, 8 };
	}

	@Override
	public int getPrecision() {
		return this.precision;
	}

	public void setPhEI(int selectedIndex) {
		PhEI = selectedIndex;
	}

	public void setCalcTiMode(int calcTiMode) {
		this.calcTiMode = calcTiMode;
	}

	public int getCalcTiMode() {
		return calcTiMode;
	}

	public int getMaterialId() {
		return materialId;
	}

	public void setMaterialId(int materialid) {
		this.materialId = materialid;
	}

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}
}
