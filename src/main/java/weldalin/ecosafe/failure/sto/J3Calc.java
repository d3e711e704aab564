package weldalin.ecosafe.failure.sto;

import weldalin.ecosafe.failure.CalcHead;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Расчет поражающих факторов метеорологических условий для блока J3 "Фугасы".
 */
public class J3Calc extends CalcHead {
	private static final long serialVersionUID = 1L;
	/**
	 * This tag must match the root element name that CalcJ3Handler and CalcJ3Parser check for.
	 */
	public static final String TAG = "sto-g3";
	
	private double p0;
	private double r0;
	private double k;
	private double length;
	private double dens;
	private Ground ground = Ground.loosely;
	
	private List<Point2D> points = new ArrayList<Point2D> ();
	public static final int QTNT = 4240000;
	public static final int PA = 101300;
	// Результаты расчета
	//дополнительные параметры
	/** тротиловый эквивалент */
	private double mtnt;
	/** масса газа */
	private double gasWeight;

	public J3Calc () {}

	public J3Calc(long id, String title) {
		super(id, title);
	}
	/**
	 * @return the p0
	 */
	public double getP0() {
		return p0;
	}
	/**
	 * @param p0 the p0 to set
	 */
	public void setP0(double p0) {
		this.p0 = p0;
	}
	/**
	 * @return the r0
	 */
	public double getR0() {
		return r0;
	}
	/**
	 * @param r0 the r0 to set
	 */
	public void setR0(double r0) {
		this.r0 = r0;
	}

	/**
	 * @return the k
	 */
	public double getK() {
		return k;
	}
	/**
	 * @param k the k to set
	 */
	public void setK(double k) {
		this.k = k;
	}
	/**
	 * @return the length
	 */
	public double getLength() {
		return length;
	}
	/**
	 * @param length the length to set
	 */
	public void setLength(double length) {
		this.length = length;
	}
	/**
	 * @return the ground
	 */
	public Ground getGround() {
		return ground;
	}
	/**
	 * @param ground the ground to set
	 */
	public void setGround(Ground ground) {
		this.ground = ground;
	}
	/**
	 * @return the dens
	 */
	public double getDens() {
		return dens;
	}
	/**
	 * @param dens the dens to set
	 */
	public void setDens(double dens) {
		this.dens = dens;
	}

	public double getMtnt() {
		return mtnt;
	}
	/**
	 * (дж)
	 */
	public long getEr() {
		// Er = pi*R0^2*(P0-PA)/(k-1)*L. For example, R0=0.5, P0=1101300, k=1.4 and L=10 give about
		// 1.96e7 J. A k of 1 divides by zero.
		return Math.round(Math.PI * getR0() * getR0() * (getP0() - PA) / (getK() -1) * getLength());
	}
	/**
	 * (т)
	 */
	public double getGasWeight() {
		return gasWeight;
	}
	/*
	 * Точки кривой расстоновки.
	 */
	public List<Point2D> getPoints() {
		return points;
	}
	/**
	 * Производит вычисления.
	 */
	public void calc() {
		points.clear();
		double d = 2.0 * getR0();
		// This is the cavity volume pi/4*d^2*L multiplied by the density.
		gasWeight = Utilities.round((Math.PI / 4 * d * d) * getDens() * getLength());
		/*
		 * m_ТНТ1 выброс 1-го класса
		 * m_ТНТ1=1.9*ls*Er/QTNT
		 * где ls - нормированный коэффициент:
		 *   для слабосвязанных и средних грунтов ls=0.65
		 *   для плотных сугинков и глин ls=0.8
		 * Er - удельная полная потенциальная энергия запасенной воздушнои ударной волны (Дж)
		 *   Er=Pi*R0^2*(Ph-P0)/(k-1)*Lgar
		 * L - длина газовой полости (м)
		 * QTNT - удельная энергия ВВ (Дж/т)
		 */
		final double mtntRaw = 1.9 * getGround().getNu() * getEr() / QTNT;
		mtnt = Utilities.round(mtntRaw, 1);

		int l = 10;
		double r1, dp = 0.0;
		final double mtnt3 = Math.pow(mtntRaw, 1.0 / 3.0);
		// The first loop skips distances until the scaled distance l/mtnt^(1/3) reaches 0.25. It
		// advances l one extra step, so the curve starts at the next 10 m step after that point.
		do {
			r1 = l / mtnt3;
			l += 10;
		} while (r1 < 0.25);
		// Points are added every 10 m until the overpressure rounds to 0.001 or below. If dp never
		// falls that low, for example when it is NaN, the loop stops right away; if mtnt is
		// infinite, it never ends.
		do {
			r1 = l/mtnt3;
			dp = Utilities.round((0.084 / r1) + (0.27 / (r1 * r1)) + (0.7 / (r1 * r1 * r1)), 3);
			points.add(new Point2D.Double(l, dp));
			l += 10;
		} while (dp > 1e-3);
	}
	// Сохранение/Восстановление результатов
	public String toXML() {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		xml.append('<').append(TAG).append(' ');
		toXML(xml);
		xml.append('>').append("</").append(TAG).append(">");
		return xml.toString();		
	}
	public void toXML(final StringBuffer xml) {
		xml.append(XMLCoder.field2Xml("title", this.getTitle()));
		xml.append(XMLCoder.field2Xml("p0", this.getP0()));
		xml.append(XMLCoder.field2Xml("r0", this.getR0()));
		xml.append(XMLCoder.field2Xml("k", this.getK()));
		xml.append(XMLCoder.field2Xml("l", this.getLength()));
		xml.append(XMLCoder.field2Xml("dens", this.getDens()));
		// The ground is stored by ordinal, so reordering the Ground constants changes the meaning
		// of saved records.
		xml.append(XMLCoder.field2Xml("ground", this.getGround().ordinal()));
	}

	public void fromXML(Attributes attr) {
		if (this.getTitle() == null)
			this.setTitle(attr.getValue("title"));
		
		String s = attr.getValue("p0");
		if (s != null) {
			this.p0 = Utilities.parseDouble(s);
		}
		s = attr.getValue("r0");
		if (s != null) {
			this.r0 = Utilities.parseDouble(s);
		}
		s = attr.getValue("k");
		if (s != null) {
			this.k = Utilities.parseDouble(s);
		}
		s = attr.getValue("l");
		if (s != null) {
			this.length = Utilities.parseDouble(s);
		}
		s = attr.getValue("dens");
		if (s != null) {
			this.dens = Utilities.parseDouble(s);
		}
		s = attr.getValue("ground");
		if (s != null) {
			// An index outside the Ground values throws ArrayIndexOutOfBoundsException.
			this.ground  = Ground.values()[Utilities.parseInt(s)];
		}
	}

}
