/*
 * A variant that derives the evaporation time timei instead of taking it as given. With calcTiMode
 * 0, calcG4 first calls calcTimei, then builds gj4 from sqrt(timei) without the fh/fj ratio. calc
 * then reuses the same timei for gj5. ti0 and ti1 are kept so getTI can show both candidates.
 */
package weldalin.firesafety.techblock;

import and.util.Utilities;

public class TechBlockCalc2 extends TechBlockCalc {

	private static final long serialVersionUID = 1L;
	
	private int mode;

	private double ti1, ti0;
	
	public TechBlockCalc2() {
		super();
	}
	
	public TechBlockCalc2(long id, String title) {
		super(id, title);
	}

	@Override
	public String getMassFormul() {
		return "f13_2.gif";
	}
	
	@Override
	protected void calcG4(GasPhase pgf) {
		if (getCalcTiMode() == 0)
			timei = calcTimei(pgf);
		
		if (pgf.getR() > 0 && getFj() > 0 && getFh() > 0
				&& getTimei() > 0.0 &&
				pgf.getTempBoil() > 0 && getEpsilon() != 0) {
			gj4 = 2 * (getTempH() - pgf.getTempBoil()) / pgf.getR() * getEpsilon() / Math.sqrt(Math.PI) * getFh() * Math.sqrt(getTimei());
			gj4 = Utilities.round(gj4, precision);
		} else
			gj4 = 0;
	}
	
	protected double calcTimei(GasPhase pgf) {
		
		if (getAirSpeed() > 0 && pgf.getR() > 0.0 && getFj() > 0 && getMi() > 0) {
			
			// Mode 0 divides by sqrt(timec); other modes leave timec out.
			if (mode == 0) {
				// When timec is not positive, ti1 is zero and only ti0 counts.
				if (getTimec() > 0)
					ti1 = 3 * (getTempH()-pgf.getTempBoil())/(pgf.getR() * Math.sqrt(Math.PI)) * 
						getEpsilon() * getFh()/(getFj() * Math.sqrt(getTimec())) * 1/getMi();
				else
					ti1 = 0;
			} else {
				ti1 = 3 * (getTempH()-pgf.getTempBoil())/(pgf.getR() * Math.sqrt(Math.PI)) * 
						getEpsilon() * getFh()/getFj() * 1/getMi();
			}
			
			// Squaring is done after both branches, so ti1 is the square of the expression.
			ti1 *= ti1;
			
			ti0 = getLnkpr()/getAirSpeed();
			// The larger candidate wins, and it is then clamped to the range 900 to 3600 seconds.
			double t = Math.max(ti0, ti1);
			
			// minimum 900 sec, maximum 3600 sec
			if (t < 900)
				t = 900;
			if (t > 3600)
				t = 3600;
			return Utilities.round(t);
		} 

		return 0;
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public double getTI(int n) {
		if (n == 0)
			return ti0;
		else if (n == 1)
			return ti1;
		return 0;
	}
	
}
