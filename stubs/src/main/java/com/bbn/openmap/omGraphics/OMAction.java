// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMAction: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

/** What was done to a graphic: a set of the OMGraphicConstants *_GRAPHIC_MASK bits. */
public class OMAction implements OMGraphicConstants {

	protected int value;

	public OMAction() {
	}

	public OMAction(int value) {
		this.value = value;
	}

	public void setMask(int mask) {
		value |= mask;
	}

	public void unsetMask(int mask) {
		value &= ~mask;
	}

	public boolean isMask(int mask) {
		return (value & mask) != 0;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return "OMAction[" + Integer.toBinaryString(value) + "]";
	}
}
