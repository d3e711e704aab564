/*
 * Reuses the tech-block data access unchanged except for two hooks: calculations are built as
 * TechBlockCalc2, and the kind code is 27 instead of 26.
 */
package weldalin.firesafety.techblock.dao;

import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.techblock.TechBlock2Controller;
import weldalin.firesafety.techblock.TechBlockCalc2;

import java.sql.SQLException;

public class TechBlock2DAO extends TechBlockDAO implements TechBlock2Controller {
	protected CalcHead createCalc(long id, String title) throws SQLException {
		return new TechBlockCalc2(id, title);
	}
	
	protected int getKind() {
		return 27;
	}
}
