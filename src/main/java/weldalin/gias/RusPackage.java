/*
 * Wraps a RusData as a child exchange package keyed by its enterprise code, serializes it to a
 * single XML element, forces the import kind to INSERT or REPLACE, and removes the data's files
 * when the package is cleared.
 */
package weldalin.gias;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

import and.util.xml.XMLCoder;

public class RusPackage extends ChildPackage<RusData> {
    private static final long serialVersionUID = 1L;
    public static String TAG = "RusData";
	private RusData data;

	public RusPackage(RusData data) {
		super(data.getNuCode());
		this.data = data;
	}

    public String getNuCode() {
        return data.getNuCode();
    }

    public RusData get() {
		return data;
	}

	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		xml.append(XMLCoder.field2Xml("nuCode", data.getNuCode()));
		xml.append(XMLCoder.field2Xml("name", data.getName()));
		// The file reference combines the package id with the data's file name, for example
		// "<id>/tablelist.inf".
		xml.append(XMLCoder.field2Xml("file", getId() + "/" + data.getFileName()));
		xml.append(" />");
		return xml.toString();
	}

	public String getCaption() {
		return data.getName();
	}

	public String getKind() {
		return "rus";
	}

	public boolean canDisabled() {
		return true;
	}

	public void setImportKind(ImportKind impKind) {
		// Anything other than INSERT, including null, is stored as REPLACE.
		importKind = impKind != ImportKind.INSERT ? ImportKind.REPLACE : impKind;
	}

	public ImportKind getImportKind() {
		// Coerces again on read, so a value stored in importKind by other code still comes back as
		// INSERT or REPLACE.
		return importKind != ImportKind.INSERT ? ImportKind.REPLACE : importKind;
	}
	
	@Override
	public void clear() {
		// Clears the base package state first, then deletes the data's files from disk.
		super.clear();
		if (data != null) {
			data.deleteFiles();
		}
	}
	

	public String[] getRegionCodes() {
		return null;
	}

	public void changeRegion(String oldCode, String newCode) {
		// Region changes are only recorded in the data's recode map.
		data.addRegions(oldCode, newCode);
	}
}
