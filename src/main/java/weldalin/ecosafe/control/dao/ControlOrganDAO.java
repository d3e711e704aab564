/*
 * Stores control organs in the KOMDATA table under a composite REG and ID key, and keeps two child
 * tables in step: region codes through ControlOrganRegDAO and officers through
 * ControlOrganOfficeDAO. Each read maps a row into a ControlOrganDetails and then loads that
 * organ's regions and officers. Each write saves the main row first and then replaces the child
 * rows. The batch update applies delete, insert or update to each element according to its flags,
 * commits once at the end, and rolls back if any step fails.
 */
package weldalin.ecosafe.control.dao;

import weldalin.common.ControlOrgan;
import weldalin.common.ControlOrganController;
import weldalin.common.RegionsList;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.control.ControlOrganDetails;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * DAO для таблицы КОМДАТА
 *
 */
@Remote(ControlOrganController.class)
@Stateless
public class ControlOrganDAO extends AbstractDao implements ControlOrganController {
    private final String TABLE_NAME     = "KOMDATA";
    /**
     * setParams binds the sixteen FIELDS values at positions 1 to 16, then REG at 17 and ID at 18,
     * so the SQL from getUpdateSql and getInsSql must take its parameters in that order.
     */
    private final String PK_FIELDS[][]  =  { {"REG", "VARCHAR(18)" }, {"ID", "NUMERIC(18)"} };

    /**
     * The order here matches the bind order in setParams, from NUPR (name of the head) at 1
     * through OGRN at 16.
     */
    private final String[][] FIELDS =
    {
            {"NUPR", "VARCHAR(200)"},
            {"NKOM", "VARCHAR(200)"},
            {"ADRESS", "VARCHAR(200)"},
            {"TEL", "VARCHAR(20)"},
            {"FAX", "VARCHAR(20)"},
            {"EMAIL", "VARCHAR(50)"},
            {"WWW", "VARCHAR(50)"},
            {"OKPO", "VARCHAR(10)"},
            {"INN", "VARCHAR(10)"},
            {"KPP", "VARCHAR(9)"},
            {"RSCH", "VARCHAR(20)"},
            {"KOR", "VARCHAR(20)"},
            {"BANK", "VARCHAR(80)"},
            {"BIK", "VARCHAR(12)"},
            {"PADRESS", "VARCHAR(200)"},
            {"OGRN", "VARCHAR(13)"}
    };

    /**
     * Both child DAOs start as null and are created on first use by the two getters below, so
     * always reach them through those getters.
     */
    private ControlOrganRegDAO regDAO;
    private ControlOrganOfficeDAO officeDAO;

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
     * The first two characters of reg are used as the stored REG value, and the first organ whose
     * exists(reg) is true is returned; if none matches, the result is null. For example, "45123"
     * queries REG = "45". A reg shorter than two characters throws
     * StringIndexOutOfBoundsException.
     */
    public ControlOrgan getControlOrgan(String reg) throws DaoException {
        for (ControlOrgan co : getList(reg.substring(0, 2)))
            if (co.exists(reg)) return co;

        return null;
    }

