/*
 * Stores and reads map tiles as PNG images in a TILES table keyed by type, zoom, x and y, with a
 * date for each row. The parent class receives the table name and column lists through the three
 * getters, and the select, insert and update-or-insert SQL comes from it. Both reads treat a row
 * as missing once its date is 30 days old, and return null then or on any error. Writes encode the
 * image to PNG and stamp the current date.
 */
package weldalin.common.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;
import and.util.Debug;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

public class TilesDAO extends AbstractDao {

    static final String TABLE_NAME = "TILES";

    /**
     * Each entry is a column name with its SQL type; the order matches parameters 1 to 4 bound by
     * setParams and the where clauses of both reads.
     */
    static final String[][] PK_FIELDS = new String[][] {
        { "TYP",         "INTEGER"  },
        { "ZOOM",        "INTEGER"  },
        { "X",           "INTEGER"  },
        { "Y",           "INTEGER"  }
        };

    /**
     * IMG holds the PNG bytes and UPD the write date; setParams binds them as parameters 5 and 6.
     */
    static final String[][] FIELDS = new String[][] {
        { "IMG",         "BLOB"     },
        { "UPD",         "DATE"     }
    };

    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the decoded image of the first fresh row, or null when no row matches, the row is
     * stale, the blob is null, or any SQL, DAO or I/O error is caught.
     */
    public BufferedImage getTile(int type, int zoom, int x, int y) {
        try {
            String sql = getSelectAllSql() + " where TYP=? and ZOOM=? and X=? and Y=?";
            PreparedStatement stat = prepareStatement(sql);
            stat.setInt(1, type);
            stat.setInt(2, zoom);
            stat.setInt(3, x);
            stat.setInt(4, y);
            try {
                ResultSet rs = executeQuery(stat);
                try {
                    while (rs.next()) {
                        Calendar cUpd = new GregorianCalendar();
                        Calendar cNow = new GregorianCalendar();
                        // The cutoff is now minus 30 days: a row updated 29 days ago lies after it
                        // and is used, while one updated 31 days ago is treated as stale.
                        cNow.add(Calendar.DAY_OF_YEAR, -30);
                        if (rs.getDate("UPD") != null) {
                            cUpd.setTimeInMillis(rs.getDate("UPD").getTime());
                        } else {
                            // A row with no date is moved 31 days back, so the check below always
                            // treats it as stale.
                            cUpd.add(Calendar.DAY_OF_YEAR, -31);
                        }
                        // tiles older than 30 days count as missing
                        if (cNow.compareTo(cUpd) >= 0) {
                            // Leaving the loop on the first stale row skips any later rows and
                            // ends in the null return.
                            break;
                        }
                        Blob bImg = rs.getBlob("IMG");
                        if (bImg != null) {
                            InputStream in = bImg.getBinaryStream();
                            try {
                                // ImageIO.read itself returns null when no registered reader
                                // recognises the bytes.
                                return ImageIO.read(in);
                            } finally {
                                in.close();
                            }
                        }
                    }
                } finally {
                    rs.close();
                }
            } finally {
				stat.close();
            }
        } catch (SQLException |DaoException |IOException e) {
            Debug.show("error - " + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup and staleness rule as getTile, but returns the stored bytes without decoding
     * them.
     */
    public byte[] getTileBytes(int type, int zoom, int x, int y) {
        try {
            String sql = getSelectAllSql() + " where TYP=? and ZOOM=? and X=? and Y=?";
            PreparedStatement stat = prepareStatement(sql);
            stat.setInt(1, type);
            stat.setInt(2, zoom);
            stat.setInt(3, x);
            stat.setInt(4, y);
            try {
                ResultSet rs = executeQuery(stat);
                try {
                    while (rs.next()) {
                        Calendar cUpd = new GregorianCalendar();
                        Calendar cNow = new GregorianCalendar();
                        // Unlike getTile, a row without a date keeps cUpd at the current time, so
                        // it passes the 30-day check and counts as fresh.
                        if (rs.getDate("UPD") != null) {
                            cUpd.setTimeInMillis(rs.getDate("UPD").getTime());
                            cNow = new GregorianCalendar();
                        }
                        cNow.add(Calendar.DAY_OF_YEAR, -30);
                        // tiles older than 30 days count as missing
                        if (cNow.compareTo(cUpd) >= 0) {
                            break;
                        }
                        Blob bImg = rs.getBlob("IMG");
                        if (bImg != null) {
                            InputStream in = bImg.getBinaryStream();
                            try {
                                // The buffer is sized by the blob length and filled in full;
                                // an empty blob returns null.
                                int len = (int) bImg.length();
                                byte[] bb = bImg.getBytes(1, len);
                                if (len > 0) {
                                    return bb;
                                }
                            } finally {
                                in.close();
                            }
                            // Reached only when the blob is empty; the loop ends and null is
                            // returned.
                            break;
                        }
                    }
                } finally {
                    rs.close();
                }
            } finally {
				stat.close();
            }
        } catch (SQLException |DaoException |IOException e) {
            Debug.show("error - " + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes one tile through the statement from getUpdateInsertSql and commits; on any failure it
     * only logs and rolls back, so the caller gets no signal.
     */
    public void putTile(int type, int zoom, int x, int y, BufferedImage img) {
        try {
            PreparedStatement stat = prepareStatement(getUpdateInsertSql());
            try {
                setParams(type, zoom, x, y, img, stat);
                stat.executeUpdate();
            } finally {
				stat.close();
            }
            // The commit runs after the statement is closed, and only if executeUpdate did not
            // throw.
            commit();
        } catch (Exception e) {
            Debug.show("error - " + e);
            rollback();
        }
    }

    /**
     * Plain insert through getInsSql that commits before closing the statement and, unlike
     * putTile, rethrows failures as DaoException after rolling back.
     */
    private void insert(int type, int zoom, int x, int y, BufferedImage img) throws DaoException {
        try {
            PreparedStatement stat = prepareStatement(getInsSql());
            try {
                setParams(type, zoom, x, y, img, stat);
                stat.executeUpdate();
                commit();
            } finally {
				stat.close();
            }
        } catch (Exception e) {
            Debug.show("error - " + e);
            rollback();
            throw new DaoException(e);
        }
    }

    /**
     * Binds six parameters in key-then-data order; a null image stores SQL NULL, and neither read
     * returns an image for such a row.
     */
    protected void setParams(int type, int zoom, int x, int y, BufferedImage img, PreparedStatement stat) throws SQLException, DaoException {
        stat.setInt(1, type);
        stat.setInt(2, zoom);
        stat.setInt(3, x);
        stat.setInt(4, y);
        if (img == null) {
            stat.setNull(5, Types.BLOB);
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Encodes to PNG in memory; a write failure becomes a DaoException so the callers'
                // catch blocks handle it.
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                Debug.show("error - " + e);
                throw new DaoException(e);
            }
            ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
            // For a ByteArrayInputStream, available() is the full unread length, here the whole
            // PNG size.
            stat.setBinaryStream(5, in, in.available());
        }
        // UPD gets the current time as a java.sql.Date, which is the value the 30-day check in
        // both reads compares against.
        java.sql.Date date = new java.sql.Date(new GregorianCalendar().getTimeInMillis());
        stat.setDate(6, date);
    }
}
