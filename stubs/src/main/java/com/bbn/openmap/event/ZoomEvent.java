// Stand-in for OpenMap's com.bbn.openmap.event.ZoomEvent: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

/** A zoom request: an absolute scale, or a factor applied to the current scale. */
public class ZoomEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public static final int RELATIVE = 0;
	public static final int ABSOLUTE = 1;

	private final int type;
	private final float amount;

	public ZoomEvent(Object source, int type, float amount) {
		super(source);
		this.type = type;
		this.amount = amount;
	}

	public boolean isAbsolute() {
		return type == ABSOLUTE;
	}

	public boolean isRelative() {
		return type == RELATIVE;
	}

	public float getAmount() {
		return amount;
	}
}
