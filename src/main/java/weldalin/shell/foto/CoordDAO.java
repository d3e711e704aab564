/*
 * Reads region outline coordinates from the MAPREG table, where each row is one numbered vertex of
 * region REG. getPoints returns one region's vertices in NUM order. getPolygons returns the
 * outlines one level below a region code: it groups consecutive rows by REG and turns each group
 * of at least three vertices into an AWT Polygon. The level is chosen from the code's length, so
 * only codes of length 0, 2, 4 or 7 yield results.
 */
package weldalin.shell.foto;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoordDAO extends AbstractDao {

    private static final String TABLE_NAME = "MAPREG";
    private static final String[][] PK_FIELDS =
        new String[][] {
            {"REG", "VARCHAR(18)"}
        };
    
    /**
     * NUM orders the vertices within a region. The key column REG is declared separately in
     * PK_FIELDS.
     */
    private static final String[][] FIELDS = new String[][] {
        {"NUM","NUMERIC(2)"},
        {"X","INTEGER"},
        {"Y","INTEGER"},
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

    public List<Point2D> getPoints(String region) throws DaoException {
        List<Point2D> points = new ArrayList<Point2D>();
        try {
            // Each row becomes an integer Point in vertex order. A region with no rows gives an
            // empty list.
            PreparedStatement stat = prepareStatement(getSelectAllSql()+" where REG=? order by NUM");
            try {
                stat.setString(1, region);
                ResultSet rs = executeQuery(stat);
                while (rs.next()) {
                    points.add(new Point(rs.getInt("X"), rs.getInt("Y")));
                }
            } finally {
                stat.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return points;
    }

    /**
     * Picks the child level by code length. Null or empty matches all 2-character codes, a
     * 2-character code its 4-character children, a 4-character code its 7-character ones, and a
     * 7-character code its 12-character ones. Any other length returns null.
     */
    private String getCondition(String region) {
        if (region == null || region.isEmpty()) {
            return "strlen(REG) = 2";
        } else if (region.length() == 2) {
            String result = "strlen(REG) = 4 and REG starting ?";
            // For 47 and 50 the result also includes the rows with REG=78 and REG=77 respectively.
            // The brackets keep the length and prefix tests together ahead of the or.
            if ("47".equals(region)) {
                return "("+result+") or REG=78";
            } else if ("50".equals(region)) {
                return "("+result+") or REG=77";
            }
            return result;
        } else if (region.length() == 4) {
            return "strlen(REG) = 7 and REG starting ?";
        } else if (region.length() == 7) {
            return "strlen(REG) = 12 and REG starting ?";
        } else {
            return null;
        }
    }

    public List<RegionCoord> getPolygons(String region) throws DaoException {
        try {
            String param = getCondition(region);
            // A code with no child level returns an empty list without touching the database.
            if (param == null) {
                return Collections.emptyList();
            }
            String sql = getSelectAllSql()+" where "+param+" order by REG, NUM";
            PreparedStatement stat = prepareStatement(sql);
            try {
                // Only the top-level condition lacks a placeholder. All the others take the region
                // code as their single parameter.
                if (param.indexOf('?') >= 0) {
                    stat.setString(1, region);
                }
                ResultSet rs = executeQuery(stat);
                List<RegionCoord> list = new ArrayList<RegionCoord>();
                List<Integer> px = new ArrayList<Integer>();
                List<Integer> py = new ArrayList<Integer>();
                String oldreg = null;
                while (rs.next()) {
                    // A change of REG flushes the collected vertices as the previous region's
                    // polygon. This relies on order by REG keeping each region's rows contiguous.
                    if (oldreg != null && !oldreg.equals(rs.getString("REG"))) {
                        // Groups of fewer than three points are dropped. For example, a region
                        // with only two rows gets no entry.
                        if (px.size() > 2) {
                            Polygon polygon = createPolygon(px, py);
                            list.add(new RegionCoord(oldreg, polygon));
                        }
                        oldreg = rs.getString("REG");
                        px.clear();
                        py.clear();
                    }
                    px.add(rs.getInt("X"));
                    py.add(rs.getInt("Y"));
                    // Records the code on the first row only. Later changes are handled by the
                    // flush above.
                    if (oldreg == null) {
                        oldreg = rs.getString("REG");
                    }
                }
                // The last group has no following row to trigger a flush, so it is added here.
                if (px.size() > 2) {
                    Polygon polygon = createPolygon(px, py);
                    list.add(new RegionCoord(oldreg, polygon));
                }
                return list;
            } finally {
                stat.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Unboxes the parallel coordinate lists into the int arrays Polygon takes. Both lists must be
     * the same length.
     */
    private Polygon createPolygon(List<Integer> px, List<Integer> py) {
        int[] ax = new int[px.size()];
        int[] ay = new int[px.size()];
        for (int i=0; i < px.size(); i++) {
            ax[i] = px.get(i);
            ay[i] = py.get(i);
        }
        return new Polygon(ax, ay, px.size());
    }

}
