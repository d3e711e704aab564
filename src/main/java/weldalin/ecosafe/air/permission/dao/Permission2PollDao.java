/*
 * Stores one row per pollutant code for each permission ID in table PERM_POLL; each row holds a
 * state flag and numeric emission columns. insert writes one row per IPermissionPollutant. getList
 * reads the rows back and rebuilds PermissionPollDetails around a pollutant looked up by its code.
 * remove deletes every row for an ID; neither it nor insert issues a commit. executeScript adds a
 * cascading foreign key from ID to RAZRVBR, so rows follow updates and deletions of the parent
 * record.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Permission2PollDao extends AbstractDao {
    private static final String TABLE_NAME="PERM_POLL";

    /**
     * The key is the permission ID plus the pollutant code, so a list passed to insert may hold
     * each code only once per ID.
     */
    private final String[][] PK_FIELDS=new String[][]
            {
                    {"ID","NUMERIC(15)"},
                    {"KDZV","NUMERIC(4)"},
            };
    /**
     * Bind positions 3 to 17 in insert follow this order: SOST, the four single-value columns,
     * PDV1 to PDV8, then VSV1 and VSV2.
     */
    private final String[][] FIELDS=new String[][]
            {
                    {"SOST","VARCHAR(1)"},
                    {"PDS","TAIR_MOS"},
                    {"PDG", "TAIR_MOG"},
                    {"VSS","TAIR_MOS"},
                    {"VSG", "TAIR_MOG"},
                    {"PDV1","TAIR_MOG"},
                    {"PDV2", "TAIR_MOG"},
                    {"PDV3","TAIR_MOG"},
                    {"PDV4", "TAIR_MOG"},
                    {"PDV5","TAIR_MOG"},
                    {"PDV6", "TAIR_MOG"},
                    {"PDV7","TAIR_MOG"},
                    {"PDV8", "TAIR_MOG"},
                    {"VSV1","TAIR_MOG"},
                    {"VSV2", "TAIR_MOG"}};

    /**
     * Deletes by ID alone, which covers every pollutant code of that permission.
     */
    private static final String deleteAllSql ="delete from "+TABLE_NAME+" where ID=?";

    /**
     * Number of VSV columns that insert writes; the PDV count of 8 is a literal in the insert
     * loop.
     */
    private static final int COUNT_VSV_FIELD = 2;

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
        // The only schema step this DAO adds is the foreign key below.
        createForeignKey();
    }

    protected void createForeignKey()
    {
        try
        {
          // ON UPDATE and ON DELETE CASCADE carry changes to an RAZRVBR ID over to its PERM_POLL
          // rows, including deleting them.
          String sql =
                  "alter table " + getTableName() + " add foreign key(ID) references " + "RAZRVBR" +
                  "(ID) on update cascade on delete cascade";
          Statement st = getConnection().createStatement();
          try
          {
            st.execute(sql);
            commit();
          }
          finally
          {
            st.close();
          }
        }
        catch (SQLException e)
        {
          rollback();
          e.printStackTrace();
        }
        catch (DaoException e)
        {
          rollback();
          e.printStackTrace();
        }
    }

    /**
     * Удаляет все загрязняющие вещества для системного номера записи
     * @param id системный номер разрешения
     * @throws DaoException
     */
    public void remove(long id)
            throws DaoException
    {
        try
        {
            PreparedStatement ps = prepareStatement(deleteAllSql);
            try
            {
                ps.setLong(1, id);
                // There is no commit here, so the delete stays in the current transaction.
                executeUpdate(ps);
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException e)
        {
            throw new DaoException(e);
        }
    }
    /**
     * Добавляет разрешения на выброс
     * @param pollList
     * @param id
     * @throws DaoException
     */
    public void insert(List<IPermissionPollutant> pollList, long id)
            throws DaoException
    {
        // A null list writes nothing. An empty list prepares the statement, executes no rows and
        // closes it.
        if (pollList == null) {
            return;
        }

        try {
            PreparedStatement ps = prepareStatement(getInsertSql());
            try
            {
                for (IPermissionPollutant p: pollList) {
                    IPermissionPollutant poll= p;
                    ps.setLong(1, id);
                    ps.setInt(2, poll.getCode());
                    // The state is stored as one of two one-character codes: the first when isHard
                    // is true, the second otherwise. resultToDetails treats only the first code as
                    // hard.
                    ps.setString(3, poll.isHard()? "\u0422" : "\u0413");
                    ps.setDouble(4, poll.getPdvS());
                    ps.setDouble(5, poll.getPdvY());
                    ps.setDouble(6, poll.getVsvS());
                    ps.setDouble(7, poll.getVsvY());

                    // Worked example: PDV values take parameters 8 to 15. With getPDVCount() equal
                    // to 3, PDV1 to PDV3 get the pollutant's values and PDV4 to PDV8 get 0. After
                    // that loop n is 16, so VSV1 and VSV2 take parameters 16 and 17.
                    int n= 8;
                    for(int i=0; i< 8; i++)
                        ps.setDouble(n++, i< poll.getPDVCount() ? poll.getPdv(i): 0 );
                    // Unlike PDV, both VSV values are always taken from getVsv, with no count
                    // check.
                    for(int i=0; i< COUNT_VSV_FIELD; i++)
                        ps.setDouble(n++, poll.getVsv(i));
                    // Each row executes on its own. If one fails, the rows already executed in
                    // this call remain in the transaction, and the SQLException ends the loop as a
                    // DaoException.
                    executeUpdate(ps);
                }
            }
            finally
            {
                ps.close();
            }

        }
        catch (SQLException e)
        {
            throw new DaoException(e);
        }
    }

    /**
     * Возвращает список разрешаемых загрязнений
     * @param id системный номер
     * @return список
     * @throws DaoException
     */
    public List<IPermissionPollutant> getList(long id)
            throws DaoException{
        List<IPermissionPollutant> result = new ArrayList<IPermissionPollutant>();
        try {
            String sql = getSelectAllSql() + " where ID=?";
            PreparedStatement st = prepareStatement(sql);
            try {
                st.setLong(1, id);
                ResultSet rs = executeQuery(st);
                while (rs.next()) {
                    IPermissionPollutant details = resultToDetails(rs);
                    // Rows whose pollutant code is unknown to the pollutants controller are
                    // skipped, so the list can be shorter than the number of rows.
                    if (details != null)
                        result.add(details);
                }
            } finally {
                st.close();
            }
        } catch (WeldalinException e) {
            throw new DaoException(e);
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return result;
    }

    private IPermissionPollutant resultToDetails(ResultSet rs) throws WeldalinException, ServiceLocatorException, SQLException {
        // The pollutant definition is looked up by KDZV; a null result makes this method return
        // null.
        Pollutant poll= getPollutantsController().getPollutant(rs.getInt("KDZV"));
        if(poll!=null){
            PermissionPollDetails d= new PermissionPollDetails(poll);
            // Any SOST value other than the first code, including null, reads back as not hard.
            d.setHard("\u0422".equals(rs.getString("SOST")));
            d.setPdvS(rs.getDouble("PDS"));
            d.setPdvY(rs.getDouble("PDG"));
            d.setVsvS(rs.getDouble("VSS"));
            d.setVsvY(rs.getDouble("VSG"));
            // The number of columns read comes from the details object: PDV1 to PDVn for n =
            // getPDVCount(), and VSV columns likewise up to getVSVCount().
            for(int i=0;i< d.getPDVCount(); i++)
                d.setPdv(i, rs.getDouble("PDV"+ (i+1)));
            for(int i=0; i<d.getVSVCount(); i++)
                d.setVsv(i, rs.getDouble("VSV"+ (i+1)));
            return d;
        }
        return null;
    }

    private PollutantsController pollutantsController;

    PollutantsController getPollutantsController() throws ServiceLocatorException {
        // Looked up once through the service locator and cached. A lookup failure throws
        // ServiceLocatorException and leaves the field null, so the next call tries again.
        if (pollutantsController == null)
            pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
        return pollutantsController;
    }

    /**
     * Выполняет запрос суммы выбросов для каждого разрешения.
     * @param permList список разрешений
     * @return всегда 0.0
     */
    public double getPermEmission(List<Long> permList) throws DaoException {
        try {
            String sql= "select sum(VSG), sum(PDG) from " + getTableName() + "  where ID=?";
            double result= 0.0;
            PreparedStatement st = prepareStatement(sql);
            try {
                // The statement is prepared once and rebound for each ID in the list.
                for(Long id: permList) {
                    st.setLong(1, id);

                    ResultSet rs = executeQuery(st);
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
}
