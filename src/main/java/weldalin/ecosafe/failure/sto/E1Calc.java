package weldalin.ecosafe.failure.sto;

import weldalin.ecosafe.failure.CalcHead;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Расчет поражающих факторов метеорологических условий для блока E1 "Гидр-ки".
 */
public class E1Calc extends CalcHead {
	private static final long serialVersionUID = 1L;
	/**
	 * The chosen kind only selects a branch in calc(), and every branch is currently empty, so it
	 * does not change any result.
	 */
	public enum StreamKind {
		unboundedly("Распространяющиеся в неограниченном воздушном пространстве"),
		along("Распространяющиеся вдоль поверхности земли");
		
		private String descr;
		StreamKind (String descr) {
			this.descr = descr;
		}
		public String toString () {
			return descr;
		}
	}
	public static final String TAG = "sto-e1";
	private int t0;
	private double d0;
	private double ge;
	private double k;
	/**
	 * This is an int, so a fractional molecular mass cannot be held here.
	 */
	private int mol;
	private StreamKind streamKind = StreamKind.unboundedly;

	/**
	 * This list is returned live by getPoints(), and calc() clears it at the start of every run.
	 */
	private List<Point2D> points = new ArrayList<Point2D>();

	public static final int QTNT = 4240000;
	public static final int PA = 101300;
	/**
	 * Плотность воздуха
	 */
	public static final double ROA = 1.20445;
	/**
	 * Универсальная газовая постоянная
	 */
	public static final double R0 = 8.31451;
	/**
	 * Коэффициент для поправки барометрического давления при нефтеналивных формах
	 */
	private final static double C1 = 0.22;

	// Промежуточные результаты расчета
	private double r;
	private double ue;
	private double ae;
	private double pe;
	private double roe;
	private double lambdas;
	private double ts;
	private double ms;
	private double ros;
	private double ds;
	private double fims;

	public E1Calc () {}
	
	public E1Calc(long id, String title) {
		super(id, title);
	}
	
	/**
	 * @return Температура газа (K).
	 */
	public int getT0() {
		return t0;
	}

	/**
	 * @param t - Температура газа (K).
	 */
	public void setT0(int t) {
		t0 = t;
	}

	/**
	 * @return Диаметра истечения (м).
	 */
	public double getD0() {
		return d0;
	}

	/**
	 * @param d -Диаметра истечения (м).
	 */
	public void setD0(double d) {
		d0 = d;
	}

	/**
	 * @return Массовый расход газа (кг/сек).
	 */
	public double getGe() {
		return ge;
	}

	/**
	 * @param ge -Массовый расход газа (кг/сек).
	 */
	public void setGe(double ge) {
		this.ge = ge;
	}

	/**
	 * @return Коэффициент адиабаты.
	 */
	public double getK() {
		return k;
	}

	/**
	 * @param k -Коэффициент адиабаты.
	 */
	public void setK(double k) {
		this.k = k;
	}

	/**
	 * @return Молекулярная масса газа (кг/моль)
	 */
	public int getMol() {
		return mol;
	}

	/**
	 * @param mol Молекулярная масса газа (кг/моль)
	 */
	public void setMol(int mol) {
		this.mol = mol;
	}

	/**
	 * Точки кривой расстоновки.
	 */
	public List<Point2D> getPoints() {
		return points;
	}

