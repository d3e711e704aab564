/*
 * An event that carries only its source object.
 */
package weldalin.common.view;

import java.util.EventObject;

public class ActivePanelEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public ActivePanelEvent(Object source) {
		super(source);
	}

}
