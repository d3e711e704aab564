/*
 * Stores serialized layer objects in MAPLAYER, keyed by a MAPPROP map ID plus a layer name.
 * setLayer turns any object into bytes with Java serialization and tries an update first, falling
 * back to an insert when no row matched, then commits once for both. getLayer reads the BLOB back
 * and deserializes it. The select, update and insert statements come from the base class, and each
 * method binds parameters in the order that statement expects.
 */
package weldalin.map.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MapLayerDAO extends AbstractDao {

	private static final String TABLE_NAME = "MAPLAYER";

	/**
	 * ID refers to MAPPROP.ID, and NAME is the layer name, at most 20 characters by its column
	 * type.
	 */
	private static final String[][] PK_FIELDS = {
		{ "ID", "INTEGER" },
		{ "NAME", "VARCHAR(20)" }
	};

	private static final String[][] FIELDS = {
		{ "LAYER", "BLOB" }
	};

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * The setup hook here only adds the foreign key.
	 */
	protected void executeScript() {
		createForeignKey();
	}

	/**
	 * Links ID to MAPPROP.ID with cascading update and delete, so deleting a variant row removes
	 * its layers. Failures are printed and not rethrown.
	 */
	protected void createForeignKey() {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("alter table ");
			sql.append(getTableName());
			sql.append(" add foreign key(ID) references ");
			sql.append(MapControllerDAO.TABLE_NAME);
			sql.append("(ID) on update cascade on delete cascade");
			Statement statement = getConnection().createStatement();
			statement.execute(sql.toString());
			commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no row exists, when the BLOB is NULL, or when deserialization fails; those
	 * failures are printed, not thrown.
	 */
	public Object getLayer(int id, String layerName) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setInt(1, id);
				statement.setString(2, layerName);
				ResultSet resultSet = executeQuery(statement);
				if (resultSet.next()) {
					Blob blob = resultSet.getBlob("LAYER");
					if (blob != null) {
						try {
							ObjectInputStream inputStream = new ObjectInputStream(blob.getBinaryStream());
							Object obj = inputStream.readObject();
							inputStream.close();
							return obj;
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void setLayer(int id, String layerName, Object layer) throws DaoException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream outputStream = new ObjectOutputStream(baos);
			outputStream.writeObject(layer);
			outputStream.close();
			byte[] bytes = baos.toByteArray();
			// An update count of zero means no row exists yet for this ID and name, so it is
			// inserted instead.
			if (!updateObject(id, layerName, bytes)) {
				insertObject(id, layerName, bytes);
			}
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		} catch (IOException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Binds the BLOB first and then the ID and name, while insertObject binds the key first. Each
	 * follows its base-class statement.
	 */
	private boolean updateObject(int id, String layerName, byte[] bytes) throws SQLException, DaoException, IOException {
		PreparedStatement statement = prepareStatement(getUpdateSql());
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			for (byte b:bytes) {
				os.write(b);
			}
			ByteArrayInputStream inputStream = new ByteArrayInputStream(os.toByteArray());
			// available() on the new stream equals the full byte count, which is passed as the
			// length.
			statement.setBinaryStream(1, inputStream, inputStream.available());
			statement.setInt(2, id);
			statement.setString(3, layerName);
			return executeUpdate(statement) > 0;
		} finally {
			statement.close();
		}
	}

	private void insertObject(int id, String layerName, byte[] bytes) throws SQLException, DaoException, IOException {
		PreparedStatement statement = prepareStatement(getInsertSql());
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			for (byte b:bytes) {
				os.write(b);
			}
			ByteArrayInputStream inputStream = new ByteArrayInputStream(os.toByteArray());
			statement.setInt(1, id);
			statement.setString(2, layerName);
			statement.setBinaryStream(3, inputStream, inputStream.available());
			executeUpdate(statement);
		} finally {
			statement.close();
		}
	}
}
