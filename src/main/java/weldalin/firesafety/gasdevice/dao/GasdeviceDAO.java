/*
 * Binds the generic calculation DAO to gas-device calculations. It supplies the object factory,
 * the XML handler and a fixed kind code, and narrows find to GasdeviceCalc.
 */
package weldalin.firesafety.gasdevice.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.gasdevice.GasdeviceCalc;
import weldalin.firesafety.gasdevice.GasdeviceCalcController;
import weldalin.firesafety.request.CalcDAO;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;

public class GasdeviceDAO extends CalcDAO implements GasdeviceCalcController {
    
	@Override
	protected GasdeviceCalc createCalc(long id, String title) throws SQLException {
		return new GasdeviceCalc(id, title);
	}

	@Override
	protected CalcHandler createHandler(CalcHead calc) {
		// The cast throws ClassCastException for any CalcHead that is not a GasdeviceCalc.
		return new GasdeviceCalcHandler((GasdeviceCalc)calc);
	}

	@Override
	protected int getKind() {
		// Fixed kind code requested by the inherited DAO logic through this override.
		return 2104;
	}
	@Override
	public GasdeviceCalc find(String nuCode, long id) throws DaoException {
		return (GasdeviceCalc)super.find(nuCode, id);
	}
}
