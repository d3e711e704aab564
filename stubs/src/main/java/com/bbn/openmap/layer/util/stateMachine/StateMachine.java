// Stand-in for OpenMap's com.bbn.openmap.layer.util.stateMachine.StateMachine: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.util.stateMachine;

/** A set of states, one of them current. */
public class StateMachine {

	protected State[] states = new State[0];
	protected State currentState;

	public void setStates(State[] states) {
		this.states = states;
	}

	public State[] getStates() {
		return states;
	}

	/** Makes the state at the index current and tells it. */
	public void setState(int index) {
		setState(states[index]);
	}

	public void setState(State state) {
		currentState = state;
		if (state != null) {
			state.enter();
		}
	}

	public State getState() {
		return currentState;
	}

	public State getState(int index) {
		return states[index];
	}
}
