/*
 * Maps the ANIMALS_ES rows, which link a calculation to its emission sources with an animal count,
 * days per period and a weight. The rows form the second table under ANIMALS. They are selected,
 * deleted and replaced per calculation id, ordered by source. Each row turns back into an
 * AnimalSources by fetching its emission source through the EmissionSourceDAO this class owns.
 * AnimalControllerDAO reuses that same EmissionSourceDAO through getEmissionDAO.
 */
package weldalin.ecosafe.air.methodics.animals.dao;

import weldalin.ecosafe.air.methodics.animals.AnimalSources;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class AnimalSourcesDAO extends SecondTableDAO<AnimalSources> {
    private static final String TABLE_NAME = "ANIMALS_ES";

    /**
     * CALCID points to the master ANIMALS row and SOURCEID to an emission source. The pair is
     * unique, so a source appears at most once per calculation.
     */
    private static final String[][] PK_FIELDS = { { "CALCID", "NUMERIC(18,0)" }, { "SOURCEID", "INTEGER" } };

    private static final String[][] FIELDS = { { "ANIMALCOUNT", "INTEGER" }, { "COLD_DAYS", "INTEGER" },
            { "TRANSITIVE_DAYS", "INTEGER" }, { "WARM_DAYS", "INTEGER" }, { "WEIGHT", "DOUBLE PRECISION" } };

    private EmissionSourceDAO emissionSourceDAO = new EmissionSourceDAO();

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
    protected String getSelectSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append(getAllFields()).append(" from ").append(getTableName())
                .append(" where CALCID=? order by SOURCEID");
        return sb.toString();
    }

    @Override
    protected String getDeleteSql() {
        // Removes every source row of one calculation at once.
        return new StringBuilder().append("delete from ").append(getTableName()).append(" where CALCID = ?").toString();
    }

    @Override
    protected void createForeignKey() {

        try {
            // Cascading from the master table means deleting a calculation also deletes its source
            // rows.
            String sql = "alter table " + getTableName() + " add " + "foreign key(CALCID) references "
                    + getMasterTable() + "(ID) on update cascade on delete cascade";
            Statement st = getConnection().createStatement();
            try {
                st.execute(sql);
            } finally {
                st.close();
            }
            commit();
        } catch (SQLException e) {
            rollback();
            e.printStackTrace();
        } catch (DaoException e1) {
            rollback();
            e1.printStackTrace();
        }
    }

    public EmissionSourceDAO getEmissionDAO() {
        return emissionSourceDAO;
    }

    @Override
    protected String getMasterTable() {
        return AnimalControllerDAO.TABLE_NAME;
    }

    public void insertAll(long id, List<AnimalSources> list) throws DaoException {
        try {
            // Existing rows for this calculation are removed first, so the list replaces them. An
            // empty list leaves the calculation with no sources.
            deleteAll(id);
            String sql = getInsertSql();
            PreparedStatement in = prepareStatement(sql);
            try {
                for (AnimalSources data : list) {
                    in.setLong(1, id);
                    in.setInt(2, data.getSourceId());
                    // Positions 1 and 2 are bound here with the key. insertData fills positions 3
                    // to 7 in the order of FIELDS.
                    insertData(in, data);
                    execute(in);
                }
            } finally {
                in.close();
            }
        } catch (SQLException ex) {
            throw new DaoException(ex);
        }
    }

    @Override
    protected void insertData(PreparedStatement in, AnimalSources p) throws SQLException {
        in.setInt(3, p.getAnimalCount());
        in.setInt(4, p.getColdDays());
        in.setInt(5, p.getTransitiveDays());
        in.setInt(6, p.getWarmDays());
        in.setDouble(7, p.getWeight());
    }

    @Override
    protected AnimalSources resultSetToData(ResultSet rs) throws SQLException, DaoException {
        // Each row triggers a separate find of its emission source by SOURCEID.
        AnimalSources as = new AnimalSources(getEmissionDAO().find(rs.getInt("SOURCEID")), Long.valueOf(rs.getLong("CALCID")));
        as.setAnimalCount(rs.getInt("ANIMALCOUNT"));
        as.setColdDays(rs.getInt("COLD_DAYS"));
        as.setTransitiveDays(rs.getInt("TRANSITIVE_DAYS"));
        as.setWarmDays(rs.getInt("WARM_DAYS"));
        as.setWeight(rs.getDouble("WEIGHT"));
        return as;
    }

}
