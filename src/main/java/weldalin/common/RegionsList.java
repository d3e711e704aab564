package weldalin.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Список регионов, с которыми работает оболочка, и выбранные среди них регионы.
 */
public class RegionsList extends ArrayList<Region> {

	private static final long serialVersionUID = 1L;

	/**
	 * Selection holds codes, not regions, and may hold codes absent from the list. LinkedHashSet
	 * keeps selection order, which getSelectedRegion relies on.
	 */
	private final Set<String> selected = new LinkedHashSet<String>();

	private boolean includingChild;

	public RegionsList() {
	}

	/**
	 * The SQL condition that a region code column lies in the given regions: equal to a code, or,
	 * with includeChilds (or a code ending in "*"), starting with it. An empty string for no
	 * regions.
	 */
	public static String getWhere(String[] regions, boolean includeChilds, String field) {
		StringBuilder result = new StringBuilder();
		// A null array gives ""; so does an array of only null or empty codes. Callers must handle
		// "" before adding a WHERE.
		if (regions == null)
			return "";
		for (String code : regions) {
			if (code == null || code.length() == 0)
				continue;
			// A trailing "*" turns on prefix matching for that one code only.
			boolean childs = includeChilds;
			if (code.endsWith("*")) {
				childs = true;
				code = code.substring(0, code.length() - 1);
			}
			// Single quotes are doubled for the SQL literal, so O'K is written as 'O''K'.
			code = code.replace("'", "''");
			if (result.length() > 0)
				result.append(" or ");
			// For regions {"45", "46*"}, false and field R, the result is "R='45' or R starting
			// with '46'".
			if (childs)
				result.append(field).append(" starting with '").append(code).append("'");
			else
				result.append(field).append("='").append(code).append("'");
		}
		return result.toString();
	}

	/**
	 * An OKATO/OKTMO code padded with zeros to its full 11 characters.
	 */
	public static String expandCode(String code) {
		if (code == null)
			return null;
		StringBuilder s = new StringBuilder(code);
		// Shorter codes are padded: "45" becomes "45000000000". Longer codes are left as they are.
		while (s.length() < 11)
			s.append('0');
		return s.toString();
	}

	/**
	 * An OKATO/OKTMO code without its trailing zero groups (2+3+3+3 characters).
	 */
	public static String truncCode(String code) {
		if (code == null)
			return null;
		String c = code.trim();
		// Steps run in this order, each only after the one before has shortened the code:
		// "45000000000" goes to "45000000", then "45000", then "45". Codes of other lengths stay
		// untrimmed.
		if (c.length() == 11 && c.endsWith("000"))
			c = c.substring(0, 8);
		if (c.length() == 8 && c.endsWith("000"))
			c = c.substring(0, 5);
		if (c.length() == 5 && c.endsWith("000"))
			c = c.substring(0, 2);
		return c;
	}

	public boolean isIncludingChild() {
		return includingChild;
	}

	public void setIncludingChild(boolean includingChild) {
		this.includingChild = includingChild;
	}

	public void addRegion(Region region) {
		// The duplicate check is by code and scans the whole list, so each add costs linear time.
		if (region != null && getRegion(region.getCode()) == null)
			add(region);
	}

	/**
	 * Adds the regions and all their loaded children.
	 */
	public void addRegionsToRegList(Collection<? extends Region> regions) {
		if (regions == null)
			return;
		for (Region r : regions) {
			addRegion(r);
			// Recursion follows only the loaded children; addRegion keeps a region shared by two
			// branches from appearing twice.
			if (r.getChilds() != null)
				addRegionsToRegList(r.getChilds().values());
		}
	}

	public Region getRegion(String code) {
		if (code == null)
			return null;
		for (Region r : this) {
			// The first region with an equal code wins.
			if (r != null && code.equals(r.getCode()))
				return r;
		}
		return null;
	}

	/** Коды всех регионов списка */
	public String[] getRegions() {
		List<String> list = new ArrayList<String>();
		for (Region r : this) {
			if (r != null)
				list.add(r.getCode());
		}
		return list.toArray(new String[list.size()]);
	}

	public List<Region> getAllRegions() {
		List<Region> list = new ArrayList<Region>();
		for (Region r : this) {
			if (r != null)
				list.add(r);
		}
		return list;
	}

	public void setSelected(String code, boolean value) {
		// A null code is ignored.
		if (code == null)
			return;
		if (value)
			selected.add(code);
		else
			selected.remove(code);
	}

