/*
 * A named group that may be tied to a methodics task, whose number serves as both its id and its
 * index. Gas values are summed over direct children. Adding a child is skipped when an existing
 * child has the same id and index, and new calculations created here take this title's task
 * through their parent link.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;

import and.util.Debug;

public class PNGTitle extends PNGModelLine {
	private String name;
	private int metID; 
	private Debug debug;
	private AbstractPNGMethodicsTask metTask;
	/**
	 * The task must be an AbstractPNGMethodicsTask, or the cast throws ClassCastException.
	 */
	public void setMet(TaskController task) {
		this.metTask=(AbstractPNGMethodicsTask) task;
	}

	public PNGTitle(PNGModelLine object) {
		setParent(object);
	}
	
	@Override
	public double getZV(int index) {
		double val=0;
		for(PNGModelLine met : getChildren()) {
			val+=met.getZV(index);
		}
		return val;
	}
	
	private Debug getDebug() {
		if (debug==null)
			debug=new Debug();
		return debug;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}
	
	public long getMetId() {
		if (metTask==null)
			return 0;
		else 
			return metTask.getNumber();
	}
	
	public int getMetInd() {
		if (metTask==null)
			return 0;
		else 
			return metTask.getNumber();
	}
	public String toString() {
		return getName();
	}
	
	@Override
	public void addMetListItem(PNGModelLine item) {
		// Uses equals(PNGModelLine), so a child with the same id and index counts as a duplicate.
		for(PNGModelLine obj : getChildren())
			if (obj.equals(item)) 
				return;
		getChildren().add(item);
		item.setParent(this);
	}

	@Override
	public void deleteMetListItem(PNGModelLine item) {
		if (getChildren().contains(item))
			getChildren().remove(item);
	}

	/**
	 * Only direct children are checked for the id, unlike PNGFolder, which searches its whole
	 * subtree.
	 */
	public void addPNGCalc(Long item) {
		for(PNGModelLine obj : getChildren())
			if (obj.getMetId()==item) 
				return;
		PNGCalc calc = new PNGCalc(this);
		calc.setMet(item);
		addPNGCalc(calc);
	}
	public AbstractPNGMethodicsTask getMet() {
		return metTask;
	}
}
