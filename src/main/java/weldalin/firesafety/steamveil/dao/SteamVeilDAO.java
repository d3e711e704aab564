/*
 * Data access for steam curtain calculations. It plugs three factory hooks into CalcDAO: a new
 * calculation from an id and a title, the SteamVeilCalcHandler that reads stored XML, and a fixed
 * kind code. find recasts the base result.
 */
package weldalin.firesafety.steamveil.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.request.CalcDAO;
import weldalin.firesafety.steamveil.SteamVeilCalc;
import weldalin.firesafety.steamveil.SteamVeilCalcController;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;

public class SteamVeilDAO extends CalcDAO implements SteamVeilCalcController {

	@Override
	protected SteamVeilCalc createCalc(long lastid, String head) throws SQLException {
		return new SteamVeilCalc(lastid, head);
	}

	@Override
	protected CalcHandler createHandler(CalcHead calc) {
		// The cast throws ClassCastException when the base class passes any other calculation
		// type.
		return new SteamVeilCalcHandler((SteamVeilCalc)calc);
	}

	@Override
	protected int getKind() {
		return 2108;
	}

	@Override
	public SteamVeilCalc find(String nuCode, long calcId) throws DaoException {
		// The cast relies on the base find returning an object built by createCalc or
		// createHandler here.
		return (SteamVeilCalc)super.find(nuCode, calcId);
	}

	
	
}
