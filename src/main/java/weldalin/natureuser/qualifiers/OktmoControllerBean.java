/*
 * Reads OKTMO data from the same KLOKATO table the OKATO controller uses. find looks rows up by
 * the OKTMO column, findByOkato maps a KOD value to its OKTMO entry, and findByReg goes from a
 * registration code through the KLREG table to findByOkato. getList(), getTopList and
 * getList(String) walk rows by KOD the same way the OKATO controller does, building OktmoDetails
 * from KOD and NAME. The two lookup caches are instance fields, created on first use and never
 * cleared. Every query skips names ending with a slash, and failures are printed or logged, giving
 * null or a partial list.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.OktmoController;
import weldalin.common.RegionsList;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Oktmo;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * Контроллер общероссийского классификатора территорий муниципальных образований (ОКТМО)
 * 
 */
@Stateless
@Local({OktmoController.class})
public class OktmoControllerBean extends AbstractDao implements OktmoController 
{
	
	private static String TABLE_NAME = "KLOKATO";
	private static final String [][] PK_FIELDS = {{"KOD","varchar(11)"}};
	private static final String [][]  FIELDS = {	{"NAME","VARCHAR(500)"},
													{"OKTMO","VARCHAR(11)"}
												};

	// Takes the same prefix and excluded-code parameters as the OKATO controller, but selects only
	// KOD and NAME.
	private static final String findChildsSql = "select KOD, NAME from KLOKATO where KOD LIKE ? and KOD <> ? ORDER BY KOD";
	
