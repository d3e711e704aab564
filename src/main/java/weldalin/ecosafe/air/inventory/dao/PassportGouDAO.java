/*
 * Stores one passport record per ID in PASSPORTGOU, including an image column kept as PNG bytes,
 * and its five child lists through helper DAOs keyed by the same ID. find reads the row, decodes
 * the image and loads every child list. update tries an UPDATE first and falls back to insert when
 * no row matched, while delete removes the row and each child set. Each public write method calls
 * commit once, after the parent and child writes. Any failure triggers a rollback, and the error
 * is rethrown as DaoException.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.PassportGou;

import and.dbcomp.dao.DaoException;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;

import javax.imageio.ImageIO;

public class PassportGouDAO extends AbstractDao {

	
	/**
	 * Package-visible so the child DAOs can name this table in their foreign keys.
	 */
	static final String TABLE_NAME = "PASSPORTGOU";

	private final String[][] PK_FIELDS = new String[][] {
			{"ID","NUMERIC(18)"}
	};

	/**
	 * setStatement binds these columns in this order as parameters 1 to 13, with ID after them at
	 * 14, and passes each VARCHAR size here as the truncate limit.
	 */
	private final String[][] FIELDS = new String[][] {
			{"NUM","VARCHAR(30)"},
			{"DIVISION","VARCHAR(512)"},
			{"NAME","VARCHAR(512)"},
			{"DEVEL","VARCHAR(512)"},
			{"SHEMA","VARCHAR(512)"},
			{"SHEMAIMG","BLOB"},
			{"VENT","VARCHAR(512)"},
			{"PUMPS","VARCHAR(512)"},
			{"METRDEV","VARCHAR(512)"},
			{"AUTOSYS","VARCHAR(512)"},
			{"STARTDATE","DATE"},
			{"ENGINEER","VARCHAR(100)"},
			{"RESPONSIBLE","VARCHAR(100)"}
	};

	/**
	 * The child DAOs are created on first use by their private getters and then reused for the
	 * life of this object.
	 */
	private CleanDeviceDAO cleanDeviceDAO;

	private PassportGouWiDAO wiDAO;

	private PassportGouInfoDAO infoWorkDAO;

	private PassportGouSurveyDAO surveyDAO;

	private PassportGouDiagramDAO diagramDAO;
	
	/**
	 * @see weldalin.common.dao.jdbc.AbstractDao#getPkFieldsList()
	 */
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	/**
	 * @see weldalin.common.dao.jdbc.AbstractDao#getFieldsList()
	 */
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	/**
	 * @see weldalin.common.dao.jdbc.AbstractDao#getTableName()
	 */
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns null when no row has this ID, and also when the image cannot be decoded: the
	 * IOException is logged and the method falls through to the final return.
	 */
	public PassportGou find(long id) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getSelectSql());
			try {
				stat.setLong(1, id);
				ResultSet rs = executeQuery(stat);
				try {
					if (rs.next()) {
						final PassportGou p = new PassportGou(id);
						p.setNumber(rs.getString("NUM"));
						p.setDivision(rs.getString("DIVISION"));
						p.setName(rs.getString("NAME"));
						p.setDeveloper(rs.getString("DEVEL"));
						p.setShema(rs.getString("SHEMA"));
						p.setVentDevice(rs.getString("VENT"));
						p.setPumps(rs.getString("PUMPS"));
						p.setMetricalDevice(rs.getString("METRDEV"));
						p.setAutomationSystem(rs.getString("AUTOSYS"));
						p.setDate(rs.getDate("STARTDATE"));
						p.setMainEngineer(rs.getString("ENGINEER"));
						p.setResponsible(rs.getString("RESPONSIBLE"));
						final Blob b = rs.getBlob("SHEMAIMG");
						// A NULL image column leaves the passport without an image.
						if (b != null) {
							// The image is decoded with ImageIO, matching the encoded format that
							// setStatement writes.
							final BufferedImage image = ImageIO.read(b.getBinaryStream());
							p.setShemaImg(image);
						}
						// Each child list is read by the same ID; a DaoException from a child read
						// propagates unchanged.
						p.setDevices(getCleanDeviceDAO().getList(p.getId()));
						p.setWi(getWiDAO().getList(p.getId()));
						p.setInfoWorks(getInfoWorkDAO().getList(p.getId()));
						p.setSurveyResults(getSurveyDAO().getList(p.getId()));
						p.setDiagrams(getDiagramDAO().getList(p.getId()));
						return p;
					}
				} catch (IOException e) {
					getLogger().log(Level.SEVERE, e.getMessage(), e);
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return null;
	}

	private CleanDeviceDAO getCleanDeviceDAO() {
		if (cleanDeviceDAO == null) {
			cleanDeviceDAO = new CleanDeviceDAO();
		}
		return cleanDeviceDAO;
	}

	/**
	 * @return the wiDAO
	 */
	private PassportGouWiDAO getWiDAO() {
		if (wiDAO == null) {
			wiDAO = new PassportGouWiDAO();
		}
		return wiDAO;
	}

	/**
	 * @return the infoWorkDAO
	 */
	private PassportGouInfoDAO getInfoWorkDAO() {
		if (infoWorkDAO == null) {
			infoWorkDAO = new PassportGouInfoDAO();
		}
		return infoWorkDAO;
	}

	/**
	 * @return the surveyDAO
	 */
	private PassportGouSurveyDAO getSurveyDAO() {
		if (surveyDAO == null) {
			surveyDAO = new PassportGouSurveyDAO();
		}
		return surveyDAO;
	}

	/**
	 * @return the diagramDAO
	 */
	private PassportGouDiagramDAO getDiagramDAO() {
		if (diagramDAO == null) {
			diagramDAO = new PassportGouDiagramDAO();
		}
		return diagramDAO;
	}

	/**
	 * Saves the passport as an upsert: the UPDATE runs first, and when it changes no row, insert
	 * writes a new one with the same bound values.
	 */
	public void update(PassportGou pg) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getUpdateSql());
			try {
				setStatement(pg, stat);
				if (executeUpdate(stat) < 1) {
					// insert commits on its own
					insert(pg);
					return;
				} else {
					// Child lists are written by ID only after the parent row was found and
					// updated.
					getCleanDeviceDAO().update(pg.getId(),pg.getDevices());
					getWiDAO().update(pg.getId(),pg.getWi());
					getInfoWorkDAO().update(pg.getId(),pg.getInfoWorks());
					getSurveyDAO().update(pg.getId(),pg.getSurveyResults());
					getDiagramDAO().update(pg.getId(),pg.getDiagrams());
				}
			} finally {
				stat.close();
			}
			// One commit covers the parent update and all child writes; it is reached only on the
			// update path, because the insert path returns early.
			commit();
		} catch (DaoException e) {
			// Rollback undoes the parent and child changes made since the last commit before the
			// error leaves the method.
			rollback();
			throw e;
		} catch (Exception e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Reached only from update and reuses setStatement, so the insert statement must take the same
	 * parameters in the same order as the update.
	 */
	private void insert(PassportGou pg) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getInsSql());
			try {
				setStatement(pg, stat);
				executeUpdate(stat);
				getCleanDeviceDAO().update(pg.getId(),pg.getDevices());
				getWiDAO().update(pg.getId(),pg.getWi());
				getInfoWorkDAO().update(pg.getId(),pg.getInfoWorks());
				getSurveyDAO().update(pg.getId(),pg.getSurveyResults());
				getDiagramDAO().update(pg.getId(),pg.getDiagrams());
			} finally {
				stat.close();
			}
			commit();
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (Exception e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Deletes the parent row, then each child set with the same ID, and commits once after all six
	 * deletes.
	 */
	public void delete(long id) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement(getDeleteSql());
			try {
				stat.setLong(1, id);
				executeUpdate(stat);
				getCleanDeviceDAO().delete(id);
				getWiDAO().delete(id);
				getInfoWorkDAO().delete(id);
				getSurveyDAO().delete(id);
				getDiagramDAO().delete(id);
			} finally {
				stat.close();
			}
			commit();
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (Exception e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Reads only the NUM column; returns null when no row has this ID.
	 */
	public String getNumber(long id) throws DaoException {
		try {
			PreparedStatement stat = prepareStatement("select NUM from " + getTableName() + " where ID=?");
			try {
				stat.setLong(1, id);
				ResultSet rs = executeQuery(stat);
				try {
					if (rs.next()) {
						return rs.getString(1);
					}
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return null;
	}

	private void setStatement(PassportGou pg, PreparedStatement stat) throws SQLException, IOException {
		stat.setString(1, truncate(pg.getNumber(), 30));
		stat.setString(2, truncate(pg.getDivision(), 512));
		stat.setString(3, truncate(pg.getName(), 512));
		stat.setString(4, truncate(pg.getDeveloper(), 512));
		stat.setString(5, truncate(pg.getShema(), 512));
    	if (pg.getShemaImg() != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The image is encoded as PNG into memory before binding; a null image is stored as
			// SQL NULL.
			ImageIO.write((RenderedImage) pg.getShemaImg(), "png", os);
			byte[] b = os.toByteArray();
			ByteArrayInputStream in = new ByteArrayInputStream(b);
			// available() on a byte array stream equals the full remaining length, here the whole
			// encoded image.
			stat.setBinaryStream(6, in, in.available());
    	} else {
    		stat.setNull(6, Types.BLOB);
    	}
		stat.setString(7, truncate(pg.getVentDevice(), 512));
		stat.setString(8, truncate(pg.getPumps(), 512));
		stat.setString(9, truncate(pg.getMetricalDevice(), 512));
		stat.setString(10, truncate(pg.getAutomationSystem(), 512));
		// Converts the date to java.sql.Date through its millisecond time; a missing date is bound
		// as null.
		stat.setDate(11, (pg.getDate() != null) ? new Date(pg.getDate().getTime()) : null);
		stat.setString(12, truncate(pg.getMainEngineer(), 100));
		stat.setString(13, truncate(pg.getResponsible(), 100));
		stat.setLong(14, pg.getId());
	}

}
