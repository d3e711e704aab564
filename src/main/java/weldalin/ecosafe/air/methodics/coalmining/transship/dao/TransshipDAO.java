/*
 * Stores transship calculation inputs as one table row per id and builds parsers for their XML
 * form, as a stateless bean behind the remote TransshipController contract. The base DAO gets the
 * table name and column list from here. InitData turns a result row into an object, while
 * insertData and updateData bind the object's fields to prepared statements by position.
 * Protection is stored as its enum ordinal and the pollutant as its integer code, so reading looks
 * both up again.
 */
package weldalin.ecosafe.air.methodics.coalmining.transship.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Protection;
import weldalin.ecosafe.air.methodics.coalmining.transship.Transship;
import weldalin.ecosafe.air.methodics.coalmining.transship.TransshipController;
import weldalin.ecosafe.air.methodics.coalmining.transship.TransshipParser;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TransshipController.class)
@Stateless
public class TransshipDAO extends AbstractMethodicsDAO implements TransshipController {

	static final String TABLE_NAME = "COALM_TRANSSHIP";

	/**
	 * Pairs of column name and SQL type; VERSION comes first, then the input values in the same
	 * order the bind methods use.
	 */
	private static final String[][] FIELDS = {
		{"VERSION",    "integer"},
		{"WETNESS",    "double precision"},
		{"WINDSPEED",  "double precision"},
		{"DUSTSUPPR",  "double precision"},
		{"POLLCODE",   "integer"},
		{"LESS20M",    "smallint"},
		{"HEIGHT",     "double precision"},
		{"PROTECTION", "smallint"},
		{"AMOUNTY",    "double precision"},
		{"AMOUNTH",    "double precision"},
	};

	protected String getTableName() {
		return TABLE_NAME;
	}

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.air.methodics.dao.IMethodicsDAO#getCodeMethodics()
	 */
	public int getCodeMethodics() {
		return Transship.CODE_METHODICS;
	}

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO#createParser(and.util.xml.XMLReaderHandler, java.util.List)
	 */
	@Override
	public XMLParser createParser(XMLReaderHandler hndlr, List<IMethodics> l) {
		// List mode: the parser starts with no object and collects one per transship element.
		return new TransshipParser(hndlr, l, null, this);
	}

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO#createParser(and.util.xml.XMLReaderHandler, weldalin.ecosafe.air.methodics.IMethodics)
	 */
	@Override
	public XMLParser createParser(XMLReaderHandler hndlr, IMethodics m) {
		// Single mode: attributes are written into the given object, which must be a Transship or
		// the cast throws ClassCastException.
		return new TransshipParser(hndlr, null, (Transship)m, this);
	}

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO#InitData(long, java.sql.ResultSet)
	 */
	@Override
	protected AbstractMethodics InitData(long id, ResultSet rs) throws SQLException, DaoException {
		Transship data;
		// Only the first row is read; no row means the id has no stored data yet.
		if (rs.next()) {
			data = new Transship(id, rs.getInt("VERSION"));

			data.setWetness(rs.getDouble("WETNESS"));
			data.setWindSpeed(rs.getDouble("WINDSPEED"));
			data.setDustSuppr(rs.getDouble("DUSTSUPPR"));
			data.setPollutant(DustPollutants.getPollutant(rs.getInt("POLLCODE")));
			data.setLess20Min(rs.getBoolean("LESS20M"));
			data.setHeight(rs.getDouble("HEIGHT"));
			// A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
			data.setProtection(Protection.values()[rs.getInt("PROTECTION")]);
			data.setAmountY(rs.getDouble("AMOUNTY"));
			data.setAmountH(rs.getDouble("AMOUNTH"));

			// The setters above mark the object dirty, so both flags are cleared to show that it
			// matches the stored row.
			data.resetNew();
			data.resetDirty();
		}
		else {
			// An object with default inputs, flagged new so it can be told apart from a loaded
			// row.
			data = new Transship(id);
			data.setNew();
		}
		return data;
	}

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO#insertData(java.sql.PreparedStatement, weldalin.ecosafe.air.methodics.IMethodics)
	 */
	@Override
	protected void insertData(PreparedStatement stmt, IMethodics m) throws SQLException {
		Transship data = (Transship)m;
		// The id takes index 1 and VERSION index 2, then the values follow the FIELDS order up to
		// index 11.
		stmt.setLong(1, data.getID());
		stmt.setInt(2, data.getVersion());

		stmt.setDouble(3, data.getWetness());
		stmt.setDouble(4, data.getWindSpeed());
		stmt.setDouble(5, data.getDustSuppr());
		stmt.setInt(6, data.getPollutant().getCode());
		// LESS20M is a smallint column bound as a boolean and read back with getBoolean.
		stmt.setBoolean(7, data.isLess20Min());
		stmt.setDouble(8, data.getHeight());
		// A null protection is stored as 0, so it loads back as the first Protection constant.
		stmt.setInt(9, data.getProtection() == null ? 0 : data.getProtection().ordinal());
		stmt.setDouble(10, data.getAmountY());
		stmt.setDouble(11, data.getAmountH());

	}

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO#updateData(java.sql.PreparedStatement, weldalin.ecosafe.air.methodics.IMethodics)
	 */
	@Override
	protected void updateData(PreparedStatement stmt, IMethodics m) throws SQLException {
		Transship data = (Transship)m;

		// VERSION is not bound here: indexes 1 to 9 follow FIELDS from WETNESS on, and the id goes
		// last at 10.
		stmt.setDouble(1, data.getWetness());
		stmt.setDouble(2, data.getWindSpeed());
		stmt.setDouble(3, data.getDustSuppr());
		stmt.setInt(4, data.getPollutant().getCode());
		stmt.setBoolean(5, data.isLess20Min());
		stmt.setDouble(6, data.getHeight());
		stmt.setInt(7, data.getProtection() == null ? 0 : data.getProtection().ordinal());
		stmt.setDouble(8, data.getAmountY());
		stmt.setDouble(9, data.getAmountH());

		stmt.setLong(10, data.getID());
	}

	/* (non-Javadoc)
	 * @see weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO#createHandler(weldalin.ecosafe.air.methodics.AbstractMethodics)
	 */
	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		return null;
	}
}
