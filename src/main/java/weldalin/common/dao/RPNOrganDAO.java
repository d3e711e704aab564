/*
 * DAO for the KLRPN table of reporting organisations. getRPNOrganList reads every row and
 * getRpnOrgan finds one by its RPN_CODE; both pass each row to initData, which copies the columns
 * into an RPNOrgan. Errors are printed rather than thrown, so the list method returns whatever it
 * has gathered and the lookup returns null, making a failure look like an empty result or a
 * missing organisation.
 */
package weldalin.common.dao;

import weldalin.common.RPNOrgan;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  DAO для справочника отчетных организаций
 * 
 */
public class RPNOrganDAO extends AbstractDao 
{
	final static String TABLE_NAME = "KLRPN";
	
	final static String[][] PK_FIELDS = 
	{
	       {"ID", "TID"}
	};
	
	final static String[][] FIELDS = 
	{
	       {"FNAME","VARCHAR(1000)"},
	       {"SNAME","VARCHAR(500)"},
	       {"PINDEX","VARCHAR(6)"},
	       {"ADDRES","VARCHAR(500)"},
	       {"PHONE", "VARCHAR(100)"},
	       {"EMAIL", "VARCHAR(100)"},	       
	       {"FAX", "VARCHAR(100)"},	       
	       {"CHIEF_NAME", "VARCHAR(200)"},	       	       
	       {"RPN_TYPE", "INTEGER"},	       	       
	       {"RPN_CODE", "TCHAR4"}
	};
	
	/**
	 * Список полей составляющих первичный ключ
	 */
	protected String[][] getPkFieldsList()
	{
	    return PK_FIELDS;
	}


	/**
	 * Список полей описывающих запись
	 */
	protected String[][] getFieldsList()
	{
	    return FIELDS;
	}


	/**
	 * Имя таблицы базы данных
	 */
	@Override
	protected String getTableName()
	{
	    return TABLE_NAME;
	}

	/*
	 * Возвращает список отчетных организаций
	 */
	public List<RPNOrgan> getRPNOrganList()
	{
		List<RPNOrgan> result = new ArrayList<RPNOrgan>();		
		try 
		{
			// Reads every row with no filter or ordering.
			PreparedStatement statement = prepareStatement(getSelectAllSql());
				
			try
			{
				ResultSet rs = executeQuery(statement);
					
				try
				{
					RPNOrgan obj;
					while (rs.next()) 
					{
						obj = initData(rs);
						if(obj!=null)
							result.add(obj);
					}						
					return result;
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
		catch (SQLException | DaoException e)
		{
			e.printStackTrace();
		}		
		return result;
	}
	
	/**
	 * SQL errors are left to the caller, whose catch turns them into a printed message.
	 */
	private RPNOrgan initData(ResultSet rs) throws SQLException
	{
		RPNOrgan result = new RPNOrgan();
		result.setId(rs.getString("ID"));
		result.setFullName(rs.getString("FNAME"));
		result.setName(rs.getString("SNAME"));
		result.setPostIndex(rs.getString("PINDEX"));
		result.setAddres(rs.getString("ADDRES"));
		result.setPhone(rs.getString("PHONE"));
		result.setEmail(rs.getString("EMAIL"));
		result.setFax(rs.getString("FAX"));
		result.setChiefName(rs.getString("CHIEF_NAME"));
		result.setType(rs.getInt("RPN_TYPE"));
		result.setCode(rs.getString("RPN_CODE"));
		return result;
	}
	
	/**
	 * Возвращает отчетную организацию по ее коду
	 */
	public RPNOrgan getRpnOrgan(String id)
	{
		// A null or empty code returns null without running a query.
		if(id!=null && !"".equals(id))
		{
			RPNOrgan result = null;
			try
			{
				// Matches on the RPN_CODE column, not the primary key ID, and only the first
				// matching row is used.
				String sql = getSelectAllSql()+" where RPN_CODE = ?";

				PreparedStatement statement = prepareStatement(sql);
				statement.setString(1, id);
				try
				{
					ResultSet rs = executeQuery(statement);
					try
					{
						if(rs.next())
						{
							result = initData(rs);
						}
						
						return result;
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
			catch (SQLException | DaoException e)
			{
				e.printStackTrace();
			}				
			// An error returns null, the same as when no organisation matches.
			return null;
			
		}
		return null;		
	}
	
	
}
