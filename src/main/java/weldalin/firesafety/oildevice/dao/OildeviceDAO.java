/*
 * Supplies the oildevice-specific pieces for the generic CalcDAO: how to construct an
 * OildeviceCalc, which XML handler loads it, the kind code 2103, and a find that casts the base
 * result to OildeviceCalc.
 */
package weldalin.firesafety.oildevice.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.oildevice.OildeviceCalc;
import weldalin.firesafety.oildevice.OildeviceCalcController;
import weldalin.firesafety.request.CalcDAO;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;

public class OildeviceDAO extends CalcDAO implements OildeviceCalcController {

	@Override
	protected OildeviceCalc createCalc(long id, String title) throws SQLException {
		return new OildeviceCalc(id, title);
	}

	@Override
	protected CalcHandler createHandler(CalcHead calc) {
		return new OildeviceCalcHandler((OildeviceCalc) calc);
	}

	@Override
	protected int getKind() {
		return 2103;
	}

	@Override
	public OildeviceCalc find(String nuCode, long id) throws DaoException {
		// The cast throws ClassCastException if the base returns another calculation type.
		return (OildeviceCalc) super.find(nuCode, id);
	}	
}
