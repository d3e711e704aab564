/*
 * Persists legend entries in ATTR_LEGEND, each with a name, a parent id, an icon stored as PNG
 * bytes in a BLOB, and a kind. Reads keep only rows with KIND 0, and setParams always writes KIND
 * 0, so every legend saved here is visible to getLegend and getLegends. rsToLegend turns a row
 * into a Legend and decodes its icon, and setParams does the reverse for both update and insert.
 * Each write method commits on success and rolls back on failure by itself.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.natureuser.Legend;
import weldalin.ecosafe.natureuser.LegendController;

import and.dbcomp.dao.DaoException;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class LegendDAO extends AbstractDao implements LegendController {

	private static final String TABLE_NAME = "ATTR_LEGEND";

	/**
	 * ID is bound last, at position 5 in setParams, after the four value columns in the order
	 * listed below.
	 */
	private static final String[][] PK_FIELDS = {{ "ID", "INTEGER" }};
	private static final String[][] FIELDS = {{ "NAME", "VARCHAR(100)" },
			{ "PARENT", "INTEGER" }, { "ICON", "BLOB" },
			{ "KIND", "INTEGER" }};

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns the KIND 0 legend with this id, or null when no such row exists.
	 */
	public Legend getLegend(int id) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(new StringBuilder()
					.append(getSelectAllSql()).append(" where ID=? and KIND=0")
					.toString());
			try {
				stat.setInt(1, id);
				ResultSet rs = executeQuery(stat);
				try {
					if (rs.next())
						return rsToLegend(rs);
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
			return null;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Lists all KIND 0 legends in the order the query yields them; the list is empty when there
	 * are none.
	 */
	@Override
	public List<Legend> getLegends() throws DaoException {
		List<Legend> list = new ArrayList<Legend>();
		try {
			PreparedStatement stat = prepareStatement(new StringBuilder()
					.append(getSelectAllSql()).append(" where KIND=0")
					.toString());
			try {
				ResultSet rs = executeQuery(stat);
				try {
					while (rs.next()) {
						Legend l = rsToLegend(rs);
						list.add(l);
					}
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
			return list;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * A NULL PARENT reads as 0 and a NULL ICON leaves the icon unset; an icon that fails to decode
	 * is printed and skipped, so the legend still loads without it.
	 */
	protected Legend rsToLegend(ResultSet rs) throws SQLException {
		Legend l = new Legend(rs.getInt("ID"));
		l.setName(rs.getString("NAME"));
		l.setParent(rs.getInt("PARENT"));
		Blob blob = rs.getBlob("ICON");
		if (blob != null) {
			try {
				InputStream stream = blob.getBinaryStream();
				try {
					BufferedImage image = ImageIO.read(stream);
					l.setIcon(new ImageIcon(image));
				} finally {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return l;
	}

	/**
	 * Id 0 marks a new legend and goes straight to insert. Any other id tries the update first;
	 * when it matches no row, the legend is inserted under its existing id, and the early return
	 * skips the commit below.
	 */
	public void save(Legend legend) throws DaoException {
		if (legend.getId() == 0) {
			insert(legend);
			return;
		}
		try {
			PreparedStatement stat = prepareStatement(getUpdateSql());
			try {
				setParams(legend, stat);
				int n = stat.executeUpdate();
				if (n == 0) {
					// insert commits on its own
					insert(legend);
					return;
				}
			} finally {
				stat.close();
			}
			commit();
		} catch (Exception e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * An id of 0 is replaced from genId before binding, so the caller's Legend carries the new id
	 * afterwards; a nonzero id is inserted as given.
	 */
	private void insert(Legend legend) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getInsSql());
			try {
				if (legend.getId() == 0)
					legend.setId((int) genId());
				setParams(legend, stat);
				stat.executeUpdate();
				commit();
			} finally {
				stat.close();
			}
		} catch (Exception e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Deletes by id alone; no other field of the legend is read.
	 */
	public void delete(Legend legend) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getDeleteSql());
			try {
				stat.setInt(1, legend.getId());
				stat.executeUpdate();
				commit();
			} finally {
				stat.close();
			}
		} catch (Exception e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * The name goes through truncate with the column width of 100. The icon's image must be a
	 * RenderedImage, such as the BufferedImage rsToLegend loads, or the cast fails; it is written
	 * as PNG bytes. Position 4 is KIND and is always 0.
	 */
	protected void setParams(Legend legend, PreparedStatement stat)
			throws SQLException, DaoException {
		stat.setString(1, truncate(legend.getName(), 100));
		stat.setInt(2, legend.getParent());
		if (legend.getIcon() == null) {
			stat.setNull(3, Types.BLOB);
		} else {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			try {
				ImageIO.write((RenderedImage) legend.getIcon().getImage(),
						"png", stream);
			} catch (IOException e) {
				throw new DaoException(e);
			}
			ByteArrayInputStream in = new ByteArrayInputStream(
					stream.toByteArray());
			// For a ByteArrayInputStream, available() equals the full byte count here, so the
			// whole PNG is sent.
			stat.setBinaryStream(3, in, in.available());
		}
		stat.setInt(4, 0);
		stat.setInt(5, legend.getId());
	}

	/**
	 * Produces select max(ID) from ATTR_LEGEND for this table.
	 */
	protected String getMaxIdSql() {
		return new StringBuilder().append("select max(ID) from ")
				.append(getTableName()).toString();
	}
}
