/*
 * Plugs the J3 calculation kind into the generic CalcDAO storage: it supplies the kind code,
 * builds J3Calc heads and CalcJ3Handler handlers, and narrows find so callers get a J3Calc.
 */
package weldalin.ecosafe.failure.sto.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.sto.J3Calc;
import weldalin.ecosafe.failure.sto.J3Controller;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;

/**
 * Хранение расчетов воздушной волны сжатия по СТО Газпром (приложение Ж) в FAILURE_CALC.
 */
public class J3CalcDAO extends CalcDAO implements J3Controller {

	@Override
	protected int getKind() {
		return 1091;
	}

	@Override
	protected CalcHead createCalc(long id, String title) throws SQLException {
		return new J3Calc(id, title);
	}

	@Override
	protected CalcHandler createHandler(CalcHead calc) {
		return new CalcJ3Handler((J3Calc) calc);
	}

	@Override
	public J3Calc find(String nuCode, long id) throws DaoException {
		// The cast depends on heads being built through createCalc, which here returns J3Calc.
		return (J3Calc) super.find(nuCode, id);
	}
}