	/**
	 * Производит вычисления.
	 */
	public void calc() {
		// Any earlier curve is discarded before recomputing, so a calc() that ends early leaves
		// the list empty.
		points.clear();
		/*
		 * Параметры истечения равны параметрам газа в свободном воздушном пространстве
		 * 
		 * Вычисление скорости истечения струи
		 * Ueo=SQR( 2*k/(k+1)*R*T  )
		 */
		// Газовая постоянная
		if (mol > 0){
			r = R0 * 1000.0 / mol;
		}
		// For example, with k=1.4, r=287 and T0=300, ue = sqrt(2*1.4/2.4*287*300), which is about
		// 317 m/s.
		ue = Math.sqrt(2.0 * k / (k + 1.0) * r * t0);
		ae = ue; // скорость звука
		// With ae equal to ue, a zero flow speed or a zero diameter makes this division give
		// infinity or NaN.
		roe = 4.0*ge/(ae * Math.PI * d0 * d0); // плотность
		//Полное давление в узком сечении (при k > 1.3 критический режим)
		pe = 2.0 / (k + 1.0) * roe * r * t0;

		// Only the supersonic branch computes the narrow-section values; in the subsonic case
		// lambdas, ts, ms, ros, ds and fims keep their previous values.
		if (pe <= PA) { // дозвуковое истечение
		} else { // сверхзвуковое истечение
		/*
		 * Полное давление в узком сечении
		 * Pe=2/(k+1)*ROE*R*T0
		 * 
		 * Приведенная скорость в узком сечении
		 * lambda=1+(Pe-Pa)/(ROE+Ue*Ue)
		 * 
		 * Температура в узком сечении
		 * Ts=T0*(1-(k-1)/(k+1)*lamba*lamba)
		 * 
		 * Число Maxa в узком сечении
		 * Ms=lambda*ae/(SQR(k*R*Ts))
		 * 
		 * Плотность в узком сечении
		 * ros=Pa/(R*Ts)
		 * 
		 * Диаметр струи в среде в узком сечении
		 * ds=d0 * sqr(roe/(ros*Ms))
		 */
		lambdas = 1.0 + (pe - PA)/(roe + ue * ue);
		// If lambdas is large enough, ts becomes zero or negative, and the square roots below then
		// give NaN.
		ts = t0 * (1.0 - (k - 1.0) /(k + 1.0) * lambdas * lambdas);
		ms = lambdas * ae / Math.sqrt(k * r * ts);
		ros = PA / (r * ts);
		ds = d0 * Math.sqrt(roe /(ros * ms));
		/*
		 * Поправочный коэффициент, учитывающий долю потенциальной энергии расширяющегося газа (FIMs)
			Если Msi < 1.2 то FIMs=1
			Если Msi <=3.6 то FIMs=1-0.4*sqr(Msi-1.2)
			Иначе FIMs=0.4
		 */
		fims = (ms < 1.2) ? 
			1.0 : ((ms <= 3.6) ? 
				1.0 - 0.4 * Math.sqrt(ms - 1.2) :
				0.4);
		/*
		 * поправка барометрического давления 
		 * Ks=(ros/ROA)^0.5
		 */
		final double ks = Math.sqrt(ros / ROA);
		switch (streamKind) {
		case unboundedly:
			break;
		case along:
			break;
		default:
			break;
		}
		}
	}
	// Сохранение/Восстановление результатов
	public String toXML() {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		xml.append('<').append(TAG).append(' ');
		toXML(xml);
		xml.append('>').append("</").append(TAG).append(">");
		return xml.toString();		
	}
	/**
	 * Only title, t0, d0, ge and k are written, so mol and streamKind are not restored by fromXML.
	 */
	public void toXML(final StringBuffer xml) {
		xml.append(XMLCoder.field2Xml("title", this.getTitle()));
		xml.append(XMLCoder.field2Xml("t0", this.getT0()));
		xml.append(XMLCoder.field2Xml("d0", this.getD0()));
		xml.append(XMLCoder.field2Xml("ge", this.getGe()));
		xml.append(XMLCoder.field2Xml("k", this.getK()));
	}

	public void fromXML(Attributes attr) {
		// The stored title is used only when no title is already set, so a title taken from the
		// database row takes precedence.
		if (this.getTitle() == null)
			this.setTitle(attr.getValue("title"));
		
		String s = attr.getValue("t0");
		if (s != null) {
			this.t0 = Utilities.parseInt(s);
		}
		s = attr.getValue("d0");
		if (s != null) {
			this.d0 = Utilities.parseDouble(s);
		}
		s = attr.getValue("ge");
		if (s != null) {
			this.ge = Utilities.parseDouble(s);
		}
		s = attr.getValue("k");
		if (s != null) {
			this.k = Utilities.parseDouble(s);
		}
	}
}
