/*
 * Maps rows of the PNG_COMBUST_FUELCOMP table to FuelComp objects and back, for subclasses that
 * supply the rest of the SecondTableDAO contract. resultSetToData reads each column by name,
 * insertData binds one FuelComp positionally, and list runs the select for one id and code and
 * collects every matching row.
 */
package weldalin.ecosafe.air.methodics.png.item.dao;

import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFuelCompDAO extends SecondTableDAO<FuelComp>{
	
	private static final String TABLE_NAME="PNG_COMBUST_FUELCOMP";
	/**
	 * Each entry pairs a column name with its type, and insertData binds these columns in this
	 * order.
	 */
	private static final String FIELDS[][]={
	{"NAME","VARCHAR(250)"},
	{"NUM","INTEGER"},
	{"CONTENTM","TN74"},
	{"MMASSA","TN52"},
	{"CONTENTV","TN74"},	
	{"NC","TN52"},
	{"DENS","TN74"},
	{"EXTCOMP","TN74"},
	};
	
	
	protected String[][] getFieldsList() { return FIELDS;}
	protected String getTableName() {return TABLE_NAME;}

	
	protected FuelComp resultSetToData(ResultSet rs) throws SQLException, DaoException {		
		// Columns are read by name, so the order of these setters does not matter.
		FuelComp result=new FuelComp(9);
		result.setName(rs.getString("NAME"));
		result.setContentv(rs.getDouble("CONTENTV"));
		result.setContentm(rs.getDouble("CONTENTM"));
		result.setMMassa(rs.getDouble("MMASSA"));
		result.setDensity(rs.getDouble("DENS"));	
		result.setExtract(rs.getDouble("EXTCOMP"));	
		result.setNc(rs.getInt("NC"));
		result.setNum(rs.getInt("NUM"));
		return result;
	}
	
	protected void insertData(PreparedStatement insertStatement, FuelComp data) throws SQLException {
		// Parameters 1 and 2 are not bound in this method; this method fills 3 to 10, following
		// the order of FIELDS.
		insertStatement.setString(3,data.getName());
		insertStatement.setInt(4, data.getNum());
		// Content by mass, molar mass and content by volume are unboxed directly, so they must be
		// non-null here or a NullPointerException is thrown.
		insertStatement.setDouble(5, data.getContentm().doubleValue());
		insertStatement.setDouble(6, data.getMMassa().doubleValue());
		insertStatement.setDouble(7, data.getContentv().doubleValue());	
		insertStatement.setInt(8, data.getNc());
		// A null density or extract is stored as 0.0, so it reads back as 0.0 and not null.
		insertStatement.setDouble(9, data.getDensity()!=null?data.getDensity().doubleValue():0.0);
		insertStatement.setDouble(10, data.getExtract()!=null?data.getExtract().doubleValue():0.0);
	}
	
	public List <FuelComp> list(String id,int code) throws DaoException {
		try {
			// The select takes the id as parameter 1 and the code as parameter 2; when no row
			// matches, an empty list is returned.
			PreparedStatement selectStatement=prepareStatement(getSelectSql());
			try {
				selectStatement.setString(1, id);
				selectStatement.setInt(2, code);
				ResultSet rs =executeQuery(selectStatement);
				List <FuelComp> result=new ArrayList<FuelComp>();
				try {
					while (rs.next()) {
						result.add(resultSetToData(rs));
					}
				}finally {rs.close();}
				return result;
			}finally {selectStatement.close();}
		}catch (SQLException e){throw new DaoException(e);}

	}
	
}
