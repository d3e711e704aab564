/*
 * Models an unbounded release as a list of InstantCalc puffs spaced tau apart. calc fills the list
 * from time zero, and calcNext extends it. Concentration at a point is the sum over all puffs.
 * Distance and last-puff queries scan from the newest puff backwards.
 */
package weldalin.ecosafe.failure.sug;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Реализация расчета облака выброса для случая аварии с неограниченным выбросом.
 * Рассчитываем последовательность "моментальных" выбросов, каждый из которых 
 * запускается с интервалом tau
 */
public class CeaselessCalc extends GasCalc {

	private static final long serialVersionUID = -8489372752763338138L;
	
	/** Последовательность моментальных выбросов */
	private transient List<InstantCalc> calcs = new ArrayList<InstantCalc>();

	/**
	 * @return calcs
	 */
	public List<InstantCalc> getCalcs() {
		return calcs;
	}

	public void calc(double t) {
		if (calcs != null)
			calcs.clear();
		else
			calcs = new ArrayList<InstantCalc>();
		// Number of tau steps after the first puff. For t = 100 and tau = 30, round(3.33) = 3
		// gives puffs at 0, 30, 60 and 90.
		int calcCount = (int) Math.round(t / gasParams.getTau());
		time = 0.0;

		InstantCalc calc = new InstantCalc();
		calc.setEnvParams(envParams);
		calc.setGasParams(gasParams);
		calc.setSourceCoord(sourceCoord);
		calc.setZ(getZ());
		calc.calc(0.0);
		calcs.add(calc);
		for (int i = 1; i <= calcCount; i++) {
			// Each puff is a shallow clone of the previous one, so it carries on from that puff's
			// integration state up to the next multiple of tau.
			calc = (InstantCalc) calc.clone();
			time += gasParams.getTau();
			calc.calcNext(time);
			calcs.add(calc);
		}
	}

	public void calcNext(double t) {
		// Needs calc to have run first, since an empty list makes get(-1) throw.
		InstantCalc calc = calcs.get(calcs.size() - 1);
		while (time < t) {
			calc = (InstantCalc) calc.clone();
			time += gasParams.getTau();
			calc.calcNext(time);
			calcs.add(calc);
		}
	}

	public double getConc(double x, double y) {
		// Стригтно говоря тут надо получать точку на расстоянии x от источника, начиная от направления ветра напревлеными к оси
		Point2D p2 = convertPoint(x, y);
		return getConc(p2.getX(), p2.getY(), getZ());
	}

	public double getConc(double x, double y, double z) {
		double conc = 0.0;
		if (calcs != null)
			for (InstantCalc calc:calcs) {
				conc += calc.getConc(x, y, z);
			}
		return conc;
	}

	public double getMaxDistance() {
		double d = 0.0;
		int c = calcs.size() - 1;
		// Takes the distance of the newest puff that reports a nonzero one, or 0 if none does or
		// the list is empty.
		while (d == 0.0 && c >= 0)
				d = calcs.get(c--).getMaxDistance();
		return d;
	}

	public double getMaxDistance(double conc) {
		double d = 0.0;
		int c = calcs.size() - 1;
		while (d == 0.0 && c >= 0)
			d = calcs.get(c--).getMaxDistance(conc);
		return d;
	}
	
	public InstantCalc getLastCalc() {
		int c = calcs.size() - 1;
		double r = 0.0;
		while (r == 0 && c >= 0)
			r = calcs.get(c--).getMaxRadius();
		// The loop decremented c past the matching index, so ++c steps back to it.
		if (r > 0.0)
			return  calcs.get(++c);
		else
			return null;		
	}

	public InstantCalc getLastCalc(double conc) {
		int c = calcs.size() - 1;
		double r = 0.0;
		while (r == 0 && c >= 0)
			r = calcs.get(c--).getMaxRadius(conc);
		if (r > 0.0)
			return  calcs.get(++c);
		else
			return null;		
	}


}
