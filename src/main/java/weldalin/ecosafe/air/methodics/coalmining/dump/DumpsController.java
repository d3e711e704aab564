package weldalin.ecosafe.air.methodics.coalmining.dump;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

/**
 * Методики расчета для угольной промышленности.<br> 
 * <ul>
 * <li>расчет выбросов пыли сдуваемой с породных отвалов
 * </ul>
 */
public interface DumpsController extends IMethodicsDAO {
	
	
}
