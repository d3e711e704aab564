/*
 * Event carrying only the object whose data changed.
 */
package weldalin.ecosafe.hotbedgas;

import java.util.EventObject;

public class DataChangeEvent extends EventObject {

	private static final long serialVersionUID = 8118839700230843587L;

	public DataChangeEvent(Object source) {
		super(source);
	}

}
