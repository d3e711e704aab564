/*
 * Pairs a Workarea with four mode strings; setMode accepts indices 0 to 3 only, and getModes
 * returns the live array, so writes through it change this object.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.qualifiers.Workarea;

public class WorkareaMode {
	private Workarea Workarea;
	private String[] modes = new String[4];
	
	public WorkareaMode() {
	}
	
	public Workarea getWorkarea() {
		return Workarea;
	}
	public void setWorkarea(Workarea Workarea) {
		this.Workarea = Workarea;
	}
	public String[] getModes() {
		return modes;
	}
	public void setMode(int n, String mode) {
		this.modes[n] = mode;
	}

}
