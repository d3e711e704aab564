/*
 * A named grouping node with no task of its own, so its id and index are both 0. Each gas value is
 * the sum of its direct children's values, and new calculations are added only when no node in its
 * subtree already has that id.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Debug;

public class PNGFolder extends PNGModelLine {
	
	private String name;
	private Debug debug;
		
	public PNGFolder(PNGModelLine object) {
		setParent(object);
	}
	
	@Override
	public double getZV(int index) {
		double val=0;
		for (PNGModelLine met : getChildren()) {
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
	public String toString() {
		return getName();
	}
	
	@Override
	public void deleteMetListItem(PNGModelLine item) {
		// Membership is tested over the whole subtree, but removal only touches direct children,
		// so a deeper descendant stays in place.
		if (getPNGList().contains(item))
			getChildren().remove(item);
		
	}

	@Override
	public void addMetListItem(PNGModelLine item) {
		if (!getPNGList().contains(item)) {
			getChildren().add(item);
			item.setParent(this);
		}
	}

	/**
	 * The loop's getPNGList call has already created the child list that addPNGCalc appends to.
	 * The new calculation's setMet(Long) finds no task through this folder, so it only stores the
	 * id.
	 */
	public void addPNGCalc(Long item) {
			for(PNGModelLine obj : getPNGList())
				if (obj.getMetId()==item) 
					return;
		PNGCalc calc = new PNGCalc(this);
		calc.setMet(item);
		addPNGCalc(calc);
	}

	@Override
	public long getMetId() {
		return 0;
	}
	
	@Override
	public int getMetInd() {
		return 0;
	}
}
