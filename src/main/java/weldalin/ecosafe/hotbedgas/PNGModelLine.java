/*
 * Base node of the greenhouse-gas tree. Each node holds gas values keyed by code, a list of codes
 * marked as calculated, an expand flag, a lazily created child list and a parent link. getPNGList
 * flattens the tree depth-first with each node before its children, and the title and calculation
 * lists filter that result. Subclasses supply the name, id, index and rules for adding and
 * removing children. equals compares id and index.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class PNGModelLine {
	
	/**
	 * Keyed by gas code; the TreeMap keeps the codes in ascending order when they are iterated.
	 */
	private Map<Integer,Double> zvMap = new TreeMap<Integer,Double>();
	private List<Integer> calcZV = new ArrayList<Integer>();
	private boolean expand;
	private List<PNGModelLine> calcList;
	private PNGModelLine parent;
	
	/**
	 * For a real code the stored value is returned, or 0 if the code is absent. For -1, with codes
	 * 1 and 2 holding 2.0 and 0.5 and coefficients a and b, the result is 2.0a + 0.5b; codes at or
	 * below 0 are skipped.
	 */
	public double getZV(int index) {
		double val=0;
		// index -1: weighted total over all positive gas codes
		if (index==-1) {
			for (int i : zvMap.keySet())
				if (i>0) 
					val+=zvMap.get(i).doubleValue()*PG_ZV.getFromCode(i).getKoef();
		}
		else if (zvMap.containsKey(index)) 
			val=zvMap.get(index).doubleValue();
		return val;
	}
	
	public void setZV(int index, double value) {
		if (zvMap.containsKey(index))
			zvMap.replace(index,value);
		else
			zvMap.put(index, value);
	}
	
	public boolean isCalcZV(int zv) {
		if (calcZV.indexOf(zv)>=0)
			return true;
		else 
			return false;
	}
	
	public void addCalcZV(int zv) {
		calcZV.add(zv);
	}
	
	public void addCalcZV(int[] zvlist) {
		for (int zv : zvlist) {
			calcZV.add(zv);
		}
	}
	
	public abstract String getName() ;
	
	/**
	 * For example, a root with children A (which has child B) and C yields [root, A, B, C].
	 */
	public List<PNGModelLine> getPNGList(){
		List<PNGModelLine> result = new ArrayList<>();
		result.add(this);
		if (getChildren().size()>0) {
			for (PNGModelLine item : getChildren()) {
				result.addAll(item.getPNGList());
			}
			return result;
		}
		else
			return result;
	}
	
	public List<PNGTitle> getPNGTitleList(){
		List<PNGTitle> result = new ArrayList<PNGTitle>();
		for (PNGModelLine item : getPNGList()) {
			if (item instanceof PNGTitle)
				result.add((PNGTitle) item);
		}
		return result;
	}
	
	public List<PNGCalc> getPNGCalcList(){
		List<PNGCalc> result = new ArrayList<PNGCalc>();
		for (PNGModelLine item : getPNGList()) {
			if (item instanceof PNGCalc)
				result.add((PNGCalc) item);
		}
		return result;
	}
	
	/**
	 * Writes to calcList directly, so getChildren must already have created the list.
	 */
	public void addPNGCalc(PNGCalc value) {
		calcList.add(value);
	}
	
	public void delPNGCalc(long id) {
		for (PNGModelLine item : getChildren()) {
			if (item.getChildren()!=null) {
				item.delPNGCalc(id);
				continue;
			}
			if (item.getMetId()==id)
				getChildren().remove(item);
		}
	}
	
	public void delPNGCalc(PNGCalc object) {
		for (PNGModelLine item : getChildren()) {
			if (item.getChildren()!=null) {
				item.getChildren().remove(object);
				continue;
			}
			if (item==object)
				getChildren().remove(object);
		}
	}
	
	/**
	 * Counts the node itself and all its descendants; for example, a node with two leaf children
	 * gives 3.
	 */
	public int getPNGCalcCount() {
		return getPNGList().size();
	}
	
	public boolean isExpand() {
		return expand;
	}
	
	public void setExpand(boolean value) {
		expand=value;
	}
	
	public void changeExpand() {
		expand=!expand;
	}

	public abstract void addMetListItem(PNGModelLine item);
	
	public abstract void deleteMetListItem(PNGModelLine item);
	
	public abstract long getMetId();

	public abstract int getMetInd();
	
	/**
	 * This overloads rather than overrides Object.equals, so List.contains and List.remove still
	 * compare by identity; only direct calls use id and index.
	 */
	public boolean equals(PNGModelLine item) {
		if (getMetId()!=item.getMetId()) 
			return false;
		if (getMetInd()!=item.getMetInd())
			return false;
		return true;
	}
	
	public List<PNGModelLine> getChildren(){
		if (calcList==null)
			calcList= new ArrayList<PNGModelLine>();
		return calcList;
	}
	
	/**
	 * Creates the list through getChildren if it does not yet exist.
	 */
	public int getChildCount() {
		return getChildren().size();
	}
	
	/**
	 * Reads calcList directly, so it needs the list to exist already.
	 */
	public PNGModelLine getChildren(int index) {
		return calcList.get(index);
	}
	
	public PNGModelLine getParent() {
		return parent;
	}
	
	public void setParent(PNGModelLine object) {
		parent=object;
	}
	
	public AbstractPNGMethodicsTask getMet() {
		return null;
	}
	
	/**
	 * Keeps only PNGTitle children, each cleared recursively, so calculations and folders are
	 * dropped at every level.
	 */
	public void clearCalcList() {
		List<PNGModelLine> list = new ArrayList<PNGModelLine>();
		if (getChildren().size()>0) {
			for (PNGModelLine item : getChildren()) {
				if (item instanceof PNGTitle) {
					item.clearCalcList();
					list.add(item);
				}
			}
		}
		calcList= list;
	}
}
