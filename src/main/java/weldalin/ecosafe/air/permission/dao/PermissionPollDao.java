/*
 * Stores per-pollutant values for a permission in table VSV, one row per permission ID and
 * pollutant code, each holding a state letter, four summary values and fixed slots of 8 YEAR, 5 KV
 * and 32 PDV values. AbstractDao receives the table and column layout through the overridden
 * getters, while insert, getList and remove each work on all rows of one permission ID. Reading
 * resolves each pollutant code through a PollutantsController fetched once from the service
 * locator, and rows whose code it cannot resolve are dropped. Unused slots are written as 0, and
 * only as many slots as the details object reports are read back.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionPollKvDetails;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class PermissionPollDao extends AbstractDao {
    private static final String TABLE_NAME="VSV";

    /**
     * Key columns handed to AbstractDao: ID is the permission ID every query here filters on, and
     * KDZV is the pollutant code resolved when reading.
     */
    private final String[][] PK_FIELDS = new String[][] {
            {"ID", "NUMERIC(15)"}, {"KDZV", "NUMERIC(4)"},
    };

    /**
     * insert binds positions 3 to 52 in this same sequence (SOST, PDS, PDG, VSS, VSG, YEAR1-8,
     * KV1-5, PDV1-32), and copyResultToDetails builds the YEAR, KV and PDV column names from a
     * counter, so any change here must be matched in both.
     */
    private final String[][] FIELDS = new String[][] {
            {"SOST", "VARCHAR(1)"},
            {"PDS", "NUMERIC(18,9)"}, {"PDG", "NUMERIC(18,9)"},
            {"VSS", "NUMERIC(18,9)"}, {"VSG", "NUMERIC(18,9)"},
            {"YEAR1", "NUMERIC(18,9)"}, {"YEAR2", "NUMERIC(18,9)"},
            {"YEAR3", "NUMERIC(18,9)"}, {"YEAR4", "NUMERIC(18,9)"},
            {"YEAR5", "NUMERIC(18,9)"}, {"YEAR6", "NUMERIC(18,9)"},
            {"YEAR7", "NUMERIC(18,9)"}, {"YEAR8", "NUMERIC(18,9)"},
            {"KV1", "NUMERIC(18,9)"}, {"KV2", "NUMERIC(18,9)"},
            {"KV3", "NUMERIC(18,9)"}, {"KV4", "NUMERIC(18,9)"},
            {"KV5", "NUMERIC(18,9)"}, {"PDV1", "NUMERIC(18,9)"},
            {"PDV2", "NUMERIC(18,9)"}, {"PDV3", "NUMERIC(18,9)"},
            {"PDV4", "NUMERIC(18,9)"}, {"PDV5", "NUMERIC(18,9)"},
            {"PDV6", "NUMERIC(18,9)"}, {"PDV7", "NUMERIC(18,9)"},
            {"PDV8", "NUMERIC(18,9)"}, {"PDV9", "NUMERIC(18,9)"},
            {"PDV10", "NUMERIC(18,9)"},
            {"PDV11", "NUMERIC(18,9)"}, {"PDV12", "NUMERIC(18,9)"},
            {"PDV13", "NUMERIC(18,9)"}, {"PDV14", "NUMERIC(18,9)"},
            {"PDV15", "NUMERIC(18,9)"}, {"PDV16", "NUMERIC(18,9)"},
            {"PDV17", "NUMERIC(18,9)"}, {"PDV18", "NUMERIC(18,9)"},
            {"PDV19", "NUMERIC(18,9)"}, {"PDV20", "NUMERIC(18,9)"},
            {"PDV21", "NUMERIC(18,9)"}, {"PDV22", "NUMERIC(18,9)"},
            {"PDV23", "NUMERIC(18,9)"}, {"PDV24", "NUMERIC(18,9)"},
            {"PDV25", "NUMERIC(18,9)"}, {"PDV26", "NUMERIC(18,9)"},
            {"PDV27", "NUMERIC(18,9)"}, {"PDV28", "NUMERIC(18,9)"},
            {"PDV29", "NUMERIC(18,9)"}, {"PDV30", "NUMERIC(18,9)"},
            {"PDV31", "NUMERIC(18,9)"}, {"PDV32", "NUMERIC(18,9)"}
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

    @Override
    protected void executeScript() {
        createForeignKey();
    }

    @Override
    protected void createForeignKey() {
        try {
            // The constraint ties every VSV row to a RAZRVBR row by ID with cascading update and
            // delete, so deleting that RAZRVBR row also deletes its pollutant rows here. A failure
            // is rolled back and only printed, so executeScript returns normally either way.
            String foreignKey = new StringBuilder("alter table ")
                    .append(getTableName())
                    .append(" add foreign key(ID) references ")
                    .append("RAZRVBR").append("(ID)")
                    .append(" on update cascade on delete cascade").toString();

            Statement statement = getConnection().createStatement();
            // The finally block closes the statement even when execute or commit throws.
            try {
                statement.execute(foreignKey);
                commit();
            }finally {
                statement.close();
            }
        } catch (SQLException e) {
            rollback();
            e.printStackTrace();
        } catch (DaoException e) {
            rollback();
            e.printStackTrace();
        }
    }

    /**
     * Deletes every pollutant row of one permission ID, not the whole table.
     */
    private static final String deleteAllSql = "delete from VSV where ID=?";
    public void remove(long id)throws DaoException{
    	try {
    		PreparedStatement statement=prepareStatement(deleteAllSql);
    		try{
	    		statement.setLong(1, id);
	    		executeUpdate(statement);
    		}finally{
    			statement.close();
    		}
    	}catch (SQLException e) {
    		throw new DaoException(e);
    	}
    }

    /**
     * Writes one row per element under the given permission ID, and a null list writes nothing.
     * Rows already stored for the ID are not removed here. Every element must be a
     * PermissionPollKvDetails, or the cast throws ClassCastException.
     */
    public void insert(List<IPermissionPollutant> pollutants, long id) throws DaoException {
        if(pollutants==null)
            return;

        try {
            PreparedStatement statement = prepareStatement(getInsertSql());
            try{
                for(IPermissionPollutant p:pollutants){
                    PermissionPollKvDetails poll = (PermissionPollKvDetails)p;
                    statement.setLong(1, id);
                    statement.setInt(2, poll.getCode());
                    // SOST stores one of two fixed letters chosen by isHard(), and
                    // copyResultToDetails maps the first letter back to true.
                    statement.setString(3, poll.isHard()?"Т":"Г");
                    statement.setDouble(4, poll.getPdvS());
                    statement.setDouble(5, poll.getPdvY());
                    statement.setDouble(6, poll.getVsvS());
                    statement.setDouble(7, poll.getVsvY());
                    // n walks the parameter positions: 8-15 for YEAR1-YEAR8, 16-20 for KV1-KV5 and
                    // 21-52 for PDV1-PDV32. Slots past the object's count are padded with 0. For
                    // example, with getPDVCount() of 3, positions 8-10 get getPdv(0..2) and 11-15
                    // get 0. Values past 8, 5 or 32 are not written.
                    int n=8;
                    for(int i=0;i<8;i++)
                        statement.setDouble(n++, i<poll.getPDVCount()?poll.getPdv(i):0);
                    for(int i=0;i<5;i++)
                        statement.setDouble(n++, i<poll.getVSVCount() ? poll.getVsv(i) : 0);
                    for(int i=0;i<32;i++)
                        statement.setDouble(n++, i<poll.getPDV_KVCount() ? poll.getPdvKv(i) : 0);

                    // One execution per element on the same prepared statement; every position is
                    // rebound on each pass, so nothing carries over from the previous pollutant.
                    executeUpdate(statement);
                }
            }finally{
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Returns the resolvable pollutant rows of the permission in the order the database returns
     * them, or an empty list when there are none. Lookup, locator and SQL errors are all rethrown
     * as DaoException.
     */
    public List<IPermissionPollutant> getList(long id) throws DaoException {
        List<IPermissionPollutant> list = new ArrayList<IPermissionPollutant>();
        try {
            PreparedStatement statement = prepareStatement(getSelectAllSql()+" where ID=?");
            try{
                statement.setLong(1, id);
                ResultSet rs = executeQuery(statement);
                while(rs.next()){
                    IPermissionPollutant p = copyResultToDetails(rs);
                    if(p!=null)
                        list.add(p);
                }
            }finally{
                statement.close();
            }
        } catch (WeldalinException e) {
            throw new DaoException(e);
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        } catch (SQLException e) {
            throw new DaoException(e);
        }

        return list;
    }

    /**
     * Returns null when the controller finds no pollutant for KDZV, and getList then skips that
     * row. The hard flag is true only for the exact letter insert writes for hard rows; any other
     * value, including null, gives false.
     */
    private IPermissionPollutant copyResultToDetails(ResultSet rs)throws WeldalinException, ServiceLocatorException, SQLException {
        Pollutant poll = getPollutantsController().getPollutant(rs.getInt("KDZV"));
        if(poll!=null){
            PermissionPollKvDetails d = new PermissionPollKvDetails(poll);
            d.setHard("Т".equals(rs.getString("SOST")));

            d.setPdvS(rs.getDouble("PDS"));
            d.setPdvY(rs.getDouble("PDG"));
            d.setVsvS(rs.getDouble("VSS"));
            d.setVsvY(rs.getDouble("VSG"));

            // Reads only as many YEARn, KVn and PDVn columns as the new object reports, starting
            // from 1. A count of 3 reads YEAR1-YEAR3 and leaves the rest unread. The counts are
            // expected to stay within 8, 5 and 32, the columns declared in FIELDS.
            for(int i=0;i<d.getPDVCount();i++){
                d.setPdv(i, rs.getDouble("YEAR"+(i+1)));
            }

            for(int i=0;i<d.getVSVCount();i++){
                d.setVsv(i, rs.getDouble("KV"+(i+1)));
            }

            for(int i=0;i<d.getPDV_KVCount();i++){
                d.setPdvKv(i, rs.getDouble("PDV"+(i+1)));
            }

            return d;
        }
        return null;
    }

    private PollutantsController pollutantsController;
    /**
     * Fetched from the service locator on the first call and cached in this instance, so later
     * calls return the same controller without another lookup.
     */
    PollutantsController getPollutantsController()throws ServiceLocatorException{
        if(pollutantsController==null){
            pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
        }
        return pollutantsController;
    }

	public double getPermEmission(
			List<Long> permList) throws DaoException {
		try{
			String sql=new StringBuilder("select sum(VSG), sum(PDG) from ")
					.append(getTableName()).append("  where ID=?").toString();
			PreparedStatement statement=prepareStatement(sql);
			try{
				ResultSet rs;
				for(Long id:permList){			
					statement.setLong(1, id);
					rs=executeQuery(statement);
					rs.close();
				}
				return 0.0;
			} finally{
				statement.close();
			}
		}catch (SQLException e) {
			throw new DaoException(e);
		}		
	}
}
