/*
 * Stores one free-text description per nature-user code as a BLOB in table B0002. The text is
 * encoded as Cp1251 on write and decoded the same way on read. getDescr binds the code into the
 * select built by AbstractDao and copies the blob's stream into a byte array; setDescr binds the
 * encoded bytes into the update statement. A missing row, a NULL blob or a stream error all come
 * back from getDescr as an empty string, while SQL errors become DaoException.
 */
package weldalin.natureuser.request;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NatureUserDescrDAO extends AbstractDao {

    /**
     * Instance fields, unlike the static tables of the other DAOs; they are returned by
     * getPkFieldsList and getFieldsList.
     */
    private final String[][] PK_FIELDS = new String[][] { { "KOD", "varchar(20)" }, };

    private final String[][] FIELDS = new String[][] {{ "DESCR", "BLOB" } };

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
        return "B0002";
    }
        
    public String getDescr(String nuCode) throws DaoException {
        try {
            final PreparedStatement statement = prepareStatement(getSelectSql());
            try {
                statement.setString(1, nuCode);
                final ResultSet rs = executeQuery(statement);
                if (!rs.next())
                    return "";
                
                final Blob blob = rs.getBlob("DESCR");
                if(blob == null)
                    return "";
                try {
                    final InputStream stream = blob.getBinaryStream();
                    try {
                        int read = 0;
                        int pos = 0;
                        
                        final byte[] chunk = new byte[1024];
                        // Buffer is sized from the blob length, so the whole content fits.
                        final byte data[] = new byte[(int) blob.length()];
                        // Copies 1024-byte chunks until read returns no bytes: a 2500-byte blob
                        // arrives as 1024, 1024 and 452, leaving pos at 2500.
                        do {
                             read = stream.read(chunk);
                            if (read > 0) {
                                System.arraycopy(chunk, 0, data, pos, read);
                                pos += read;
                            }
                            
                        } while(read > 0); 
                        
                        return new String(data, "Cp1251");                       
                    } finally {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Stream errors give an empty description, while SQL errors are rethrown.
                    return "";
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    public void setDescr(String nuCode, String descr) throws DaoException{
        // Null leaves the stored value untouched; an empty string stores NULL, which getDescr
        // reads back as an empty string.
        if(descr == null)
            return;
        try {
            final PreparedStatement statement = prepareStatement(getUpdateSql());
            try {                 
                if(descr.length()==0){
                    statement.setNull(1, Types.BLOB);    
                }else{
                    final InputStream in = new ByteArrayInputStream(descr.getBytes("Cp1251"));                   
                    // For a ByteArrayInputStream, available() is the full byte count, and Cp1251
                    // uses one byte per character, so "abc" passes length 3.
                    statement.setBinaryStream(1, in, in.available());
                } 
                // The bindings assume the update sets DESCR first and matches KOD second; nothing
                // is committed here.
                statement.setString(2, nuCode);            
                executeUpdate(statement);                
            } finally {
                statement.close();
            }
        } catch (IOException e) {
            throw new DaoException(e);
        } catch (SQLException e) {            
            throw new DaoException(e);
        }
        
    }
}
