/*
 * Carries one dirty flag from a source object to listeners; the flag is fixed when the event is
 * created and read through getDirty.
 */
package weldalin.common;

import java.util.EventObject;

/**
 * Событие изменения признака "данные изменены".
 */
public class DirtyEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final boolean dirty;

	public DirtyEvent(Object source, boolean dirty) {
		super(source);
		this.dirty = dirty;
	}

	public boolean getDirty() {
		return dirty;
	}
}
