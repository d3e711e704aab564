/*
 * Serves the KLOKATO table as a tree of territorial codes: find returns one code, getList() every
 * row, getTopList the top level, and getList(String) the children of a code. Each result row
 * becomes an OkatoDetails, whose parent-code logic helps decide which deeper rows count as
 * children. Every query skips rows whose name ends with a slash. The table name and field getters
 * feed the AbstractDao base class, which builds the statements that find and getList() use.
 * Failures are printed or logged, never thrown, so callers get null or a possibly partial list.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.OkatoController;
import weldalin.common.RegionsList;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Okato;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * Контроллер общероссийского классификатора объектов административно-территориального деления (ОКАТО).
 * 
 */
@Stateless
@Local({OkatoController.class})
public class OkatoControllerBean extends AbstractDao implements OkatoController 
{
	private static String TABLE_NAME = "KLOKATO";
	
	private static final String [][] PK_FIELDS = {{"KOD","varchar(11)"}};
	
	private static final String [][]  FIELDS = {	{"OKTMO","VARCHAR(11)"},
													{"NAME","VARCHAR(500)"}
											};

	
	// The first parameter is the prefix pattern and the second is the parent's code as returned by
	// RegionsList.expandCode, so the parent row itself is not returned among its children.
	private static final String findChildsSql = "select KOD,OKTMO,NAME from KLOKATO where KOD LIKE ? and KOD <> ? ORDER BY KOD";

	
	public String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getFieldsList()
	 */
	public String[][] getFieldsList() {
		return FIELDS;
	}
	
	protected String getTableName() {
		return TABLE_NAME;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.OkatoController#find(java.lang.String)
	 */
	public Okato find(String code) {
		try {			
			// The base-class select statement takes one parameter, which is bound below to the
			// requested code.
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setString(1,code);
				ResultSet rs = executeQuery(statement);
				String name,oktmo;
				// Считываем отдельный объект
				while(rs.next()) {
					name = rs.getString("NAME");
					oktmo = rs.getString("OKTMO");
					// The first row whose name does not end with a slash is returned; if every row
					// is skipped or none matches, the method returns null.
					if(name.endsWith("/")) {
						continue;
					}
					return new OkatoDetails(code,oktmo,name);					
				}

			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return null;
	}


	/* (non-Javadoc)
	 * @see weldalin.common.OkatoController#getList()
	 */
	public List<Okato> getList() {
		return load();
	}
	
	private List<Okato> load() {
		List<Okato> list = new ArrayList<Okato>();
		try {			
			PreparedStatement statement = prepareStatement(getSelectAllSql());
			try {
				ResultSet rs = executeQuery(statement);
				// Считываем коды по порядку
				while(rs.next()) {
					String name = rs.getString("NAME");
					String oktmo = rs.getString("OKTMO");
					if(name.endsWith("/")) {
						continue;
					}
					
					// The code comes from the KOD column, while find reuses the code it was given.
					Okato okato = new OkatoDetails(rs.getString("KOD"),oktmo,name);					
					list.add(okato);
				}

			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		
		return list;
	}	

	public List<Okato> getList(String okato) {
		
		// A null or empty code stands for the root of the tree, so the top-level list is returned.
		if(okato == null || okato.length() == 0) {
			return getTopList();
		}
		
		// Level follows the code's length: for "45" it is 0, so children are sought at level 1;
		// lengths other than 2, 5, 8 or 11 also give 0.
		int level = getLevel(okato);
		int childLevel = level + 1;
		
		List<Okato> childs = new ArrayList<Okato>();

		try {
			PreparedStatement statement = prepareStatement(findChildsSql);
			try {
				// For "45" the pattern is "45%", which matches every code starting with it at any
				// depth.
				statement.setString(1, okato + "%");
				statement.setString(2, RegionsList.expandCode(okato));
				ResultSet rs = executeQuery(statement);
				try {
					while(rs.next()) {
						Okato result = new OkatoDetails(rs.getString("KOD"),rs.getString("OKTMO"),rs.getString("NAME"));
						String code = result.getCode();

						// Пропускаем разделительные подзаголовки, заканчивающиеся слешом
						if(isSeparation(code, result.getName())) {
							continue;
						}
						
						// A row is kept when it is exactly one level below the parent, or when it
						// is deeper but its parent code (derived in OkatoDetails from its
						// truncated code) equals the given code; other deeper rows are dropped.
						if(result.getLevel() == childLevel) {
							// Берем детей на уровень ниже
							childs.add(result);
						} else if(result.getLevel() > childLevel) {
							// если дочерний объекты начинаются с префикса, указывающего на родителя относим их тоже к детям
							if(result.getParentCode().equals(okato)) {
								childs.add(result);
							}
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				statement.close();
			}
		} catch (Exception e) {
			// Any failure is logged at SEVERE, and the children collected before it are still
			// returned.
			getLogger().log(Level.SEVERE, e.getMessage(), e);
		}		
		
		return childs;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.OkatoController#getTopList()
	 */
	public List<Okato> getTopList() {
		List<Okato> childs = new ArrayList<Okato>();

		try {
			// The pattern matches any two characters followed by nine zeros, so only 11-character
			// codes such as "45000000000" are returned, in code order.
			PreparedStatement statement = prepareStatement("select KOD, OKTMO, NAME from "+getTableName()+" where KOD LIKE \'__000000000\' order by KOD");
			try {
				ResultSet rs = executeQuery(statement);
				try {
					while(rs.next()) {
						Okato result = new OkatoDetails(rs.getString("KOD"),rs.getString("OKTMO"), rs.getString("NAME"));
						if(result.getName().endsWith("/")) {
							continue;
						}
						childs.add(result);
					}
				} finally {
					rs.close();
				}
			} finally {
				statement.close();
			}
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, e.getMessage(), e);
		}				
		return childs;
	}	

	protected URL getScriptUrl() {
		return getClass().getResource("/weldalin/scripts/okato.sql");
	}

	// Codes of two characters or fewer are never separators; longer codes are separators when the
	// trimmed name ends with a slash.
	private boolean isSeparation(String code, String name) {
			if(code.length() > 2) {
				return name.trim().endsWith("/");
			}
		return false;
	}	

	private int getLevel(String code) {
		
		switch (code.length()) {
		case 2:
			return 0;
		case 5:
			return 1;
		case 8:
			return 2;

		case 11:
			return 3;

		default:
			return 0;
		}
	}	
}
