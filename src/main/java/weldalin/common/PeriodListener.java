/*
 * Listener interface that receives a PeriodEvent when the period changes.
 */
package weldalin.common;

import java.util.EventListener;

public interface PeriodListener extends EventListener {
	void periodChange(PeriodEvent e);
}
