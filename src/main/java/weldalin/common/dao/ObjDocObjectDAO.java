/*
 * Reads document pages from OBJDOC_PAGES. getDocList selects all rows with a given ID, and
 * initData turns each row into an ObjDocObject that carries the caller's type together with the
 * page number, zoom and the DATA blob's bytes and length. Row-level failures give null objects,
 * which the list loop drops.
 */
package weldalin.common.dao;

import weldalin.common.ObjDocObject;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ObjDocObjectDAO extends AbstractDao 
{
	static final String TABLE_NAME = "OBJDOC_PAGES";
	
	static final String[][] PK_FIELDS = 
	{
		{"ID", "TID"}
	};
	
	static final String[][] FIELDS = 
    {
		{"NPAGE","TINTEGER"},
		{"DATA","TBLOB"},
		{"KZOOM","TDOUBLE"}
    };

	protected String[][] getPkFieldsList() 
	{
		return PK_FIELDS;
	}

	protected String[][] getFieldsList() 
	{
		return FIELDS;
	}

	@Override
	protected String getTableName() 
	{
		return TABLE_NAME;
	}
	
	/*
	 * Возвращает список страниц документа
	 */
	public List<ObjDocObject> getDocList(String id, int type)throws DaoException
	{
		List<ObjDocObject> result = new ArrayList<ObjDocObject>();		
		try 
		{
			// Selects every page row for the document ID; there is no order clause, so pages come
			// back in whatever order the database returns.
			PreparedStatement statement = prepareStatement(getSelectAllSql()+" where ID=?");
			statement.setString(1, id);
				
			try
			{
				ResultSet rs = executeQuery(statement);
					
				try
				{
					ObjDocObject obj;
					while (rs.next()) 
					{
						obj = initData(rs,type);
						// Rows that initData could not read come back as null and are left out, so
						// the list can be shorter than the row count.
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
		catch (SQLException e)
		{
			throw new DaoException(e);
		}
	}

	private ObjDocObject initData(ResultSet rs, int type)
	{
		try 
		{
			ObjDocObject result = new ObjDocObject();
			result.setId(rs.getString("ID"));
			result.setType(type);
			result.setnPage(rs.getInt("NPAGE"));
			result.setkZoom(rs.getDouble("KZOOM"));
			
			Blob blob = rs.getBlob("DATA");				
			String xml = "";	
			InputStream binaryStream = blob.getBinaryStream();
			try 
			{
				int l = 0;
				int len = 0;
				int pos = 0;
				// available() only gives the starting array size; for example, with 0 available,
				// reads of 8192 and then 1808 bytes grow b to 8192 and then to 10000.
				int streamLength = binaryStream.available();
				byte[] b1 = new byte[8192];
				byte[] b;					
				// When available() reports 0, the blob is still read and the array grows as bytes
				// arrive.
				if (streamLength >= 0)
				{
					b = new byte[streamLength];
					
					do
					{
						l = binaryStream.read(b1);
						if (l > 0)
						{
							if (pos + l > b.length)
							{
								byte[] tmp = b;
								b = new byte[pos + l];
								System.arraycopy(tmp, 0, b, 0, tmp.length);
							}
							System.arraycopy(b1, 0, b, pos, l);
							pos += l;
						}

						// Only positive reads are counted, so size equals the bytes copied,
						// e.g. 10000 bytes give size 10000.
						if (l > 0)
							len += l;
					}
					while (l > 0);
				} 
				else
				{
						b = new byte[0];
						len = 0;
				}
				result.setData(b);
				result.setSize(len);
			} 
			catch (IOException e)
			{
				// On a read error the exception is printed and the object is returned without data
				// or size set.
				e.printStackTrace();
			}				
			return result;
		} 
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		// An SQLException while reading columns makes this row's result null.
		return null;
	}


}
