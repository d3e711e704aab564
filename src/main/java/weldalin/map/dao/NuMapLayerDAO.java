/*
 * Keeps serialized layer objects in MAPLAYER_NU, keyed by an NU code and a layer name instead of a
 * map ID. setLayer serializes the object with Java serialization and writes it as an update,
 * turning to an insert only when the update touched no row, and commits once at the end. getLayer
 * reverses this by deserializing the stored BLOB. Statement text comes from the base class, and
 * parameters are bound in that statement's order.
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

public class NuMapLayerDAO extends AbstractDao {

	private static final String TABLE_NAME = "MAPLAYER_NU";

	/**
	 * NUCODE refers to KOD in table B0002; NAME is the layer name, up to 20 characters.
	 */
	private static final String[][] PK_FIELDS = {
		{ "NUCODE", "VARCHAR(20)" },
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
	 * The table setup hook only adds the foreign key.
	 */
	protected void executeScript() {
		createForeignKey();
	}

	/**
	 * Links NUCODE to column KOD of table B0002 with cascading update and delete, so changing or
	 * removing that code carries over to its layers. Errors are printed and not rethrown.
	 */
	protected void createForeignKey() {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("alter table ").append(getTableName());
			sql.append(" add foreign key(NUCODE) references B0002");
			sql.append("(KOD) on update cascade on delete cascade");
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
	 * Returns null for a missing row, a NULL BLOB, or an object that cannot be read back; read
	 * failures are printed instead of thrown.
	 */
	public Object getLayer(String nuCode, String layerName) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setString(1, nuCode);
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

	public void setLayer(String nuCode, String layerName, Object layer) throws DaoException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream outputStream = new ObjectOutputStream(baos);
			outputStream.writeObject(layer);
			outputStream.close();
			byte[] bytes = baos.toByteArray();
			// Zero updated rows means this code and name are not stored yet, so the bytes are
			// inserted.
			if (!updateObject(nuCode, layerName, bytes)) {
				insertObject(nuCode, layerName, bytes);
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
	 * Binds the BLOB first and the code and name after it, whereas insertObject puts the key
	 * first, matching each base-class statement.
	 */
	private boolean updateObject(String nuCode, String layerName, byte[] bytes) throws SQLException, DaoException, IOException {
		PreparedStatement statement = prepareStatement(getUpdateSql());
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			for (byte b:bytes) {
				os.write(b);
			}
			ByteArrayInputStream inputStream = new ByteArrayInputStream(os.toByteArray());
			// A new ByteArrayInputStream reports its whole length through available(), which is
			// used as the stream length.
			statement.setBinaryStream(1, inputStream, inputStream.available());
			statement.setString(2, nuCode);
			statement.setString(3, layerName);
			return executeUpdate(statement) > 0;
		} finally {
			statement.close();
		}
	}

	private void insertObject(String nuCode, String layerName, byte[] bytes) throws SQLException, DaoException, IOException {
		PreparedStatement statement = prepareStatement(getInsertSql());
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			for (byte b:bytes) {
				os.write(b);
			}
			ByteArrayInputStream inputStream = new ByteArrayInputStream(os.toByteArray());
			statement.setString(1, nuCode);
			statement.setString(2, layerName);
			statement.setBinaryStream(3, inputStream, inputStream.available());
			executeUpdate(statement);
		} finally {
			statement.close();
		}
	}
}
