/*
 * Keeps groups of emission sources in EMISSIONSOURCES, each row holding an ID, a NUCODE and a
 * DESCRIPT text. Reading a group also loads its EmissionSource list through EmissionSourcesDAO,
 * which costs one more query per group. Writing stores each group with the update-or-insert SQL
 * from AbstractDao. It then writes each listed source's LinkID into the sources table, matching
 * KODP, YEAR_ and NIZ. The sources DAO and the NatureUserController are both created on first use
 * and cached.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceId;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EmissionSourceIdDAO extends AbstractDao {
    public static final String TABLE_NAME = "EMISSIONSOURCES";

    /**
     * The key is the pair ID and NUCODE, so the same ID may appear under different codes.
     */
    private final String[][] PK_FIELDS = new String[][] { { "ID", "TID" }, { "NUCODE", "TPREDPR" } };

    private final String[][] FIELDS = new String[][] { { "DESCRIPT", "TCHAR250" } };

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

    /**
     * Returns every group for one code, each with its sources filled in; a code with no rows gives
     * an empty list.
     */
    public List<EmissionSourceId> getList(String nu) throws DaoException {
        List<EmissionSourceId> result = new ArrayList<EmissionSourceId>();
        try {
            String sql = new StringBuilder(getSelectAllSql())
                    .append(" where NUCODE=?")
                    .toString();
            PreparedStatement statement = prepareStatement(sql);
            statement.setString(1, nu);
            ResultSet rs = executeQuery(statement);
            try {
                while (rs.next()) {
                    result.add(initData(rs));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return result;
    }

    /**
     * Stores each group and then sets LinkID on each of its sources; all of it is committed once
     * at the end, and an error rolls it all back and is rethrown.
     */
    public void update(List<EmissionSourceId> data) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(getUpdateInsertSql());
            // One statement is reused for every source, and its table name comes from
            // EmissionSourcesDAO.
            PreparedStatement statementEs = prepareStatement(new StringBuilder("update ")
                    .append(getEmissionSourcesDAO().getTableName())
                    .append(" set LinkID=? ")
                    .append("where KODP=? and YEAR_=? and NIZ=?")
                    .toString());
            try {
                for (EmissionSourceId esId : data) {
                    // Bound as ID, NUCODE, then DESCRIPT for each group.
                    statement.setLong(1, esId.getId());
                    statement.setString(2, esId.getNuCode());
                    statement.setString(3, esId.getDescriptor());
                    execute(statement);
                    for (EmissionSource es : esId.getESList()) {
                        // The source row is found by its nature user's id, year and number, and
                        // receives the LinkID that the source object itself carries.
                        statementEs.setLong(1, es.getLinkId());
                        statementEs.setString(2, es.getNatureUser().getId());
                        statementEs.setInt(3, es.getYear());
                        statementEs.setInt(4, es.getNumber());
                        execute(statementEs);
                    }
                }
                commit();
            } finally {
                statement.close();
            }
        } catch (SQLException | DaoException e) {
            rollback();
            throw new DaoException(e);
        }
    }

    private EmissionSourcesDAO emissionSourcesDAO;

    /**
     * Created once and reused by initData and update.
     */
    private EmissionSourcesDAO getEmissionSourcesDAO() {
        if (emissionSourcesDAO == null) {
            emissionSourcesDAO = new EmissionSourcesDAO();
        }
        return emissionSourcesDAO;
    }

    /**
     * The group key comes from NUCODE and ID, and its sources are fetched by that same code and
     * ID.
     */
    private EmissionSourceId initData(ResultSet rs) throws SQLException, DaoException {
        EmissionSourceId result = new EmissionSourceId(rs.getString("NUCODE"), rs.getLong("ID"));
        result.setDescriptor(rs.getString("DESCRIPT"));
        result.setESList(getEmissionSourcesDAO().getList(result.getNuCode(),
                result.getId()));
        return result;
    }

    private NatureUserController natureUserController;

    /**
     * Looked up from the service locator on the first call and cached; a locator failure
     * propagates as ServiceLocatorException.
     */
    public NatureUserController getNatureUserController() throws ServiceLocatorException {
        if (natureUserController == null) {
            natureUserController = (NatureUserController) ServiceLocatorFactory.getLocator()
                    .getService(NatureUserController.class.getName());
        }
        return natureUserController;
    }
}
