/*
 * Loads the KLSV substance table into a map keyed by KOD. This DAO extends the and.dbcomp
 * AbstractDao and takes its DbSource through the constructor; getList runs its own fixed select
 * through getConnection instead of the SQL generated from the field arrays.
 */
package weldalin.common.dao;

import weldalin.ecosafe.qualifiers.SubstanceExt;

import and.dbcomp.DbSource;
import and.dbcomp.dao.AbstractDao;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

public class SubstanceExtDAO extends AbstractDao
{
    private static final String TABLE_NAME = "KLSV";

    public SubstanceExtDAO(DbSource connection)
    {
        super(connection);
    }

    private static final String[][] PK_FIELDS =
    { { "KOD", "TKODV" } };

    private static final String[][] FIELDS =
    { { "NAME", "VARCHAR(100)" }, { "PNAME", "VARCHAR(300)" }, { "FORM", "VARCHAR(30)" }, { "CAS", "VARCHAR(11)" }, { "SINON", "VARCHAR(150)" } };

    protected String[][] getFieldsList()
    {
        return FIELDS;
    }

    protected String[][] getPkFieldsList()
    {
        return PK_FIELDS;
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }

    public Map<Integer, SubstanceExt> getList()
    {

        Map<Integer, SubstanceExt> result = new TreeMap<Integer, SubstanceExt>();

        try
        {
            // Names the six columns explicitly, matching the SubstanceExt constructor arguments.
            PreparedStatement statement = getConnection().prepareStatement("Select KOD,NAME,PNAME,FORM,CAS,SINON from KLSV");
            try
            {
                ResultSet rs = statement.executeQuery();
                while (rs.next())
                {
                    // The TreeMap keeps entries sorted by KOD, and a repeated KOD keeps the last
                    // row read.
                    result.put(rs.getInt("KOD"), new SubstanceExt(rs.getInt("KOD"), rs.getString("NAME"), rs.getString("PNAME"), rs.getString("FORM"), rs.getString("CAS"), rs.getString("SINON")));
                }
            }
            finally
            {
                statement.close();
            }
        }
        catch (SQLException | DaoException e)
        {
            // Errors are printed, and the map is still returned, possibly empty or partial.
            e.printStackTrace();
        }
        return result;
    }

}
