/*
 * Immutable progress event for a long operation, carrying a title, a total number of steps and the
 * current step. The shorter constructors fill in a null title and zero for the size or the
 * position, so a listener sees size 0 when no total was given.
 */
package weldalin.common.view;

import java.util.EventObject;

/**
 * Событие хода длительной операции: заголовок, размер (число шагов) и текущий шаг.
 */
public class ProgressEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String title;

	private final int size;

	private final int pos;

	public ProgressEvent(Object source) {
		this(source, null, 0, 0);
	}

	public ProgressEvent(Object source, int pos) {
		this(source, null, 0, pos);
	}

	public ProgressEvent(Object source, String title, int pos) {
		this(source, title, 0, pos);
	}

	public ProgressEvent(Object source, String title, int size, int pos) {
		super(source);
		this.title = title;
		this.size = size;
		this.pos = pos;
	}

	public String getTitle() {
		return title;
	}

	public int getSize() {
		return size;
	}

	public int getPos() {
		return pos;
	}
}
