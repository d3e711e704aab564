/*
 * Groups NormSNP norms into lists, one per pair of NPVOS code and source number, in a TreeMap
 * created on first use. add appends to the pair's list. get(nuCode, source, year) scans that list
 * for a year. getSecondList returns the first norm of each list, in key order. The two-argument
 * get always returns null, so callers must use the three-argument form or get(NormSNP, int).
 */
package weldalin.ecosafe.air.permission;

import weldalin.ecosafe.air.inventory.NormSNP;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormSPMap;
import weldalin.ecosafe.air.inventory.NuSourceKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NormSNPMap extends NormSPMap{

	/**
	 * No comparator is given, so NuSourceKey values must be mutually comparable for the TreeMap.
	 */
	private Map<NuSourceKey, List<NormSP>> map;

	public NormSNPMap() {	}
	
	/**
	 * Every method goes through here, so the map is never touched while it is still null.
	 */
	private Map<NuSourceKey, List<NormSP>> getMap() {
		if (map == null)
			map = new TreeMap<NuSourceKey, List<NormSP>>();
		return map;
	}
	
	@Override
	public List<NormSP> getSecondList(){
		
		List<NormSP> list = new ArrayList<NormSP>();
		
		List<NormSP> nList;
		Iterator<List<NormSP>> iterator = getMap().values().iterator();
		while (iterator.hasNext()) {
			nList = iterator.next();
			// Empty lists are skipped, and only the first-added norm of each source is kept. For
			// norms added for 2020 then 2021, the result holds the 2020 one.
			if (nList.size() > 0)
				list.add(nList.get(0));
		}
		
		return list;
	}
	
	public void add(NormSNP nsp){
		List<NormSP> list = getMap().get(getKey(nsp));
		if (list == null){
			
			list = new ArrayList<NormSP>();
			getMap().put(getKey(nsp), list);
		}
		
		// Duplicates are not checked; adding the same norm twice stores it twice.
		list.add(nsp);
	}
	
	public void add(int pollutantCode, NormSP nsp){
		
		// pollutantCode is ignored. nsp must be a NormSNP, or the cast throws ClassCastException.
		List<NormSP> list = getMap().get(getKey((NormSNP)nsp));
		if (list == null){
			
			list = new ArrayList<NormSP>();
			getMap().put(getKey((NormSNP)nsp), list);
		}
		
		list.add(nsp);		
	}
		
	/**
	 * Ключ для источника - пара - код НПВОС и номер источника
	 */
	public NuSourceKey getKey(NormSNP nsp){
		return new NuSourceKey(nsp.getNuCode(), nsp.getSourceNumber());
	}
	
	public NuSourceKey getKey(String nuCode, int number){
		return new NuSourceKey(nuCode, number);
	}
	
	/**
	 * Возвращает список нормированных значений для источника
	 */
	@SuppressWarnings("unchecked")
	public List<NormSP> getList(int sourceNumber){
		// The map is keyed by NuSourceKey, so the first list whose source number matches is returned.
		for (List<NormSP> nList : getMap().values()) {
			// Only the first element is checked. This works because add keys every list by source
			// number, so all entries in a list share one.
			if (nList.size() > 0 && ((NormSNP)nList.get(0)).getSourceNumber() == sourceNumber)
				return nList;
		}
		return null;
	}
	
	/**
	 * Всегда возвращает null, используйте get(String, int, int)
	 */
	@SuppressWarnings("unchecked")
	public NormSP get(int sourceNumber, int year) {
		return null;
	}

	/**
	 * Возвращает нормированное значение для НПВОС, источника и года
	 */
	public NormSP get(String nuCode, int sourceNumber, int year) {
		
		List<NormSP> list = getMap().get(getKey(nuCode, sourceNumber));
		
		if (list != null){
			Iterator<NormSP> iterator = list.iterator();
			NormSP nsp;
			while (iterator.hasNext()) {
				nsp = iterator.next();
				// The first norm with the year wins, so a later entry for the same year is never
				// returned.
				if (nsp.getYear() == year){
					return nsp;
				}
			}
		}
		
		return null;
	}

	public NormSP get(NormSNP nsp, int year) {
		return get(nsp.getNuCode(), nsp.getSourceNumber(), year);
	}
	
	public void remove(NormSNP poll) {
		// Drops the whole list for that source, so its norms for every year go.
		getMap().remove(getKey(poll));
	}
}
