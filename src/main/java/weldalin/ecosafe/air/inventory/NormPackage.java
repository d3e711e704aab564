/*
 * Wraps a NormSPData as an exchange package. The caption comes from the data's title, the kind
 * from its tag and the code from its nuCode, and toXML emits the data's own XML.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

import java.util.List;

public class NormPackage extends ChildPackage<NormSPData> {
	private static final long serialVersionUID = 1L;
	private NormSPData data;
	private List<ChildPackage<?>> children;
	private String caption;
	
	public NormPackage(String id, NormSPData inv) {
		super(id);
		data = inv;
		caption = inv.getTitle();
	}

	public List<ChildPackage<?>> getChildren() {
		// Parents are assigned only when the first child has none, so later calls return the list
		// unchanged.
		if (children != null && children.get(0).getParent() == null)
			for (ChildPackage<?> child : children)
				child.setParent(this);
		return children;
	}

	@Override
	public void setImportKind(ImportKind importKind) {
		// UPDATE is turned into REPLACE, so this package never imports as UPDATE; other kinds pass
		// through unchanged.
		if (importKind == ImportKind.UPDATE)
			importKind = ImportKind.REPLACE;
		super.setImportKind(importKind);
	}

	@Override
	public NormSPData get() {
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

	public String getKind() {
		return data.getTag();
	}

	public boolean canDisabled() {
		return true;
	}

	public String getNuCode() {
		return data.getNuCode();
	}

	public void changeRegion(String oldCode, String newCode) {
	}

	public String[] getRegionCodes() {
		return null;
	}
}
