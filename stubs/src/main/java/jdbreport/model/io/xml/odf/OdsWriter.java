// Stand-in for the jdbreport library's OdsWriter: writes a report book as an OpenDocument spreadsheet (.ods).
package jdbreport.model.io.xml.odf;

public class OdsWriter extends OdfWriter {

	protected boolean isSpreadsheet() {
		return true;
	}

	protected String getMimeType() {
		return "application/vnd.oasis.opendocument.spreadsheet";
	}
}
