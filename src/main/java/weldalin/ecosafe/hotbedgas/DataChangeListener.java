/*
 * Listener interface notified with a `DataChangeEvent` on data change.
 */
package weldalin.ecosafe.hotbedgas;

import java.util.EventListener;

public interface DataChangeListener extends EventListener {

	public void dataChange(DataChangeEvent event);
	
}
