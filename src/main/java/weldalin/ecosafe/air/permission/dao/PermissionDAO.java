/*
 * Stores air-emission permissions in the RAZRVBR table and serves them through a remote stateless
 * bean. List queries build a WHERE clause from optional date, user-code and region filters, then
 * map each row into a full, short or format-2 detail object. Rows with VER 2 or 3 go to
 * Permission2DAO for pollutants, updates and import. Other rows keep their pollutants and changes
 * in PermissionPollDao and PermissionChangeDAO. Helper DAOs and remote controllers are created on
 * first use and cached in fields. Write methods do the SQL and child-table work in private do*
 * helpers, then commit once and send a log entry; import calls the helpers without committing and
 * queues its log entries until sendLog() is called.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ControlOrgan;
import weldalin.common.ControlOrganController;
import weldalin.common.INatureUser;
import weldalin.common.LogData;
import weldalin.common.Period;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.Sign;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.AbstractObjectParser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.FormData;
import weldalin.common.view.FormDataImpl;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.permission.Document;
import weldalin.ecosafe.air.permission.FormValues;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.Permission;
import weldalin.ecosafe.air.permission.Permission2;
import weldalin.ecosafe.air.permission.PermissionChange;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionDetails;
import weldalin.ecosafe.air.permission.PermissionDetails2;
import weldalin.ecosafe.air.permission.PermissionDocType;
import weldalin.ecosafe.air.permission.PermissionPackage;
import weldalin.ecosafe.air.permission.PermissionPollKvDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.PermissionShortDetails;
import weldalin.ecosafe.air.permission.xml.PermissionParser;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;
import and.util.Debug;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Remote(PermissionController.class)
@Stateless
public class PermissionDAO extends AbstractDao implements PermissionController{
    protected static final Logger log=LoggerFactory.getLogger(PermissionDAO.class);
    /**
     * Main table name, returned by getTableName() and used directly in UPDATE_DOC_SQL.
     */
    static final String TABLE_NAME="RAZRVBR";
    /**
     * Length that NUMREG values are cut to by truncate() before every insert and update.
     */
    static final int NUMREGLENGTH=20;
    
    /**
     * Primary key column; doInsert binds the generated ID as parameter 1.
     */
    private static final String[][] PK_FIELDS = {
        { "ID", "NUMERIC(15)" }
    };
    
    /**
     * Column name and SQL type pairs for the non-key columns. doInsert binds them as parameters 2
     * to 22 and doUpdate as 1 to 21, both in this exact order, so adding or moving a column means
     * renumbering both methods. The truncate lengths there match the widths declared here.
     */
    private static final String[][] FIELDS = {
        { "KODP", "VARCHAR(20) NOT NULL" },                 //0
        { "REG", "VARCHAR(18) NOT NULL" },
        { "NUMREG", "TAIRNUMREG" },          //2
        { "DATEV", "DATE"},                //3
        { "DATEBEGIN", "DATE" },            //4
        { "DATEEND", "DATE" },              //5
        { "NUMPR", "VARCHAR(10)" },         //6
        { "DATEPR", "DATE" },               //7
        { "PRIM", "VARCHAR(3000)" },        //8
        { "USL", "VARCHAR(3000)" },         //9
        { "BLANK", "VARCHAR(13)" },         //10
        
        //Общие параметры
        { "IDDOC", "NUMERIC(15)"},
        { "CREATOR", "VARCHAR(255)" },
        { "LASTMODIFIER", "VARCHAR(255)" },
        { "TIMECREATION", "NUMERIC(15)" },
        { "TIMECHANGE", "NUMERIC(15)" },
    	{ "KIND", "SMALLINT" },
        { "VER", "SMALLINT" },
		{ "NUMPDV", "VARCHAR(10)"},
		{ "DATEPDV", "DATE"},
        { "DOC_TYPE", "TSMALL" },
    };
    
    /**
     * Rewrites only the document link and the modification stamp of one row; used by updateDoc.
     */
    private static final String UPDATE_DOC_SQL="Update "+TABLE_NAME+" SET IDDOC=?, " +
    		"LASTMODIFIER=?,TIMECHANGE=?  where ID=?";

    /**
     * Column list read by resultSetToShortDetails and by getPermissionsDenial, which also needs
     * IDDOC. It omits the order, text, modifier and PDV columns, so short readers must not ask for
     * them.
     */
    private String shortSelectSQL=new StringBuilder("select ID, KODP, REG, NUMREG, DATEV, DATEBEGIN, DATEEND, IDDOC, KIND,BLANK,VER,CREATOR,TIMECREATION, DOC_TYPE FROM ")
        .append(getTableName()).toString();
    /**
     * Writes only the columns a short permission carries; creator, modifier, timestamps, VER, PDV
     * and the text columns keep their stored values.
     */
    private String shortUpdateSQL=new StringBuilder("update ").append(getTableName())
            .append(" set KODP=?, REG=?, NUMREG=?, DATEV=?, DATEBEGIN=?, DATEEND=?, IDDOC=?, KIND=?, BLANK=? where ID=?")
            .toString();
    
    /**
     * Cached service and helper references; each is filled by its getter on first call and kept
     * for the life of this bean instance.
     */
    private NatureUserController natureUser;
    private PermissionPollDao pollDao;
    private RegionController regionController;
    private DefaultTextDAO defaultTextDAO;
    private DefaultSignDAO defaultSignDAO;
    private DocumentsDAO documentsDAO;
    private ControlOrganController coController;
    
    private PermissionChangeDAO changeDao;
    /**
     * Log entries queued by importObject; sendLog() sends them and then drops the list.
     */
    private List<LogData> logList;
    /**
     * Reached only through getInventoryController(), which leaves it null when the lookup fails.
     */
    private InventoryController inventoryControler;
    /**
     * Helper DAOs for format-2 rows, norms, emission sources, VSV norms and document types, each
     * created by its own lazy getter.
     */
    private Permission2DAO dao2;
    private PermissionNormDAO normDao;
    private PermissionSourceDAO permissionSourceDao;
    
    private PermissionNormVsvDAO normVsvDao;
    private PermissionDocTypeDAO permDocTypeDao;
    
	protected String[][] getFieldsList() {
		return FIELDS;
	}
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Extra schema step; it runs only the foreign-key creation.
	 */
	protected void executeScript() {
		createForeignKey();
	}
	
	/**
	 * Links KODP to B0002(KOD) with cascading update and delete, so changing or removing the
	 * referenced record changes or removes this table's rows. SQL and DAO errors are printed and
	 * rolled back instead of thrown, so a failed ALTER does not stop the caller.
	 */
	protected void createForeignKey() {
		try { 
			String foreignKey = new StringBuilder("alter table ").append(getTableName())
				.append(" add foreign key(KODP) references ")
				.append("B0002(KOD) on update cascade on delete cascade").toString();
			Statement statement = getConnection().createStatement();
			
			statement.execute(foreignKey);
			commit();
		} catch (SQLException e) {
			rollback();
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}
	}
    
	/**
	 * Converts the task's year and period into a date range and returns full permissions whose
	 * validity overlaps it, filtered by user code and regions.
	 */
	@Override
	public List<PermissionShort> getPermissionList(TaskParams params) throws DaoException {
		Date ds = null;
		Date de = null;
		
		// A year of zero or below means no date filter: both bounds stay null and every date
		// matches.
		if (params.getYear() > 0) {
			int period = params.getPeriod();
			// A negative period code falls back to the first Period value.
			if (period < 0) {
				period = 0;
			}
			
			// Calendar months are zero-based, so the period's month numbers are shifted down by
			// one. For a period with first month 4, last month 6 and last day 30 in 2021, ds
			// becomes 1 April 2021 and de 30 June 2021. The time of day stays that of the current
			// moment, because only year, month and day are set.
			int m1 = Period.values()[period].getFirstMonth()-1;
			int m2 = Period.values()[period].getLastMonth()-1;
			int d2 = Period.values()[period].getLastDay();
			
			Calendar c = Calendar.getInstance();
			c.set(params.getYear(), m1, 1);
			
			ds = c.getTime();
			
	        c.set(params.getYear(), m2, d2);
	        de = c.getTime();
		}
        
	    // The overload binds these bounds as a strict overlap test against DATEBEGIN and DATEEND.
	    return getPermissionList(params.getNuCode(), params.getRegionCodes(), params.isIncludeChildReg(), ds, de);
    }

	/**
	 * Uses the same period-to-date conversion as getPermissionList(TaskParams), but feeds the
	 * counting query.
	 */
	@Override
	public int getPermissionCount(TaskParams params) throws DaoException {
		Date ds = null;
		Date de = null;
		if (params.getYear() > 0) {
			int period = params.getPeriod();
			if (period < 0) {
				period = 0;
			}
			int m1 = Period.values()[period].getFirstMonth()-1;
			int m2 = Period.values()[period].getLastMonth()-1;
			int d2 = Period.values()[period].getLastDay();
			
			Calendar c = Calendar.getInstance();
			c.set(params.getYear(), m1, 1);
			
			ds = c.getTime();
			
	        c.set(params.getYear(), m2, d2);
	        de = c.getTime();
		}
	    return getPermissionCount(params.getNuCode(), params.getRegionCodes(), params.isIncludeChildReg(), ds, de);
    }
	
	/**
	 * Counts rows with the same filters as the five-argument getPermissionList. The date filter
	 * applies only when both dates are given. A null or empty nuCode drops the KODP condition, and
	 * a null or empty region array drops the region condition.
	 */
	public int getPermissionCount(String nuCode, String[] regions, boolean includeChildReg, Date startDate, Date endDate)
		throws DaoException {
		int result = 0;
		try {
			String query = getCountAllSql();
			String where = "";

			// Strict overlap test: the permission begins before the range end and ends after the
			// range start, which is why the end date is bound first below.
			if (startDate != null && endDate != null) {
				where += "DATEBEGIN<? and DATEEND>?";
			}
			
			if (nuCode != null && nuCode.length() > 0) {
				if (where.length() > 0) where += " and ";
				where += "KODP=?";
			}
			
			if (regions != null && regions.length>0) {
				// No parameter is bound for the region condition, so only the dates and KODP count
				// toward placeholder positions.
				String s = RegionsList.getWhere(regions, includeChildReg, "REG");
				if (s.length() > 0) {
					if (where.length() > 0) where += " and ";
					where += "(" + s + ")";
				}
			}
			if (where.length() > 0) {
				query += " where " + where;
			}
			
			PreparedStatement statement = prepareStatement(query);
			try {
				if (startDate != null && endDate != null) {
			        java.sql.Date ds = new java.sql.Date(startDate.getTime());
			        java.sql.Date de = new java.sql.Date(endDate.getTime());
			
			        // Parameter 1 is the range end, compared with DATEBEGIN; parameter 2 is the
			        // range start, compared with DATEEND.
			        statement.setDate(1, de);
			        statement.setDate(2, ds);
				}
				if (nuCode != null && nuCode.length() > 0) {
					// KODP's position is 3 when the two date placeholders precede it, otherwise 1.
					statement.setString(startDate != null && endDate != null ? 3 : 1, nuCode);
				}
			
				ResultSet rs = executeQuery(statement);
				// The count is read from the first column. With no row the result stays 0; with
				// several rows the last one would win.
				while(rs.next()) {
					result = rs.getInt(1);
				}
			} finally {
				statement.close();
			}
		}
		catch(SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}
	
	/**
	 * Returns the full history for the user and regions, with no date filter.
	 */
	@Override
	public List<PermissionShort> getPermissionList(String nuCode, String[] regions, boolean includeChildReg)
		throws DaoException {
		
		return getPermissionList(nuCode, regions, includeChildReg, null, null);
	}
	
	/**
	 * Loads full detail objects. Each row costs nature-user and region lookups and, for format-2
	 * rows, source and norm loads. Pollutants and changes are not attached here.
	 */
	@Override
	public List<PermissionShort> getPermissionList(String nuCode, String[] regions, boolean includeChildReg, Date startDate, Date endDate)
		throws DaoException {
		List<PermissionShort> list = new ArrayList<PermissionShort>();
		try {
			String query = getSelectAllSql();
			String where = "";

			if (startDate != null && endDate != null) {
				where += "DATEBEGIN<? and DATEEND>?";
			}
			
			if (nuCode != null && nuCode.length() > 0) {
				if (where.length() > 0) where += " and ";
				where += "KODP=?";
			}
			
			if (regions != null && regions.length>0) {
				String s = RegionsList.getWhere(regions, includeChildReg, "REG");
				if (s.length() > 0) {
					if (where.length() > 0) where += " and ";
					where += "(" + s + ")";
				}
			}
			if (where.length() > 0) {
				query += " where " + where;
			}
			
			PreparedStatement statement = prepareStatement(query);
			try {
				if (startDate != null && endDate != null) {
			        java.sql.Date ds = new java.sql.Date(startDate.getTime());
			        java.sql.Date de = new java.sql.Date(endDate.getTime());
			
			        statement.setDate(1, de);
			        statement.setDate(2, ds);
				}
				if (nuCode != null && nuCode.length() > 0) {
					statement.setString(startDate != null && endDate != null ? 3 : 1, nuCode);
				}
			
				ResultSet rs = executeQuery(statement);
				while(rs.next()){
		            list.add(resultSetToDetails(rs, rs.getLong("ID")));
				}
				
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch(SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}
    /**
     * Takes the same filters as the full list but returns short objects. These keep the user and
     * region as codes and read only the columns in shortSelectSQL.
     */
    @Override
    public List<PermissionShort> getPermissionShortList(String nuCode, String[] regions,
            boolean includeChildReg, Date startDate, Date endDate) throws DaoException {
        List<PermissionShort> list = new ArrayList<PermissionShort>();
        try {
            String query=shortSelectSQL;
            String where="";

            if (startDate != null && endDate != null) {
               
                where += "DATEBEGIN<? and DATEEND>?";
            }
            
            if (nuCode != null && nuCode.length() > 0) {
                if (where.length() > 0) where += " and ";
                where += "KODP=?";
            }
            
            if (regions != null && regions.length>0) {
                String s = RegionsList.getWhere(regions, includeChildReg, "REG");
                if (s.length() > 0) {
                    if (where.length() > 0) where += " and ";
                    where += "(" + s + ")";
                }
            }
            if (where.length() > 0) {
                query += " where " + where;
            }
            
            PreparedStatement statement = prepareStatement(query);
            try {
                if (startDate != null && endDate != null) {
                    java.sql.Date ds = new java.sql.Date(startDate.getTime());
                    java.sql.Date de = new java.sql.Date(endDate.getTime());
    
                    statement.setDate(1, de);
                    statement.setDate(2, ds);
                }
                if (nuCode != null && nuCode.length() > 0) {
                    statement.setString(startDate != null && endDate != null ? 3 : 1, nuCode);
                }
            
                ResultSet rs = executeQuery(statement);
                while(rs.next()){
                   list.add(resultSetToShortDetails(rs, rs.getLong("ID")));
                }
                
            } finally {
                statement.close();
            }
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        } catch (WeldalinException e) {
            throw new DaoException(e);
        } catch(SQLException e) {
            throw new DaoException(e);
        }
        return list;
    }

    /**
     * Returns short objects for permissions whose end date is before date. date must not be null,
     * since it is always bound.
     */
    @Override
    public List<PermissionShort> getPermissionShortList(String nuCode, String[] regions,
            boolean includeChildReg, Date date) throws DaoException {
        List<PermissionShort> list = new ArrayList<PermissionShort>();
        try {
            String query=shortSelectSQL;
            // The DATEEND condition is always present, so the KODP placeholder is fixed at
            // position 2.
            String where="";

            where += "DATEEND<?";
            
            if (nuCode != null && nuCode.length() > 0) {
                if (where.length() > 0) where += " and ";
                where += "KODP=?";
            }
            
            if (regions != null && regions.length>0) {
                String s = RegionsList.getWhere(regions, includeChildReg, "REG");
                if (s.length() > 0) {
                    if (where.length() > 0) where += " and ";
                    where += "(" + s + ")";
                }
            }
            if (where.length() > 0) {
                query += " where " + where;
            }
            
            PreparedStatement statement = prepareStatement(query);
            try {
                java.sql.Date d = new java.sql.Date(date.getTime());
    
                statement.setDate(1, d);
                if (nuCode != null && nuCode.length() > 0) {
                    statement.setString(2, nuCode);
                }

                ResultSet rs = executeQuery(statement);
                while(rs.next()){
                   list.add(resultSetToShortDetails(rs, rs.getLong("ID")));
                }
                
            } finally {
                statement.close();
            }
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        } catch (WeldalinException e) {
            throw new DaoException(e);
        } catch(SQLException e) {
            throw new DaoException(e);
        }
        return list;
    }

    /**
     * Returns full objects valid at some point in the inclusive range: ending on or after
     * startDate and beginning on or before endDate. Both dates are required here, unlike
     * getPermissionList where they are optional.
     */
    @Override
    public List<PermissionShort> getPermissionsByDate(String nuCode, String[] regions,
            boolean includeChildReg, Date startDate, Date endDate) throws DaoException {
        List<PermissionShort> list = new ArrayList<PermissionShort>();
        try {
            String query=getSelectAllSql();
            String where="";

            where += "DATEEND>=? and DATEBEGIN<=?";
            
            if (nuCode != null && nuCode.length() > 0) {
                if (where.length() > 0) where += " and ";
                where += "KODP=?";
            }
            
            if (regions != null && regions.length>0) {
                String s = RegionsList.getWhere(regions, includeChildReg, "REG");
                if (s.length() > 0) {
                    if (where.length() > 0) where += " and ";
                    where += "(" + s + ")";
                }
            }
            if (where.length() > 0) {
                query += " where " + where;
            }
            
            PreparedStatement statement = prepareStatement(query);
            try {
                java.sql.Date ds = new java.sql.Date(startDate.getTime());
                java.sql.Date de = new java.sql.Date(endDate.getTime());
    
                // Here the start date goes first, matching the order of the conditions above.
                statement.setDate(1, ds);
                statement.setDate(2, de);
                if (nuCode != null && nuCode.length() > 0) {
                    statement.setString(3, nuCode);
                }

                ResultSet rs = executeQuery(statement);
                while(rs.next()){
                    list.add(resultSetToDetails(rs, rs.getLong("ID")));
                }
                
            } finally {
                statement.close();
            }
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        } catch (WeldalinException e) {
            throw new DaoException(e);
        } catch(SQLException e) {
            throw new DaoException(e);
        }
        return list;
    }

    /**
     * Returns short objects for the user and regions whose linked document
     * DocumentsDAO.existsDenial accepts. The check is a separate call for each row read.
     */
    @Override
    public List<PermissionShort> getPermissionsDenial(String nuCode, String[] regions, boolean includeChildReg)
            throws DaoException {
        List<PermissionShort> list = new ArrayList<PermissionShort>();
        try {
            String query=shortSelectSQL;
            String where="";

            if (nuCode != null && nuCode.length() > 0) {
                if (where.length() > 0) where += " and ";
                where += "KODP=?";
            }
            
            if (regions != null && regions.length>0) {
                String s = RegionsList.getWhere(regions, includeChildReg, "REG");
                if (s.length() > 0) {
                    if (where.length() > 0) where += " and ";
                    where += "(" + s + ")";
                }
            }
            if (where.length() > 0) {
                query += " where " + where;
            }
            
            PreparedStatement statement = prepareStatement(query);
            try {
                if (nuCode != null && nuCode.length() > 0) {
                    statement.setString(1, nuCode);
                }
            
                ResultSet rs = executeQuery(statement);
                while(rs.next()){
                   // A null IDDOC reads as 0, as JDBC getLong returns for SQL NULL.
                   long iddoc=rs.getLong("IDDOC");
                   if(getDocumentsDAO().existsDenial(iddoc)) 
                       list.add(resultSetToShortDetails(rs, rs.getLong("ID")));
                }
                
            } finally {
                statement.close();
            }
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        } catch (WeldalinException e) {
            throw new DaoException(e);
        } catch(SQLException e) {
            throw new DaoException(e);
        }
        return list;
    }
    
	/**
	 * Returns the distinct nature-user codes that have at least one permission in the regions;
	 * with no regions, every code in the table.
	 */
	@Override
	public List<String> getPermissionNuCodes(String[] regions, boolean includeChildReg)
		throws DaoException {
		List<String> list = new ArrayList<String>();
		try {
			String query = "select distinct KODP from "+getTableName();
			String where = "";


			if (regions != null && regions.length>0) {
				String s = RegionsList.getWhere(regions, includeChildReg, "REG");
				if (s.length() > 0) {
					if (where.length() > 0) where += " and ";
					where += "(" + s + ")";
				}
			}
			if (where.length() > 0) {
				query += " where " + where;
			}
			
			PreparedStatement statement = prepareStatement(query);
			try {
				ResultSet rs = executeQuery(statement);
				while(rs.next()){
		            list.add(rs.getString("KODP"));
				}
				
			} finally {
				statement.close();
			}
		} catch(SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}
	
	/**
	 * Loads one permission by ID with its pollutants and change history, or returns null when no
	 * row has that ID. The stored VER column picks the reader and the pollutant source.
	 */
	@Override
	public PermissionShort getPermission(long id) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setLong(1, id);
				ResultSet rs = executeQuery(statement);
				if (!rs.next()) return null;
				PermissionShort perm = resultSetToDetails(rs, id);
				perm.setPollutants(getPollutants(perm.getId(), perm.getVersion()));
				perm.setChanges(getChanges(perm.getId()));
				return perm;
			}
			finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
    /**
     * Like getPermission(long), but the caller's version picks the format-1 or format-2 reader.
     * Pollutants still follow the version the reader copies from the VER column.
     */
    @Override
    public PermissionShort getPermission(long id, int version) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(getSelectSql());
            try {
                statement.setLong(1, id);
                ResultSet rs = executeQuery(statement);
                if (!rs.next()) return null;
                PermissionShort perm = resultSetToDetails(rs, id, version);
                perm.setPollutants(getPollutants(perm.getId(), perm.getVersion()));
                perm.setChanges(getChanges(perm.getId()));
                return perm;
            }
            finally {
                statement.close();
            }
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        } catch (WeldalinException e) {
            throw new DaoException(e);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

	
	/**
	 * Finds a permission by user code, registration number and issue date, as findOldObject does;
	 * when several rows match, the first one returned is used. date must not be null.
	 */
	@Override
	public PermissionShort getPermission(String nuCode, String number, Date date) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getSelectAllSql()+
					" where KODP=? and NUMREG=? and DATEV=?");
			try {
				statement.setString(1, nuCode);
				statement.setString(2, number);
				statement.setDate(3, new java.sql.Date(date.getTime()));
				
				ResultSet rs = executeQuery(statement);
				if (!rs.next()) return null;
				PermissionShort perm = resultSetToDetails(rs, rs.getLong("ID"));
				perm.setPollutants(getPollutants(perm.getId(), perm.getVersion()));
				perm.setChanges(getChanges(perm.getId()));
				return perm;
			}
			finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * Builds the detail object for the row and attaches the document type read from DOC_TYPE.
	 */
	protected PermissionShort resultSetToDetails(ResultSet rs, long id)
		throws ServiceLocatorException, SQLException, WeldalinException, DaoException {
		
		PermissionShort result;
		// VER 2 or 3 selects the format-2 reader, as resultSetToDetails(rs, id, version) does.
		int ver = rs.getInt("VER");
		if (ver == 2 || ver == 3) {
			result = resultSetToDetails2(new PermissionDetails2(id), rs);
		} else {
			result = resultSetToDetails(new PermissionDetails(id), rs);
		}
		result.setPermissionDocType(getPermissionDocTypeDAO().getPermissionDocType(rs.getInt("DOC_TYPE")));
		return result;
	}
	
	/**
	 * Variant used by getPermission(long, int). It sets the document type through a
	 * PermissionDetails view of the result.
	 */
	protected PermissionShort resultSetToDetails(ResultSet rs, long id, int version)
			throws ServiceLocatorException, SQLException, WeldalinException, DaoException {
		PermissionShort result;
		if (version == 2 || version == 3) {
			result = resultSetToDetails2(new PermissionDetails2(id), rs);
		} else {
			result = resultSetToDetails(new PermissionDetails(id), rs);
		}
		((PermissionDetails)result).setPermissionDocType(getPermissionDocTypeDAO().getPermissionDocType(rs.getInt("DOC_TYPE")));
		return result;
	}
	
	/**
	 * Fills a format-1 object from the current row, resolving the nature user and region through
	 * their controllers. Null date columns leave the property unset rather than set to null, while
	 * null numeric columns come back as 0.
	 */
	protected PermissionShort resultSetToDetails(PermissionDetails permission, ResultSet rs)
		throws ServiceLocatorException, SQLException, WeldalinException {
		
		permission.setNatureUser(getNatureUserController().findINatureUser(rs.getString("KODP")));
		permission.setRegion(getRegionController().getRegion(rs.getString("REG")));
		permission.setNumber(rs.getString("NUMREG"));
		java.sql.Date d=rs.getDate("DATEV");
		if(d!=null) permission.setDate(new Date(d.getTime()));
		d=rs.getDate("DATEBEGIN");
		if(d!=null) permission.setStartDate(new Date(d.getTime()));
		d=rs.getDate("DATEEND");
		if(d!=null) permission.setEndDate(new Date(d.getTime()));
		permission.setOrderNumber(rs.getString("NUMPR"));
		d=rs.getDate("DATEPR");
		if(d!=null) permission.setOrderDate(new Date(d.getTime()));
		permission.setCondition(rs.getString("USL"));
		permission.setDescription(rs.getString("PRIM"));
		permission.setBlankNumber(rs.getString("BLANK"));
		
		permission.setIdDoc(rs.getLong("IDDOC"));
		permission.setCreator(rs.getString("CREATOR"));
		permission.setLastModidier(rs.getString("LASTMODIFIER"));
		permission.setTimeCreation(rs.getLong("TIMECREATION"));
		permission.setTimeChange(rs.getLong("TIMECHANGE"));
		
		permission.setKind(rs.getInt("KIND"));
		
		permission.setVersion(rs.getInt("VER"));
		
		permission.setNumPdv(rs.getString("NUMPDV"));
		d=rs.getDate("DATEPDV");
		if (d!=null) permission.setDatePdv(new Date(d.getTime()));
    	
		return permission;
	} 

	/**
	 * Light mapping for list views. It keeps KODP and REG as codes and skips the order, text,
	 * modifier and PDV columns; the document type is the only lookup.
	 */
	private PermissionShort resultSetToShortDetails(ResultSet rs, long id) throws ServiceLocatorException, SQLException, WeldalinException {
        PermissionShortDetails permission = new PermissionShortDetails(id);
        
        permission.setVersion(rs.getInt("VER"));
        
	    permission.setNuCode(rs.getString("KODP"));
        permission.setRegionCode(rs.getString("REG"));
        permission.setNumber(rs.getString("NUMREG"));
        java.sql.Date d=rs.getDate("DATEV");
        if(d!=null) permission.setDate(new Date(d.getTime()));
        d=rs.getDate("DATEBEGIN");
        if(d!=null) permission.setStartDate(new Date(d.getTime()));
        d=rs.getDate("DATEEND");
        if(d!=null) permission.setEndDate(new Date(d.getTime()));
        
        permission.setIdDoc(rs.getLong("IDDOC"));
        permission.setKind(rs.getInt("KIND"));
        permission.setBlankNumber(rs.getString("BLANK"));
        permission.setCreator(rs.getString("CREATOR"));
        permission.setTimeCreation(rs.getLong("TIMECREATION"));
        permission.setPermissionDocType(getPermissionDocTypeDAO().getPermissionDocType(rs.getInt("DOC_TYPE")));

        return permission;
    }
	/**
	 * Получение информации о разрешении, находящемся в формате2
	 */
	protected PermissionDetails2 resultSetToDetails2(PermissionDetails2 permission, ResultSet rs)
			throws ServiceLocatorException, SQLException, WeldalinException, DaoException {
		
		// Reads the same columns as the format-1 reader except USL and PRIM. After the row fields
		// it loads the source list, norms and VSV norms through their helper DAOs, so each
		// format-2 row triggers three further helper loads.
		permission.setNatureUser(getNatureUserController().findINatureUser(rs.getString("KODP")));
		permission.setRegion(getRegionController().getRegion(rs.getString("REG")));
		permission.setNumber(rs.getString("NUMREG"));
		java.sql.Date d=rs.getDate("DATEV");
		if(d!=null) permission.setDate(new Date(d.getTime()));
		d=rs.getDate("DATEBEGIN");
		if(d!=null) permission.setStartDate(new Date(d.getTime()));
		d=rs.getDate("DATEEND");
		if(d!=null) permission.setEndDate(new Date(d.getTime()));
		permission.setOrderNumber(rs.getString("NUMPR"));
		d=rs.getDate("DATEPR");
		if(d!=null) permission.setOrderDate(new Date(d.getTime()));
		permission.setBlankNumber(rs.getString("BLANK"));
		
		permission.setIdDoc(rs.getLong("IDDOC"));
		permission.setCreator(rs.getString("CREATOR"));
		permission.setLastModidier(rs.getString("LASTMODIFIER"));
		permission.setTimeCreation(rs.getLong("TIMECREATION"));
		permission.setTimeChange(rs.getLong("TIMECHANGE"));
		
		permission.setKind(rs.getInt("KIND"));
		
		permission.setVersion(rs.getInt("VER"));
		
		permission.setNumPdv(rs.getString("NUMPDV"));
		d=rs.getDate("DATEPDV");
        if (d!=null) permission.setDatePdv(new Date(d.getTime()));
        permission.setPermissionDocType(getPermissionDocTypeDAO().getPermissionDocType(rs.getInt("DOC_TYPE")));
        permission.setSourceList(getPermSourceDAO().getList(permission));
        permission.setNormList(getNormList(permission.getId()));
        permission.setVsvNormList(getNormVsvList(permission.getId()));
		return permission;
	}
	
	/**
	 * Format 2 and 3 keep their pollutants in Permission2DAO; all other versions use
	 * PermissionPollDao.
	 */
	@Override
	public List<IPermissionPollutant> getPollutants(long id, int ver) throws DaoException {
		if (ver == 2 || ver == 3)
			return  getDAO2().getPollutants(id);
		else 
            return getPollDao().getList(id);
    }
	
	/**
	 * Deletes the row and its child data, commits, and then sends a log entry with action code 1.
	 * An SQLException rolls back and is rethrown as DaoException.
	 */
	@Override
	public void remove(PermissionShort p) throws DaoException {
		try {
			doRemove(p);
			commit();
			sendLog(log(Level.INFO,"Удаление разрешения на выброс",p,1));
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Удаление разрешения
	 * @param p - разрешение
	 * @throws SQLException
	 * @throws DaoException
	 */
	private void doRemove(PermissionShort p) throws SQLException, DaoException {
		// This does not commit. remove() commits afterwards, and importObject does not commit it
		// at all.
		PreparedStatement statement = prepareStatement(getDeleteSql());
		try {
			statement.setLong(1, p.getId());
			
			executeUpdate(statement);
			getPollDao().remove(p.getId());
			getChangeDao().remove(p.getId());
			// Source, norm and VSV norm rows are cleared only for versions above 1.
			if (p.getVersion()>1) {
				getPermSourceDAO().remove(p.getId());
				getNormDAO().remove(p.getId());
				getNormVsvDAO().remove(p.getId());
			}
		} finally {
			statement.close();
		}
	}
	
	/**
	 * Saves a full permission. A new one is inserted, marked not new and logged with action 0; an
	 * existing one is updated and logged with action 6. The dirty flag is reset before the commit,
	 * and the log is sent only after a successful commit. Any SQL or DAO failure rolls back and is
	 * rethrown as WeldalinException.
	 */
	public void update(Permission p) throws WeldalinException {
        Debug.writeLog(log, 0,"PermitDAO.update('"+p+"')",5);
		try {
			LogData logData;
			if (p.isNew()) {
				doInsert(p);
				p.resetNew();
				logData=log(Level.INFO,"Добавление разрешения на выброс",p,0);
			} 
			else {
				doUpdate(p);
				logData=log(Level.INFO,"Изменение разрешения на выброс",p,6);
			}
			
			p.resetDirty();
			
			commit();
			
			sendLog(logData);
		} catch (SQLException e) {
			rollback();
			throw new WeldalinException(e);
		} catch (DaoException e) {
			rollback();
			throw new WeldalinException(e);
		}
	}
	
    /**
     * Routes format 2 and 3 to Permission2DAO, full Permission objects to update(Permission), and
     * any other object to the short update, followed by a commit and an action-6 log.
     */
    @Override
    public void update(PermissionShort p) throws WeldalinException {
        if(p.getVersion()==2 ||p.getVersion()==3){
            getDAO2().update(p);
        } else {
            
            if(p instanceof Permission)
                update((Permission)p);
            else{
                try {
                    doUpdateShort(p);
                    commit();
                    
                    sendLog(log(Level.INFO,"Изменение разрешения на выброс",p,6));
                } catch (SQLException e) {
                    rollback();
                    throw new WeldalinException(e);
                } catch (DaoException e) {
                    rollback();
                    throw new WeldalinException(e);
                }
            }
        }
	}
    
    /**
     * checkRegion runs first, so a permission without a region code fails before any SQL.
     * Pollutants are replaced, delete then insert, only when the row existed and the object
     * carries a non-null list; a null list keeps the stored pollutants.
     */
    protected void doUpdateShort(PermissionShort p) throws DaoException, WeldalinException {
        try {
            checkRegion(p);
            PreparedStatement statement = prepareStatement(shortUpdateSQL);
            try {
                statement.setString(1, p.getNuCode());
                statement.setString(2, p.getRegionCode());
                statement.setString(3, truncate(p.getNumber(), NUMREGLENGTH));
                statement.setDate(4, p.getDate()!=null ? new java.sql.Date(p.getDate().getTime()) : null);
                statement.setDate(5, p.getStartDate()!=null ? new java.sql.Date(p.getStartDate().getTime()) : null);
                statement.setDate(6, p.getEndDate()!=null ? new java.sql.Date(p.getEndDate().getTime()) : null);
                statement.setLong(7, p.getIdDoc());
                statement.setInt(8, p.getKind());
                statement.setString(9, p.getBlankNumber());
                statement.setLong(10, p.getId());
                
                boolean result = executeUpdate(statement) > 0;
                if (result) {
                    if (p.getPollutants() != null) {
                        getPollDao().remove(p.getId());
                        getPollDao().insert(p.getPollutants(), p.getId());
                    }
                }
            }
            finally { 
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
    
    /**
     * Throws a user-facing UserException naming the permit number when the region code is missing.
     */
    private void checkRegion(PermissionShort p) throws UserException {
        if (p.getRegionCode()==null) 
            throw new UserException("Не выбран регион для разрешения №"+p.getNumber()+"!");
	}

	/**
	 * Stamps the modifier and change time on the object before binding, so the object holds these
	 * values even if the statement then fails. It then writes every FIELDS column in order, with
	 * ID last.
	 */
	private void doUpdate(Permission p) throws DaoException, WeldalinException {
		try {
			checkRegion(p);
			PreparedStatement statement = prepareStatement(getUpdateSql());
			try {
				p.setLastModidier(getPrincipalName());
				p.setTimeChange(System.currentTimeMillis());
				
				statement.setString(1, p.getNuCode());
				statement.setString(2, p.getRegionCode());
				statement.setString(3, truncate(p.getNumber(),NUMREGLENGTH));
				statement.setDate(4, p.getDate()!=null ? new java.sql.Date(p.getDate().getTime()) : null);
				statement.setDate(5, p.getStartDate()!=null ? new java.sql.Date(p.getStartDate().getTime()) : null);
				statement.setDate(6, p.getEndDate()!=null ? new java.sql.Date(p.getEndDate().getTime()) : null);
				statement.setString(7, truncate(p.getOrderNumber(), 10));
				statement.setDate(8,p.getOrderDate()!=null ? new java.sql.Date(p.getOrderDate().getTime()) : null);
				statement.setString(9, truncate(p.getDescription(), 3000));
				statement.setString(10, truncate(p.getCondition(),3000));
				statement.setString(11, truncate(p.getBlankNumber(),13));
				
				statement.setLong(12, p.getIdDoc());
				statement.setString(13, truncate(p.getCreator(),255));
				statement.setString(14, truncate(p.getLastModifier(),255));
				// A missing creation time is filled with the current time so that unboxing it for
				// setLong cannot fail.
				if(p.getTimeCreation()==null) p.setTimeCreation(System.currentTimeMillis());
				statement.setLong(15, p.getTimeCreation());
				statement.setLong(16, p.getTimeChange());
				statement.setInt(17, p.getKind());
				// This format-1 path always writes VER as 0.
				statement.setInt(18, 0);
				statement.setString(19, p.getNumPdv());
                statement.setDate(20,p.getDatePdv()!=null ? new java.sql.Date(p.getDatePdv().getTime()) : null);
                // The permission must carry a document type; its code goes to DOC_TYPE.
                statement.setInt(21, p.getPermissionDocType().getCode());
				
				statement.setLong(22, p.getId());
				
				boolean result = executeUpdate(statement) > 0;
				// When a row was updated, pollutants and changes are each replaced only if their
				// list is non-null, and the three signatures are stored as defaults.
				if (result) {
					if (p.getPollutants() != null) {
						getPollDao().remove(p.getId());
						getPollDao().insert(p.getPollutants(), p.getId());
					}
					if (p.getChanges() != null) {
						getChangeDao().remove(p.getId());
						getChangeDao().insert(p.getChanges(), p.getId());
					}
					setDefaultSign(p.getSigns());
				} else {
					// No row had this ID, so the permission is inserted instead. doInsert assigns
					// a fresh ID and overwrites the one the object had.
					doInsert(p);
				}
			}
			finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	/**
	 * Stores the three signatures as defaults under keys 2, 3 and 6, the keys getDefaultSign reads
	 * back. signs must hold at least three entries.
	 */
	private void setDefaultSign(Sign[] signs) throws DaoException {
		getDefaultSignDAO().update(2,signs[0]);
		getDefaultSignDAO().update(3,signs[1]);
		getDefaultSignDAO().update(6,signs[2]);
	}
	/**
	 * Вставка нового разрешения
	 * @param p - разрешение
	 * @throws DaoException
	 * @throws WeldalinException
	 */
	private void doInsert(Permission p) throws DaoException, WeldalinException {
		// Assigns a new ID from genId, sets creator and modifier to the current principal and both
		// timestamps to now, then binds ID first and the FIELDS columns after it. Pollutants and
		// changes are inserted without the null checks doUpdate makes.
		try {
			Debug.writeLog(log, 0, "doInsert('"+p+")'", 5);
			
			checkRegion(p);
			PreparedStatement statement = prepareStatement(getInsertSql());
			try {
				((PermissionDetails)p).setId(genId());
				p.setCreator(getPrincipalName());
				p.setLastModidier(getPrincipalName());
				p.setTimeCreation(System.currentTimeMillis());
				p.setTimeChange(System.currentTimeMillis());
				
				statement.setLong(1, p.getId());
				statement.setString(2, p.getNuCode());
				statement.setString(3, p.getRegionCode());
				statement.setString(4, truncate(p.getNumber(),NUMREGLENGTH));
				statement.setDate(5, p.getDate()!=null ? new java.sql.Date(p.getDate().getTime()) : null);
				statement.setDate(6, p.getStartDate()!=null ? new java.sql.Date(p.getStartDate().getTime()) : null);
				statement.setDate(7, p.getEndDate()!=null ? new java.sql.Date(p.getEndDate().getTime()) : null);
				statement.setString(8, truncate(p.getOrderNumber(), 10));
				statement.setDate(9, p.getOrderDate()!=null ? new java.sql.Date(p.getOrderDate().getTime()) : null);
				statement.setString(10, truncate(p.getDescription(), 3000));
				statement.setString(11, truncate(p.getCondition(),3000));
				statement.setString(12, truncate(p.getBlankNumber(),13));
				
				statement.setLong(13, p.getIdDoc());
				statement.setString(14, truncate(p.getCreator(),255));
				statement.setString(15, truncate(p.getLastModifier(),255));
				statement.setLong(16, p.getTimeCreation());
				statement.setLong(17, p.getTimeChange());
				statement.setInt(18, p.getKind());
				statement.setInt(19, 0);
				statement.setString(20, p.getNumPdv());
                statement.setDate(21,p.getDatePdv()!=null ? new java.sql.Date(p.getDatePdv().getTime()) : null);
                statement.setInt(22, p.getPermissionDocType().getCode());
				executeUpdate(statement);
				getPollDao().insert(p.getPollutants(), p.getId());
				getChangeDao().insert(p.getChanges(), p.getId());
				setDefaultSign(p.getSigns());
			} 
			finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Looks the region controller up once through the service locator and caches it. A failed
	 * lookup is thrown on each call until one succeeds.
	 */
	@Override
	public RegionController getRegionController() throws ServiceLocatorException {
		if(regionController==null) {
            regionController=(RegionController)ServiceLocatorFactory.getLocator().
                getService(RegionController.class.getName());
        }
		return regionController;
	}
	
	@Override
	public NatureUserController getNatureUserController() throws ServiceLocatorException {
		if (natureUser == null) {
			natureUser = (NatureUserController)ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
		}
		return natureUser;
	}
	
	/**
	 * Uses the same cached lookup for the control organ controller that getControlOrgan relies on.
	 */
	public ControlOrganController getControlOrganController() throws ServiceLocatorException {
		if (coController == null) {
			coController = (ControlOrganController)ServiceLocatorFactory.getLocator()
				.getService(ControlOrganController.class.getName());
		}
		return coController;
	}
	
	/**
	 * The helper DAOs below are built with plain constructors on first use and reused afterwards.
	 */
	private PermissionPollDao getPollDao() {
		if (pollDao == null) {
			pollDao = new PermissionPollDao();
		}
		return pollDao;
	}

    
    /**
     * @return возвращает dao2
     */
    private Permission2DAO getDAO2() {
        if(dao2==null){
            dao2=new Permission2DAO();
        }
        return dao2;
    }

    private PermissionChangeDAO getChangeDao() {
		if (changeDao == null) {
			changeDao = new PermissionChangeDAO();
		}
		return changeDao;
	}
	
	protected PermissionNormDAO getNormDAO() {
	    if (normDao == null) {
	        normDao = new PermissionNormDAO();
        }
        return normDao;
    }
	
	/**
	 * Returns the VSV norm DAO under the PermissionNormDAO type, so callers use the same getList
	 * and saveNorms methods as for ordinary norms.
	 */
	protected PermissionNormDAO getNormVsvDAO() {
        if (normVsvDao == null) {
            normVsvDao = new PermissionNormVsvDAO();
        }
        return normVsvDao;
    }
    
    protected PermissionSourceDAO getPermSourceDAO() {
        if (permissionSourceDao == null) {
            permissionSourceDao = new PermissionSourceDAO();
        }
        return permissionSourceDao;
    }

    /**
     * Delegates to PermissionPollDao for the pollutant reference controller.
     */
    @Override
	public PollutantsController getPollutantsController() throws ServiceLocatorException {
		return getPollDao().getPollutantsController();
	}

	/**
	 * Эмуляция генератора ключей БД
	 */
	private static int count = 0;
	
	/**
	 * Builds an ID from the clock: milliseconds times 100 plus a counter that cycles through 0 to
	 * 98. At 1000 ms successive calls give 100000, 100001 and so on, up to 99 distinct IDs per
	 * millisecond. The counter is static, so all instances loaded by the same class loader share
	 * it.
	 */
	public long genId() {
		if (count == 99) {
			count = 0;
		}
		return System.currentTimeMillis()*100+count++;
	}

	/**
	 * Returns the IDs of permissions overlapping the year and period; used by getPermEmission.
	 * Unlike the list methods, regionCodes must not be null and period must be a valid Period
	 * index, since no clamping is done. Only a null nuCode drops the KODP filter; an empty string
	 * is bound as given.
	 */
	public List<Long> getPermissionIdList(int year, int period, String nuCode, 
			String[] regionCodes, boolean includeChildReg) throws DaoException {
		List<Long> list = new ArrayList<Long>();
		try {
			String query = "select ID from "+getTableName()+" where DATEBEGIN<? and DATEEND>?";
			if (nuCode != null) {
				query += " and KODP=?";
			}
			if (regionCodes.length > 0){
				String s = RegionsList.getWhere(regionCodes, includeChildReg, "REG");
				query += " and ("+s+")";
			}
			
			int m1 = Period.values()[period].getFirstMonth()-1;
			int m2 = Period.values()[period].getLastMonth()-1;
			int d2 = Period.values()[period].getLastDay();
			Calendar c = Calendar.getInstance();
			c.set(year, m1, 1);
			java.sql.Date ds = new java.sql.Date(c.getTimeInMillis());
			
	        c.set(year, m2, d2);
	        java.sql.Date de = new java.sql.Date(c.getTimeInMillis());
			
			PreparedStatement statement = prepareStatement(query);
			try {
				statement.setDate(1, de);
				statement.setDate(2, ds);
				
				if (nuCode != null) {
					statement.setString(3, nuCode);
				}
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					list.add(rs.getLong("ID"));
				}
				
			} finally {
				statement.close();
			}
		} catch(SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}
	
	/**
	 * Returns one FormValues for each distinct combination of user code, validity dates and number
	 * among permissions overlapping the period. regionCodes must not be null. getFormPresence
	 * calls this with period 0.
	 */
	public List<FormValues> getPermissionFormList(int year, int period, 
		String[] regionCodes, boolean includeChildReg)
		throws DaoException {
		List<FormValues> list = new ArrayList<FormValues>();
		try {
			String query = "select distinct KODP, DATEBEGIN, DATEEND, NUMREG from "+getTableName()+
				" where DATEBEGIN<? and DATEEND>?";
		
			if (regionCodes.length > 0){
				String s = RegionsList.getWhere(regionCodes, includeChildReg, "REG");
				query += " and ("+s+")";
			}
			
			int m1 = Period.values()[period].getFirstMonth()-1;
			int m2 = Period.values()[period].getLastMonth()-1;
			int d2 = Period.values()[period].getLastDay();
			Calendar c = Calendar.getInstance();
			c.set(year, m1, 1);
			java.sql.Date ds = new java.sql.Date(c.getTimeInMillis());
			
	        c.set(year, m2, d2);
	        java.sql.Date de = new java.sql.Date(c.getTimeInMillis());
			
			PreparedStatement statement = prepareStatement(query);
			try {
				statement.setDate(1, de);
				statement.setDate(2, ds);
				
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					Date date1=rs.getDate("DATEBEGIN");
					Date date2=rs.getDate("DATEEND");
					FormValues fd = new FormValues(rs.getString("KODP"), rs.getString("NUMREG"),date1,date2);
					
					list.add(fd);
				}
				
			} finally {
				statement.close();
			}
		} catch(SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}
	
	/**
	 * Sums permitted emission over the matching permissions through PermissionPollDao. With no
	 * matching permission it returns 0 without a second query.
	 */
	@Override
	public double getPermEmission(TaskParams params) throws DaoException {
		List<Long> permList = getPermissionIdList(params.getYear(), params.getPeriod(),
			params.getNuCode(), params.getRegionCodes(), params.isIncludeChildReg());
		if (permList.size() > 0) {
			return getPollDao().getPermEmission(permList);
		}
		return 0;
	}

    /**
     * Only the PermissionAir tag is handled; any other tag raises UnknowObjectException.
     */
    @Override
    public AbstractObjectParser createParser(XMLReaderHandler handler, String tag) throws ImportException {
        if(tag.equals("PermissionAir")) return new PermissionParser(handler,null);
        throw new UnknowObjectException();
    }

    /**
     * Finds the stored counterpart of an imported permission. A row with the same ID counts only
     * if user code, number and date all match. Otherwise the lookup falls back to user code,
     * number and date, and returns null when number or date is missing. Format 2 and 3 go to
     * Permission2DAO, and non-permission objects raise UnknowObjectException.
     */
    public Object findOldObject(Object item) throws ImportException {
        if(item instanceof PermissionShort){
            PermissionShort perm=(PermissionShort)item;
            if(perm.getVersion()==2 || perm.getVersion()==3){
                return getDAO2().findOldObject(perm);
            } 
            try {
                PermissionShort oldPerm=getPermission(perm.getId());
                // perm.getNuCode() must be non-null here whenever a row with this ID exists.
                if(oldPerm!=null && perm.getNuCode().equals(oldPerm.getNuCode()) && 
                        perm.getNumber()!=null && perm.getNumber().equals(oldPerm.getNumber()) 
                        && perm.getDate()!=null && perm.getDate().equals(oldPerm.getDate()) 
                            ) return oldPerm;
                
                if(perm.getNumber()!=null && perm.getDate()!=null) return getPermission(perm.getNuCode(),perm.getNumber(),perm.getDate());
            } catch (DaoException e) {
            	 throw new ImportException(e);
            }
        } else 
            throw new UnknowObjectException("Unknow Object");
        return null;
    }

    /**
     * Wraps a permission in an export package with a readable caption built from its number, date
     * and region name.
     */
    public ChildPackage<?> getPackage(Object data) throws ImportException {
        if(data instanceof PermissionShort){
            PermissionShort perm=(PermissionShort)data;
            PermissionPackage pkg=new PermissionPackage(perm);
            Region reg=perm.getRegion();
            String caption="Разрешение на выброс в атмосферный воздух";
            if(perm.getNumber()!=null) caption+=" №"+perm.getNumber();
            else caption+=" Без номера";
            // Formats the date as day.month.year followed by " г.". For example, number 12 dated 5
            // March 2021 in a region named X gives a caption ending "№12 от 05.03.2021 г. X".
            if(perm.getDate()!=null) caption+=" от "+String.format("%1$td.%1$tm.%1$tY г.", perm.getDate());
            pkg.setCaption(caption+" "+(reg!=null ? reg.getName() : ""));
            return pkg;
        }
        throw new UnknowObjectException();
    }

    /**
     * Applies one imported permission. Format 2 and 3 are imported by Permission2DAO, then their
     * sources, norms and VSV norms are saved, with failures printed, not thrown. Other permissions
     * are deleted, updated or inserted by the do* helpers according to kind, and any other kind
     * does nothing. Nothing is committed here, and log entries wait in the queue for sendLog().
     */
    public void importObject(ImportKind kind, Object data, ProgressListener listener) throws ImportException {
    	Debug.writeLog(log, 0, "importObject('"+kind+"','"+data.getClass()+"("+data+")'");
        if(data instanceof PermissionShort){
        	if(((PermissionShort)data).getVersion()==2 || ((PermissionShort)data).getVersion()==3){
        		getDAO2().importObject(kind, data, listener);
        		// This cast requires format 2 and 3 objects to be Permission2 instances.
        		Permission2 p2 = (Permission2) data; 
        		try {
        			getPermSourceDAO().saveList(p2.getId(), p2.getSourceList());
                } catch (DaoException e) {
                    e.printStackTrace();
                }
				saveNormList(p2.getId(), p2.getNormList());
				saveNormVsvList(p2.getId(), p2.getVsvNormList());
                return;
             } 
        	// This cast requires all other versions to be full Permission objects.
        	Permission perm=(Permission)data;
            try {
                if(kind==ImportKind.DELETE){
                    doRemove(perm);
                    getLogList().add(log(Level.INFO,"Импорт. Удаление разрешения на выброс",perm,1));
                }
                else if(kind==ImportKind.UPDATE){
                    // doUpdate falls back to an insert with a new ID when the imported ID is not
                    // in the table.
                    doUpdate(perm);
                    getLogList().add(log(Level.INFO,"Импорт разрешения на выброс",perm,2));
                } else if(kind==ImportKind.INSERT){
                	Debug.writeLog(log, 0, "INSERT");
                    doInsert(perm);
                    getLogList().add(log(Level.INFO,"Импорт разрешения на выброс",perm,0));
                }
                
            } catch (SQLException e) {
                throw new ImportException(e);
            } catch (DaoException e) {
                throw new ImportException(e);
            } catch (WeldalinException e) {
                throw new ImportException(e);
            }
            
        } else 
            throw new UnknowObjectException();
    }

    /**
     * Builds one export package per permission in the task's period. It loads pollutants for those
     * whose list is empty, so getPollutants() must not return null here.
     */
    @Override
    public Collection<ChildPackage<?>> getExportPackages(TaskParams params) throws WeldalinException {
        List<ChildPackage<?>> list= new ArrayList<ChildPackage<?>>();
        try {
            List<PermissionShort> permissions=getPermissionList(params);
            for(PermissionShort perm:permissions){
                if(perm.getPollutants().isEmpty()) perm.setPollutants(getPollutants(perm.getId(),perm.getVersion()));
                list.add(getPackage(perm));
            }
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
        return list;
    }

    /**
     * The default condition text is stored under key 2 and the default description under key 1.
     */
    @Override
    public String getDefaultCondition() throws DaoException {
        return getDefaultTextDAO().getText(2);
    }

    @Override
    public String getDefaultDescription() throws DaoException {
        return getDefaultTextDAO().getText(1);
    }
    
    /**
     * Returns the default signatures for keys 2, 3 and 6 in array positions 0 to 2, the same
     * positions setDefaultSign writes from.
     */
    @Override
    public Sign[] getDefaultSign() throws DaoException {
        Sign[] result=new Sign[3];
        result[0]=getDefaultSignDAO().getSign(2);
        result[1]=getDefaultSignDAO().getSign(3);
        result[2]=getDefaultSignDAO().getSign(6);
        return result;
    }
    
    @Override
    public Document getDocument(long id) throws DaoException {
        return getDocumentsDAO().getDocument(id);
    }

    private DefaultTextDAO getDefaultTextDAO() {
        if(defaultTextDAO==null) defaultTextDAO=new DefaultTextDAO();
        return defaultTextDAO;
    }

    private DefaultSignDAO getDefaultSignDAO() {
        if(defaultSignDAO==null) defaultSignDAO=new DefaultSignDAO();
        return defaultSignDAO;
    }
    
    private DocumentsDAO getDocumentsDAO() {
        if(documentsDAO==null) documentsDAO=new DocumentsDAO();
        return documentsDAO;
    }

    /**
     * Wraps a failed lookup of the control organ controller in DaoException.
     */
    @Override
    public ControlOrgan getControlOrgan(String regionCode) throws DaoException {
        try {
            return getControlOrganController().getControlOrgan(regionCode);
        } catch (ServiceLocatorException e) {
           throw new DaoException(e);
        }
    }

    /**
     * Returns the first entry for the user code and removes it from the list. Each FormValues is
     * therefore matched to at most one user, and a later user with the same code gets the next
     * entry.
     */
    private FormValues findValue(List<FormValues> list, String nu) {
        for(int i=0; i<list.size(); i++) {
            FormValues fv=list.get(i);
            if(fv.getNuCode().equals(nu)){
                list.remove(i);
                return fv;
            }
        }
        return null;
    }

	/**
	 * Pairs each nature user of the regions, child regions included, with a permission overlapping
	 * the first period of the year. kind 0 returns every user with or without a match, 1 only
	 * matched users, and 2 only unmatched users with null values; any other kind gives an empty
	 * list.
	 */
	@Override
	public List<FormData> getFormPresence(int year, String[] regions, int kind)	throws DaoException {
		
		List<FormData> list = new ArrayList<FormData>();
		
		try {
			List<FormValues> formValues = getPermissionFormList(year, 0, regions, true);
			
			List<INatureUser> nuList = getNatureUserController().getNatureUserByAll(regions, true, null);
			
			if (kind == 0) {
				for(INatureUser nu:nuList) {
					FormValues fv=findValue(formValues, nu.getId());
					FormDataImpl fd=new FormDataImpl(nu, fv);
					list.add(fd);
				}
			} else if (kind == 1) {
				for(INatureUser nu:nuList) {
					FormValues fv=findValue(formValues, nu.getId());
					if(fv!=null) {
						FormDataImpl fd=new FormDataImpl(nu, fv);
						list.add(fd);
					} 						
				}
			} else if (kind == 2) {
				for(INatureUser nu:nuList) {
					FormValues fv=findValue(formValues, nu.getId());
					if(fv==null){
						FormDataImpl fd=new FormDataImpl(nu, null);
						list.add(fd);
					} 						
				}
			}
		
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}

		return list;
	}

	/**
	 * Returns the distinct calendar years of DATEBEGIN for one user, in the order the rows arrive
	 * and not sorted.
	 */
	@Override
	public int[] getYears(String nuCode, String[] regions, boolean includeChildReg) throws DaoException {
	    List<Integer> years= new ArrayList<Integer>();

	    try {
		    String sql = "select distinct DATEBEGIN from "+getTableName()+" where KODP=? ";
		    if (regions != null && regions.length > 0) {
		      // Builds an OR list with one placeholder per region. With child regions, codes 01
		      // and 02 give "AND (REG LIKE ? OR REG LIKE ? )" bound as 01% and 02%, so every code
		      // starting with those prefixes matches.
		      sql +="AND (";
		      for( int i=0; i<regions.length; i++) {
		        if (i>0) sql +=" OR ";
		        if(includeChildReg) sql +="REG LIKE ? ";
		        else sql +="REG=? ";
		      }
		      sql +=")";
		    }
			PreparedStatement statement = prepareStatement(sql);
			try {
				statement.setString(1, nuCode);
				if (regions != null) {
					for (int i=0; i<regions.length; i++) {
						// Region parameters start at position 2 because KODP takes position 1.
						statement.setString(i+2, includeChildReg ? regions[i]+"%" : regions[i]);
					}
				}
			    ResultSet rs = executeQuery(statement);
			    while (rs.next()) {
			      java.sql.Date db = rs.getDate("DATEBEGIN");
			      if (db != null) {
			        Calendar c = Calendar.getInstance();
			        c.setTime(db);
			        int y = c.get(Calendar.YEAR);
			        // The indexOf check drops repeats, since distinct dates within one year yield
			        // the same year.
			        if (years.indexOf(y) < 0) {
			          years.add(y);
			        }
			      }
			    }
			} finally {
				statement.close();
			}
		} catch(SQLException e) {
			throw new DaoException(e);
		}

		// Copies the boxed years into the int array the interface returns.
		int[] result = new int[years.size()];
		int n = 0;
		for (Integer y : years) {
			result[n++] = y;
		}

		return result;
	}
	
	/**
	 * Runs the same year extraction over the whole table with no filter.
	 */
	@Override
	public int[] getYears() throws DaoException {
	    List<Integer> years= new ArrayList<Integer>();

	    try {
		    String sql = "select distinct DATEBEGIN from "+getTableName();
			PreparedStatement statement = prepareStatement(sql);
			try {
			    ResultSet rs = executeQuery(statement);
			    while (rs.next()) {
			      java.sql.Date db = rs.getDate("DATEBEGIN");
			      if (db != null) {
			        Calendar c = Calendar.getInstance();
			        c.setTime(db);
			        int y = c.get(Calendar.YEAR);
			        if (years.indexOf(y) < 0) {
			          years.add(y);
			        }
			      }
			    }
			} finally {
				statement.close();
			}
		} catch(SQLException e) {
			throw new DaoException(e);
		}

		int[] result = new int[years.size()];
		int n = 0;
		for (Integer y : years) {
			result[n++] = y;
		}

		return result;
	}
    
    @Override
    public List<PermissionChange> getChanges(long id)  throws DaoException {
        return getChangeDao().getList(id);
    }

	/**
	 * Builds a log entry whose message lists number, date, validity range, user code and region,
	 * with dates in the default locale format. params holds tableName, nuCode, nuName and action
	 * in slots 0 to 3. Slot 2 stays null when the nature user cannot be found.
	 */
	protected LogData log(Level level, String message, PermissionShort p, int action) {
		message+=" № "+p.getNumber();
		DateFormat format = DateFormat.getDateInstance();
		if (p.getDate() != null) {
			message+=" от "+ format.format(p.getDate());
		}
		if (p.getStartDate()!= null && p.getEndDate() != null) {
			message+=" действующее с "+ format.format(p.getStartDate())+
					" по "+format.format(p.getEndDate());
		}
		message+=" код пр. "+p.getNuCode();
		message+=" регион "+p.getRegionCode();
		Object[] params = new Object[4];
		 // 0
		params[0] = new StringBuilder("tableName=").append(getTableName()).toString();
		// 1
        INatureUser nu=p.getNatureUser();
        // When the object has no nature user, this falls back to a controller lookup. A locator
        // failure is printed and the name is left out.
        if (nu==null){
        	try {
				nu = getNatureUserController().findINatureUser(p.getNuCode());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
        }
		params[1] = new StringBuilder("nuCode=").append(p.getNuCode()).toString();
		if (nu!=null) {
			// 2
			params[2] = new StringBuilder("nuName=").append(nu.getName()).toString();
		}
		// 3
		params[3] = new StringBuilder("action=").append(action).toString();
		return new LogData(level, message, params); 
	}

	private List<LogData> getLogList() {
		if (logList==null) {
			logList = new ArrayList<LogData>();
		}
		return logList;
	}
	
	/**
	 * Sends the queued import log entries and drops the queue even when sending fails, so the next
	 * import starts with an empty list.
	 */
	public void sendLog() {
		try {
			sendLog(logList);
		}
		finally {
			logList = null;
		}
	}

    /**
     * Sums per-pollutant PDV and VSV values over the task's permissions for the task year. It
     * returns null when no permission matches, but an empty list when permissions match and none
     * has started by that year.
     */
    @Override
    public List<IPermissionPollutant> getPermissionPollutants(TaskParams params) throws DaoException {
        List<PermissionShort> permList = getPermissionList(params);
        if(permList.size()>0) {
            List<IPermissionPollutant> result = new ArrayList<IPermissionPollutant>();
            for(PermissionShort perm : permList) {
                // ind is the task year's offset from the permission's start year and selects the
                // yearly value. A permission starting in 2020 read for 2022 uses getPdv(2) and
                // getVsv(2). Permissions starting after the task year are skipped.
                int ind = params.getYear()-perm.getStartYear();
                if (ind >= 0) {
                	List<IPermissionPollutant> pollList = getPollutants(perm.getId(), perm.getVersion());
	                for(IPermissionPollutant p:pollList) {
	                    // Pollutants merge through indexOf, so equality between a stored pollutant
	                    // and an accumulated PermissionPollKvDetails decides which totals combine.
	                    int i=result.indexOf(p);
	                    IPermissionPollutant poll;
	                    if(i>=0) {
	                        poll=result.get(i);
	                    } else {
	                        poll=new PermissionPollKvDetails(p.getCode(), p.getName());
	                        result.add(poll);
	                    }
	                    poll.setPdvY(poll.getPdvY()+p.getPdv(ind));
	                    poll.setVsvY(poll.getVsvY()+p.getVsv(ind));
	                    
	                }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Same aggregation, but the permissions come from getPermissionsByDate over the given
     * inclusive range instead of the task period.
     */
    @Override
    public List<IPermissionPollutant> getPermissionPollutants(TaskParams params, Date start, Date end) throws DaoException {
        List<PermissionShort> permList = getPermissionsByDate(params.getNuCode(), params.getRegionCodes(),
                params.isIncludeChildReg(), start, end);
        if(permList.size()>0) {
            List<IPermissionPollutant> result = new ArrayList<IPermissionPollutant>();
            for(PermissionShort perm : permList) {
                int ind = params.getYear()-perm.getStartYear();
                if (ind >= 0) {
                    List<IPermissionPollutant> pollList = getPollutants(perm.getId(), perm.getVersion());
                    for(IPermissionPollutant p:pollList) {
                        int i=result.indexOf(p);
                        IPermissionPollutant poll;
                        if(i>=0) {
                            poll=result.get(i);
                        } else {
                            poll=new PermissionPollKvDetails(p.getCode(), p.getName());
                            result.add(poll);
                        }
                        poll.setPdvY(poll.getPdvY()+p.getPdv(ind));
                        poll.setVsvY(poll.getVsvY()+p.getVsv(ind));
                        
                    }
                }
            }
            return result;
        }
        return null;
    }


	/**
	 * Proposes a registration number. With a user code, the user's latest non-null NUMREG in the
	 * region, by issue date, is returned unchanged. Otherwise, or when none is found, the largest
	 * NUMREG in the region is incremented. The region is matched on its first four characters as a
	 * prefix, and regionCode must not be null. Returns null when nothing usable is found.
	 */
	@Override
	public String getNextNumber(String regionCode, String nuCode) throws DaoException {
		String reg = regionCode.length()>4 ? regionCode.substring(0, 4) : regionCode;
		String number = null;
		try { 
		
	        // Ищем последний номер разрешения у данного НП
			if (nuCode != null) {
				String sql = "select NUMREG from "+getTableName()+
					" where REG LIKE ? and KODP=? and NUMREG is not null"+
					" order by DATEV desc";
				
		        PreparedStatement statement = prepareStatement(sql);
		        try {
			        statement.setString(1, reg+"%");
			        statement.setString(2, nuCode);
			        ResultSet rs = statement.executeQuery();
					// Only the first row, the one with the newest DATEV, is used.
					if (rs.next()) {
						number = rs.getString(1);
					}
		        } finally {
		        	statement.close();
		        }
			}
	        
	        if (number == null || number.length() == 0) {
	        	// Если не нашли, то ищем максимальный номер разрешения в регионе
		        PreparedStatement statement = prepareStatement("select max(NUMREG) from "+getTableName()+
		        	" where REG LIKE ?");
		        try {
			        statement.setString(1, reg+"%");
			        ResultSet rs = statement.executeQuery();
					if (rs.next()) {
						String s = rs.getString(1);
						if (s != null) {
							// Поиск последовательности цифр после знака "-"
							int n = s.indexOf('-');
							// The digits right after the first dash are incremented and
							// left-padded to their old width, and anything after those digits is
							// dropped. "AB-0041/x" becomes "AB-0042". "AB-9" becomes "AB-10",
							// because the format sets only a minimum width. With no digits after
							// the dash, number stays null.
							if (n >= 0) {
								String s1 = s.substring(n+1);
								// Ищем первую строку цифр
								int i = 0;
								while (i < s1.length() && (s1.charAt(i) >= '0' && s1.charAt(i) <= '9')) i++;
								
								if (i > 0) {
									String num = s1.substring(0, i);
									
									try {
										long l = Long.parseLong(num);
										++l;
										
										number = s.substring(0, n+1) + 
												String.format("%0"+i+"d", l);
									} catch (Exception e) {
									}
								}
							}
							else {
								// Without a dash the whole value must parse as a number, so "99"
								// becomes "100"; otherwise number stays null.
								try {
									long l = Long.parseLong(s);
									++l;
									number = ""+l;
								} catch (Exception e) {
								}
							}
						}
					}
		        } finally {
		        	statement.close();
		        }
	        }
			return number;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Looks the inventory controller up once. On a locator failure it prints the error and returns
	 * null, so the next call tries again.
	 */
	@Override
	public InventoryController getInventoryController() {
		if (inventoryControler == null) {
			try {
                inventoryControler = (InventoryController)ServiceLocatorFactory.getLocator()
                    .getService(InventoryController.class.getName());
            } catch (ServiceLocatorException e) {
                e.printStackTrace();
                return null;
            }
		}
		return inventoryControler;
	}

    /**
     * Clones a permission. The source is the object itself when it is a full Permission; otherwise
     * the stored row is reloaded by ID. Missing pollutants are loaded onto p before cloning.
     */
    @Override
    public PermissionShort copyPermission(PermissionShort p) throws DaoException {
        PermissionShort oldP;
        if(p instanceof Permission){
            oldP=(Permission)p;
        } else {
            oldP=getPermission(p.getId());
        }
        if(p.getPollutants()==null) p.setPollutants(getPollutants(p.getId(),p.getVersion()));
        PermissionShort newP=oldP.clone();
        newP.setIdDoc(0);// Так поле в БД необязательное то можно установить его в 0
        newP.setChanges(null); //список изменений
        return newP;
    }
    
    
    /**
     * These norm and source accessors print DaoException and return an empty list, or skip the
     * save, instead of throwing, so callers cannot tell a failure from no data.
     */
    @Override
    public List<NormSP> getNormList(long id) {
    	List<NormSP> list = new ArrayList<NormSP>();
    	try {
			list = getNormDAO().getList(id);
		} catch (DaoException e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    
    @Override
	public List<NormSP> getNormList(long id, int year) {
    	List<NormSP> list = new ArrayList<NormSP>();
    	try {
			list = getNormDAO().getList(id, year);
		} catch (DaoException e) {
			e.printStackTrace();
		}
    	return list;
	}

	@Override
	public void saveNormList(long id, List<NormSP> normList) {
		try {
			getNormDAO().saveNorms(id, normList);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<EmissionSource> getSourceList(long id) {
		List<EmissionSource> list = new ArrayList<EmissionSource>();
		try {
			list = getPermSourceDAO().getList(id);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void saveSourceList(long id, List<EmissionSource> sourceList) {
		try {
	        getPermSourceDAO().saveList(id, sourceList);
        } catch (DaoException e) {
            e.printStackTrace();
        }
	}

    @Override
    public List<EmissionSource> getSourceList(PermissionShort permission) {
        List<EmissionSource> list = new ArrayList<EmissionSource>();
        try {
            list = getPermSourceDAO().getList(permission.getId());
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void saveSourceList(PermissionShort permission, List<EmissionSource> sourceList) {
        try {
            getPermSourceDAO().saveList(permission.getId(), sourceList);
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public List<NormSP> getNormVsvList(long id) {
        List<NormSP> list = new ArrayList<NormSP>();
        try {
            list = getNormVsvDAO().getList(id);
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    
    @Override
    public List<NormSP> getNormVsvList(long id, int year) {
        List<NormSP> list = new ArrayList<NormSP>();
        try {
            list = getNormVsvDAO().getList(id, year);
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    @Override
    public void saveNormVsvList(long id, List<NormSP> normList) {
        try {
            getNormVsvDAO().saveNorms(id, normList);
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums norms per year and pollutant code for one permission. A start year of 0 is rejected, as
     * is an end year more than 7 years after the start year: start 2020 with end 2028 gives ey 8
     * and a UserException. Duplicate pairs are added into the first NormSP seen, which modifies
     * objects in the loaded list. Result order follows the HashMap.
     */
    @Override
    public Collection<NormSP> getSumNormSPByYear(PermissionShort permission) throws WeldalinException {
        int pdvYear = permission.getStartYear();
        if(pdvYear==0){
            throw new UserException("Не установлен год разработки проекта нормативов ПДВ!");
        }
        int sy=permission.getStartYear()-pdvYear;
        int ey=permission.getEndYear()-pdvYear;
        if(sy<0) throw new UserException("Начало действия разрешения меньше года разработки проекта нормативов ПДВ!") ;
        if(ey>7) throw new UserException("Начало действия разрешения больше действия проекта нормативов ПДВ!") ;
        
        List<NormSP> list=getNormList(permission.getId());
        Map<YearCode,NormSP> normMap = new HashMap<YearCode, NormSP>();
        for(NormSP nsp: list){
            YearCode yc=new YearCode(nsp.getYear(), nsp.getCode());
            NormSP nsp4=normMap.get(yc);
            if(nsp4==null) normMap.put(yc, nsp);
            else{
                nsp4.setEmissionS(nsp4.getEmissionS()+nsp.getEmissionS());
                nsp4.setEmissionY(nsp4.getEmissionY()+nsp.getEmissionY());
            }
        }
        return normMap.values();
    }
    
    
    /**
     * Sums VSV norms per year and pollutant code the same way, after the year-0 and range checks.
     * A DaoException from the loader is wrapped in WeldalinException.
     */
    @Override
    public Collection<NormSP> getSumNormVsvByYear(PermissionShort permission) throws WeldalinException {
        try {
            int pdvYear = permission.getStartYear();
            if (pdvYear==0) {
                throw new UserException("Не установлен год разработки проекта нормативов ПДВ!");
            }
            int sy = permission.getStartYear()-pdvYear;
            int ey = permission.getEndYear()-pdvYear+1;
            if (sy < 0) throw new UserException("Начало действия разрешения меньше года разработки проекта нормативов ПДВ!") ;
            if (sy > 5) throw new UserException("Начало действия разрешения больше действия проекта нормативов ПДВ!") ;
            List<NormSP> list=getNormVsvDAO().getList(permission.getId());
            Map<YearCode,NormSP> normMap = new HashMap<YearCode, NormSP>();
            for (NormSP nsp: list) {
                YearCode yc=new YearCode(nsp.getYear(), nsp.getCode());
                NormSP nsp4=normMap.get(yc);
                if(nsp4==null) normMap.put(yc, nsp);
                else {
                    nsp4.setEmissionS(nsp4.getEmissionS()+nsp.getEmissionS());
                    nsp4.setEmissionY(nsp4.getEmissionY()+nsp.getEmissionY());
                }
            }
            return normMap.values();
            
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }
    
    
    /**
     * Map key for a norm's year and pollutant code. As an inner class, its equality and hash also
     * include the enclosing DAO instance, which is the same for every key built in one call.
     */
    class YearCode{
        public YearCode(int year2, int code2) {
            year=year2;code=code2;
        }
        public int year;
        public int code;
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + code;
            result = prime * result + year;
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            YearCode other = (YearCode)obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (code != other.code)
                return false;
            if (year != other.year)
                return false;
            return true;
        }
        private PermissionDAO getOuterType() {
            return PermissionDAO.this;
        }
    }

    /**
     * @return the permDocTypeDao
     */
    @Override
    public PermissionDocTypeDAO getPermissionDocTypeDAO() {
        // Cached like the other helpers and also exposed through the controller interface.
        if(permDocTypeDao==null){
            permDocTypeDao=new PermissionDocTypeDAO();
        }
        return permDocTypeDao;
    }

    @Override
    public List<PermissionDocType> getPermissionDocTypeList() throws DaoException {
        return getPermissionDocTypeDAO().getPermissionDocTypeList();
    }

    /**
     * Writes the document link, the current principal as modifier and a timestamp from the object
     * into one row, then commits at once. An SQLException is rethrown as DaoException.
     */
    @Override
    public void updateDoc(PermissionShort perm) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(UPDATE_DOC_SQL);
            try {
                statement.setLong(1, perm.getIdDoc());
                statement.setString(2, truncate(getPrincipalName(),255));
                statement.setLong(3, perm.getTimeCreation());
                statement.setLong(4, perm.getId());
                executeUpdate(statement);
            } finally {
                statement.close();
            }
            commit();
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    
	
}
