/*
 * Binds the generic calculation storage to pumping calculations by supplying the calculation
 * object, the XML handler and the kind code that the base class asks for.
 */
package weldalin.firesafety.pumping.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.pumping.PumpingCalc;
import weldalin.firesafety.pumping.PumpingController;
import weldalin.firesafety.request.CalcDAO;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;

public class PumpingDAO extends CalcDAO implements PumpingController {

	@Override
	protected PumpingCalc createCalc(long id, String title) throws SQLException {
		return new PumpingCalc(id, title);
	}

	@Override
	protected CalcHandler createHandler(CalcHead calc) {
		return new CalcPumpingHandler((PumpingCalc) calc);
	}

	@Override
	protected int getKind() {
		return 2106;
	}

	/**
	 * The cast relies on the base lookup returning a PumpingCalc for this kind.
	 */
	@Override
	public PumpingCalc find(String nuCode, long id) throws DaoException {
		return (PumpingCalc) super.find(nuCode, id);
	}
}
