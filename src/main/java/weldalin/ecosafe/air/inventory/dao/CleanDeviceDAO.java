/*
 * Stores the cleaning devices of one parent record in PASSPORTGOUDEV, one row per device, keyed by
 * the parent ID and a 1-based position NUM. update replaces the whole set by deleting and
 * reinserting, and getList reads it back in NUM order. Each device's three params and three
 * aberrance values are packed into one semicolon-separated string on write and split back on read.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.CleanDevice;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CleanDeviceDAO extends AbstractDao {
	private final String TABLE_NAME = "PASSPORTGOUDEV";
	private final String[][] PK_FIELDS = {{"ID", "NUMERIC(18)"}, {"NUM", "SMALLINT"}};	
	private final String[][] FIELDS = { 
	        {"NAME", "VARCHAR(512)"},
	        {"PRODUCER", "VARCHAR(512)"},	        
	        {"ASSIGN", "VARCHAR(512)"},
	        {"PARAMS", "VARCHAR(100)"},
	        {"ABERRANCE", "VARCHAR(100)"}	        
	    };

	protected void executeScript() {
		createForeignKey();
	}
	
	/**
	 * Links ID to PASSPORTGOU so that deleting or changing a parent row cascades to its devices;
	 * any failure is only printed, not thrown.
	 */
	protected void createForeignKey() {
		try {
		    String foreignKey = "alter table "+getTableName()+" add foreign key(ID) references "+
			        "PASSPORTGOU"+"(ID) on update cascade on delete cascade";
		
			Statement s = getConnection().createStatement();
			s.execute(foreignKey);
			commit();
		}
		catch(SQLException x) {
			x.printStackTrace();
		}
		catch(DaoException x) {
			x.printStackTrace();	
		}
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}
		
	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	public List<CleanDevice> getList(long id) throws DaoException {
		List<CleanDevice> result = new ArrayList<CleanDevice>();
		try {
			PreparedStatement stat = prepareStatement(getSelectAllSql() + " where ID=? order by NUM");
			try {
				stat.setLong(1, id);
				ResultSet rs = executeQuery(stat);				
				try {					
					while (rs.next()) 
						result.add(rsToData(rs));				
				}
				finally {
					rs.close();
				}
			}
			finally {
				stat.close();
			}		
		}
		catch(SQLException x) {
			throw new DaoException(x);
		}
		return result;
	}

	public void update(long id, List<CleanDevice> devices) throws DaoException {
		try {
			// Old rows are removed first so positions restart at 1; no commit is issued in this
			// method.
			delete(id);	
			PreparedStatement stat = prepareStatement(getInsSql());
			try {
				int n = 1;				
				for(CleanDevice device:devices) {					
					// Indexes 1-5 follow the FIELDS order and 6-7 the key columns, so they rely on
					// getInsSql listing FIELDS before PK_FIELDS in declared order.
					stat.setString(1, truncate(device.getName(), 512));
					stat.setString(2, truncate(device.getProducer(), 512));						
					stat.setString(3, truncate(device.getAssignation(), 512));	
					String p="", a="";
					// Exactly three values are joined, e.g. {1.5, 0.0, 2.0} becomes "1.5;0.0;2.0",
					// so both arrays need at least three entries.
					for(int i=0;i<3;i++) {
						if(i>0) {
							p += ";";
							a += ";";
						} 
						p += device.getParams()[i];
						a += device.getAberrance()[i];
					}
					stat.setString(4, p);
					stat.setString(5, a);					
					stat.setLong(6, id);
					stat.setInt(7, n++);	
					executeUpdate(stat);						
				}
			}
			finally {
				stat.close();
			}			
		}
		catch(SQLException x) {
			throw new DaoException(x);
		}		
	}
	
	public void delete(long id) throws DaoException {
		try {
			PreparedStatement delStat = prepareStatement("delete from "+getTableName()+" where ID=?");
			try {
				delStat.setLong(1, id);
				delStat.execute();
			}
			finally {
				delStat.close();
			}
		}
		catch(SQLException x) {
			throw new DaoException(x);
		}		
	}
	
	private CleanDevice rsToData(ResultSet rs) throws SQLException {
		CleanDevice device = new CleanDevice();
		device.setName(rs.getString("NAME"));
		device.setProducer(rs.getString("PRODUCER"));	
		device.setAssignation(rs.getString("ASSIGN"));				
		String params = rs.getString("PARAMS");
		if(params!=null && params.length()>0) {
			// At most three values are parsed: missing positions stay 0.0 and extra ones are
			// ignored. A null or empty column leaves the device's array unset.
			String p[] = params.split(";");
			double d[] = new double[3];
			for(int i=0;i<p.length && i<d.length;i++)
				d[i] = Double.parseDouble(p[i]);
			device.setParams(d);
		}
		String aberrance = rs.getString("ABERRANCE");
		if(aberrance!=null && aberrance.length()>0) {
			String p[] = aberrance.split(";");
			double d[] = new double[3];
			for(int i=0;i<p.length && i<d.length;i++)
				d[i] = Double.parseDouble(p[i]);
			device.setAberrance(d);
		}
		return device;
	}
	
}
