/*
 * Overrides the CalcDAO hooks for tech-block calculations: it makes TechBlockCalc objects, builds
 * a TechBlockHandler around a given calc, and reports kind code 26. It also hands out a substance
 * controller.
 */
package weldalin.firesafety.techblock.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.qualifiers.SubstanceController;
import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.qualifiers.SubstanceControllerBean;
import weldalin.firesafety.request.CalcDAO;
import weldalin.firesafety.techblock.TechBlockCalc;
import weldalin.firesafety.techblock.TechBlockController;

import java.sql.SQLException;

public class TechBlockDAO extends CalcDAO implements TechBlockController {
	private SubstanceController substanceController;
	
	protected CalcHead createCalc(long id, String title) throws SQLException {
		return new TechBlockCalc(id, title);
	}
	
	protected CalcHandler createHandler(CalcHead calc) {
		return new TechBlockHandler(calc);
	}
	
	protected int getKind() {
		return 26;
	}
	
	/**
	 * The bean is made on the first call and kept in the field, so each later call returns that
	 * same instance.
	 */
	public SubstanceController getSubstanceController() throws ServiceLocatorException {
		if(substanceController == null){
			substanceController = new SubstanceControllerBean();
		}
		return substanceController;
	}

}
