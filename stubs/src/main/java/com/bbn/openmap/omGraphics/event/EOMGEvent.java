// Stand-in for OpenMap's com.bbn.openmap.omGraphics.event.EOMGEvent: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.event;

import com.bbn.openmap.omGraphics.EditableOMGraphic;

import java.awt.Cursor;

/** A change of an edited graphic: a cursor and message to show, or the end of editing. */
public class EOMGEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public static final int EOMG_CURSOR = 0;
	public static final int EOMG_DONE = 1;

	private final int status;
	private final transient Cursor cursor;
	private final String message;

	public EOMGEvent(EditableOMGraphic source, int status, Cursor cursor, String message) {
		super(source);
		this.status = status;
		this.cursor = cursor;
		this.message = message;
	}

	public EditableOMGraphic getEditableOMGraphic() {
		return (EditableOMGraphic) getSource();
	}

	public int getStatus() {
		return status;
	}

	public boolean isDone() {
		return status == EOMG_DONE;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public String getMessage() {
		return message;
	}
}
