/*
 * Reads monitoring results from table MONTPOKREZ for one NUCODE, year and period taken from
 * TaskParams, to serve MonitController. getSourceList reads rows with SREDA 4 and groups them by
 * the source number held as text in NT. It attaches one pollutant entry per row, filled from MKZW
 * and POKM or from SKZW and POKS depending on maximum. getPngList reads rows with SREDA 18 for one
 * source as plain code and value pairs. Pollutant names come from a PollutantsController that is
 * fetched from the service locator once and cached. Each query prepares its own statement and
 * closes it in finally.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.WeldalinException;
import weldalin.common.PngItem;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.inventory.MonitController;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitDAO extends AbstractDao implements MonitController {
    private static final String TABLE_NAME = "MONTPOKREZ";
    private static final String[][] PK_FIELDS = {
        {"ID", "NUMERIC(18)"}
    };
    private static final String[][] FIELDS = {
        {"KODP", "VARCHAR(20)"},
        {"REG", "VARCHAR(18)"},
        {"SREDA", "NUMERIC(2)"},
        {"NT", "VARCHAR(20)"},
        {"IDPOL", "VARCHAR(19)"},
        {"OCHIST", "NUMERIC(1)"},
        {"NPER", "NUMERIC(1)"},
        {"KODZW", "INTEGER"},
        {"SKZW", "NUMERIC(15,8)"},
        {"MKZW", "NUMERIC(15,8)"},
        {"POKS", "NUMERIC(15,8)"},
        {"POKM", "NUMERIC(15,8)"},
        {"YEAR_", "NUMERIC(4,0)"},
        {"KOLAN", "NUMERIC(5)"}
    };
    private PollutantsController pollutantsController;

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

    @Override
    public Collection<EmissionSource> getSourceList(TaskParams params, int sourceNum, int pollCode, boolean maximum) throws DaoException {
        Map<Integer, EmissionSource> map = new HashMap();
        String sql = "select NT, KODZW, MKZW, POKM, SKZW, POKS from " + getTableName() + " where SREDA=4 and KODP=? and YEAR_=? and NPER=? ";
        // A sourceNum or pollCode of 0 or below drops that filter and matches every source or
        // pollutant.
        if (sourceNum > 0)
            sql += " and NT=? ";
        if (pollCode > 0)
            sql += " and KODZW=? ";
        try {
            PreparedStatement statement = prepareStatement(sql);
            try {
                statement.setString(1, params.getNuCode());
                statement.setInt(2, params.getYear());
                statement.setInt(3, params.getPeriod());
                // The index follows the filters actually appended. Example: sourceNum 0 and
                // pollCode 7 bind 7 at index 4, while sourceNum 3 and pollCode 7 bind 3 at 4 and 7
                // at 5.
                int i = 4;
                if (sourceNum > 0)
                    statement.setInt(i++, sourceNum);
                if (pollCode > 0)
                    statement.setInt(i++, pollCode);

                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    String s = rs.getString("NT");
                    // Rows with a null or empty NT are skipped. A non-integer NT is printed by the
                    // NumberFormatException handler, and its row is skipped.
                    if (s != null && s.length() > 0) {
                        try {
                            int number = Integer.parseInt(s);
                            EmissionSource es = map.get(number);
                            // The first row of a source creates its entry with a null name; later
                            // rows with the same number add to it, so each source appears once.
                            if (es == null) {
                                es = new EmissionSourceDetails(number, null);
                                map.put(number, es);
                            }
                            int code = rs.getInt("KODZW");
                            String name = null;
                            try {
                                // A failed name lookup is printed and the pollutant is kept with a
                                // null name, whereas GasCleaningPollutantDAO throws in the same
                                // case.
                                name = getPollutantsController().getName(code);
                            } catch (WeldalinException e) {
                                e.printStackTrace();
                            } catch (ServiceLocatorException e) {
                                e.printStackTrace();
                            }
                            PollutantESDetails poll = new PollutantESDetails(code, name);
                            // Both branches fill the same two properties, so callers see one shape
                            // of data whichever pair was chosen.
                            if (maximum) {
                                poll.setConc(rs.getDouble("MKZW"));
                                poll.setEmissionS(rs.getDouble("POKM"));
                            } else {
                                poll.setConc(rs.getDouble("SKZW"));
                                poll.setEmissionS(rs.getDouble("POKS"));
                            }
                            es.getPollutants().add(poll);

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        // These are the values of a HashMap, so the order of sources is not defined.
        return map.values();
    }

    public PollutantsController getPollutantsController() throws ServiceLocatorException {
        if (pollutantsController == null)
            pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
        return pollutantsController;
    }

    @Override
    public Collection<PngItem> getPngList(TaskParams params, int sourceNum) throws DaoException {
        List<PngItem> list = new ArrayList();
        // Unlike getSourceList, every row becomes an item without grouping or name lookup, and
        // sourceNum is always bound at index 4.
        String sql = "select KODZW, SKZW  from " + getTableName()
            + " where SREDA=18 and KODP=? and YEAR_=? and NPER=? and NT=?";
        try {
            PreparedStatement statement = prepareStatement(sql);
            try {
                statement.setString(1, params.getNuCode());
                statement.setInt(2, params.getYear());
                statement.setInt(3, params.getPeriod());
                statement.setInt(4, sourceNum);

                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    PngItem poll = new PngItem(rs.getInt("KODZW"), rs.getDouble("SKZW"));
                    list.add(poll);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return list;
    }
}
