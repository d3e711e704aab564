/*
 * Wraps one NotNormData as an exchange package whose kind and caption come from that data class.
 * Any UPDATE import request is stored as REPLACE. The data's single region is exposed as the
 * package's region list, and it is renamed when it matches an old code.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

import java.util.List;

public class NotNormPackage extends ChildPackage<NotNormData> {
	private static final long serialVersionUID = 1L;
	public static final String KIND = NotNormData.TAG;
	public static final String CAPTION = NotNormData.TITLE;
	
	private NotNormData data;
	private List<ChildPackage<?>> children;
	private String caption;

	public NotNormPackage(String id, NotNormData data) {
		super(id);
		this.data = data;
		caption = NotNormData.TITLE;
	}

	public List<ChildPackage<?>> getChildren() {
		// Parents are assigned to all children only when the first child has none, treating the
		// first as representative. get(0) throws on an empty list.
		if (children != null && children.get(0).getParent() == null)
			for (ChildPackage<?> child : children)
				child.setParent(this);
		return children;
	}

	@Override
	public void setImportKind(ImportKind importKind) {
		// UPDATE is turned into REPLACE before the base class stores the kind; every other kind
		// passes through unchanged.
		if (importKind == ImportKind.UPDATE)
			importKind = ImportKind.REPLACE;
		super.setImportKind(importKind);
	}

	@Override
	public NotNormData get() {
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

	public void setCaption(String s) {
		caption = s;
	}

	public String getKind() {
		return KIND;
	}

	public boolean canDisabled() {
		return true;
	}

	public String getNuCode() {
		return data.getNuCode();
	}
	
	public String[] getRegionCodes() {
		// Returns null rather than an empty array when the region is null or empty.
		if (get().getRegion() != null && get().getRegion().length() > 0)
			return new String[] {get().getRegion()};
		return null;
	}
	
	public void changeRegion(String oldCode, String newCode) {
		// oldCode must be non-null because equals is called on it; a null stored region simply
		// does not match.
		if (oldCode.equals(get().getRegion()))
			get().setRegion(newCode);
	}
}