	public void setSelected(Region region, boolean value) {
		if (region != null)
			setSelected(region.getCode(), value);
	}

	public boolean isSelected(String code) {
		return selected.contains(code);
	}

	public void clearSelection() {
		selected.clear();
	}

	public void selectAll() {
		for (Region r : this) {
			if (r != null)
				selected.add(r.getCode());
		}
	}

	public int getSelectedCount() {
		return selected.size();
	}

	/** Коды выбранных регионов */
	public String[] getSelectedRegions() {
		return selected.toArray(new String[selected.size()]);
	}

	/** Первый выбранный регион или null */
	public Region getSelectedRegion() {
		// Codes that are selected but not in the list are skipped.
		for (String code : selected) {
			Region r = getRegion(code);
			if (r != null)
				return r;
		}
		return null;
	}

	public boolean equalsSelected(RegionsList other) {
		if (other == null)
			return false;
		// Only the flag and the selected codes are compared, not the regions in the lists.
		return includingChild == other.includingChild && selected.equals(other.selected);
	}

	/**
	 * A list of the selected regions, all of them selected.
	 */
	public RegionsList createSelectedList() {
		return createSelectedList(includingChild);
	}

	public RegionsList createSelectedList(boolean includeChild) {
		RegionsList result = new RegionsList();
		result.setIncludingChild(includeChild);
		for (String code : selected) {
			Region r = getRegion(code);
			if (r != null) {
				// add has no duplicate check, but selected is a set, so each code comes from it
				// once.
				result.add(r);
				result.setSelected(code, true);
			}
		}
		return result;
	}

	/**
	 * A list of the given regions of this list, all of them selected; with addChilds their loaded
	 * children are added too.
	 */
	public RegionsList createSelectedList(List<String> codes, boolean includeChild, boolean addChilds) {
		RegionsList result = new RegionsList();
		result.setIncludingChild(includeChild);
		for (String code : codes) {
			Region r = getRegion(code);
			if (r != null) {
				result.addRegion(r);
				result.setSelected(code, true);
				// The children are added to the list but are not selected.
				if (addChilds && r.getChilds() != null)
					result.addRegionsToRegList(r.getChilds().values());
			}
		}
		return result;
	}

	public RegionsList createSelectedList(List<String> codes, boolean includeChild) {
		return createSelectedList(codes, includeChild, false);
	}

	@Override
	public RegionsList clone() {
		RegionsList result = new RegionsList();
		// The region objects are shared with this list; only the selection set is copied.
		result.addAll(this);
		result.selected.addAll(selected);
		result.includingChild = includingChild;
		return result;
	}

	public String getRegionsName(String separator) {
		StringBuilder s = new StringBuilder();
		// With no selection, the names of all regions in the list are used.
		for (String code : selected.isEmpty() ? getRegionsCodes() : selected) {
			Region r = getRegion(code);
			if (r == null)
				continue;
			if (s.length() > 0)
				s.append(separator);
			s.append(r.getName());
		}
		return s.toString();
	}

	private List<String> getRegionsCodes() {
		List<String> list = new ArrayList<String>();
		for (String c : getRegions())
			list.add(c);
		return list;
	}

	public int getMinLevel() {
		int result = Integer.MAX_VALUE;
		for (Region r : this) {
			if (r != null)
				result = Math.min(result, r.getLevel());
		}
		// An empty list gives 0.
		return result == Integer.MAX_VALUE ? 0 : result;
	}

	/**
	 * The path from the top region down to the region, indexed by level.
	 */
	public Region[] getRegionPath(Region region) throws WeldalinException {
		LinkedList<Region> path = new LinkedList<Region>();
		// Parents go in front, so index 0 is the topmost region and the region itself is last.
		while (region != null) {
			path.addFirst(region);
			region = region.getParent();
		}
		return path.toArray(new Region[path.size()]);
	}

	@Override
	public void clear() {
		// The selection is cleared too, so no codes stay selected for regions that are gone.
		super.clear();
		selected.clear();
	}

	/**
	 * The codes, comma separated, a code whose children are all loaded ending in "*".
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (Region r : this) {
			if (r == null)
				continue;
			// A region whose parent is also in the list is omitted, so only the topmost codes are
			// written.
			if (r.getParent() != null && contains(r.getParent()))
				continue;
			if (s.length() > 0)
				s.append(',');
			s.append(r.getCode());
			if (r.isAllChilds())
				s.append('*');
		}
		return s.toString();
	}
}
