/*
 * Stores and loads Kibbler calculation records as a stateless remote bean, with one row per
 * calculation id in the table named here. The base class is given the table name and the column
 * list, and it calls back into InitData to build an object from a query result and into insertData
 * or updateData to bind statement parameters. Kind codes are resolved through a KibblerKindDAO
 * created on first use, whose kind cache is reused across calls on this bean instance. Pollutant
 * codes are resolved through DustPollutants.
 */
package weldalin.ecosafe.air.methodics.coalmining.kibbler.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.Kibbler;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerController;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerKind;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerKindController;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerParser;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(KibblerController.class)
@Stateless
public class KibblerDAO extends AbstractMethodicsDAO implements
		KibblerController {

	static final String TABLE_NAME = "COALM_KIBBLER";

	/**
	 * Column names and SQL types that follow the id; insertData binds them in this same order,
	 * starting at parameter 2 after the id at parameter 1.
	 */
	private static final String[][] FIELDS = { { "VERSION", "integer" },
			{ "KIND", "integer" }, { "WETNESS", "double precision" },
			{ "DUSTSUPPR", "smallint" }, { "POLLCODE", "integer" },
			{ "AMOUNTY", "double precision" },
			{ "AMOUNTH", "double precision" }, };

	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	private KibblerKindController kibblerKindController;

	/**
	 * @return the kibblerKindController
	 */
	public KibblerKindController getKibblerKindController() {
		// Created on first use, so one KibblerKindDAO and its kind cache serve every later lookup
		// on this instance.
		if (kibblerKindController == null)
			kibblerKindController = new KibblerKindDAO();
		return kibblerKindController;
	}

	@Override
	public int getCodeMethodics() {
		return Kibbler.CODE_METHODICS;
	}

	public XMLParser createParser(XMLReaderHandler handler,
			List<IMethodics> includes) {
		return new KibblerParser(handler, includes, null, this);
	}

	public XMLParser createParser(XMLReaderHandler xmlReaderHandler, IMethodics dependent) {
		return new KibblerParser(xmlReaderHandler, null, (Kibbler)dependent, this);
	}

	/**
	 * A DaoException from the kind lookup is printed and an empty list is returned, so callers
	 * never receive null.
	 */
	public List<KibblerKind> getKibblerKindList() {
		try {
			return getKibblerKindController().list();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return new ArrayList<KibblerKind>();
	}
	protected AbstractMethodics InitData(long id, java.sql.ResultSet rs)
			throws SQLException, DaoException {
		Kibbler result;
		// Only the first row is read. When it exists, the new and dirty flags are cleared after
		// all setters have run, so the loaded object counts as saved and unchanged.
		if (rs.next()) {
			Kibbler calc = result = new Kibbler(id, rs.getInt("VERSION"));
			calc.setKind(getKibblerKindController().find(rs.getInt("KIND")));
			calc.setWetness(rs.getDouble("WETNESS"));
			calc.setDustSuppr(rs.getBoolean("DUSTSUPPR"));
			calc.setPollutant(DustPollutants.getPollutant(rs.getInt("POLLCODE")));
			calc.setAmountY(rs.getDouble("AMOUNTY"));
			calc.setAmountH(rs.getDouble("AMOUNTH"));
			result.resetNew();
			calc.resetDirty();
		} else {
			result = new Kibbler(id);
			result.setNew();
		}
		return result;
	}

	protected void insertData(java.sql.PreparedStatement insertStatement,
			IMethodics data) throws SQLException {
		Kibbler calc = (Kibbler) data;
		insertStatement.setLong(1, calc.getID());
		insertStatement.setInt(2, calc.getVersion());
		// A missing kind is stored as code 0, and DUSTSUPPR, a smallint column, is bound from the
		// boolean.
		insertStatement.setInt(3, calc.getKind() == null ? 0 : calc.getKind()
				.getCode());
		insertStatement.setDouble(4, calc.getWetness());
		insertStatement.setBoolean(5, calc.isDustSuppr());
		insertStatement.setInt(6, calc.getPollutant().getCode());
		insertStatement.setDouble(7, calc.getAmountY());
		insertStatement.setDouble(8, calc.getAmountH());
	}

	protected void updateData(java.sql.PreparedStatement updateStatement,
			IMethodics data) throws SQLException {
		Kibbler calc = (Kibbler) data;
		updateStatement.setInt(1, calc.getKind() == null ? 0 : calc.getKind()
				.getCode());
		updateStatement.setDouble(2, calc.getWetness());
		updateStatement.setBoolean(3, calc.isDustSuppr());
		updateStatement.setInt(4, calc.getPollutant().getCode());
		updateStatement.setDouble(5, calc.getAmountY());
		updateStatement.setDouble(6, calc.getAmountH());
		// The id comes last because it filters the row. VERSION is not among the updated columns,
		// so parameters 1 to 6 follow FIELDS without its first entry.
		updateStatement.setLong(7, (calc).getID());
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		return null;
	}

}
