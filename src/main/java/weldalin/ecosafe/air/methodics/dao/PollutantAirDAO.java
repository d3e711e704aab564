/*
 * Stores, for each methodics header id, a set of pollutant codes with their SS and SY emission
 * values in CALC_POLLUTANT. AbstractDao builds the table from the key and column lists here and
 * generates the insert SQL. executeScript then links ID to the LISTMETODICS id, so deleting a
 * header also deletes its pollutants. insertPollutants replaces a header's whole set by deleting
 * its rows first. Reads rebuild PollutantAir objects and look up each pollutant's name through a
 * lazily located PollutantsController.
 */
package weldalin.ecosafe.air.methodics.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PollutantAirDAO extends AbstractDao implements IPollutantAirDAO
{
	private static final String TABLE_NAME = "CALC_POLLUTANT";

    /**
     * Composite key: there is one row per pollutant code within a header id, so a code can appear
     * only once per header.
     */
    private static final String[][] PK_FIELDS = {
        {"ID", "NUMERIC(18) NOT NULL"},
        {"CODE", "NUMERIC(4) NOT NULL"},
    };

    private static final String[][] FIELDS = {
        {"SS", "DOUBLE PRECISION"},
        {"SY", "DOUBLE PRECISION"},
    };

	private static final String deleteSql =  "delete from CALC_POLLUTANT where id=?";
	private static final String selectByMetodicSql =  "select code, ss, sy  from CALC_POLLUTANT where id=?";

    /**
     * Prepared on first use and reused afterwards; their parameters are set again on every call.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement deleteStatement;
    private PreparedStatement selectStatement;
    private PollutantsController pollutantDAO;

	/* (non-Javadoc)
     * @see weldalin.common.dao.jdbc.AbstractDao#getTableName()
     */
    protected String getTableName()
    {
        return TABLE_NAME;
    }

    /* (non-Javadoc)
     * @see weldalin.common.dao.jdbc.AbstractDao#getPkFieldsList()
     */
    protected String[][] getPkFieldsList()
    {
        return PK_FIELDS;
    }

    /* (non-Javadoc)
     * @see weldalin.common.dao.jdbc.AbstractDao#getFieldsList()
     */
    protected String[][] getFieldsList()
    {
        return FIELDS;
    }

    /**
     * Adds the foreign key to the methodics table.
     */
    protected void executeScript()
    {
        createForeignKey();
    }
    
	protected void createForeignKey()
	{
        String foreignKey = 
        	"alter table " + getTableName() +
        	" add foreign key(id) references " + MethodicsHeaderDAO.TABLE_NAME +
        	"(id) on update cascade on delete cascade";

		// Errors are printed and rolled back instead of thrown, so table setup continues without
		// the key.
		try
		{
            Statement statement = getConnection().createStatement();
            try
            {
            	statement.execute(foreignKey);
            	commit();
            }
            finally
            {
            	statement.close();
            }
		}
		catch(SQLException e)
		{
			rollback();
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}
	}

	/**
	 * On an SQLException, the query is retried only if exactly one pollutant was read before the
	 * failure; otherwise the error is thrown as a DaoException.
	 */
	public Collection<IPollutantAir> selectByMetodicTO(long id) throws DaoException
    {
        Collection<IPollutantAir> result = new ArrayList<IPollutantAir>();

        try
        {
            if(selectStatement == null)
                selectStatement = prepareStatement(selectByMetodicSql);

            selectStatement.setLong(1, id);

            try
            {
            	// fillList clears the collection first, so the retry starts from an empty list,
            	// and a second failure ends as a DaoException. For example, with two stored rows
            	// and an error while reading the second, one pollutant has been read, so the query
            	// runs again. An error before the first row leaves none, and the exception is
            	// thrown.
            	fillList(result);
            }
            catch (SQLException e)
            {
            	if(result.size() != 1)
            		throw e;
            	fillList(result);
            }

            return result;
        }
        catch(SQLException e)
        {
            throw new DaoException(e);
        }
    }

    private void fillList(Collection<IPollutantAir> result) throws SQLException
    {
    	result.clear();
        ResultSet rs = executeQuery(selectStatement);
        try
        {
            while(rs.next())
            {
               	int code = rs.getInt("code");

               	// The name comes from PollutantsController. If that lookup fails, the pollutant is
               	// still added, with an empty name.
               	PollutantAir poll = new PollutantAir(code, getPollName(code));

               	poll.setEmissionS(rs.getDouble("ss"));
               	poll.setEmissionY(rs.getDouble("sy"));

               	// Values just loaded are marked as unchanged, so the object starts with no pending
               	// emission edits.
               	poll.resetEmissionDirty();
               	result.add(poll);
            }
        }
        finally
        {
            try
			{
				rs.close();
			}
			catch(SQLException e)
			{
				// не делаем ничего (пытались повторно прочитать за закрытый)
			}
        }
   }

	/**
	 * Deletes every pollutant row of one header id, without committing.
	 */
	public void deletePollutants(long id) throws DaoException
	{
		try
        {
            if(deleteStatement == null)
                deleteStatement = prepareStatement(deleteSql);

            deleteStatement.setLong(1, id);
            execute(deleteStatement);
        }
        catch(SQLException e)
        {
            throw new DaoException(e);
        }
	}

	/**
	 * Replaces the header's pollutant set: old rows are removed first, then one row is inserted
	 * per element, so an empty collection leaves the header with none. Parameters are bound in the
	 * order ID, CODE, SS, SY, as in the key and column lists. Nothing is committed here.
	 */
	public void insertPollutants(long id, Collection<IPollutantAir> pollutants) throws DaoException
	{
		try
		{
			deletePollutants(id);

			if(insertStatement == null)
				insertStatement = prepareStatement(getInsertSql());

			Iterator<IPollutantAir> it = pollutants.iterator();

			while(it.hasNext())
			{
				IPollutantAir poll = it.next();

				insertStatement.setLong(1,id);
				insertStatement.setInt(2,poll.getCode());
				insertStatement.setDouble(3, poll.getEmissionS());
				insertStatement.setDouble(4, poll.getEmissionY());

				execute(insertStatement);
			}
		}
		catch(SQLException e)
		{
			throw new DaoException(e.getMessage());
		}
	}

	/**
	 * On a lookup failure the stack trace is printed and an empty name is returned, so reading
	 * pollutants never fails because of a missing name.
	 */
	private String getPollName(int code)
	{
		try {
			return getPollutantDAO().getName(code);
		} catch (WeldalinException e) {
			e.printStackTrace();
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}

		return "";
	}

	protected PollutantsController getPollutantDAO() throws ServiceLocatorException
	{
		// Fetched from the service locator once and cached. A failed lookup leaves the field null,
		// so a later call tries again.
		if(this.pollutantDAO == null)
		{
			this.pollutantDAO =
				(PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantDAO;
	}
}
