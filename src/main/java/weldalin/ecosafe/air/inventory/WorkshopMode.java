/*
 * Pairs a Workshop with four mode strings; setMode accepts indices 0 to 3 only, and getModes
 * returns the live array, so writes through it change this object.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.qualifiers.Workshop;

public class WorkshopMode {
	private Workshop workshop;
	private String[] modes = new String[4];
	
	public WorkshopMode() {
	}
	
	public Workshop getWorkshop() {
		return workshop;
	}
	public void setWorkshop(Workshop workshop) {
		this.workshop = workshop;
	}
	public String[] getModes() {
		return modes;
	}
	
	public void setMode(int n, String mode) {
		this.modes[n] = mode;
		
	}

}