	// Several rows may share one OKTMO value; ORDER BY KOD makes find return the one with the
	// lowest KOD among them.
	private static final String findSql = "select KOD, NAME, OKTMO from KLOKATO where OKTMO = ? ORDER BY KOD";
	private static final String findByOkatoSql = "select KOD, NAME, OKTMO from KLOKATO where KOD = ? ORDER BY KOD";
	private Map<String,Oktmo> regMap; // Кеш соответствий кодов регистрации кодам ОКТМО
	private Map<String,Oktmo> okatoMap; // Кеш соответствий кодам ОКАТО кодам ОКТМО, идентифицирующим одну и ту же территорию


	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getPkFieldsList()
	 */
	public String[][] getPkFieldsList() 
	{
		return PK_FIELDS;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getFieldsList()
	 */
	public String[][] getFieldsList() 
	{
		return FIELDS;
	}
	
	protected String getTableName() 
	{
		return TABLE_NAME;
	}
	
	// Each bean instance has its own caches, unlike the static maps of the OKFS and OKOPF
	// controllers.
	private Map<String,Oktmo> getRegMap() {
		if(regMap == null) {
			regMap = new HashMap<String, Oktmo>();
		}
		return regMap;
	}

	private Map<String,Oktmo> getOkatoMap() {
		if(okatoMap == null) {
			okatoMap = new HashMap<String, Oktmo>();
		}
		return okatoMap;
	}
	
	/* (non-Javadoc)
	 * @see weldalin.common.OktmoController#find(java.lang.String)
	 */
	public Oktmo find(String code) 
	{
		try {			
			PreparedStatement statement = prepareStatement(findSql);
			try {
				statement.setString(1,code);
				ResultSet rs = executeQuery(statement);
				String name;
				// Считываем отдельный объект
				while(rs.next()) {
					name = rs.getString("NAME");
					if(name.endsWith("/")) {
						continue;
					}
					// The result carries the OKTMO code that was asked for, not the row's KOD.
					return new OktmoDetails(code,name);					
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

	public Oktmo findByOkato(String code) 
	{
		// Ищем согласно соответствию ОКАТО
		if(code == null) {
			return null;
		}

		// Only successful lookups are stored, so a code that finds nothing is queried again on
		// every call.
		if(getOkatoMap().containsKey(code)) {
			return getOkatoMap().get(code);
		}
		
		try {			
			PreparedStatement statement = prepareStatement(findByOkatoSql);
			try {
				statement.setString(1,code);
				ResultSet rs = executeQuery(statement);
				String name;
				// Считываем отдельный объект
				while(rs.next()) {
					name = rs.getString("NAME");
					if(name.endsWith("/")) {
						continue;
					}
					
					// The result's code is the row's OKTMO value, while the cache key is the KOD
					// value that was asked for.
					Oktmo oktmo = new OktmoDetails(rs.getString("OKTMO"),name);
					getOkatoMap().put(code, oktmo);
					return oktmo;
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
	
	public Oktmo findByReg(String code) 
	{
		// Ищем в кеше по коду регистрации
		if(getRegMap().containsKey(code)) {
			return getRegMap().get(code);
		}
		
		// If KLREG has no row for the code, this empty value is still passed to findByOkato, and
		// whatever it returns, null included, is cached.
		String okato = "";
		// Ищем в таблице соответствий соответствующий ОКАТО
		try {
			PreparedStatement statement = prepareStatement("select OKATO from KLREG where KOD = ?");
			try {
				statement.setString(1, code);
				ResultSet rs = executeQuery(statement);
				if(rs.next()) {
					okato = rs.getString(1);
				}
			} finally {
				statement.close();
			}

			// Кешируем результат поиска, в том числе неуспешный
			Oktmo oktmo = findByOkato(okato);
			getRegMap().put(code, oktmo);
			
			return oktmo;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		
		// Reached only after an SQL or DAO failure; nothing is cached then, so the next call
		// queries again.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see weldalin.common.OktmoController#getList()
	 */
	public List<Oktmo> getList() 
	{
		return load();
	}
	
	private List<Oktmo> load() 
	{
		List<Oktmo> list = new ArrayList<Oktmo>();
		try {			
			PreparedStatement statement = prepareStatement(getSelectAllSql());
			try {
				ResultSet rs = executeQuery(statement);
				// Считываем коды по порядку
				while(rs.next()) {
					String name = rs.getString("NAME");
					if(name.endsWith("/")) {
						continue;
					}
					
					// Entries are built from KOD, so this list holds KOD values as codes, while
					// find returns the OKTMO value.
					Oktmo oktmo = new OktmoDetails(rs.getString("KOD"),name);					
					list.add(oktmo);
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

	public List<Oktmo> getList(String oktmo) {
		
		if(oktmo == null || oktmo.length() == 0) {
			return getTopList();
		}
		
		// For a 5-character code such as "45263" the level is 1, so rows at level 2 are direct
		// children; lengths other than 2, 5, 8 or 11 count as level 0.
		int level = getLevel(oktmo);
		int childLevel = level + 1;
		
		List<Oktmo> childs = new ArrayList<Oktmo>();

		try {
			PreparedStatement statement = prepareStatement(findChildsSql);
			try {
				statement.setString(1, oktmo + "%");
				statement.setString(2, RegionsList.expandCode(oktmo));
				ResultSet rs = executeQuery(statement);
				try {
					while(rs.next()) {
						Oktmo result = new OktmoDetails(rs.getString("KOD"),rs.getString("NAME"));
						String code = result.getCode();

						// Пропускаем разделительные подзаголовки, заканчивающиеся слешом
						if(isSeparation(code, result.getName())) {
							continue;
						}
						
						// Deeper rows are kept only when the parent code that OktmoDetails derives
						// from their truncated code equals the given code.
						if(result.getLevel() == childLevel) {
							// Берем детей на уровень ниже
							childs.add(result);
						} else if(result.getLevel() > childLevel) {
							// если дочерний объекты начинаются с префикса, указывающего на родителя относим их тоже к детям
							if(result.getParentCode().equals(oktmo)) {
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
			// Any failure is logged at SEVERE, and the children gathered before it are still
			// returned.
			getLogger().log(Level.SEVERE, e.getMessage(), e);
		}		
		
		return childs;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.OktmoController#getTopList()
	 */
	public List<Oktmo> getTopList() {
		List<Oktmo> childs = new ArrayList<Oktmo>();

		try {
			// Matches only 11-character codes made of any two characters followed by nine zeros,
			// in code order.
			PreparedStatement statement = prepareStatement("select KOD, NAME from "+getTableName()+" where KOD LIKE \'__000000000\' order by KOD");
			try {
				ResultSet rs = executeQuery(statement);
				try {
					while(rs.next()) {
						Oktmo result = new OktmoDetails(rs.getString("KOD"),rs.getString("NAME"));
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
		return getClass().getResource("/weldalin/scripts/oktmo.sql");
	}

	// Two-character codes are never separators, even when their name ends with a slash.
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
