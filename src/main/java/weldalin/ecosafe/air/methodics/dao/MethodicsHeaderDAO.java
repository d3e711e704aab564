/*
 * Stores methodics headers in the LISTMETODICS table and rebuilds them as MethodicsHeader objects.
 * AbstractDao takes the table name and column definitions from the three overridden getters, and
 * supplies the generated insert, delete and select SQL plus the connection, commit and rollback.
 * This class adds its own update, list and maximum queries. Insert, delete, update and find
 * statements are prepared on first use, kept in fields and reused, while the list and maximum
 * queries prepare a statement on each call. createMethodicsHeader only computes the next id and
 * calculation number for a new header; insertMethodics stores it, and updateMethodics changes it
 * later.
 */
package weldalin.ecosafe.air.methodics.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.MethodicsHeader;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for methodics headers.
 */
public class MethodicsHeaderDAO extends AbstractDao implements IMethodicsHeaderDAO
{
    public static final String TABLE_NAME = "LISTMETODICS";

    /**
     * ID is the only primary key column. Its value is not generated by the database:
     * createMethodicsHeader sets it to the largest stored id plus one.
     */
    private static final String[][] PK_FIELDS = {
        {"ID", "numeric(18) not null"},
    };

    /**
     * Column names and SQL types handed to AbstractDao. Their order after ID fixes the parameter
     * positions of getInsertSql: insertMethodics binds KODP to 2, KOD to 3, and so on through CALC
     * at 13.
     */
    private static final String[][] FIELDS = {
        {"KODP", "varchar(20) NOT NULL"},
        {"KOD", "smallint not null"},
        {"NIZ", "numeric(4) NOT NULL"},
        {"PRIM", "VARCHAR(100)"},
        {"NUM", "smallint NOT NULL"},
        {"NAME", "VARCHAR(50)"},
        {"MARK", "smallint"},
        {"SOURCENAME", "VARCHAR(50)"},
        {"EMISSIONID", "RID"},
        {"BEGINDATE","TDATE"},
        {"ENDDATE","TDATE"},
        {"CALC", "BLOB"}

    };

    /**
     * Rewrites the editable columns of one row found by id. KODP, KOD and MARK are not in the set
     * list, so a header keeps its owner code, methodics code and mark once inserted. The only
     * exception is changeNuCode, which renames KODP for all rows of a user.
     */
    private static final String updateSql =    "update LISTMETODICS set " +
                                                "niz=?, prim=?, num=?, name=?, sourcename=?, emissionid=?, calc=?, begindate=?, enddate=? "+
                                                "where id=?";
    private static final String insertSql =    	"insert into LISTMETODICS" +
                                                "(ID, KODP, KOD, NIZ, PRIM, NUM, NAME, MARK, SOURCENAME, EMISSIONID, BEGINDATE, ENDDATE)"+
                                                " values (?, ?, ?, ?, ?, ? ,? ,? ,?, ?, ?, ?) ";
    /**
     * Ties KODP to B0002.kod with cascades. Renaming a B0002 code rewrites KODP here, and deleting
     * one removes that user's headers. PollutantAirDAO's own cascading key then removes their
     * pollutant rows as well.
     */
    private static final String foreignKey = "alter table LISTMETODICS " +
                                                "add foreign key(kodp) references B0002(kod)" +
                                                " on update cascade on delete cascade";
    /**
     * Used by the three-argument selectMethodicsHeaders. The caller already supplies kodp, kod and
     * niz, so they are not selected, and sourcename is not read either.
     */
    private static final String selectByNizSql = "select id,  name, num, prim, mark, emissionid, calc, begindate, enddate " +
                										"from LISTMETODICS " +
                										"where kodp=? and kod=? and niz=?";

    /**
     * Same as selectByNizSql but without the kod filter, so kod is selected to build each header.
     */
    private static final String selectAllByNizSql = "select id, kod,  name, num, prim, mark, emissionid, calc, begindate, enddate " +
                										"from LISTMETODICS " +
                										"where kodp=? and niz=?";