    public List<ControlOrgan> getList(String region) throws DaoException {
        List<ControlOrgan> result = new ArrayList<ControlOrgan>();
        try {
            // REG must match the argument exactly, so a prefix finds only organs stored under that
            // same value.
            PreparedStatement st = prepareStatement(getSelectAllSql() + " where REG=?");
            try {
                st.setString(1, region);
                ResultSet rs = executeQuery(st);
                try {
                    while (rs.next()) {
                        // Each row costs two more queries, for regions and for officers, while
                        // this result set is still open.
                        result.add(rsToData(rs));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                st.close();
            }
            return result;
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Each region code is reduced to its two-character prefix, duplicates are dropped, and
     * first-seen order is kept. For example, "45001", "45002" and "46003" give ["45", "46"]. Those
     * prefixes are then passed to RegionsList.getWhere for the REG column.
     */
    @Override
    public List<ControlOrgan> getList(RegionsList regionsList) throws DaoException {
        List<ControlOrgan> result = new ArrayList<ControlOrgan>();
        try {
            String[] rgns = regionsList.getRegions();
            List<String> prefixList = new ArrayList<String>();
            for (String rgn : rgns) {
                String prefix = rgn.substring(0, 2);
                if (prefixList.indexOf(prefix) < 0)
                    prefixList.add(prefix);
            }
            String[] prefixes = new String[prefixList.size()];
            prefixList.toArray(prefixes);
            String where = RegionsList.getWhere(prefixes, false, "REG");

            // The clause from getWhere is joined directly into the SQL text, so this statement has
            // no parameters to bind.
            PreparedStatement st = prepareStatement(getSelectAllSql() + " where " + where);
            try {
                ResultSet rs = executeQuery(st);
                try {
                    while (rs.next()) {
                        result.add(rsToData(rs));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                st.close();
            }
            return result;
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * The key columns go to the constructor because the child lookups below need cd.getRegion()
     * and cd.getId(). All other columns are copied through setters.
     */
    private ControlOrganDetails rsToData(ResultSet rs) throws SQLException, DaoException {
        ControlOrganDetails cd = new ControlOrganDetails(
                rs.getString("REG"),
                rs.getLong("ID"));
        cd.setAccount(rs.getString("RSCH"));
        cd.setAddress(rs.getString("ADRESS"));
        cd.setBank(rs.getString("BANK"));
        cd.setBik(rs.getString("BIK"));
        cd.setCorAccount(rs.getString("KOR"));
        cd.setEmail(rs.getString("EMAIL"));
        cd.setFax(rs.getString("FAX"));
        cd.setInn(rs.getString("INN"));
        cd.setKpp(rs.getString("KPP"));
        cd.setName(rs.getString("NKOM"));
        cd.setNameHead(rs.getString("NUPR"));
        cd.setOgrn(rs.getString("OGRN"));
        cd.setOkpo(rs.getString("OKPO"));
        cd.setPhone(rs.getString("TEL"));
        cd.setPostAddress(rs.getString("PADRESS"));
        cd.setWww(rs.getString("WWW"));

        cd.setRegions(getControlOrganRegDAO().getRegions(cd.getRegion(), cd.getId()));
        cd.setOfficers(getControlOrganOfficeDAO().getList(cd.getRegion(), cd.getId()));

        return cd;
    }

    private ControlOrganRegDAO getControlOrganRegDAO() {
        if (regDAO == null)
            regDAO = new ControlOrganRegDAO();
        return regDAO;
    }

    private ControlOrganOfficeDAO getControlOrganOfficeDAO() {
        if (officeDAO == null)
            officeDAO = new ControlOrganOfficeDAO();
        return officeDAO;
    }

    /**
     * If the UPDATE matches no row, the method falls back to insert, which writes the children
     * itself. The early return keeps them from being written a second time. This method issues no
     * commit; only the batch update(List) does.
     */
    public void update(ControlOrgan controlOrgan) throws DaoException {
        try {
            PreparedStatement st = prepareStatement(getUpdateSql());
            try {
                setParams(controlOrgan, st);
                if (executeUpdate(st) == 0) {
                    insert(controlOrgan);
                    // The finally block still closes st on this return path.
                    return;
                }
            } finally {
                st.close();
            }
            // Child rows are replaced whole, so any region or officer missing from the object is
            // removed from the database.
            getControlOrganRegDAO().setRegions(
                    controlOrgan.getRegion(),
                    controlOrgan.getId(),
                    controlOrgan.getRegions());
            getControlOrganOfficeDAO().setList(
                    controlOrgan.getRegion(),
                    controlOrgan.getId(),
                    controlOrgan.getOfficers());
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    public void insert(ControlOrgan controlOrgan) throws DaoException {
        try {
            // An id of 0 counts as unassigned. The new id must be set before setParams binds it at
            // position 18 and before the child rows are keyed by it. The cast throws
            // ClassCastException for any ControlOrgan that is not a ControlOrganDetails.
            if (controlOrgan.getId() == 0) {
                ((ControlOrganDetails)controlOrgan).setId(genId());
            }
            PreparedStatement st = prepareStatement(getInsSql());
            try {
                setParams(controlOrgan, st);
                execute(st);
            } finally {
                st.close();
            }
            getControlOrganRegDAO().setRegions(
                    controlOrgan.getRegion(),
                    controlOrgan.getId(),
                    controlOrgan.getRegions());
            getControlOrganOfficeDAO().setList(
                    controlOrgan.getRegion(),
                    controlOrgan.getId(),
                    controlOrgan.getOfficers());
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    private void setParams(ControlOrgan controlOrgan, PreparedStatement st)
            throws SQLException, DaoException
    {
        st.setString( 1, truncate(controlOrgan.getNameHead(), 200));
        st.setString( 2, truncate(controlOrgan.getName(), 200));
        st.setString( 3, truncate(controlOrgan.getAddress(), 200));
        st.setString( 4, truncate(controlOrgan.getPhone(), 20));
        st.setString( 5, truncate(controlOrgan.getFax(), 20));
        st.setString( 6, truncate(controlOrgan.getEmail(), 50));
        st.setString( 7, truncate(controlOrgan.getWww(), 50));
        st.setString( 8, truncate(controlOrgan.getOkpo(), 8));
        st.setString( 9, truncate(controlOrgan.getInn(), 10));
        st.setString(10, truncate(controlOrgan.getKpp(), 9));
        st.setString(11, truncate(controlOrgan.getAccount(), 20));
        st.setString(12, truncate(controlOrgan.getCorAccount(), 20));
        st.setString(13, truncate(controlOrgan.getBank(), 80));
        st.setString(14, truncate(controlOrgan.getBik(), 12));
        st.setString(15, truncate(controlOrgan.getPostAddress(), 200));
        st.setString(16, truncate(controlOrgan.getOgrn(), 13));
        st.setString(17, controlOrgan.getRegion());
        st.setLong  (18, controlOrgan.getId());
    }

    /**
     * The row count is ignored, so deleting an absent organ is not an error. Child rows for the
     * same REG and ID are removed after the main row.
     */
    public void delete(String region, long id) throws DaoException {
        try {
            PreparedStatement st = prepareStatement(getDeleteSql());
            try {
                st.setString(1, region);
                st.setLong  (2, id);
                executeUpdate(st);
            } finally {
                st.close();
            }
            getControlOrganRegDAO().delete(region, id);
            getControlOrganOfficeDAO().delete(region, id);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * The maximum is taken over the whole table, regardless of REG.
     */
    protected String getMaxIdSql() {
        return "select max(id) from " + getTableName();
    }

    /**
     * The flags are checked in a fixed order: deleted first, then new, then dirty. An organ
     * flagged both new and deleted is therefore deleted and never inserted, and an unchanged organ
     * is skipped. All changes share one commit, and any failure rolls back the whole batch before
     * the exception is rethrown.
     */
    @Override
    public void update(final List<ControlOrgan> organs) throws DaoException {
        try {
            for (ControlOrgan co : organs) {
                if (co.isDeleted()) {
                    delete(co.getRegion(), co.getId());
                } else if (co.isNew()) {
                    insert(co);
                } else if (co.isDirty()) {
                    update(co);
                }
            }
            commit();
        } catch (DaoException e) {
            rollback();
            throw e;
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        }
    }
}
