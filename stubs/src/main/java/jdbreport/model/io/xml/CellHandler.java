// Stand-in for the jdbreport library's cell reader/writer of report files: one cell element with its style, spans and typed value.
package jdbreport.model.io.xml;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

import jdbreport.helper.ColorValue;
import jdbreport.helper.ImageValue;
import jdbreport.model.Cell;
import jdbreport.model.CellValue;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.ResourceReader;
import jdbreport.model.io.ResourceWriter;
import jdbreport.model.io.SaveReportException;
import jdbreport.model.svg.SVGImage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * {@code <cell style="1" colspan="2" rowspan="1" t="n">12.5</cell>} (colspan, rowspan: how many columns
 * and rows the cell covers, 1 when left out): t tells the value's type
 * (n number, d date, b boolean, png an inline base64 picture, svg an SVG picture, color a colour,
 * res a picture file beside the report; none = text).
 */
public class CellHandler implements CellParser {

	public static final String CELL = "cell";
	static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private final DefaultReaderHandler reportHandler;
	protected Cell cell;
	protected ResourceReader resourceReader;
	protected ResourceWriter resourceWriter;
	private String valueType;
	protected boolean hasChildren;

	/** For writing cells. */
	public CellHandler(DefaultReaderHandler reportHandler, ResourceWriter resourceWriter) {
		this.reportHandler = reportHandler;
		this.resourceWriter = resourceWriter;
	}

	/** For reading one cell. */
	public CellHandler(DefaultReaderHandler reportHandler, Cell cell, ResourceReader resourceReader) {
		this.reportHandler = reportHandler;
		this.cell = cell;
		this.resourceReader = resourceReader;
	}

	public DefaultReaderHandler getDefaultReportHandler() {
		return reportHandler;
	}

	// ---- reading

	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if (CELL.equals(name)) {
			readAttributes(cell, attributes);
			valueType = attributes.getValue("t");
			return true;
		}
		hasChildren = true;
		return false;
	}

	public static void readAttributes(Cell cell, Attributes attributes) {
		String style = attributes.getValue("style");
		if (style != null && style.length() > 0)
			cell.setStyleId(style);
		cell.setColSpan(toInt(attributes.getValue("colspan"), 1) - 1);
		cell.setRowSpan(toInt(attributes.getValue("rowspan"), 1) - 1);
	}

	static int toInt(String s, int def) {
		if (s == null || s.trim().length() == 0)
			return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void endElement(String name, StringBuffer value) {
		if (CELL.equals(name)) {
			String text = value.toString();
			if (hasChildren)
				text = text.trim();
			try {
				cell.setValue(readValue(valueType, text));
			} catch (LoadReportException e) {
				cell.setValue(text);
			}
		}
	}

	protected Object readValue(String type, String text) throws LoadReportException {
		if (type == null || type.length() == 0)
			return text.length() == 0 ? null : text;
		try {
			switch (type) {
			case "n":
				text = text.trim();
				if (text.indexOf('.') < 0 && text.indexOf('E') < 0 && text.indexOf('e') < 0 && text.length() < 18)
					return Long.valueOf(text);
				return Double.valueOf(text);
			case "d":
				return new SimpleDateFormat(DATE_FORMAT).parse(text.trim());
			case "b":
				return Boolean.valueOf(text.trim());
			case "png":
				return new ImageValue(ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text.trim()))));
			case "svg": {
				SVGImage svg = new SVGImage();
				svg.setXML(text.trim());
				return svg;
			}
			case "color":
				return new ColorValue(Color.decode(text.trim()));
			case "res":
				if (resourceReader != null) {
					Object res = resourceReader.read(text.trim());
					return res instanceof Image ? new ImageValue((Image) res) : res;
				}
				return text;
			default:
				return text;
			}
		} catch (NumberFormatException | ParseException | IOException e) {
			throw new LoadReportException(e);
		}
	}

	// ---- writing

	public void save(PrintWriter out, Cell cell) throws SaveReportException {
		Object value = cell.getValue();
		String type = null;
		String text;
		if (value == null)
			text = "";
		else if (value instanceof ImageValue || value instanceof Image) {
			Image image = value instanceof ImageValue ? ((ImageValue) value).getValue() : (Image) value;
			type = "png";
			text = toBase64(image);
		} else if (value instanceof ColorValue) {
			Color c = ((ColorValue) value).getValue();
			type = "color";
			text = c == null ? "" : String.format("#%06x", c.getRGB() & 0xffffff);
		} else if (value instanceof SVGImage) {
			type = "svg";
			text = ((SVGImage) value).getXML();
		} else if (value instanceof CellValue) {
			text = value.toString();
		} else if (value instanceof Number) {
			type = "n";
			text = value.toString();
		} else if (value instanceof Date) {
			type = "d";
			text = new SimpleDateFormat(DATE_FORMAT).format((Date) value);
		} else if (value instanceof Boolean) {
			type = "b";
			text = value.toString();
		} else
			text = value.toString();
		StringBuilder sb = new StringBuilder("<cell");
		if (cell.getStyleId() != null)
			sb.append(" style=\"").append(ReportBookParser.escape(cell.getStyleId().toString())).append('"');
		if (cell.getColSpan() > 0)
			sb.append(" colspan=\"").append(cell.getColSpan() + 1).append('"');
		if (cell.getRowSpan() > 0)
			sb.append(" rowspan=\"").append(cell.getRowSpan() + 1).append('"');
		if (type != null)
			sb.append(" t=\"").append(type).append('"');
		sb.append('>').append(ReportBookParser.escape(text));
		out.print(sb);
		writeExtra(out, cell);
		out.println("</cell>");
	}

	/** Writes child elements of the cell after its text. */
	protected void writeExtra(PrintWriter out, Cell cell) throws SaveReportException {
	}

	static String toBase64(Image image) throws SaveReportException {
		if (image == null)
			return "";
		BufferedImage bi;
		if (image instanceof BufferedImage)
			bi = (BufferedImage) image;
		else {
			bi = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
			bi.getGraphics().drawImage(image, 0, 0, null);
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(bi, "png", bytes);
			return Base64.getMimeEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException e) {
			throw new SaveReportException(e);
		}
	}
}
