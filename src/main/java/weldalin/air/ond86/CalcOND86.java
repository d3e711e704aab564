/*
 * Computes concentrations of one pollutant from point sources, both absolute and relative to its
 * permissible concentration pdk. The constructor rejects a zero pdk or stratification factor,
 * builds sources from the inventories, then calcCm computes each source and drops negligible ones.
 * When houses are given, they are attached to each remaining source. getC sums source
 * contributions at a cell, optionally blends in background concentration, applies a saturation
 * correction and records the worst case in the cell.
 */
package weldalin.air.ond86;

import weldalin.common.WeldalinException;
import weldalin.common.UserException;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSource.CalcKind;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.map.House;

import and.util.Utilities;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CalcOND86 extends AbstractCalcOND86 {

	private static final long serialVersionUID = 1L;
	public static final double MIN_CONC_PDK_LINE = 0.04d;
	private double pdk;	// ПДК загрязняющего вещества

	public CalcOND86(OND86Calculator calculator, ResultPollutant pollutant, List<Inventory> inventorys, List<House> houses) throws WeldalinException {
		super(calculator, pollutant, houses);

		pdk = pollutant.getMaxPermConc();
		if (pdk==0) {
			throw new UserException("ПДК для вещества - "+pollutant.getCode()+" "+pollutant.getName()+" не определено.");
		}
		
		if (calculator.getMeteoChar().getKfStrat()==0) {
			throw new UserException("Не установлен коэффициент стратификации"); 
		}
		
		// Sources must exist before calcCm iterates over them.
		updateSources(inventorys);
		
		calcCm();
		
		// Runs after calcCm, so only sources that survived the negligibility filter receive
		// houses.
		if (houses!=null && houses.size()>0) {
			for (PointSource source : sources) {
				source.setHouses(houses);
			}
		}
		
	}

	@Override
	public void calcCm() {
		// Reset first so repeated calls do not accumulate. um ends as the cm-weighted mean of the
		// source um values: sources with cm 2, um 1 and cm 1, um 4 give (2+4)/3 = 2.
		um = 0;
		cm = 0;
		float umcm = 0; 
		Iterator<PointSource> it = sources.iterator();
		while (it.hasNext()) {
			PointSource ond86Source = it.next();
			ond86Source.setPdk(pdk);
			ond86Source.calc();
			if (ond86Source.getCmPdk()<1e-7d) {
				// удалить источник из списка, если его вклад несущественно мал
				it.remove();
				continue;
			}
			cm += ond86Source.getCm();
			umcm += ond86Source.getCm() * ond86Source.getUm();
		}
		um = umcm / cm;
		super.calcCm();
	}
	
	private void updateSources(List<Inventory> inventorys) throws WeldalinException {
		sources = new ArrayList<>();
		for (Inventory inventory : inventorys) {
			CalcArea calcArea = getCalcArea();
			Shape shape = calcArea.createShape();
			for (EmissionSource es : inventory.getSources()) {
				if (es.getCalcKind()==CalcKind.NONE) continue;
				PollutantES poll = es.getPollutant(pollutant.getCode());
				if (poll==null) continue;
				PointSource source = createSource(inventory, es, poll.getEmissionS(), poll.getSedFactor());
				// если расчётная площадка не авто и источник находится снаружи расчётной площадки
				// то не включать такие источники в расчёт
				if (calcArea.isAuto() || !calcArea.isAuto() && source.intersect(shape)) {
					sources.add(source);
				}
			}
		}
	}
	
	@Override
	public float getCPdk(CalcCell cell, float u, int angle, float height) {
		// getC raises the cell's stored conc when c is a new maximum. concPdk is therefore taken
		// from that stored maximum, while the returned value is this call's c over pdk.
		double c = getC(cell, u, angle, height);
		cell.setConcPdk((float) (cell.getConc()/pdk));	            		
		return (float) (c/pdk);
	}

	public double getC(CalcCell cell, float u, int direction, float height) {
		
		double angle = Math.toRadians(direction);
		double c = 0;
		double mc = 0, vc = 0;
		double cf = 0, cfsrc = 0;
		
		double x = cell.getX();
		double y = cell.getY();
		boolean backConc = isBackConc();

		if (backConc) {
			cf = getBackConc(x, y, direction, u);	
	
			for (PointSource source : sources) {
				CalcKind calcKind = source.getCalcKind();
				if (calcKind==CalcKind.NONE) continue;
				double cm = houses!=null ? source.getCHouses(x, y, u, angle, height) : source.getC(x, y, u, angle, height);
				// Contributions at or below 1e-10 are ignored entirely.
				if (cm>1e-10d) {
					mc += cm * source.getEmissionS();
					vc += cm * source.getAmount();
					if (calcKind==CalcKind.CALC_MINUS_BACK || calcKind==CalcKind.NOT_CALC_MINUS_BACK) {
						// вычесть фоновую концентрацию
						double cf1 = cm <= 2*cf ? cf*(1-0.4*cm/cf) : 0.2*cf;
						cfsrc += cf-cf1;
						// Such a source still lowers the background and counts in mc and vc, but
						// adds nothing to c.
						if (calcKind==CalcKind.NOT_CALC_MINUS_BACK) cm = 0;
					}
					c += cm;
				}
			}
	
			// учесть фоновую концентрацию 
			c = c + cf - cfsrc;
			// The total never falls below the raw background.
			if (c<cf) c = cf;

		} else {
			for (PointSource source : sources) {
				CalcKind calcKind = source.getCalcKind();
				// Without background, NOT_CALC_MINUS_BACK sources are skipped entirely.
				if (calcKind==CalcKind.NONE || calcKind==CalcKind.NOT_CALC_MINUS_BACK) continue;
				double cm = houses!=null ? source.getCHouses(x, y, u, angle, height) : source.getC(x, y, u, angle, height);
				c += cm;
				mc += cm * source.getEmissionS();
				vc += cm * source.getAmount();
			}
		}
		
		// корректировка концентрации
		double q0 = 1000 * mc / vc;	// величина коррекции
		// Saturation correction: with q0 10 and c 5, c becomes 50/15 ≈ 3.33.
		if (c > 0.1*q0) {
			c = q0 * c / (q0 + c);
		}

		// Backgrounds are stored only when this call set a new maximum, so they match the cell's
		// stored conc.
		if (cell.updateConc(c, u, direction) && backConc) {
			// сохранить фоновую концентрацию до и после учёта вклада от площадки
			cell.setBackBefore((float)Utilities.round(cf, 2));
			cell.setBackAfter((float)Utilities.round((float)(cf-cfsrc), 2));
		}
		return c;
	}
		
	@Override
	public double getPdk() {
		return pdk;
	}

	@Override
	public void fillCSources(ControlPoint cp) {
		// Cleared first so each call replaces the list rather than appending to it.
		cp.getSources().clear();
		double angle = Math.toRadians(cp.getAngle());
		for (PointSource source : sources) {
			CalcKind calcKind = source.getCalcKind();
			if (calcKind==CalcKind.NONE || calcKind==CalcKind.NOT_CALC_MINUS_BACK) continue;
			double cm = houses!=null ? source.getCHouses(cp.getX(), cp.getY(), cp.getU(), angle, cp.getHeight()) : source.getC(cp.getX(), cp.getY(), cp.getU(), angle, cp.getHeight());
			float cmpdk = (float) Utilities.round(cm/pdk,2);
			// Only sources reaching 0.01 of pdk after rounding to two decimals are listed.
			if (cmpdk>=0.01)  {
				SourceConc concSource = new SourceConc(source.getNumber(), source.getName(), cmpdk, Utilities.round(cm, 6));
				cp.getSources().add(concSource);
			}
		}
	}
	
	@Override
	public float getCmPdk() {
		return (float) (cm/pdk);
	}

}
