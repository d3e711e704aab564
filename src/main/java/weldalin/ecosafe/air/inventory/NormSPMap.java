package weldalin.ecosafe.air.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Norms grouped by pollutant code. The TreeMap keeps the codes in ascending order.
 */
public class NormSPMap {

	private Map<Integer, List<NormSP>> map;

	private Map<Integer, List<NormSP>> getMap() {
		if (map == null) {
			map = new TreeMap<Integer, List<NormSP>>();
		}
		return map;
	}
	
	/**
	 * Takes the first norm added for each pollutant, in code order. Empty lists are skipped.
	 */
	public List<NormSP> getSecondList(){
		List<NormSP> list = new ArrayList<NormSP>();
		for(List<NormSP> nList: getMap().values()){
			if(nList.size() > 0)
				list.add(nList.get(0));
		}
		return list;
	}
	
	public void add(int code, NormSP nsp) {
		List<NormSP> list = getMap().get(code);
		if (list == null) {
			list = new ArrayList<NormSP>();
			getMap().put(code, list);
		}
		list.add(nsp);
	}

	/**
	 * получить список норм со всех источников
	 * @param code - код вещества
	 * @return список норм или null, если для вещества их нет
	 */
	public List<NormSP> getList(int code) {
		return getMap().get(code);
	}

	/**
	 * Получить норму на опред. год
	 * @param code - код вещества
	 * @param year - год нормы
	 * @return если находит в списке то возвращает норму если нет то возвращает null
	 */
	public NormSP get(int code, int year) {
		List<NormSP> list = getMap().get(code);
		if (list != null) {
			// Returns the first norm with that year in insertion order, across all sources.
			for (NormSP nsp : list) {
				if (nsp.getYear() == year ) {
					return nsp;
				}
			}
		}
		return null;
	}
}
