/*
 * Serves a tree of regions stored in the KLREG table through a stateless EJB built on AbstractDao.
 * A code's length (2, 4, 7 or 12 characters) gives its type, and getParentCode/pushCode derive its
 * chain of ancestor codes. Lookups walk that chain from the static cache of level-0 regions down
 * through child maps that loadChilds fills on demand with one query per subtree. Public lookups
 * check permission through the security controller and confirm the code exists with a direct query
 * before walking the cache. update, executeScript, init and recode empty the cache, so the next
 * read reloads it from the table.
 */
package weldalin.qualifiers.region.request;

import weldalin.common.WeldalinException;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.qualifiers.region.RegionControllerLocal;
import weldalin.common.qualifiers.region.RegionDetails;
import weldalin.common.qualifiers.region.RegionRecoder;
import weldalin.common.view.ProgressListener;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.DbSource;
import and.dbcomp.dao.DaoException;
import and.util.SortedList;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.security.PermitAll;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * The same bean serves both the remote and the local interface; statement preparation, queries,
 * commit and rollback come from AbstractDao.
 */
@Remote(RegionController.class)
@Local(RegionControllerLocal.class)
@Stateless
public class RegionControllerBean extends AbstractDao implements RegionController, RegionControllerLocal {
	/**
	 * Static cache of level-0 regions keyed by code, shared by all bean instances. Child maps hang
	 * off each entry. It is filled lazily, and it is emptied by init, by executeScript and by update.
	 */
	protected static Map<String, RegionDetails> map = new ConcurrentHashMap<String, RegionDetails>();
	/**
	 * Set as the child map of every Village region, so loadChilds marks such a region as loaded
	 * without running a query.
	 */
	private static final Map<String, RegionDetails> emptyChilds = new HashMap<String, RegionDetails>();
	private static String TABLE_NAME = "KLREG";
	/**
	 * Column name and SQL type pairs: the key column here, the other columns in FIELDS.
	 */
	private final static String[][] PK_FIELDS = { { "KOD", "varchar(18) not null" } };
	private static final String[][] FIELDS = { 
		{ "NAME", "VARCHAR(50)" }, { "OKATO", "VARCHAR(11)" }, { "POSTCODE", "VARCHAR(6)" }, 
		{ "LEV", "SMALLINT" }, { "TIP", "TSMALL" } };

	/**
	 * TIP counts the other rows whose code starts with this row's code; copyEntityToDetails turns
	 * a count above zero into hasChild.
	 */
	private static final String selectTopSql = 
			"select KOD, NAME, LEV, OKATO, POSTCODE," + 
				"(select Count(*) from KLREG c where c.kod starting p.KOD and KOD <> p.KOD) TIP " + 
			"from KLREG p where p.lev=0 order by p.name";
	/**
	 * Parameter 1 is the parent code plus "%", parameter 2 the deepest level to return; sorting by
	 * level makes each parent row come before its descendants, which loadChilds relies on.
	 */
	private static final String findChildsSql = 
			"select KOD, NAME, LEV, OKATO, POSTCODE," + 
				"(select Count(*) from KLREG c where c.kod starting p.KOD and KOD <> p.KOD) TIP " + 
			"from KLREG p where p.kod LIKE ? and p.lev<=? order by p.lev, p.name";
	/**
	 * Prepared once per bean instance and reused by loadChilds; connectionClose and init close it
	 * and set it to null so it is prepared again.
	 */
	private PreparedStatement findChildsStatement;
	private SecurityController securityController;
	private RegionRecoderController regionRecoder;

	public RegionControllerBean() {
	}

	public RegionControllerBean(DbSource connection) {
		super(connection);
	}

