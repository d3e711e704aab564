/*
 * Holds norms keyed by a source-and-pollutant key, plus an index from each source number to its
 * distinct pollutant codes, which is built when the map is set.
 */
package weldalin.ecosafe.air.permission;

import weldalin.ecosafe.air.keys.SrcPollKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionNormList {
	
	private Map<SrcPollKey, PermissionNorms> normList;
	private Map<Integer, List<Integer>> srcPollMap = new HashMap<Integer, List<Integer>>(); 
	
	public Map<SrcPollKey, PermissionNorms> getNormList() {
		if (normList == null) {
			normList = new HashMap<SrcPollKey, PermissionNorms>();
		}
		return normList;
	}

	/**
	 * Adds the new map's keys to the existing index without clearing it, so source numbers from
	 * earlier maps remain. Duplicate codes are skipped, and a null map throws
	 * NullPointerException.
	 */
	public void setNormList(Map<SrcPollKey, PermissionNorms> normList) {
		this.normList = normList;
		List<Integer> pollList; 
		for (SrcPollKey item : normList.keySet()) {
			pollList = srcPollMap.get(item.srcNumber);
			if (pollList == null) {
				pollList = new ArrayList<Integer>();
				srcPollMap.put(item.srcNumber, pollList);
			}
			if (!pollList.contains((item.code))) {
				pollList.add(item.code);
			}			
		}		
	}

	/**
	 * Returns the index's live key set, which is filled only by setNormList and not by changes
	 * made through getNormList.
	 */
	public Set<Integer> getSourceList() {
		return srcPollMap.keySet();
	}
}
