/*
 * Wraps an Inventory as an exchange package. The constructor stores the inventory, its validation
 * report and a caption. toXML and getNuCode delegate to the wrapped inventory, so both need it to
 * be non-null. An UPDATE import is turned into REPLACE, and the package reports no region codes.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;
import weldalin.ecosafe.air.inventory.Inventory;

import java.util.List;

public class FlambeauInvPackage extends ChildPackage<Inventory> {
	private static final long serialVersionUID = 1L;
	private List<ChildPackage<?>> children;

	private String caption;
	private Inventory data;

	public FlambeauInvPackage(String id, Inventory inv) {
		super(id);
		this.data = inv;
		// A null inventory gives a null error report and the default caption.
		this.errorReport = inv != null ? inv.validate() : null;
		this.caption = inv != null ? inv.toString() : "Перечень объектов сжигания ПНГ";
	}

	// /////////////////////////////////////////////////////////
	// методы для наследуемых объектов
	/**
	 * Вывод типа данных
	 */
	public String getKind() {
		return "FlambeauInventory";
	}

	/**
	 * Данный метод должен возвращать список объектов-наследников импортируемого
	 * объекта
	 */
	public List<ChildPackage<?>> getChildren() {
		if (children != null) {
			// Only the first child is checked: if its parent is null, every child is given this
			// package as its parent. A non-null list therefore has to contain at least one
			// element.
			if (children.get(0).getParent() == null) {
				for (ChildPackage<?> child : children) {
					child.setParent(this);
				}
			}
		}
		return children;
	}

	@Override
	public void setImportKind(ImportKind importKind) {
		// super always receives REPLACE when UPDATE is requested, and other kinds pass through
		// unchanged.
		if (importKind == ImportKind.UPDATE) importKind = ImportKind.REPLACE;
		super.setImportKind(importKind);
	}
	
	// /////////////////////////////////////////////////////////
	// реализация ChildPackage

	@Override
	public Inventory get() {
		return data;
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer();
		data.toXML(xml);
		return xml.toString();
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public boolean canDisabled() {
		return true;
	}

	@Override
	public String getNuCode() {
		return data.getNuCode();
	}

	public String[] getRegionCodes() {
		return null;
	}

	public void changeRegion(String oldCode, String newCode) {
		
	}
}
