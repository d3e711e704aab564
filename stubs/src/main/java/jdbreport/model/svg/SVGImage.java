// Stand-in for the jdbreport library's SVGImage: an SVG picture (its XML text) as a cell value, written into report files.
package jdbreport.model.svg;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGImage implements Serializable {
	private static final long serialVersionUID = 1L;


	private String xml;

	public String getXML() {
		return xml;
	}

	public void setXML(String xml) {
		this.xml = xml;
	}

	/** The width of the picture in pixels (from the svg element; 0 when not given). */
	public int getWidth() {
		return size("width");
	}

	public int getHeight() {
		return size("height");
	}

	private int size(String what) {
		if (xml == null)
			return 0;
		Matcher m = Pattern.compile("<svg[^>]*?\\s" + what + "=\"([0-9.]+)").matcher(xml);
		return m.find() ? (int) Double.parseDouble(m.group(1)) : 0;
	}

	public String toString() {
		return "[SVG]";
	}
}
