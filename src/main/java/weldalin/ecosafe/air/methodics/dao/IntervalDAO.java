/*
 * Reads and writes begin/end date ranges in LISTMETODICSINTERVAL, grouped by NUCODE. getList
 * selects every interval of one code. save writes each given interval as an upsert keyed on ID and
 * commits once at the end. Both methods print database errors instead of throwing them.
 */
package weldalin.ecosafe.air.methodics.dao;

import weldalin.common.Interval;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IntervalDAO extends AbstractDao {

	/**
	 * Column types are given as the domain names TID, TPREDPR and TDATE, used as they are.
	 */
	private static final String[][] PK_FIELDS = {
		{"ID", "TID"},
	};
	private static final String[][] FIELDS = {
		{"NUCODE", "TPREDPR"},
		{"BDATE","TDATE"},
		{"EDATE","TDATE"}
	};


	/**
	 * Prepared on first use and reused, so the SQL text is built only once per instance.
	 */
	private PreparedStatement selectStatement;
	private PreparedStatement saveStatement;


	@Override
	protected String getTableName() {
		return "LISTMETODICSINTERVAL";
	}


	protected String[][] getFieldsList(){
		return FIELDS;		
	}
	protected String[][] getPkFieldsList(){
		return PK_FIELDS;		
	}

	@Override
	protected String getSelectSql(){
		return new StringBuilder("Select * from ")
				.append(getTableName())
				.append(" where NUCODE=?")
				.toString();	
	}

	/**
	 * Returns an empty list when the code has no rows, and null when a database error occurs, so
	 * callers must tell those two apart.
	 */
	public List<Interval> getList(String nuCode) {
		List<Interval> list=new ArrayList<Interval>();
		try{
			if(selectStatement == null){
				selectStatement = prepareStatement(getSelectSql());
			}
			selectStatement.setString(1, nuCode);
			ResultSet rs = executeQuery(selectStatement);
			try {
				while(rs.next()){
					Interval interval=new Interval(rs.getDate("BDATE"), rs.getDate("EDATE"));
					interval.setID(rs.getString("ID"));
					list.add(interval);
				}
				return list;
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} catch (DaoException e) {
			e.printStackTrace();
			return null;
		}
	}


	
	/**
	 * Intervals without an ID get a new generated ID before binding, and the ID is written back
	 * into the object. Rows for intervals missing from the list are not deleted. If an error
	 * occurs midway, statements already executed are not committed by this method.
	 */
	public void save(String nuCode, List<Interval> list) {
		try {
			if(saveStatement == null){
				saveStatement = prepareStatement(getSaveSql());
			}


			for(Interval data:list){
				if(data.getId()==null){
					data.setID(""+genNewId());
				}
				
				saveStatement.setString(1, data.getId());
				saveStatement.setString(2, nuCode);
				// A missing begin or end date is stored as SQL NULL.
				if(data.getBeginDate()==null){
					saveStatement.setDate(3, null);
				}else{
					// The JDBC setter takes java.sql.Date, so the millisecond value of the given
					// date is wrapped in one.
					Date date=new Date(data.getBeginDate().getTime());
					saveStatement.setDate(3, date);
				}
				
				if(data.getEndDate()==null){
					saveStatement.setDate(4, null);
				}else{
					Date date=new Date(data.getEndDate().getTime());
					saveStatement.setDate(4, date);
				}
				execute(saveStatement);
			}

			commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
	/**
	 * An upsert matched on ID: an existing row with that ID is updated, otherwise a row is
	 * inserted.
	 */
	private String getSaveSql() {
		return new StringBuilder("UPDATE OR INSERT INTO ")
		.append(getTableName())
		.append(" (ID,NUCODE,BDATE,EDATE) VALUES(?,?,?,?) MATCHING (ID)")
		.toString();
	}
	
	
}
