package weldalin.shell.map;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Доступ к таблице координат центра районов: REGCOORD.
 */
public class RegCoordDAO extends AbstractDao {
    
    private static final String TABLE_NAME = "REGCOORD";

    private static final String[][] PK_FIELDS = {
        {"REG", "VARCHAR(18)"}
    };

    private static final String[][] FIELDS = {
        {"ZOOM", "NUMERIC(2)"}, // уровень Zoom для района
        {"LAT", "DOUBLE PRECISION"}, // Широта центра
        {"LON", "DOUBLE PRECISION"}, // Долгота центра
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
     * Извлечение координат района. Если район не найден, то ищем его родительский район.
     * @param region код района;
     * @return координаты центра района.
     * @throws DaoException в случае ошибки.
     */
    public RegionCoord getCoord(String region) throws DaoException {
        try {
            PreparedStatement stat = prepareStatement(getSelectSql());
            try {
                // Проверки на null
                if (region == null)
                    region ="";
                // region..... работает как развесистый Goto.
                region_to_parent_region: while (region != null) {
                    // The same prepared statement is reused; only the key parameter changes on
                    // each pass.
                    stat.setString(1, region);
                    ResultSet rs = executeQuery(stat);
                    try {
                        if (rs.next()) {
                            return new RegionCoord(region, rs.getInt("ZOOM"), rs.getDouble("LAT"), rs.getDouble("LON"));
                        }
                    } finally {
                        rs.close();
                    }
                    // Нет данных для такого района. Получим координаты родительского района
                    if (region.length() == 12) {
                        region = region.substring(0, 7); // от района берется МО
                        continue region_to_parent_region;
                    }
                    if (region.length() == 7) {
                        region = region.substring(0, 4); // от МО берется округ
                        continue region_to_parent_region;
                    }
                    if (region.length() == 4) {
                        region = region.substring(0, 2); // от округа берется регион
                        continue region_to_parent_region;
                    }
                    if (region.length() == 2) {
                        region = ""; // от региона берется страна
                        continue region_to_parent_region;
                    }
                    // Дошли до страны. Тут и остановимся
                    return null;
                }
            } finally {
                stat.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return null;
    }
    
    /**
     * Обновить/добавить запись координат региона.
     * @param rc запись/создаваемая запись.
     * @throws DaoException в случае ошибки.
     */
    public void save(RegionCoord rc) throws DaoException {
        try {
            // This is an upsert: update first, and insert only when no row matched the key.
            PreparedStatement stat = prepareStatement(getUpdateSql());
            try {
                setParams(rc, stat);
                int n = stat.executeUpdate();
                if (n == 0) {
                    // ничего не обновили, добавим новую запись
                    insert(rc);
                }
            } finally {
                stat.close();
            }
            // One commit covers the update or the insert, so both run in the same transaction.
            commit();
        } catch (Exception e) {
            // Any failure, including one in insert, undoes the whole save before being rethrown.
            rollback();
            throw new DaoException(e);
        }
    }

    private void insert(RegionCoord rc) throws DaoException {
        try {
            PreparedStatement stat = prepareStatement(getInsSql());
            try {
                setParams(rc, stat);
                stat.executeUpdate();
            } finally {
                stat.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
    
    protected void setParams(RegionCoord rc, PreparedStatement stat)
            throws SQLException {
        // @see getUpdateSql();
        stat.setInt(1, rc.getZoom());
        // Parameter order is ZOOM, LAT, LON, then REG last as the key; insert reuses this binding,
        // so its SQL must take the same order.
        stat.setDouble(2, rc.getLat());
        stat.setDouble(3, rc.getLon());
        stat.setString(4, rc.getRegion());
    }


}
