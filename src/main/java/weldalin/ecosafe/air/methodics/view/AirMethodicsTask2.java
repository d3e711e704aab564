/*
 * Variant of the methodics tree task whose child list is created empty on first request and then
 * reused.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.TaskView;

import java.util.ArrayList;
import java.util.List;

public class AirMethodicsTask2 extends AirMethodicsTask {

	public AirMethodicsTask2() {
	}

	
	/**
	 * Дочерние контексты
	 */
	@Override
	public List<TaskView> getChilds() {
		// Lazy creation keeps callers from ever getting null.
		if( childs == null ){
			childs = new ArrayList<TaskView>();
		}
		return childs;
	}
}
