// Stand-in for OpenMap's com.bbn.openmap.layer.util.stateMachine.State: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.util.stateMachine;

import java.awt.event.MouseEvent;

/**
 * One state of a state machine that is driven by mouse events; a true answer means the event
 * was used. By default a state does nothing with the events.
 */
public abstract class State {

	/** Called when the machine enters this state. */
	public void enter() {
	}

	public boolean mousePressed(MouseEvent e) {
		return false;
	}

	public boolean mouseReleased(MouseEvent e) {
		return false;
	}

	public boolean mouseClicked(MouseEvent e) {
		return false;
	}

	public boolean mouseDragged(MouseEvent e) {
		return false;
	}

	public boolean mouseMoved(MouseEvent e) {
		return false;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved() {
	}
}
