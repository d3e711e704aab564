/*
 * Builds one print row for a nature user by summing the PNGCalc results of a HotbedGasCalc into
 * fixed-size tables. The constructor walks every calculation once and maps its methodic number to
 * a row. A direct row gets both CO2 and CH4 and adds to ECO2. An indirect row gets CO2 only, and a
 * shared total row gets the same CO2. After construction the class only holds this state, and its
 * setters can replace any part of it.
 */
package weldalin.ecosafe.hotbedgas.print;

import weldalin.common.NatureUser;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.hotbedgas.HotbedGasCalc;
import weldalin.ecosafe.hotbedgas.PNGCalc;

import and.util.Debug;

public class UnionPrintRow {

	private String numStr;
	private String nuName;
	private double [][] directFlow;
	private double [][] indirectFlow;
	private double ECO2;
	private Debug debug;
	
	/**
	 * Takes the nature user from the calculation itself, so hotbedGasCalc must not be null here.
	 */
	public UnionPrintRow(String numStr, HotbedGasCalc hotbedGasCalc) {
		this(numStr, hotbedGasCalc, hotbedGasCalc.getNatureUser());
	}
	
	private Debug getDebug() {
		if (debug == null) {
			debug = new Debug();
		}
		return debug;
	}

	public UnionPrintRow(String numStr, HotbedGasCalc hotbedGasCalc,
			NatureUser nu) {
		super();
		this.numStr = numStr;
		this.nuName = nu.getName();
		// Six direct rows and three indirect rows, each with two columns addressed by
		// PG_ZV.getInd(). Java zero-fills new arrays, so every sum starts at 0.
		directFlow = new double [6][2];
		indirectFlow = new double [3][2];
		ECO2 = 0.;
		for (PNGCalc calc : hotbedGasCalc.getPNGCalcList()) {
			int ind = -1;
			// indices from 100 on mark indirect flows
			switch (calc.getMet().getNumber()) {
				case 65: ind = 2; break;
				case 64: ind = 1; break;
				case 63: ind = 0; break;
				case 92: ind = 5; break;
				// Methodic 96 gives 100 and 97 gives 101, which later land in indirect rows 0 and
				// 1. Any number not listed leaves ind at -1, so that calculation adds nothing.
				case 96: ind = 6 + 94; break;
				case 97: ind = 6 + 95; break;
			}
			
			if (ind != -1) {
				if (ind < 100) {	// прямые расчеты
					// ECO2 sums only the direct calculations, each read with getZV(-1).
					ECO2 = ECO2 + calc.getZV(-1);
					directFlow[ind][PG_ZV.PG_CO2.getInd()] = directFlow[ind][PG_ZV.PG_CO2.getInd()] + calc.getZV(PG_ZV.PG_CO2.getCode());
					directFlow[ind][PG_ZV.PG_CH4.getInd()] = directFlow[ind][PG_ZV.PG_CH4.getInd()] + calc.getZV(PG_ZV.PG_CH4.getCode());
				} else {	// косвенные расчеты
					indirectFlow[ind-100][PG_ZV.PG_CO2.getInd()] = indirectFlow[ind-100][PG_ZV.PG_CO2.getInd()] + calc.getZV(PG_ZV.PG_CO2.getCode());
					// Row 2 collects the CO2 of both indirect methodics. For example, 3.0 from
					// methodic 96 and 2.0 from 97 leave 3.0 in row 0, 2.0 in row 1 and 5.0 in row
					// 2. CH4 is never added for indirect flows.
					indirectFlow[2][PG_ZV.PG_CO2.getInd()] = indirectFlow[2][PG_ZV.PG_CO2.getInd()] + calc.getZV(PG_ZV.PG_CO2.getCode());
				}
			}
			
			
		}		
	}

	public String getNumStr() {
		return numStr;
	}
	public void setNumStr(String numStr) {
		this.numStr = numStr;
	}
	public double[][] getDirectFlow() {
		return directFlow;
	}
	public void setDirectFlow(double[][] directFlow) {
		this.directFlow = directFlow;
	}
	public double[][] getIndirectFlow() {
		return indirectFlow;
	}
	public void setIndirectFlow(double[][] indirectFlow) {
		this.indirectFlow = indirectFlow;
	}
	public String getNuName() {
		return nuName;
	}
	public void setNuName(String nuName) {
		this.nuName = nuName;
	}
	public double getECO2() {
		return ECO2;
	}
	public void setECO2(double ECO2) {
		this.ECO2 = ECO2;
	}
	
	
	
	
	
}
