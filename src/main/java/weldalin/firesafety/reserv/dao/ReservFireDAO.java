/*
 * Plugs reservoir fire calculations into the generic CalcDAO storage. The hooks create a
 * ReservFireCalc, supply its XML handler and report the kind code, and find narrows the inherited
 * lookup to ReservFireCalc.
 */
package weldalin.firesafety.reserv.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.request.CalcDAO;
import weldalin.firesafety.reserv.ReservFireCalc;
import weldalin.firesafety.reserv.ReservFireController;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;

public class ReservFireDAO extends CalcDAO implements ReservFireController {

	@Override
	protected ReservFireCalc createCalc(long id, String title) throws SQLException {
		return new ReservFireCalc(id, title);
	}

	@Override
	protected CalcHandler createHandler(CalcHead calc) {	
		// The header must be a ReservFireCalc, or the cast throws ClassCastException.
		return new CalcReservHandler((ReservFireCalc)calc); 
	}

	@Override
	protected int getKind() {
		return 2101;
	}

	@Override
	public ReservFireCalc find(String nuCode, long id) throws DaoException {
		return (ReservFireCalc) super.find(nuCode, id);
	}
}
