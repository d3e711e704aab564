package weldalin.ecosafe.air.payment;

import java.io.Serializable;

/**
 * Коэффициент индексации ставок платы нормативного документа на год.
 */
public class KfInd implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Код нормативного документа со ставками платы */
	private long docId;
	/** Год */
	private int year;
	/** Коэффициент индексации */
	private double kf;

	/**
	 * Values are set only here; the class has no setters.
	 */
	public KfInd(long docId, int year, double kf) {
		this.docId = docId;
		this.year = year;
		this.kf = kf;
	}

	public long getDocId() {
		return docId;
	}

	public int getYear() {
		return year;
	}

	public double getKf() {
		return kf;
	}
}