	public String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	public String[][] getFieldsList() {
		return FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Region getRegion(String code) throws WeldalinException {
		return findRegion(code, false);
	}
	
	/**
	 * Looked up once through the service locator; if the lookup fails the error is printed, the
	 * field stays null and the next call tries again.
	 */
	public SecurityController getSecurityController() {
		if (securityController == null) {
			try {
				securityController = (SecurityController) ServiceLocatorFactory.getLocator()
						.getService(SecurityController.class.getName());
			} catch (ServiceLocatorException e1) {
				e1.printStackTrace();
			}
		}
		return securityController;
	}

	protected RegionDetails findRegion(String code) throws WeldalinException {
		return findRegion(code, true);
	}
	
	/**
	 * When valid is false (as from getRegion) the permission check is skipped; findRegion(String)
	 * always checks.
	 */
	protected RegionDetails findRegion(String code, boolean valid) throws WeldalinException {
		if (code == null) {
			return null;
		}
		// A trailing "*" asks for the region with all of its descendants loaded, e.g. "50*" looks
		// up "50".
		boolean allChild = code.endsWith("*");
		if (allChild) {
			code = code.substring(0, code.length() - 1);
		}
		if (valid && !getSecurityController().valid(RegionController.class, code)) {
			return null; // Нет разрешения
		}
		// The table is queried directly first, so an unknown code returns null without filling the
		// cache.
		Region r = loadSingleRegion(code); // есть ли регион такого кода
		if (r == null) {
			return null;
		}
		// For "5012345" the list is ["5012345", "5012", "50"]; taking from the end walks top-down,
		// starting at the cached level-0 region "50".
		LinkedList<String> codes = pushCode(code);
		String parentCode = codes.removeLast();
		RegionDetails region = loadTopRegion(parentCode);
		while ((region != null) && (codes.size() > 0)) {
			parentCode = codes.removeLast();
			// Only direct children (one level deeper) are loaded here, which is enough to take the
			// next step of the walk.
			if (region.getChilds() == null) {
				loadChilds(region, region.getLevel() + 1);
			}
			region = region.getChilds().get(parentCode);
		}
		// A child map loaded only one level deep is dropped and reloaded to full depth, and the
		// region is flagged so this happens only once.
		if ((region != null) && (allChild) && (!region.isAllChilds())) {
			region.setAllChilds(true);
			region.setChilds(null);
			loadChilds(region);
		}
		// With "*" the cached node itself is returned, children included; otherwise the caller
		// gets a clone.
		if (allChild) {
			return region;
		}
		return region != null ? (RegionDetails) region.clone() : null;
	}
	
	private RegionDetails loadTopRegion(String code) throws WeldalinException {
		checkTops();
		return map.get(code);
	}

	protected void checkTops() throws WeldalinException {
		if (map.size() == 0) {
			loadTops();
		}
	}

	public List<Region> getTopRegions() throws WeldalinException {
		return getChildRegions((String) null);
	}

	/**
	 * Keeps only the children whose type equals the given type; an unknown or forbidden parent
	 * gives an empty list.
	 */
	public List<Region> getChildRegions(Region parent, Region.RegionType type) throws WeldalinException {
		SortedList list = new SortedList();
		RegionDetails region = findRegion(parent.getCode());
		if (region != null) {
			loadChilds(region);

			for (Region r : region.getChilds().values()) {
				if (r.getType() == type) {
					list.add(r);
				}
			}
			return list;
		}
		return list;
	}

	public List<Region> getChildRegions(String parent) throws WeldalinException {
		SortedList list = new SortedList();
		// A null or empty parent lists the level-0 regions, keeping only those the security
		// controller allows.
		if ((parent == null) || (parent.length() <= 0)) {
			checkTops();
			for (Region r : map.values()) {
				if (getSecurityController().valid(RegionController.class, r.getCode())) {
					list.add(r);
				}
			}
			return list;
		}
		// findRegion returns null when access is denied or the code is unknown, and the caller
		// then gets an empty list.
		RegionDetails region = findRegion(parent);
		if (region != null) {
			loadChilds(region);

			for (Region r : region.getChilds().values()) {
				list.add(r);
			}
			return list;
		}
		return list;
	}

	@PermitAll
	public Region getParentRegion(Region child) throws WeldalinException {
		// Top-level codes have no parent code, so findRegion(null) returns null for them.
		String parentCode = getParentCode(child.getCode());
		return findRegion(parentCode);
	}

	/**
	 * Returns the siblings of the child's parent. For child "5012345" the parent is "5012" and the
	 * grandparent "50", whose children are listed; for child "5012" the grandparent code is null,
	 * so the level-0 regions are returned.
	 */
	@PermitAll
	public List<Region> getParentRegions(Region child) throws WeldalinException {
		if (child.getLevel() == 0) {
			return null;
		}
		String parentCode = getParentCode(child.getCode());
		if (parentCode == null) {
			return null;
		}
		parentCode = getParentCode(parentCode);
		return getChildRegions(parentCode);
	}

	/**
	 * Each ancestor is inserted at the front, so "5012345" gives [50, 5012, 5012345]; the loop
	 * stops at the first null parent (top reached, access denied or unknown code).
	 */
	public Region[] getRegionPath(Region region) throws WeldalinException {
		List<Region> regions = new ArrayList();
		regions.add(region);
		while (region != null) {
			region = getParentRegion(region);
			if (region != null) {
				regions.add(0, region);
			}
		}
		Region[] regs = new Region[regions.size()];
		return regions.toArray(regs);
	}

	@PermitAll
	public RegionsList createRegionList(String[] regions, boolean includingChild) throws WeldalinException {
		return createRegionList(regions, regions, includingChild);
	}

	@PermitAll
	public RegionsList createRegionList(String[] regions, String[] selectedRegions, boolean includeChild)
			throws WeldalinException {
		RegionsList result = new RegionsList();
		result.setIncludingChild(includeChild);
		if (regions != null) {
			for (int i = 0; i < regions.length; i++) {
				if (regions[i] != null) {
					RegionDetails r = loadRegion(regions[i]);
					if (r != null) {
						// A parent already present in the result is reused so the entries share
						// one parent object; otherwise a clone of the cached parent is used.
						if (r.getParent() != null) {
							Region parent = result.getRegion(r.getParent().getCode());
							if (parent != null) {
								r.setParent((RegionDetails) parent);
							} else {
								r.setParent((RegionDetails) r.getParent().clone());
							}
						}
						result.addRegion(r);
						// Regions flagged allChilds bring all their loaded children into the list.
						if (r.isAllChilds()) {
							result.addRegionsToRegList(r.getChilds().values());
						}
					}
				}
			}
		}
		if (selectedRegions != null) {
			for (int i = 0; i < selectedRegions.length; i++) {
				result.setSelected(selectedRegions[i], true);
			}
		}
		return result;
	}

	/**
	 * Unlike findRegion, this always checks permission and loads full-depth child maps while
	 * walking.
	 */
	private RegionDetails loadRegion(String code) throws WeldalinException {
		boolean allChild = code.endsWith("*");
		if (allChild) {
			code = code.substring(0, code.length() - 1);
		}
		if (!getSecurityController().valid(RegionController.class, code)) {
			return null; // нет доступа
		}
		Region r = loadSingleRegion(code); // есть ли регион такого кода
		if (r == null) {
			return null;
		}
		LinkedList<String> codes = pushCode(code);
		String parentCode = codes.removeLast();
		RegionDetails region = loadTopRegion(parentCode);
		while ((region != null) && (codes.size() > 0)) {
			parentCode = codes.removeLast();
			if (region.getChilds() == null) {
				loadChilds(region);
			}
			// A missing level is skipped and the walk goes on from the last region found, so the
			// result may be an ancestor of the requested code.
			RegionDetails child = region.getChilds().get(parentCode);
			if (child != null) {
				region = child;
			}
		}
		// A level-0 region reached without children gets all descendants loaded and is flagged
		// accordingly.
		if ((region != null) && (region.getLevel() == 0) && (region.getChilds() == null)) {
			loadChilds(region);
			region.setAllChilds(true);
		}
		if (allChild) {
			return region;
		}
		return region != null ? (RegionDetails) region.clone() : null;
	}

	/**
	 * Only regions at the lowest level found among the inputs are added, each followed by its
	 * descendants down to childLevel. For ["50", "5012"] with "50" at level 0, "5012" is skipped.
	 */
	public RegionsList createRegionList(String[] regions, boolean includeChild, int childLevel) throws WeldalinException {
		RegionsList result = new RegionsList();
		result.setIncludingChild(includeChild);
		if (regions != null) {
			int minLevel = getMinLevel(regions);
			for (int i = 0; i < regions.length; i++) {
				if (regions[i] != null) {
					Region region = getRegion(regions[i]);
					if ((region != null) && (region.getLevel() == minLevel)) {
						result.addRegion(region);
						List<Region> childs = loadChildRegions(region, childLevel);
						if (childs != null) {
							for (Region child : childs) {
								result.addRegion(child);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Starts from Village.ordinal(), so the result never exceeds it, and returns as soon as a
	 * level-0 region is found, skipping the remaining lookups.
	 */
	private int getMinLevel(String[] regions) throws WeldalinException {
		int result = Region.RegionType.Village.ordinal();
		for (int i = 0; i < regions.length; i++) {
			if (regions[i] != null) {
				Region region = getRegion(regions[i]);
				if (region != null) {
					result = Math.min(region.getLevel(), result);
					if (result == 0) {
						return result;
					}
				}
			}
		}
		return result;
	}

	/**
	 * The row comes from the inherited select query with the code as its only parameter;
	 * copyEntityToDetails reads NAME, LEV, POSTCODE, OKATO and TIP, so that query must return
	 * them. Any failure is wrapped in WeldalinException.
	 */
	private RegionDetails loadSingleRegion(String code) throws WeldalinException {
		try {
			PreparedStatement stat = prepareStatement(getSelectSql());
			try {
				stat.setString(1, code);
				ResultSet rs = executeQuery(stat);
				if (rs.next()) {
					return copyEntityToDetails(code, rs);
				}
				return null;
			} finally {
				stat.close();
			}
		} catch (Exception e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Recurses depth-first, so each region is followed by its own descendants; a parent already at
	 * or below childLevel contributes nothing.
	 */
	private List<Region> loadChildRegions(Region parent, int childLevel) throws WeldalinException {
		if (parent.getLevel() >= childLevel) {
			return null;
		}
		List<Region> result = new ArrayList();
		List<Region> list = getChildRegions(parent.getCode());
		for (Region r : list) {
			result.add(r);
			List<Region> childRegions = loadChildRegions(r, childLevel);
			if (childRegions != null) {
				result.addAll(childRegions);
			}
		}
		return result;
	}

	private void loadTops() throws WeldalinException {
		if (map.size() == 0) {
			try {
				PreparedStatement stat = prepareStatement(selectTopSql);
				try {
					fillMap(stat);
					// An empty result triggers the table script; executeScript empties the cache
					// before the second fill.
					if (map.size() == 0) { // maybe need to recreate the table
						executeScript();
						commit();
						fillMap(stat);
					}

				} finally {
					stat.close();
				}
			} catch (Exception e) {
				throw new WeldalinException(e);
			}
		}
	}
	
	
	private void fillMap(PreparedStatement stat) throws SQLException {
		ResultSet rs = executeQuery(stat);
		try {
			while (rs.next()) {
				RegionDetails result = copyEntityToDetails(rs, null);
				map.put(result.getCode(), result);
			}
		} finally {
			rs.close();
		}
		
	}
	/**
	 * The type comes from the code's length, so a code of any other length gets a null type.
	 */
	private RegionDetails copyEntityToDetails(String code, ResultSet rs) throws SQLException {
		RegionDetails result = new RegionDetails(code, rs.getString("NAME"), 
				rs.getInt("LEV"), getRegionType(code), rs.getString("POSTCODE"), rs.getString("OKATO"));
		result.setHasChild(rs.getInt("TIP") > 0);
		return result;
	}

	private RegionDetails copyEntityToDetails(ResultSet rs, RegionDetails parent) throws SQLException {
		RegionDetails result = copyEntityToDetails(rs.getString("KOD"), rs);
		result.setParent(parent);
		return result;
	}

	/**
	 * Uses Village.ordinal() as the deepest level, so all descendants are loaded.
	 */
	protected void loadChilds(RegionDetails region) throws WeldalinException {
		loadChilds(region, Region.RegionType.Village.ordinal());
	}

	protected void loadChilds(RegionDetails region, int level) throws WeldalinException {
		// A region that already has a child map is never queried again; findRegion clears the map
		// first to force a reload.
		if (region.getChilds() != null) {
			return;
		}
		if (region.getType() == Region.RegionType.Village) {
			region.setChilds(emptyChilds);
			return;
		}

		int childLevel = region.getLevel() + 1;

		String parentCode = "";
		RegionDetails parent = null;
		Map<String, RegionDetails> childs = new ConcurrentHashMap<String, RegionDetails>();
		// The map is attached before the query runs, so a failed query still leaves the region
		// marked as loaded, with whatever rows were read.
		region.setChilds(childs);
		try {
			if (findChildsStatement == null) {
				findChildsStatement = prepareStatement(findChildsSql);
			}
			findChildsStatement.setString(1, region.getCode() + "%");
			findChildsStatement.setInt(2, level);
			ResultSet rs = executeQuery(findChildsStatement);
			try {
				while (rs.next()) {
					RegionDetails result = copyEntityToDetails(rs, region);
					String code = result.getCode();
					// Rows at exactly the next level go into this region's map. The region's own
					// row also matches the LIKE pattern, but its level is lower, so it is not
					// stored.
					if (result.getLevel() == childLevel) {
						childs.put(code, result);
					} else {
						// Deeper rows are attached to their direct parent, which the level
						// ordering has already placed in the tree. The last parent code looked up
						// is remembered so that runs of siblings resolve their parent only once.
						if (result.getLevel() > childLevel) {
							String pc = getParentCode(code);
							if (!parentCode.equals(pc)) {
								// A 12-character code whose middle digits are zeros has this
								// region as its direct parent even though it sits more than one
								// level down.
								if (region.getCode().equals(pc)) {
									parent = region;
								} else {
									parent = findParentRegion(pc);
								}
								parentCode = pc == null ? "" : pc;
								if (parent != null) {
									// A parent reached this way gets its own child map here and is
									// flagged allChilds, since its whole subtree comes from this
									// query.
									if (parent.getChilds() == null) {
										parent.setChilds(new ConcurrentHashMap());
										parent.setAllChilds(true);
									}
								}
							}
							if (parent != null) {
								result.setParent(parent);
								parent.getChilds().put(code, result);
							}
						}
					}
					// The full name builds on the parent's full name: a 4-character code appends "
					// район" after the name, a 7-character code puts "г. " before it, and other
					// lengths add the name alone.
					if (result.getParent() != null) {
						String full = result.getParent().getFullName() + " ";
						if (result.getCode().length() == 4) {
							full = full + result.getName() + " район";
						} else if (result.getCode().length() == 7) {
							full = full + "г. " + result.getName();
						} else {
							full = full + result.getName();
						}
						result.setFullName(full);
					}
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Only follows child maps that are already loaded and never queries, so it returns null if any
	 * level on the way is missing from the cache.
	 */
	private RegionDetails findParentRegion(String code) {
		if (code == null) {
			return null;
		}
		LinkedList<String> codes = pushCode(code);
		String parentCode = codes.removeLast();
		RegionDetails region = map.get(parentCode);
		while ((region != null) && (codes.size() > 0)) {
			parentCode = codes.removeLast();
			if (region.getChilds() != null) {
				region = region.getChilds().get(parentCode);
			} else {
				region = null;
			}
		}
		return region;
	}

	/**
	 * Goes up from the code to its level-0 ancestor; getParentCode returns null for a 2-character
	 * code, which ends the loop.
	 */
	private LinkedList<String> pushCode(String code) {
		LinkedList<String> stackList = new LinkedList();
		stackList.add(code);
		while ((code = getParentCode(code)) != null) {
			if (!stackList.contains(code)) {
				stackList.add(code);
			}
		}
		return stackList;
	}

	/**
	 * "5012" gives "50"; "5012345" gives "5012" but "5000345" gives "50"; a 12-character code
	 * skips the zero-filled levels the same way. Any other length, including 2, has no parent.
	 */
	private String getParentCode(String childCode) {
		switch (childCode.length()) {
		case 4:
			return childCode.substring(0, 2);
		case 7:
			if ("00".equals(childCode.substring(2, 4))) {
				return childCode.substring(0, 2);
			}
			return childCode.substring(0, 4);
		case 12:
			if ("00000".equals(childCode.substring(2, 7))) {
				return childCode.substring(0, 2);
			}
			if ("000".equals(childCode.substring(4, 7))) {
				return childCode.substring(0, 4);
			}
			return childCode.substring(0, 7);
		}
		return null;
	}

	private Region.RegionType getRegionType(String code) {
		switch (code.length()) {
		case 2:
			return Region.RegionType.Region;
		case 4:
			return Region.RegionType.Rayon;
		case 7:
			return Region.RegionType.City;
		case 12:
			return Region.RegionType.Village;
		}
		return null;
	}

	protected URL getScriptUrl() {
		return getClass().getResource("/weldalin/scripts/klreg.sql");
	}
	
	@Override
	protected void executeScript() throws DaoException {
		map.clear();
		super.executeScript();
	}

	public void update(Region region) throws WeldalinException {
		try {
			PreparedStatement statement = prepareStatement("update " + getTableName() + " set "
									+ "NAME=?, OKATO=?, POSTCODE=? where KOD=?");
			try {
				// The lengths match the VARCHAR sizes declared in FIELDS.
				statement.setString(1, truncate(region.getName(), 50));
				statement.setString(2, truncate(region.getOkato(), 11));
				statement.setString(3, truncate(region.getPostcode(), 6));
				statement.setString(4, region.getCode());
				executeUpdate(statement);
				commit();
				// The cache is cleared only after the commit succeeds, so the next lookup rereads
				// the changed row.
				map.clear();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			// Both failure paths roll back before rethrowing.
			rollback();
			throw new WeldalinException(e);
		} catch (DaoException e) {
			rollback();
			throw new WeldalinException(e);
		}
	}

	@Override
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			// The statement belongs to the closed connection; errors while closing it are ignored,
			// and the null makes loadChilds prepare it again.
			if (findChildsStatement != null) {
				findChildsStatement.close();
			}
		} catch (Exception ex) {
		}
		findChildsStatement = null;
	}

	public void init() {
		try {
			if (findChildsStatement != null) {
				findChildsStatement.close();
			}
		} catch (Exception e) {
		}
		findChildsStatement = null;
		// Clears the cache shared by all instances, not just this bean's state.
		map.clear();
	}
	
	
	public void recode(ProgressListener listener)  throws Exception {
		// The recoder's connection is closed afterwards, and init drops the cached statement and
		// regions so later lookups reread the table.
		getRegionRecoder().recode(listener);
		regionRecoder.connectionClose(null);
		init();
	}

	private RegionRecoder getRegionRecoder() {
		// Created lazily and kept for the bean's lifetime; recode relies on this call having set
		// the field before it closes the recoder's connection.
		if (regionRecoder == null) {
			regionRecoder = new RegionRecoderController();
		}
		return regionRecoder;
	}

	public String getNewCode(String oldCode) throws DaoException {
		return getRegionRecoder().getNewCode(oldCode);
	}

	public int getRegionCount() {
		return getRegionRecoder().getRegionCount();
	}

	public String getMessage() {
		return getRegionRecoder().getMessage();
	}
	
	
}
