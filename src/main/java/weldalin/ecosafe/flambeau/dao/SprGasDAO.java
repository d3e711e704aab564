package weldalin.ecosafe.flambeau.dao;

import weldalin.common.GasItem;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of gases that a flare burns (associated petroleum gas components): code, name, formula,
 * molar mass, density and content of the elements. Filled from sprgas.sql when the table is made.
 */
public class SprGasDAO extends AbstractDao {

	private static final String TABLE_NAME = "SPRGAS";

	private static final String[][] PK_FIELDS = { { "CODE", "integer" } };

	/**
	 * Every column is read by name in getList, so a rename here must also be made there.
	 */
	private static final String[][] FIELDS = { { "NAME", "varchar(100)" }, { "FORMUL", "varchar(20)" },
			{ "MOLM", "TN106" }, { "KF", "TN106" }, { "DENS", "TN106" }, { "ADI", "TN106" }, { "TEPL", "integer" },
			{ "C", "TN106" }, { "H", "TN106" }, { "S", "TN106" }, { "O", "TN106" }, { "N", "TN106" },
			{ "X", "smallint" }, { "Y", "smallint" } };

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected URL getScriptUrl() {
		// Looked up in this class's package; getResource gives null when the file is absent.
		return getClass().getResource("sprgas.sql");
	}

	/** All gases in the order of their code, each with a share of 0. */
	public List<GasItem> getList() throws DaoException {
		List<GasItem> list = new ArrayList<GasItem>();
		try {
			PreparedStatement stmt = prepareStatement("select * from " + TABLE_NAME + " order by CODE");
			try {
				ResultSet rs = executeQuery(stmt);
				while (rs.next()) {
					// A SQL NULL numeric column is read as 0 and a NULL text column as null.
					GasItem g = new GasItem(rs.getInt("CODE"), rs.getString("NAME"));
					g.setFormul(rs.getString("FORMUL"));
					g.setMolm(rs.getDouble("MOLM"));
					g.setKf(rs.getDouble("KF"));
					g.setDensity(rs.getDouble("DENS"));
					g.setAdi(rs.getDouble("ADI"));
					g.setTepl(rs.getInt("TEPL"));
					g.setC(rs.getDouble("C"));
					g.setH(rs.getDouble("H"));
					g.setS(rs.getDouble("S"));
					g.setO(rs.getDouble("O"));
					g.setN(rs.getDouble("N"));
					// X and Y are smallint columns read as int.
					g.setX(rs.getInt("X"));
					g.setY(rs.getInt("Y"));
					list.add(g);
				}
				rs.close();
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}
}
