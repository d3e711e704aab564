/*
 * Adapts the generic CalcDAO storage to overpass fire calculations. It supplies the factory for
 * new records, the XML handler that reads and writes them, and the kind code, and it narrows find
 * to return OverpassCalc.
 */
package weldalin.firesafety.overpass.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.overpass.OverpassCalc;
import weldalin.firesafety.overpass.OverpassController;
import weldalin.firesafety.request.CalcDAO;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;

/**
 * Класс для управления сохранением расчетов пожара в базе данных
 */
public class OverpassDAO extends CalcDAO
		implements OverpassController {

	/*
	 * @see weldalin.firesafety.request.CalcDAO#createCalc(long, java.lang.String)
	 */
	@Override
	protected OverpassCalc createCalc(long id, String name) throws SQLException {
		return new OverpassCalc(id, name);
	}

	/*
	 * @see weldalin.firesafety.request.CalcDAO#createHandler(weldalin.ecosafe.failure.CalcHead)
	 */
	@Override
	protected CalcHandler createHandler(CalcHead calc) {
		// The head must be an OverpassCalc or the cast fails. Because the handler receives an
		// existing calc, its createParser fills that object rather than creating a new one.
		return new CalcOverpassHandler((OverpassCalc) calc);
	}

	/*
	 * @see weldalin.firesafety.request.CalcDAO#getKind()
	 */
	@Override
	protected int getKind() {
		// Fixed kind code that CalcDAO obtains for this calculation type.
		return 2102;
	}

	/*
	 * @see weldalin.firesafety.overpass.OverpassController#find(java.lang.String, long)
	 */
	@Override
	public OverpassCalc find(final String nuCode, final long id) throws DaoException {
		// The cast holds when the record was built by createCalc above.
		return (OverpassCalc) super.find(nuCode, id);
	}
}
