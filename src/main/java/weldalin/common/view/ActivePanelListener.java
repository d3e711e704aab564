/*
 * A callback that receives an ActivePanelEvent when the value changes.
 */
package weldalin.common.view;

import java.util.EventListener;

public interface ActivePanelListener extends EventListener {
	public void valueChanged(ActivePanelEvent e);

}
