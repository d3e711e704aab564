/*
 * Reads gas component rows from SPRFUELLINK into GazComp objects. list selects the rows for one
 * task and fuel type, sorted by the NUM column, and resultSetToData turns each row into a GazComp
 * with its molar mass, density, formula and per-element constants. Only the shown select and
 * mapping touch the table data.
 */
package weldalin.ecosafe.air.methodics.png.item.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.methodics.png.item.GazComp;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads gas component rows keyed by task, fuel type and component code; this class writes nothing.
 */
public class GazCompDAO extends AbstractDao {
	private static final String TABLE_NAME="SPRFUELLINK";
	/**
	 * The primary key has three columns, so one component code can occur once for each task and
	 * fuel type.
	 */
	private final static String PK_FIELDS[][]={{"TASK", "INTEGER NOT NULL"}, {"FUELTYPE", "SMALLINT NOT NULL"}, {"KOD","SMALLINT NOT NULL"}};
	/**
	 * The columns C, H, S, O and N hold numeric values and CC, CH, CO, CS and CN hold small
	 * integers; each letter pairs with one GazComp index.
	 */
	private final static String FIELDS[][]={
		{"NUM","TSMALL"},
		{"NAME","VARCHAR(250)"},
		{"FORM","VARCHAR(20)"},
		{"MOLM","NUMERIC(9,3)"},
		{"PLOT","NUMERIC(9,3)"},
		{"C","NUMERIC(9,3)"},
		{"H","NUMERIC(9,3)"},
		{"S","NUMERIC(9,3)"},
		{"O","NUMERIC(9,3)"},
		{"N","NUMERIC(9,3)"},			
		{"CC","SMALLINT"},
		{"CH","SMALLINT"},
		{"CO","SMALLINT"},
		{"CS","SMALLINT"},
		{"CN","SMALLINT"},
	};
	

	@Override
	protected String[][] getFieldsList() {return FIELDS;}
	@Override
	protected String[][] getPkFieldsList() {return PK_FIELDS;}
	protected String getTableName() {return TABLE_NAME;}
	@Override
	protected URL getScriptUrl() {return getClass().getResource("sprfuellink.sql");}

	
	protected GazComp resultSetToData(ResultSet rs) throws SQLException, DaoException {
		GazComp result=new GazComp();
		// The component number comes from KOD, the key column; NUM serves only to order the list.
		result.setNum(rs.getInt("KOD"));
		result.setName(rs.getString("NAME"));
		result.setMolyarnaMassa(rs.getDouble("MOLM"));	
		// Integer columns go to the atom constants and the matching numeric columns to the volume
		// constants, under the same IND_ indexes.
		result.setAtomConst(GazComp.IND_C, rs.getInt("CC"));
		result.setAtomConst(GazComp.IND_H, rs.getInt("CH"));
		result.setAtomConst(GazComp.IND_N, rs.getInt("CN"));
		result.setAtomConst(GazComp.IND_O, rs.getInt("CO"));
		result.setAtomConst(GazComp.IND_S, rs.getInt("CS"));
		result.setDensity(rs.getDouble("PLOT"));
		result.setFormula(rs.getString("FORM"));
		result.setVolumeConst(GazComp.IND_C,rs.getDouble("C"));
		result.setVolumeConst(GazComp.IND_H,rs.getDouble("H"));
		result.setVolumeConst(GazComp.IND_N,rs.getDouble("N"));
		result.setVolumeConst(GazComp.IND_O,rs.getDouble("O"));
		result.setVolumeConst(GazComp.IND_S,rs.getDouble("S"));
		return result;
	}
	
	protected void insertData(PreparedStatement insertStatement, GazComp data) throws SQLException {
		
	}
	
	
	public List <GazComp> list(int task,int type) throws DaoException {
		try {
			// When no row matches the task and type, an empty list is returned.
			PreparedStatement selectStatement=prepareStatement(getSelectAllSql()+" where TASK=? and FUELTYPE=? ORDER BY NUM");
			try {
				selectStatement.setInt(1, task);
				selectStatement.setInt(2, type);
				ResultSet rs =executeQuery(selectStatement);
				List <GazComp> result=new ArrayList<GazComp>();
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
