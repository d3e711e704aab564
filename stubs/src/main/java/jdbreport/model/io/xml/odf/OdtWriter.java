// Stand-in for the jdbreport library's OdtWriter: writes a report book as an OpenDocument text (.odt), each sheet a table.
package jdbreport.model.io.xml.odf;

public class OdtWriter extends OdfWriter {

	protected boolean isSpreadsheet() {
		return false;
	}

	protected String getMimeType() {
		return "application/vnd.oasis.opendocument.text";
	}
}
