/*
 * Stores one picture per region in the MAPORG table as a BLOB, written as JPEG with MAPTYPE set to
 * jpg. getIcon loads and decodes the blob, setIcon updates the row or inserts it when none exists,
 * and removeIcon deletes it. setIcon and removeIcon commit on success and roll back on SQL errors.
 * Every operation maps a null or empty region to the key 0 through getParam.
 */
package weldalin.shell.foto;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class FotoDAO extends AbstractDao {

    private static final String JPG = "jpg";
    private static final String TABLE_NAME = "MAPORG";
    private static final String[][] PK_FIELDS =
        new String[][] {
            {"REG", "VARCHAR(18)"}
        };
    
    private static final String[][] FIELDS = new String[][] {
        {"MAP","BLOB"},
        {"MAPTYPE","VARCHAR(3)"},
    };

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

    public ImageIcon getIcon(String region) throws DaoException {
    	try {
    		PreparedStatement stat = prepareStatement(getSelectSql());
    		try {
            	stat.setString(1, getParam(region));
    			ResultSet rs = executeQuery(stat);
    			// With no row, or a row whose MAP is null, the method returns null.
    			if (rs.next()) {
    				Blob blob = rs.getBlob("MAP");
    				if (blob == null) return null;
    				// Reads the whole blob into memory at a size taken from its length cast to
    				// int. ImageIcon then decodes the bytes.
    				byte[] buf = new byte[(int) blob.length()];
    				Utilities.read(blob.getBinaryStream(), buf);
    				return new ImageIcon(buf);
    			}
    		} finally {
    			stat.close();
    		}
    	} catch (IOException e) {
    		throw new DaoException(e);
    	} catch (SQLException e) {
    		throw new DaoException(e);
        } 
    	return null;
    }

    /**
     * For example, getIcon("") reads the row whose REG is 0.
     */
    protected String getParam(String region) {
        if (region == null || region.isEmpty()) {
            return "0";
        }
        return region;
    }

    /** The picture as JPEG; an image the JPEG writer refuses raises the error. */
    private static byte[] toJpeg(ImageIcon icon) throws DaoException {
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	try {
    		if (!ImageIO.write((RenderedImage) icon.getImage(), JPG, out))
    			throw new IOException("Не удалось записать изображение в формате JPEG");
    	} catch (IOException e) {
    		throw new DaoException(e);
    	}
    	return out.toByteArray();
    }

    private void insert(String region, ImageIcon icon) throws DaoException {
    	try {
    		PreparedStatement stat = prepareStatement(getInsertSql());
    		// These indexes assume the insert statement lists REG, MAP and MAPTYPE in that order.
    		stat.setString(1, getParam(region));
    		stat.setString(3, JPG);
	    	ByteArrayInputStream in = new ByteArrayInputStream(toJpeg(icon));
			// For a byte-array stream, available() is the full remaining length, which here is the
			// JPEG size.
			stat.setBinaryStream(2, in, in.available());
    		execute(stat);
		} catch (SQLException e) {
			throw new DaoException(e);
	    } 
    }
    
    public void setIcon(String region, ImageIcon icon) throws DaoException {
    	try {
    		// These indexes assume the update sets MAP, then MAPTYPE, and filters by REG.
    		PreparedStatement stat = prepareStatement(getUpdateSql());
    		stat.setString(2, JPG);
    		stat.setString(3, getParam(region));
	    	ByteArrayInputStream in = new ByteArrayInputStream(toJpeg(icon));
			stat.setBinaryStream(1, in, in.available());
			// When no row was updated the region has no picture yet, so it is inserted and the
			// JPEG is encoded a second time. The commit that follows covers either path.
			if (executeUpdate(stat) < 1) {
				insert(region, icon);
			}
    		commit();
		} catch (SQLException e) {
    		// Rolls back before rethrowing, so a failed update or insert is not left pending.
    		rollback();
			throw new DaoException(e);
	    } 
    }

    public void removeIcon(String region) throws DaoException {
    	try {
    		PreparedStatement stat = prepareStatement(getDeleteSql());
    		stat.setString(1, getParam(region));
    		// Deleting a region that has no picture simply affects no rows and still commits.
    		execute(stat);
    		commit();
		} catch (SQLException e) {
    		rollback();
			throw new DaoException(e);
	    } 
    }
}
