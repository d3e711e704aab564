/*
 * Holds one grid point of the calculation together with the worst result found there so far: the
 * dimensionless concentration, the absolute concentration, and the wind speed and direction that
 * produced them. Callers pass each tried wind speed and direction to updateConc or updateConcPdk,
 * which keep the maximum and record its conditions. compareTo then sorts cells from highest to
 * lowest, so the most polluted cells come first.
 */
package weldalin.air.ond86;

import and.util.Utilities;

import java.awt.geom.Point2D;

public class CalcCell extends Point2D.Float implements Comparable<CalcCell> {

	private static final long serialVersionUID = 5238915069092914852L;
	private float concPdk;	// безразмерная концентрация 
	private short angle; // угол расчёта в градусах
	private float u; // скорость ветра
	private float backBefore; // фоновая концентрация до учёта вклада от площадки
	private float backAfter; // фоновая концентрация после учёта вклада от площадки 
	private double conc; // концентрация
	
	public CalcCell(float x, float y) {
		super(Utilities.round(x, 2), Utilities.round(y, 2));
	}
	
	public CalcCell(float x, float y, float concPdk, float u, int direction) {
		this(x, y);
		this.concPdk = concPdk;
		this.u = u;
		this.angle = (short) direction;
	}

	public double getConc() {
		return conc;
	}

	public void setConc(double conc) {
		this.conc = conc;
	}

	public float getConcPdk() {
		return concPdk;
	}

	public void setConcPdk(float conc) {
		this.concPdk = conc;
	}

	public short getAngle() {
		return angle;
	}

	public void setAngle(short angle) {
		this.angle = angle;
	}

	public float getU() {
		return u;
	}

	public void setU(float u) {
		this.u = u;
	}

	/**
	 * Keeps the larger concentration, and on an exact tie the higher wind speed wins. For example,
	 * 0.5 at u 2 followed by 0.5 at u 3 leaves u 3. Returns true only when the stored state
	 * changed, which lets callers store extra data for exactly that case.
	 */
	public boolean updateConc(double newConc, float newU, int direction) {
		if (newConc>conc) {
			conc = newConc;
			u = newU;
			angle = (short) direction;
			return true;
		} else if (newConc==conc && newU>u) {
			u = newU;
			angle = (short) direction;
			return true;
		}
		return false;
	}

	/**
	 * Same rule as updateConc but applied to concPdk; conc itself is left untouched.
	 */
	public boolean updateConcPdk(float newConc, float newU, int direction) {
		if (newConc>concPdk) {
			concPdk = newConc;
			u = newU;
			angle = (short) direction;
			return true;
		} else if (newConc==concPdk && newU>u) {
			u = newU;
			angle = (short) direction;
			return true;
		}
		return false;
	}

	/**
	 * Sorts by descending concPdk, then descending conc, then ascending u. For example, a cell
	 * with 0.8 sorts before one with 0.5.
	 */
	@Override
	public int compareTo(CalcCell o) {
		// обратное сравнение для сортировки в обратном порядке
		// сначала проверить по концентрации относительно ПДК
		if (concPdk<o.concPdk) {
			return 1;
		} else if (concPdk>o.concPdk) {
			return -1;
		} else if (concPdk==o.concPdk) {
			if (conc<o.conc) {
				return 1;
			} else if (conc>o.conc) {
				return -1;
			} else {
				if (u<o.u) {
					return -1;
				} else if (u>o.u) {
					return 1;
				}
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return "x=" + x + ", y=" + y + ", conc=" + concPdk + ", u=" + u + ", angle=" + angle;
	}

	public float getBackBefore() {
		return backBefore;
	}

	public void setBackBefore(float value) {
		this.backBefore = value;
	}

	public float getBackAfter() {
		return backAfter;
	}

	public void setBackAfter(float value) {
		// Negative background values are stored as zero.
		if (value<0) value = 0;
		this.backAfter = value;
	}

}
