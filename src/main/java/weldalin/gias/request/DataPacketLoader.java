/*
 * Imports one table from an XML file: the file name without its extension is the table name, and
 * the attributes of each ROW element become the column values of one row. The constructor splits a
 * comma-separated option string into a mode number and key specs. load checks that the table
 * exists, builds a where clause from the specs, then runs a SAX parse with this object as handler,
 * so startElement writes rows through the shared dataSet. Modes 1 and 3 update a matched row or
 * insert a new one, modes 2 and 4 delete matching rows once before inserting, and other modes only
 * insert.
 */
package weldalin.gias.request;

import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.exchange.ImportException;

import and.dbcomp.DbSource;
import and.dbcomp.Params;
import and.dbcomp.TableDataSet;
import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.swing.JOptionPane;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class DataPacketLoader extends DefaultHandler
{
	/**
	 * Patterns that convertString uses to parse DATE and TIMESTAMP attribute text; they are
	 * static, so every loader shares the same instances.
	 */
	static SimpleDateFormat formatXMLDate = new SimpleDateFormat("yyyyMMdd");
	static SimpleDateFormat formatXMLTimeStamp = new SimpleDateFormat("yyyyMMdd'T'hh:mm:ssSSS");

	private DbSource dbsource;
	private File file;
	/**
	 * Option tokens: index 0 holds the mode number, and later entries are key specs or one
	 * parenthesised raw where clause.
	 */
	private ArrayList<String> optList;
	private Properties prop;
	/**
	 * Mode taken from optList[0]; getWhere resets it to 0 when a key column is missing, which
	 * turns the load into plain inserts.
	 */
	private int state;
	/**
	 * Condition shared by the lookup select and both delete statements; it may hold ":NAME"
	 * parameters that are bound from ROW attributes.
	 */
	private String where;	
	/**
	 * True until the first ROW arrives; startElement uses it to run the delete once, and load uses
	 * it to detect a file with no rows.
	 */
	private boolean first = true;
	private String tableName;
	private TableDataSet dataSet;
	/**
	 * Set once the user picks the "yes for all" answer, after which showError skips the dialog and
	 * continues.
	 */
	private boolean isRetry;
	private String resourcePath;
	/**
	 * Optional map from old to new region codes, applied only to the REG attribute.
	 */
	private Properties recodeRegions;
	
	public DataPacketLoader(File file, String update, Properties prop, Properties recodeRegions)
	{
		dbsource = DAOFactory.getInstance().getDbSource();	
		this.file = file;
		this.resourcePath = file.getParent() + "/resources/";
		optList = new ArrayList<String>();
		this.prop = prop;
		this.recodeRegions = recodeRegions;
		
		// A null or empty option string leaves optList empty, so load falls back to mode 0 with no
		// where clause; "1,REG,@YEAR" gives the tokens "1", "REG" and "@YEAR".
		if(update != null && update.length() > 0)
		{
			StringTokenizer st = new StringTokenizer(update, ",");
			while(st.hasMoreTokens())
			{
				optList.add(st.nextToken());
			}		
		}		
	}
	
	public void load() throws ImportException
	{
		tableName = Utilities.changeFileExtension(file.getName(), "");
		
		try
		{
			ResultSet rs = dbsource.getMetaData().getTables(null, null, tableName, null);
			// A file whose table does not exist in the database is skipped without error.
			if(!rs.next())	return;

			ArrayList<String> columns = new ArrayList<String>();	

			rs = dbsource.getMetaData().getColumns(null, null, tableName, null);
			while(rs.next())
			{
				// Names are trimmed so that getWhere's indexOf can match them against the
				// upper-cased spec names.
				columns.add(rs.getString("COLUMN_NAME").trim());
			}

			// A non-numeric first token throws here and is reported as an ImportException by the
			// catch below.
			state = optList.size() > 0 ? Integer.parseInt(optList.get(0)) : 0;

			where = getWhere(tableName, columns);
		
			dataSet = createDataSet();
			try
			{
				// Only the update modes prepare a parameterised select; startElement binds its
				// parameters for each row to find an existing record.
				if(where.length() > 0 && (state == 1 || state == 3))
				{
					String sql = "select * from " + tableName + " where " + where;
					dataSet.setSelectSQL(sql);
					dataSet.prepareSelect();				
				}	
			
				InputStream in = new FileInputStream(file);
			
				try
				{
					XMLReader reader = XMLReaderFactory.createXMLReader();
					// Do not resolve external entities from the imported file
					try
					{
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					}
					catch (SAXException e)
					{
						// the parser does not support switching these features
					}
					reader.setContentHandler(this);
					reader.parse(new InputSource(in));
				}
				catch (SAXException e)
				{
					e.printStackTrace();
					// SAX errors, including those startElement raises to abort the load, are
					// rethrown as IOException and reported through the general catch below.
					throw new IOException(e.getMessage());
				}
				finally
				{
					in.close();
				}

				// When the file has no ROW elements, startElement never ran the delete, so it runs
				// here; deleteOld() skips it when the clause needs row values.
				if(first && (state == 2 || state == 4))
				{
					deleteOld();
				}
			}
			finally
			{
				// The data set is closed even when parsing fails.
				dataSet.close();
			}
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			throw new ImportException("Не хватает памяти для загрузки таблицы - " + tableName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ImportException("Ошибка загрузки в таблицу - " + tableName + 
													"\n" + e.getMessage());
		}		
	}

	private TableDataSet createDataSet() throws Exception
	{
		TableDataSet ds;
		// Firebird connections (driver name containing "FBDriver") get IBTableDataSet with the
		// upper-cased table name, matching how Firebird system tables store unquoted names.
		if(dbsource.getDriverName().contains("FBDriver"))
				ds = new IBTableDataSet(dbsource.getConnection(), tableName.toUpperCase(), false);
		else
			ds = new TableDataSet(dbsource.getConnection(), tableName, false);
		
		ds.setUniDirectional(true);
		return ds;
	}
							 
	/**
	 * Runs the mode 2/4 delete before the first row is written, binding each ":NAME" parameter
	 * from that first ROW's attributes after REG recoding. A missing attribute or the text "null"
	 * binds SQL NULL, and other values are converted to the parameter's JDBC type. Example: with
	 * where "REG=:REG" and a first row with REG="5", all rows with REG 5 are deleted before any
	 * insert.
	 */
	private void deleteOld(Attributes attributes) 
		throws Exception
	{
		if(state == 2 || state == 4)
		{
			String sql;
			if(where.length() > 0)
				sql = "delete from " + tableName + " where " + where;
			else
				sql = "delete from " + tableName;
			Params deleteParams = new Params();			
			PreparedStatement deleteStatement = 
				dbsource.getConnection().prepareStatement(deleteParams.prepareParams(sql));
			try
			{
				for(int n = 0; n < deleteParams.size(); n++)
				{
					String p = (String)deleteParams.getName(n);
					String value = getAttribute(attributes, p);
					if(value == null || "null".equalsIgnoreCase(value))
						deleteStatement.setNull(n + 1, Types.NULL);
					else
						deleteStatement.setObject(n + 1, convertString(value, 
							deleteStatement.getParameterMetaData().getParameterType(n + 1)));						
				}
				
				deleteStatement.execute();
			}
			finally
			{
				deleteStatement.close();
			}
		}		
	}

	/**
	 * Variant for a file without rows: there are no attributes to bind, so the delete runs only
	 * when the clause has no parameters, for example when it holds only "@" literals or no
	 * condition at all.
	 */
	private void deleteOld() throws SQLException, 
			InstantiationException, IllegalAccessException, ClassNotFoundException, NamingException
	{
		if(state == 2 || state == 4)
		{
			String sql;
			if(where.length() > 0)
				sql = "delete from " + tableName + " where " + where;
			else
				sql = "delete from " + tableName;
			Params deleteParams = new Params();				
			PreparedStatement deleteStatement = dbsource.
				getConnection().prepareStatement(deleteParams.prepareParams(sql));
			try
			{				 
				if(deleteParams.size() == 0)
				{
					deleteStatement.execute();
				}
			}
			finally
			{
				deleteStatement.close();
			}
		}		
	}

	private String getWhere(String tableName, ArrayList<String> columns) throws SQLException
	{
		String where = "";
		
		if(state >= 0 && state <= 4)				
		{			
			if(optList.size() > 1 && optList.get(1).startsWith("("))
			{
				where = optList.get(1);
			}
			else
			{
				for(int n = 1; n < optList.size(); n++)
				{
					String p = optList.get(n);
					String f, P;
					if(p.startsWith("@"))
					{
						f = p.substring(1).toUpperCase();
						if(f.equalsIgnoreCase("YEAR"))
							f = "YEAR_";

						String value = prop.getProperty(f);
						P = "'" + value + "'";
					}
					else
					{
						f = p.toUpperCase();
						P = ":" + f;
					}

					if(columns.indexOf(f) >= 0)
					{
						if(where.length() > 0)	where += " and ";						

						// In mode 4 the region key is compared with "starting" instead of "=", so
						// a region code matches as a prefix.
						if(state == 4 && "REG".equalsIgnoreCase(f))
							where += f + " starting " + P; 
						else
							where += f + "=" + P;
					}
					else
					{
						// An unknown column stops the scan: the mode drops to 0, so no update
						// lookup or delete happens, and terms already built stay in the returned
						// clause.
						System.err.println("Ошибка: Поле " + f + " в таблице " + tableName + " не найдено");
						state = 0;
						break;
					} 
				}
			}
		}
		return where;
	}
	
	/**
	 * Reads an attribute by qualified name; a non-empty REG value that has an entry in
	 * recodeRegions is replaced by the mapped code, and any other value is returned as is.
	 */
	private String getAttribute(Attributes attributes, String name)
	{
		String value = attributes.getValue(name);
		if(value != null && recodeRegions != null && name.equals("REG") && value.length() > 0)
		{
			String newReg = recodeRegions.getProperty(value);
			if(newReg != null)
				value = newReg;
		}
			
		return value;
	}
	
  /**
   * Writes the attributes of each ROW element into the table.
   */
  public void startElement(String uri, String localName, String qName, Attributes attributes)
	  throws SAXException
  {
  	if (qName.equals("ROW"))
  	{
  		try
  		{
  			// The first ROW triggers the delete for modes 2 and 4 using that row's key values;
  			// deleteOld checks the mode itself.
  			if(first)
  			{
  				first = false;
  				try
  				{
  					deleteOld(attributes);
  				}
  				catch(Exception e)
  				{
  					throw new SAXException(e);
  				}
  			}  			
  			
  			// In update modes each select parameter gets the matching ROW attribute, converted to
  			// the column type when findField finds the column (1-based index; 0 or less means not
  			// found). reopen then runs the lookup; only when it returns no row is a new one
  			// inserted, otherwise the values below are written into the fetched row.
  			if((state == 1 || state == 3) && dataSet.getParams() != null)
  			{
  				for(int n = 0; n < dataSet.getParams().size(); n++)
  				{
  					Object value = getAttribute(attributes, dataSet.getParams().getName(n));
  					int i = dataSet.findField(dataSet.getParams().getName(n));
  					if(i > 0)
  					{
  						try
  						{
  							value = convertString((String)value, dataSet.getMetaData().getColumnType(i));
  						}
			        catch(Exception e)
			        {
			        	e.printStackTrace();
			        }  						
  					}
  					dataSet.setParamValue(n, value);
  				}
  				
  				dataSet.reopen();
  				if(!dataSet.first())
  				dataSet.insert();
  			}
  			else
  			{
  				// Other modes open the data set on first use and always insert.
  				if(!dataSet.isOpen())
  					dataSet.open();
  				dataSet.insert();
  			}
			  
			  // Each attribute that names an existing column is converted to that column's type
			  // and stored; setValueAt takes a 0-based index, hence n - 1. Attributes with no
			  // matching column are ignored.
			  for (int i = 0; i < attributes.getLength(); i++)
			  {
			  	String fieldName = attributes.getQName(i);
			  	if (fieldName.length() == 0)
			  		fieldName = attributes.getLocalName(i);
				  int n = dataSet.findField(fieldName);
				  if(n > 0)
				  {
					  String s = getAttribute(attributes, fieldName);
				  	try
				  	{
					  	if(s != null)
					  	{
					  		Object o = convertString(s, dataSet.getMetaData().getColumnType(n));
					  		dataSet.setValueAt(o, n - 1);
					  	}
					  	else
					  	{
					  		dataSet.setValueAt(s, n - 1);
					  	}
				  	}
				  	catch(Exception e)
				  	{
				  		// On a conversion error the user is asked: continuing cancels the row, and
				  		// declining aborts the parse.
				  		if(!showError(e))
				  			throw new SAXException(e);
			          dataSet.cancel();
				  	}
				  }
			  }

			  // When getRowState reports 1, the edit is cancelled rather than posted.
			  if (dataSet.getRowState() == 1)
			  {
				  dataSet.cancel();
			  }
			  else
			  {
				  try
				  {
					  dataSet.post();
				  }
				  catch (SQLException e)
				  {
					  // A failed post, such as a duplicate key, can be skipped by the user;
					  // declining aborts the whole import through load.
					  if (showError(e))
					  {
						  dataSet.cancel();
					  }
					  else
					  {
						  throw new SAXException(e);
					  }
				  }
			  }
			}
		  catch (SQLException e)
		  {
		  	dataSet.cancel();
			  throw new SAXException(e);
		  }
  	}
  }

  /**
   * Turns attribute text into a value for a JDBC column type. INTEGER falls back to truncating a
   * decimal, so "12.7" gives 12. NUMERIC and DECIMAL give an Integer when the value fits and a
   * Double otherwise: "5000000000" overflows int, breaks out and reaches the final return as
   * 5.0E9, while "1.5" fails Long parsing and returns 1.5. DOUBLE always takes the final return.
   * Unlisted types return the text unchanged.
   */
  private Object convertString(String s, int type) throws Exception
  {
  	switch(type)
  	{
			case Types.LONGVARBINARY:
			case Types.BLOB:
			{	
				// A leading "@" names a file in the resources folder and returns a File; any other
				// text is base64-decoded into bytes.
				if(s.startsWith("@"))				
				{
					return getResourceFile(s.substring(1));
				}
				else
				{
					byte[] b = XMLCoder.base64Decode(s.getBytes());
					return b;
				}				
			}
			case Types.VARCHAR:
				return s;
			case Types.SMALLINT:	
			case Types.INTEGER:
			{
				try
				{
					return new Integer(s);
				}
				catch(NumberFormatException e)
				{
					return new Double(s).intValue();
				}
			}

			case Types.BIGINT:
				return new Long(s);
					
			case Types.REAL:
			case Types.FLOAT:
				return new Float(s);
			case Types.DOUBLE:
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
			{
				try
				{
					long l = new Long(s);
					// Integer.MAX_VALUE itself fails this test and ends up as a Double.
					if(l >= Integer.MIN_VALUE && l < Integer.MAX_VALUE)
						return new Integer((int)l);
				}
				catch(NumberFormatException e)
				{
					return new Double(s);
				}
				break;
			}
			case Types.BOOLEAN:
				// The result is true only for "true" in any letter case; any other text gives
				// false.
				return new Boolean(s);
			case Types.TIMESTAMP:
      {  			  			
  			Date d = formatXMLTimeStamp.parse(s);
  			return new java.sql.Timestamp(d.getTime());  			
  		}
			case Types.DATE:
      {  			  			
  			Date d = formatXMLDate.parse(s);
  			return new java.sql.Date(d.getTime());
  		}
			default:
				return s;
  	}
  	return new Double(s);
  }

  /**
   * Canonicalises both the resources folder and the resolved name, so a name such as "../x.bin"
   * that lands outside the folder is rejected with IOException.
   */
  private File getResourceFile(String name) throws IOException
  {
  	File base = new File(resourcePath).getCanonicalFile();
  	File f = new File(base, name).getCanonicalFile();
  	if(!f.getPath().startsWith(base.getPath() + File.separator))
  		throw new IOException("Файл " + name + " не находится в папке " + resourcePath);
  	return f;
  }
  
  /**
   * Logs the error together with the current value of every column to stderr, then decides whether
   * loading continues: true means skip and go on, false means abort. Dialog answers map by index:
   * 0 continues once, 1 continues and sets isRetry so later errors pass without asking, and 2 or a
   * closed dialog (-1) returns false.
   */
  private boolean showError(Exception e)
  {
		StringBuffer msg = new StringBuffer("Ошибка - ");
		msg.append(e.getMessage());
		msg.append("\r\n");
		msg.append("Таблица - ");
		msg.append(tableName);
		msg.append("\r\n");
		for(int n = 0; n < dataSet.getColumnCount(); n++)
		{
			msg.append(dataSet.getColumnName(n) + "=" + dataSet.getAsString(n));
			msg.append("\r\n");
		}

		System.err.println(msg.toString());
		
		if(isRetry) return true;
				
		int resultDlg = showErrorMessage(e.getMessage());
		
  	if(resultDlg == 1)	isRetry = true;
  	if(resultDlg == 0 || isRetry)  return true;
  	
  	return false;
  }
  
  /**
   * Replaces database messages that mention a primary/unique or foreign key violation with
   * localized text; other messages pass through unchanged.
   */
  private String getRusErrorMessage(String strMessage) {
  	if(strMessage.contains("PRIMARY or UNIQUE")) 
  		return "Не уникальное значение поля в таблице - " + tableName;  		
	  if(strMessage.contains("FOREIGN")) 
  		return "Несоответствие данных для связи с первичной таблицей в таблице - " + tableName;
  	
  	return strMessage;
  }
  
  private int showErrorMessage(String strMessage) {
  	// The "" + strMessage concatenation turns a null message into "null", so the contains calls in
  	// getRusErrorMessage do not throw.
  	strMessage = "Сообщение :\r\n" +   		
  		getRusErrorMessage("" + strMessage) +
  		"\r\nпри загрузке в таблицу " + tableName +
  		"\r\nПродолжить загрузку остальных данных?";
  	return JOptionPane.showOptionDialog(null, strMessage, "Сообщение", 
  		JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
  		new Object[] {"Да", "Да для всех", "Нет"}, null);    	
  }
	
	/**
	 * Data set used on Firebird connections, which reads its writable fields from the system
	 * tables.
	 */
	private class IBTableDataSet extends TableDataSet
	{
		public IBTableDataSet(Connection connection, String tableName) throws SQLException
		{
			super(connection, tableName);
		}

		public IBTableDataSet(Connection connection, String tableName, boolean open) throws SQLException
		{
			super(connection, tableName, open);
		}

		/**
		 * Lists the table's stored columns in position order and leaves out computed columns
		 * (non-null rdb$computed_source), which cannot be written.
		 */
		private ResultSet createFieldsDataSet() throws SQLException
		{		
			String sql = "select a.rdb$field_name from rdb$relation_fields a left join rdb$fields b on a.rdb$field_source=b.rdb$field_name where a.rdb$relation_name=?" + 
					" and b.rdb$computed_source is null";
			sql += " order by a.rdb$field_position";
			PreparedStatement statement = getConnection().prepareStatement(sql);
			statement.setString(1, getTableName());
			return statement.executeQuery();		
		}

		protected List<String> generateWritableFieldsList() throws SQLException
		{
			ArrayList<String> list = new ArrayList<String>();
			ResultSet rs = createFieldsDataSet();
			try
			{
				while(rs.next())
				{
					// Names in these system tables are fixed-width and space-padded, hence the
					// trim.
					list.add(rs.getString("RDB$FIELD_NAME").trim());
				}
			}
			finally
			{
				rs.close();
			}					
			return list;
		}
	}
}
