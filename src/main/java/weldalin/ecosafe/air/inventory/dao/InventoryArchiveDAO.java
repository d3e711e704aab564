/*
 * Stores inventory archives in table INVENTORY_ARCHIVE, keyed by ID plus NUCODE, with descriptive
 * text, four dates and the archive's XML held as a UTF-8 blob. save writes an InventoryArchive
 * through getUpdateInsertSql and stamps its id. getArchiveList reads every archive of one NUCODE
 * back into objects, and delete removes one by its key. save and delete commit their own work. All
 * three public methods print SQL and DAO failures instead of throwing them. executeScript adds a
 * foreign key from NUCODE to table B0002.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.InventoryArchive;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class InventoryArchiveDAO extends AbstractDao {
    private static final String TABLE_NAME = "INVENTORY_ARCHIVE";
    private static final String[][] PK_FIELDS = {
        {"ID", "TID"},
        {"NUCODE", "TPREDPR"}
    };
    private static final String[][] FIELDS = {
        {"NAME", "TCHAR1000"},
        {"ARCTYPE", "TN10"},
        {"DATE_CREATE", "TDATE"},
        {"CREATER", "TCHAR50"},
        {"DATE_CHANGE", "TDATE"},
        {"CHANGER", "TCHAR50"},
        {"DATE_BEGIN", "TDATE"},
        {"DATE_END", "TDATE"},
		{"INV_DATA", "TBLOB"}
    };

    @Override
    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void executeScript() {
		createForeignKey();
    }
	
	protected void createForeignKey() {
		try {
			// The cascades make rows here follow updates and deletions of the referenced B0002 KOD
			// value; any failure is printed and ignored.
			String foreignKey = "alter table "+getTableName()+" add foreign key(NUCODE) references B0002"+
				"(KOD) on update cascade on delete cascade";
			Statement statement = getConnection().createStatement();
			statement.execute(foreignKey);
			commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

    public List<InventoryArchive> getArchiveList(String nuCode) {
        List<InventoryArchive> result = new ArrayList<InventoryArchive>();
        try {
            // A new statement is prepared on each call; on failure the list built so far is
            // returned, which may be empty.
            PreparedStatement selectStatement = prepareStatement(getSelectAllSql() + " where NUCODE=?");
            selectStatement.setString(1, nuCode);
            ResultSet rs = executeQuery(selectStatement);
            try {
                while (rs.next())
                    result.add(initData(rs));
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return result;
    }

    private InventoryArchive initData(ResultSet rs) throws SQLException {
        InventoryArchive result = new InventoryArchive();
        result.setId(rs.getLong("ID"));
        // Text columns pass through Utilities.truncate at the widths declared in FIELDS: 1000 for
        // NAME, 50 for CREATER and CHANGER.
        result.setDesc(Utilities.truncate(rs.getString("NAME"), 1000));
        result.setArcType(rs.getInt("ARCTYPE"));
        result.setBegin(rs.getDate("DATE_BEGIN"));
        result.setEnd(rs.getDate("DATE_END"));
        result.setCreate(rs.getDate("DATE_CREATE"));
        result.setCreater(Utilities.truncate(rs.getString("CREATER"), 50));
        result.setChange(rs.getDate("DATE_CHANGE"));
        result.setChanger(Utilities.truncate(rs.getString("CHANGER"), 50));
		Blob blob = rs.getBlob("INV_DATA");
		String xml = "";
		InputStream stream = blob.getBinaryStream();
		try {
			int len = 0;
			int pos = 0;
			// The blob's length decides whether it is read at all; available() only sizes the
			// initial buffer.
			int streamLength = stream.available();
			byte[] chunk = new byte[8192];
			
			// read the blob in chunks, growing the buffer if the stream yields more than available() reported
			if(blob.length() > 0) {
				byte[] bytes = new byte[streamLength];
				// Example: available() reports 5000 and the reads return 8192, then 3808, then -1.
				// The first read grows bytes to 8192 and the second grows it to 12000, leaving pos
				// at 12000 when the loop ends.
				do {
					len = stream.read(chunk);
					if(len > 0){
						if(pos + len > bytes.length){
							byte[] old = bytes;
							bytes = new byte[pos + len];
							System.arraycopy(old, 0, bytes, 0, old.length);
						}
						System.arraycopy(chunk, 0, bytes, pos, len);
						pos += len;
					}
				} while(len > 0);
				// Decoded as UTF-8, the same encoding save uses when writing the blob.
				xml = new String(bytes, "UTF-8");
			} else {
				xml = "";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        result.setXml(xml);
        // Called after all setters have run, so a freshly loaded archive starts out not dirty.
        result.resetDirty();
        return result;
    }

    public void save(InventoryArchive data, String nuCode) {
        try {
            long id = 0;
            if (data.getId() == 0)
                id = System.currentTimeMillis();
            else
                id = data.getId();
            PreparedStatement statement = prepareStatement(getUpdateInsertSql());
            // Parameters follow ID, NUCODE, then the FIELDS columns from NAME through INV_DATA.
            statement.setLong(1, id);
            statement.setString(2, nuCode);
            statement.setString(3, data.getDesc());
            statement.setInt(4, data.getArcType());
            // Each null date (create, change, begin, end) is stored as the current date instead of
            // null.
            statement.setDate(5, new Date((data.getCreate()==null?new java.util.Date():data.getCreate()).getTime()));
            statement.setString(6, data.getCreater());
            statement.setDate(7, new Date((data.getChange()==null?new java.util.Date():data.getChange()).getTime()));
            statement.setString(8, data.getChanger());
            statement.setDate(9, new Date((data.getBegin()==null?new java.util.Date():data.getBegin()).getTime()));
            statement.setDate(10, new Date((data.getEnd()==null?new java.util.Date():data.getEnd()).getTime()));
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			buffer.write(data.getXml().getBytes("UTF-8"));
			ByteArrayInputStream input = new ByteArrayInputStream(buffer.toByteArray());
            // For a ByteArrayInputStream, available() is the full remaining byte count, so the
            // bound length equals the encoded XML length.
            statement.setBinaryStream(11, input, input.available());

            execute(statement);
            commit();
            // The id and flags change only after the commit succeeds; on failure data keeps its
            // old id, which is 0 for a new archive.
            data.setId(id);
            data.resetNew();
            data.resetDirty();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DaoException e) {
            e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
		}
    }

    public void delete(InventoryArchive invArchive, String nuCode) {
        try {
            PreparedStatement statement = prepareStatement(getDeleteSql());
            // Binds ID and then NUCODE, so only the one archive with both values is removed.
            statement.setLong(1, invArchive.getId());
            statement.setString(2, nuCode);
            execute(statement);
            commit();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }
}