    /**
     * Filters by user and code only, across all niz values, so niz is selected per row. This is
     * the only list query that also reads sourcename.
     */
    private static final String selectByNuSql = "select id,  name, num, prim, mark, niz, sourcename, emissionid, calc, begindate, enddate " +
    												"from LISTMETODICS " +
    												"where kodp=? and kod=?";

    private static final String selectMaxIdSql = "select max(id) from LISTMETODICS";

    /**
     * The maximum is taken within one user, code and niz, so calculation numbers restart at 1 in
     * each such group.
     */
    private static final String selectMaxNumSql = "select max(num) from LISTMETODICS where kodp=? and kod=? and niz=?";

    /**
     * Prepared lazily by the method that uses each one and reused on later calls. Every call sets
     * all of that statement's parameters again before executing.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement deleteStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement selectStatement;

    private NatureUserController natureUserController;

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
     * Adds the foreign key from the nature user code to the nature user table.
     */
    protected void executeScript()
    {
    	// A failure is printed and rolled back rather than thrown, so table setup continues
    	// without the key.
    	try
    	{
            Statement statement = getConnection().createStatement();
            statement.execute(foreignKey);
            commit();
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

    public void insertMethodics(IMethodicsHeader methodics) throws DaoException
    {
        try
        {
            if(insertStatement == null)
                insertStatement = prepareStatement(getInsertSql());

            insertStatement.setLong(1, methodics.getID());
            insertStatement.setString(2, methodics.getNatureUserId());
            insertStatement.setInt(3, methodics.getCode());
            insertStatement.setInt(4,methodics.getSourceNumber());
            // Text is cut to fit its column. A description over 100 characters keeps its first 99
            // (150 characters become 99), while one of exactly 100 passes whole. Name and source
            // name follow the same rule with 50 and 49.
            insertStatement.setString(5, (methodics.getDescr()!=null) ? methodics.getDescr().substring(0, (methodics.getDescr().length()>100) ? 99 : methodics.getDescr().length()) : null);
            insertStatement.setInt(6,methodics.getCalcNumber());
            insertStatement.setString(7, (methodics.getName()!=null) ? methodics.getName().substring(0, (methodics.getName().length()>50) ? 49 : methodics.getName().length()) : null);
            // MARK is always written as false for a new row, and no method here changes it
            // afterwards.
            insertStatement.setBoolean(8,false);
            insertStatement.setString(9,(methodics.getSourceName()!=null) ? methodics.getSourceName().substring(0, (methodics.getSourceName().length()>50) ? 49 : methodics.getSourceName().length()) : null);
            insertStatement.setLong(10,methodics.getEmissionId());
            // Both interval dates must be set: a null begin or end date makes getTime throw a
            // NullPointerException, which is not caught here.
            insertStatement.setDate(11, new Date(methodics.getInterval().getBeginDate().getTime()));
            insertStatement.setDate(12, new Date(methodics.getInterval().getEndDate().getTime()));
            // Parameter 13 is CALC: getInsertSql lists ID and all FIELDS, thirteen placeholders
            // (the twelve-value insertSql above is not used here).
            insertStatement.setString(13, " ");

            // The commit right after the insert puts each header in its own transaction.
            executeUpdate(insertStatement);
            commit();
        }
        catch(SQLException e)
        {
            throw new DaoException(e);
        }
    }

	public boolean deleteMethodics(IMethodicsHeader methodics) throws DaoException
    {
        return deleteMethodics(methodics.getID());
    }

    /**
     * Returns true when at least one row had the id. The commit runs either way, so a miss still
     * ends the current transaction.
     */
    public boolean deleteMethodics(long id) throws DaoException
    {
        try
        {
            if(deleteStatement == null)
                deleteStatement = prepareStatement(getDeleteSql());

            deleteStatement.setLong(1, id);
            int count = executeUpdate(deleteStatement);

            commit();

            if(count > 0)
                return true;
            else
                return false;
        }
        catch(SQLException e)
        {
            throw new DaoException(e);
        }
    }

    public IMethodicsHeader findMethodics(long id) throws DaoException
    {
        try
        {
            if(selectStatement == null)
                selectStatement = prepareStatement(getSelectSql());

            // getSelectSql comes from AbstractDao and is bound with the id alone. The row it
            // returns must contain kodp, kod, niz and every other column read below. If no row has
            // the id, the method returns null.
            selectStatement.setLong(1, id);
            ResultSet rs = executeQuery(selectStatement);
            try
            {
                if(!rs.next())
                    return null;

            	// The nature user is looked up by KODP. A ServiceLocatorException from locating
            	// the controller is wrapped in a DaoException, the same as an SQL error.
            	MethodicsHeader header = new MethodicsHeader(rs.getShort("niz"), rs.getInt("kod"), id, getNuController().findNatureUser(rs.getString("kodp")));
            	header.setName(rs.getString("name"));
            	header.setCalcNumber(rs.getInt("num"));
            	header.setDescr(rs.getString("prim"));
            	header.setSourceName(rs.getString("sourcename"));
                header.setEmissionId(rs.getLong("emissionid"));

                java.sql.Date bDate = rs.getDate("begindate");

                // A null date column leaves the interval's begin or end as MethodicsHeader set it
                // at construction.
                if(bDate != null)
                	header.getInterval().setBegin(new java.util.Date(bDate.getTime()));

                java.sql.Date eDate = rs.getDate("enddate");

                if(eDate != null)
                	header.getInterval().setEnd(new java.util.Date(eDate.getTime()));

            	// setCalcData receives the Blob while rs is still open, before the finally block
            	// closes it.
            	Blob blob = rs.getBlob("CALC");
                header.setCalcData(blob);

                return header;
            }
            finally
            {
                rs.close();
            }
        }
        catch(SQLException e)
        {
            throw new DaoException(e);
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
		}
    }

    public boolean updateMethodics(IMethodicsHeader methodics)
		throws DaoException
	{
		try
		{
			if (updateStatement == null)
				updateStatement = prepareStatement(updateSql);

			updateStatement.setInt(1,methodics.getSourceNumber());
			// Unlike insertMethodics, text fields are written as given, without cutting them to
			// column length.
			updateStatement.setString(2, methodics.getDescr());
			updateStatement.setInt(3,methodics.getCalcNumber());
           	updateStatement.setString(4, methodics.getName());
           	updateStatement.setString(5, methodics.getSourceName());
           	updateStatement.setLong(6,methodics.getEmissionId());


            // CALC gets the UTF-8 bytes of getCalcData, or an empty stream when that is null, so
            // this update never sets the column to SQL NULL. For a ByteArrayInputStream,
            // available() is the full byte count, e.g. 12 for a 12-byte string.
            if(methodics.getCalcData() != null)
            {
            	String xml = methodics.getCalcData();
            	InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            	updateStatement.setBinaryStream(7, in, in.available());
            }
            else
            {
            	InputStream in = new ByteArrayInputStream("".getBytes("UTF-8"));
            	updateStatement.setBinaryStream(7, in, in.available());
            }

           	updateStatement.setDate(8, new Date(methodics.getInterval().getBeginDate().getTime()));
           	updateStatement.setDate(9, new Date(methodics.getInterval().getEndDate().getTime()));
           	updateStatement.setLong(10, methodics.getID());

           	int count = executeUpdate(updateStatement);

			commit();

			if(count > 0)
				return true;
			else
				return false;
		}
		catch (SQLException e) {
			// Only the exception message is passed on. The IOException can come only from
			// getBytes, whose unsupported-encoding case cannot occur because Java always supports
			// UTF-8.
			throw new DaoException(e.getMessage());
		} catch (IOException e) {
			throw new DaoException(e.getMessage());
		}
	}

	/**
	 * Returns an empty list, never null, when nothing matches. Each header takes sourceNumber and
	 * codeMetodic from the arguments, not from the row.
	 */
	public List<IMethodicsHeader> selectMethodicsHeaders(String userId, int codeMetodic, int sourceNumber)
		throws DaoException
	{
  		List<IMethodicsHeader> result = new ArrayList<IMethodicsHeader>();
  		try
  		{
  			// The statement is prepared and closed on every call, unlike the cached single-row
  			// statements.
  			PreparedStatement statement = prepareStatement(selectByNizSql);

  			try
  			{
  				statement.setString(1, userId);
  				statement.setInt(2, codeMetodic);
  				statement.setInt(3, sourceNumber);

  				ResultSet rs = statement.executeQuery();

  				try
  				{
  					while(rs.next())
  					{
  						MethodicsHeader metodic = new MethodicsHeader(sourceNumber, codeMetodic,
  							 	rs.getLong("id"), getNuController().findNatureUser(userId));
  						metodic.setName(rs.getString("name"));
  						metodic.setCalcNumber(rs.getInt("num"));
  						metodic.setDescr(rs.getString("prim"));
						// sourcename is not in selectByNizSql, so headers from this method come
						// back without a source name being set.
						metodic.setEmissionId(rs.getLong("emissionid"));

						java.sql.Date bDate = rs.getDate("begindate");

						if(bDate != null)
							metodic.getInterval().setBegin(new java.util.Date(bDate.getTime()));

						java.sql.Date eDate = rs.getDate("enddate");

						if(eDate != null)
							metodic.getInterval().setEnd(new java.util.Date(eDate.getTime()));

						Blob blob = rs.getBlob("CALC");
						metodic.setCalcData(blob);

                        result.add(metodic);
                    }
                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                statement.close();
            }
        }
        catch(SQLException e)
        {
            throw new DaoException(e);
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
		}

		return result;
	}

	/**
	 * Lists all of one user's headers for one niz across every code, reading each header's code
	 * from the row. An empty list means no match.
	 */
	public List<IMethodicsHeader> selectAllMethodicsHeaders(String userId, int sourceNumber)
		throws DaoException
	{
  		List<IMethodicsHeader> result = new ArrayList<IMethodicsHeader>();
  		try
  		{
  			PreparedStatement statement = prepareStatement(selectAllByNizSql);

  			try
  			{
  				statement.setString(1, userId);
  				statement.setInt(2, sourceNumber);

  				ResultSet rs = statement.executeQuery();

  				try
  				{
  					while(rs.next())
  					{
  						MethodicsHeader metodic = new MethodicsHeader(sourceNumber, rs.getInt("kod"),
  							 	rs.getLong("id"), getNuController().findNatureUser(userId));
  						metodic.setName(rs.getString("name"));
  						metodic.setCalcNumber(rs.getInt("num"));
  						metodic.setDescr(rs.getString("prim"));
						metodic.setEmissionId(rs.getLong("emissionid"));

						java.sql.Date bDate = rs.getDate("begindate");

						if(bDate != null)
							metodic.getInterval().setBegin(new java.util.Date(bDate.getTime()));

						java.sql.Date eDate = rs.getDate("enddate");

						if(eDate != null)
							metodic.getInterval().setEnd(new java.util.Date(eDate.getTime()));

						Blob blob = rs.getBlob("CALC");
						metodic.setCalcData(blob);

                        result.add(metodic);
                    }
                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                statement.close();
            }
        }
        catch(SQLException e)
        {
            throw new DaoException(e);
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
		}

		return result;
	}

	/**
	 * Lists one user's headers for one code across every niz, reading niz per row. Unlike the
	 * other two list methods, it also sets the source name.
	 */
	public List<IMethodicsHeader> selectMethodicsHeaders(String userId, int codeMethodics)
    	throws DaoException
    {
    	List<IMethodicsHeader> result = new ArrayList<IMethodicsHeader>();

        try
        {
            PreparedStatement statement = prepareStatement(selectByNuSql);

            try
            {
            	statement.setString(1, userId);
            	statement.setInt(2, codeMethodics);

            	ResultSet rs = executeQuery(statement);

                try
                {
                    while(rs.next())
                    {
                        MethodicsHeader methodics = new MethodicsHeader(rs.getShort("niz"), codeMethodics,
                        	 	rs.getLong("id"), getNuController().findNatureUser(userId));
                        methodics.setName(rs.getString("name"));
                        methodics.setCalcNumber(rs.getInt("num"));
                        methodics.setDescr(rs.getString("prim"));
                        methodics.setSourceName(rs.getString("sourcename"));
                        methodics.setEmissionId(rs.getLong("emissionid"));

                        java.sql.Date bDate = rs.getDate("begindate");

                        if(bDate != null)
                        	methodics.getInterval().setBegin(new java.util.Date(bDate.getTime()));

                        java.sql.Date eDate = rs.getDate("enddate");

                        if(eDate != null)
                        	methodics.getInterval().setEnd(new java.util.Date(eDate.getTime()));

                    	Blob blob = rs.getBlob("CALC");

                    	methodics.setCalcData(blob);

                        result.add(methodics);
                    }
                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                statement.close();
            }
        }
        catch(SQLException e)
        {
            throw new DaoException(e);
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
		}

		return result;
    }

    /**
     * Builds a header that is not saved: it gets the next free id and the next calculation number
     * in its user, code and niz group. Nothing is written here, so the caller stores the header
     * with insertMethodics.
     */
    public IMethodicsHeader createMethodicsHeader(int codeMethodics, String userId, int sourceNumber, String sourceName)
        throws DaoException
    {
        try
        {
        	long id = getMaxId();
        	// If the group already holds numbers 1, 2 and 5, the new header gets 6.
        	int num = getMaxNumber(codeMethodics, userId, sourceNumber);

            MethodicsHeader methodics = new MethodicsHeader(sourceNumber, codeMethodics,
                	id, getNuController().findNatureUser(userId));

            methodics.setCalcNumber(num);
            methodics.setSourceName(sourceName);

        	return methodics;
        }
        catch(SQLException e)
        {
            throw new DaoException(e);
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
		}
    }

    /**
     * max(id) on an empty table returns one row holding NULL, which getLong reads as 0, so the
     * first id is 1. Otherwise, a largest id of 41 gives 42.
     */
    private long getMaxId() throws SQLException, DaoException
    {
    	PreparedStatement statement = prepareStatement(selectMaxIdSql);
        ResultSet rs = executeQuery(statement);

        try
        {
        	if(rs.next())
        		return rs.getLong(1) + 1;
        	else
        		return 1;
        }
        finally
        {
            rs.close();
        }
    }

    /**
     * An empty group gives NULL, read as 0, so numbering starts at 1. The final return 1 covers a
     * result with no row at all.
     */
    private int getMaxNumber(int codeMethodics, String userId, int sourceNumber) throws SQLException, DaoException
    {
    	PreparedStatement statement = prepareStatement(selectMaxNumSql);
        try
        {
        	statement.setString(1, userId);
        	statement.setInt(2, codeMethodics);
        	statement.setInt(3, sourceNumber);

            ResultSet rs = executeQuery(statement);
            try
            {
                if (rs.next())
                    return rs.getInt(1) + 1;
            }
            finally
            {
                rs.close();
            }
        }
        finally
        {
            statement.close();
        }

        return 1;
    }

    /**
     * Fetches the controller from the service locator on first use and keeps it for later calls.
     * If the lookup throws, the field stays null, so the next call tries again.
     */
    protected NatureUserController getNuController() throws ServiceLocatorException
    {
    	if(natureUserController == null)
    	{
    		natureUserController = (NatureUserController) ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
    	}
    	return natureUserController;
    }

	/**
	 * Moves every header from one nature user code to another. Unlike the single-row methods,
	 * nothing is committed here.
	 */
	public void changeNuCode(String oldCode, String newCode)
		throws SQLException, DaoException
	{
		String updateSql = "update LISTMETODICS set kodp=? where kodp=?";

		PreparedStatement statement = prepareStatement(updateSql);

		try
		{
			statement.setString(1, newCode);
			statement.setString(2, oldCode);

			execute(statement);
		}
		finally
		{
			statement.close();
		}
	}

	/**
	 * Removes all headers stored under one nature user code, rather than one header by id as the
	 * other two overloads do. No commit is issued here.
	 */
	public void deleteMethodics(String nuCode)
		throws SQLException, DaoException
	{
		String updateSql = "delete from LISTMETODICS where kodp=?";

		PreparedStatement statement = prepareStatement(updateSql);

		try
		{
			statement.setString(1,nuCode);

			execute(statement);
		}
		finally
		{
			statement.close();
		}
	}
}
