/*
 * Swing tree node, mapped to XML through JAXB, that holds a named indicator and its gases. Gases
 * are kept in gasMap by code and are mirrored as SvodGasNode children, which are kept sorted by
 * GasComparator. Data rows in dataList supply pokValue through calcPokValue. Gas children multiply
 * pokValue by their K, and getSumMassECO2 totals the children recursively.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.data.PG_ZV;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "svodnode")
@XmlAccessorType(XmlAccessType.NONE)
public class SvodNode extends DefaultMutableTreeNode implements Serializable	
{
	@XmlAttribute
	private int index;
	@XmlAttribute
	private int parentIndex;
	@XmlAttribute
	private String name;
	@XmlAttribute
	private String pokName;
	/**
	 * Keyed by gas code, so each gas is stored at most once. The LinkedHashMap keeps the order in
	 * which gases were added.
	 */
	@XmlElementWrapper(name = "gaslist")
	@XmlElement
	private Map<Integer,PGGas> gasMap;
	@XmlElementWrapper(name = "datalist")
	@XmlElement
	private List<HotbedGasSvodData> dataList;
	@XmlAttribute
	protected double pokValue = 0.;
	
	/**
	 * This field is written but not read here; isGroup checks gasMap instead.
	 */
	@XmlTransient
	private boolean group = true;
	
	private Comparator comparator = new GasComparator();
	
	/**
	 * Sums over the direct children, each of which sums its own subtree. Two gas children giving
	 * 10 and 5 yield 15; no children yield 0.
	 */
	public double getSumMassECO2() {

		double sumECO2 = 0;
		@SuppressWarnings("unchecked")
		Enumeration<SvodNode> en = (Enumeration) children();
		while (en.hasMoreElements()) {
			SvodNode node = en.nextElement();
			sumECO2 += node.getSumMassECO2();
		}
		return sumECO2;
	}

	public double calcSumMassECO2() {
		double sumECO2 = 0;
		@SuppressWarnings("unchecked")
		Enumeration<SvodNode> en = (Enumeration) children();
		while (en.hasMoreElements()) {
			SvodNode node = en.nextElement();
			sumECO2 += node.getSumMassECO2();
		}
		return sumECO2;
	}
	
	public void setIndex(int newIndex) {
		index = newIndex;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setParentIndex(int newParentIndex) {
		parentIndex = newParentIndex;
	}
	
	public int getParentIndex() {
		return parentIndex;
	}
	
	public void setName(String newName) {
		name = newName;
	}
	
	public String getName() {
		return name;
	}
	
	public void setPokName(String newPokName) {
		pokName = newPokName;
	}
	
	public String getPokName() {
		return pokName;
	}
	
	@Override
	public String toString() {
		return getName() ;
	}

	public double getPokValue() {
		return pokValue;
	}
	
	/**
	 * Resets pokValue and adds up every data row's value, so an empty list gives 0. Masses only
	 * reflect the data after this runs.
	 */
	public void calcPokValue() {
		pokValue = 0;
		for (HotbedGasSvodData item: getDataList()) {
			pokValue += item.getValue();
		}
	}

	/**
	 * Expects a gas child with this code, because findNodeByCode returns null when none matches.
	 */
	public void setK(int zvCode, Double value) {
		SvodGasNode gasNode = findNodeByCode(zvCode);
		gasNode.setK(value);
	}

	public List<HotbedGasSvodData> getDataList() {
		if (dataList == null) {
			dataList = new ArrayList<HotbedGasSvodData>();
		}
		return dataList;
	}
	
	public void addData(HotbedGasSvodData data) {
		data.setParent(this);
		getDataList().add(data);
	}
	
	private Map<Integer, PGGas> getPGGas() {
		if (gasMap == null) {
			gasMap = new LinkedHashMap<>();
		}
		return gasMap;
	}

	public List<PGGas>  getGasList() {
		List<PGGas> result = new ArrayList<PGGas>();
		result.addAll(getPGGas().values());
		return result;
	}

	/**
	 * A code that is already present is ignored. Otherwise the gas is stored, gets a sorted child
	 * node, and each existing data row gets an entry for the code through addZv.
	 */
	public void addGas(PGGas gas) {
			if (!getPGGas().containsKey(gas.getGasCode())	) {
				getPGGas().put(gas.getGasCode(), gas);
				SvodGasNode gasNode = new SvodGasNode(gas);
				this.add(gasNode);
				for (HotbedGasSvodData data: getDataList()) {
					data.addZv(gas.getGasCode());
				}
				group = false;
			}
	};
	
	public void addGas(PG_ZV zv) {
		PGGas gas = new PGGas(zv);
		addGas(gas);
	}

	public void addGas(int zvcode) 
	{
		PGGas gas = new PGGas(PG_ZV.getFromCode(zvcode));
		addGas(gas);
	}

	private SvodGasNode findNodeByCode(int code) 
	{
		@SuppressWarnings("unchecked")
		Enumeration<SvodGasNode> childNodes  = (Enumeration) children();
		while (childNodes.hasMoreElements()) {
			SvodGasNode node = childNodes.nextElement();
			if (node.getGasCode() == code) {
				return node;
			}
		}
		return null;
	}
	
	@Override
	public void add(MutableTreeNode newChild) {
		super.add(newChild);
		// Sorting the children after each gas insert keeps them in ind order.
		if (comparator != null && newChild instanceof SvodGasNode) {
				Collections.sort(children, comparator);
		}
		if (newChild instanceof SvodGasNode) {
			group = false;
		}
	}

	@Override
	public void remove(MutableTreeNode aChild) {
		super.remove(aChild);
		// Removes the gas code from gasMap too, which keeps the map and the children matching. The
		// child must be a SvodGasNode.
		getPGGas().remove(((SvodGasNode)aChild).getGasCode());
	}

	public double getK(int gasCode) {
		SvodGasNode gasNode = findNodeByCode(gasCode);
		if (gasNode != null) {
			return gasNode.getK();
		}
		// An unknown code gives 0 instead of failing.
		return 0.;
	}
		
	public boolean isGroup() {
		if (getPGGas().size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * JAXB callback. Only gasMap and dataList come back from XML, so the child nodes are rebuilt
	 * from the map and the back-links from the data rows are restored.
	 */
	void afterUnmarshal(Unmarshaller unmarshaller, Object parent)
	{
		for (PGGas gas: getPGGas().values()) {
			SvodGasNode gasNode = new SvodGasNode(gas);
			this.add(gasNode);
		}
		getDataList().forEach(data-> data.setParent(this));
		group = (getPGGas().size() == 0) ;
	}
	
	public static class GasComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return ((SvodGasNode)o1).compareTo(o2);
		}
	}

	/**
	 * Splits on semicolons and looks up each part by formula. Parts with no match are skipped, and
	 * a null list does nothing.
	 */
	public void setGasList(String list) {
		if (list == null) {
			return;
		}
		String[] gass = list.split(";");
		for (int i = 0; i < gass.length; i++) {
			PG_ZV pg = PG_ZV.getFromFormula(gass[i]);
			if (pg != null) {
				addGas( new PGGas(pg));
			}
		}
	}
}
