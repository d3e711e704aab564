// Stand-in for the jdbreport library's OpenDocument writers: a report book as an ODF package (content, styles, pictures).
package jdbreport.model.io.xml.odf;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import jdbreport.helper.ColorValue;
import jdbreport.helper.ImageValue;
import jdbreport.model.Cell;
import jdbreport.model.CellStyle;
import jdbreport.model.CellValue;
import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.SaveReportException;
import jdbreport.model.io.xml.ReportBookParser;
import jdbreport.model.svg.SVGImage;

/**
 * Each sheet becomes a table: a sheet of the spreadsheet (ods) or a table of the text document
 * (odt, one after another, each on a new page). Column widths and row heights, merged cells,
 * fonts, alignment, borders, fills, numbers, dates and pictures are kept.
 */
public abstract class OdfWriter implements ReportWriter {

	static final String NS = " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
			+ " xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\""
			+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
			+ " xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\""
			+ " xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\""
			+ " xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\""
			+ " xmlns:xlink=\"http://www.w3.org/1999/xlink\""
			+ " xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\"";

	/** True for a spreadsheet, false for a text document. */
	protected abstract boolean isSpreadsheet();

	protected abstract String getMimeType();

	private Map<String, byte[]> pictures;
	private Map<String, String> cellStyles;
	private StringBuilder styleXml;

	public void save(File file, ReportBook reportBook) throws SaveReportException {
		try (OutputStream out = new FileOutputStream(file)) {
			save(out, reportBook);
		} catch (IOException e) {
			throw new SaveReportException(e);
		}
	}

	public void save(Writer writer, ReportBook reportBook) throws SaveReportException {
		throw new SaveReportException(Messages.getString("OdsWriter.24"));
	}

	public String write(String fileName, Object resource) throws SaveReportException {
		return fileName;
	}

	public void save(OutputStream out, ReportBook book) throws SaveReportException {
		pictures = new LinkedHashMap<>();
		cellStyles = new LinkedHashMap<>();
		styleXml = new StringBuilder();
		try {
			String content = content(book);
			ZipOutputStream zip = new ZipOutputStream(out);
			byte[] mime = getMimeType().getBytes(StandardCharsets.US_ASCII);
			ZipEntry e = new ZipEntry("mimetype");
			e.setMethod(ZipEntry.STORED);
			e.setSize(mime.length);
			CRC32 crc = new CRC32();
			crc.update(mime);
			e.setCrc(crc.getValue());
			zip.putNextEntry(e);
			zip.write(mime);
			zip.closeEntry();
			put(zip, "content.xml", content.getBytes(StandardCharsets.UTF_8));
			put(zip, "styles.xml", styles(book).getBytes(StandardCharsets.UTF_8));
			put(zip, "meta.xml", meta(book).getBytes(StandardCharsets.UTF_8));
			for (Map.Entry<String, byte[]> p : pictures.entrySet())
				put(zip, p.getKey(), p.getValue());
			put(zip, "META-INF/manifest.xml", manifest().getBytes(StandardCharsets.UTF_8));
			zip.finish();
			zip.flush();
		} catch (IOException ex) {
			throw new SaveReportException(ex);
		} finally {
			pictures = null;
			cellStyles = null;
			styleXml = null;
		}
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	private String manifest() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\" manifest:version=\"1.2\">\n");
		sb.append(" <manifest:file-entry manifest:full-path=\"/\" manifest:version=\"1.2\" manifest:media-type=\"")
				.append(getMimeType()).append("\"/>\n");
		sb.append(" <manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>\n");
		sb.append(" <manifest:file-entry manifest:full-path=\"styles.xml\" manifest:media-type=\"text/xml\"/>\n");
		sb.append(" <manifest:file-entry manifest:full-path=\"meta.xml\" manifest:media-type=\"text/xml\"/>\n");
		for (String name : pictures.keySet())
			sb.append(" <manifest:file-entry manifest:full-path=\"").append(name).append("\" manifest:media-type=\"")
					.append(name.endsWith(".svg") ? "image/svg+xml" : "image/png").append("\"/>\n");
		sb.append("</manifest:manifest>\n");
		return sb.toString();
	}

	private String meta(ReportBook book) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<office:document-meta xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:meta=\"urn:oasis:names:tc:opendocument:xmlns:meta:1.0\""
				+ " office:version=\"1.2\"><office:meta><meta:generator>JDBReport</meta:generator><dc:title>"
				+ ReportBookParser.escape(book.getReportCaption()) + "</dc:title></office:meta></office:document-meta>\n";
	}

	private String styles(ReportBook book) {
		boolean landscape = book.size() > 0 && book.getReportModel(0).isLandscape();
		String w = landscape ? "29.7cm" : "21cm", h = landscape ? "21cm" : "29.7cm";
		CellStyle def = CellStyle.getDefaultStyle();
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<office:document-styles" + NS + " office:version=\"1.2\">"
				+ "<office:styles><style:default-style style:family=\"paragraph\"><style:text-properties fo:font-family=\""
				+ ReportBookParser.escape(def.getFamilyName()) + "\" fo:font-size=\"" + def.getSize() + "pt\"/></style:default-style>"
				+ "<style:style style:name=\"Standard\" style:family=\"paragraph\"/></office:styles>"
				+ "<office:automatic-styles><style:page-layout style:name=\"pm1\"><style:page-layout-properties fo:page-width=\"" + w
				+ "\" fo:page-height=\"" + h + "\" style:print-orientation=\"" + (landscape ? "landscape" : "portrait")
				+ "\" fo:margin-top=\"1.5cm\" fo:margin-bottom=\"1.5cm\" fo:margin-left=\"2cm\" fo:margin-right=\"1.5cm\"/></style:page-layout>"
				+ "</office:automatic-styles><office:master-styles><style:master-page style:name=\"Standard\" style:page-layout-name=\"pm1\"/>"
				+ (isSpreadsheet() ? "<style:master-page style:name=\"Default\" style:page-layout-name=\"pm1\"/>" : "")
				+ "</office:master-styles></office:document-styles>\n";
	}

	static String cm(int px) {
		return String.format(Locale.ROOT, "%.3fcm", px * 2.54 / 96.0);
	}

	static String hex(Color c) {
		return String.format("#%06x", c.getRGB() & 0xffffff);
	}

	/** The name of the automatic cell style for a style (with a fill colour of its own, or null). */
	private String cellStyle(CellStyle s, Color fill) {
		String key = System.identityHashCode(s) + "|" + (fill == null ? "" : hex(fill));
		String name = cellStyles.get(key);
		if (name != null)
			return name;
		int n = cellStyles.size() + 1;
		name = "ce" + n;
		cellStyles.put(key, name);
		String align = s.getHorizontalAlignment() == CellStyle.CENTER ? "center"
				: s.getHorizontalAlignment() == CellStyle.RIGHT ? "end" : "start";
		String valign = s.getVerticalAlignment() == CellStyle.TOP ? "top"
				: s.getVerticalAlignment() == CellStyle.BOTTOM ? "bottom" : "middle";
		Color bg = fill != null ? fill : s.getBackground();
		StringBuilder text = new StringBuilder("<style:text-properties fo:font-family=\"")
				.append(ReportBookParser.escape(s.getFamilyName())).append("\" fo:font-size=\"").append(s.getSize()).append("pt\"");
		if (s.isBold())
			text.append(" fo:font-weight=\"bold\"");
		if (s.isItalic())
			text.append(" fo:font-style=\"italic\"");
		if (s.getForeground() != null)
			text.append(" fo:color=\"").append(hex(s.getForeground())).append('"');
		text.append("/>");
		styleXml.append("<style:style style:name=\"").append(name).append("\" style:family=\"table-cell\">")
				.append("<style:table-cell-properties style:vertical-align=\"").append(valign).append('"')
				.append(" fo:border=\"").append(s.isBorder() ? "0.5pt solid #000000" : "none").append('"')
				.append(" fo:padding=\"0.05cm\"");
		if (bg != null)
			styleXml.append(" fo:background-color=\"").append(hex(bg)).append('"');
		if (s.isWrapLine() && isSpreadsheet())
			styleXml.append(" fo:wrap-option=\"wrap\"");
		styleXml.append("/><style:paragraph-properties fo:text-align=\"").append(align).append("\"/>").append(text)
				.append("</style:style>\n");
		styleXml.append("<style:style style:name=\"P").append(n).append("\" style:family=\"paragraph\">")
				.append("<style:paragraph-properties fo:text-align=\"").append(align).append("\" fo:margin-top=\"0cm\" fo:margin-bottom=\"0cm\"/>")
				.append(text).append("</style:style>\n");
		return name;
	}

	private String content(ReportBook book) throws IOException, SaveReportException {
		StringBuilder body = new StringBuilder();
		int t = 0;
		for (JReportModel m : book) {
			t++;
			m.updateSpans();
			int width = 0;
			for (int c = 0; c < m.getColumnCount(); c++)
				width += m.getColumnWidth(c);
			styleXml.append("<style:style style:name=\"ta").append(t).append("\" style:family=\"table\"")
					.append(isSpreadsheet() ? " style:master-page-name=\"Default\"" : "").append('>')
					.append("<style:table-properties ").append(isSpreadsheet() ? "table:display=\"true\""
							: "style:width=\"" + cm(width) + "\" table:align=\"left\"" + (t > 1 ? " fo:break-before=\"page\"" : ""))
					.append("/></style:style>\n");
			body.append("<table:table table:name=\"").append(ReportBookParser.escape(sheetName(m, t)))
					.append("\" table:style-name=\"ta").append(t).append("\">\n");
			for (int c = 0; c < m.getColumnCount(); c++) {
				String cs = "co" + t + "_" + c;
				styleXml.append("<style:style style:name=\"").append(cs).append("\" style:family=\"table-column\">")
						.append("<style:table-column-properties style:column-width=\"").append(cm(m.getColumnWidth(c)))
						.append("\"/></style:style>\n");
				body.append("<table:table-column table:style-name=\"").append(cs).append("\"/>\n");
			}
			for (int r = 0; r < m.getRowCount(); r++) {
				String rs = "ro" + t + "_" + r;
				styleXml.append("<style:style style:name=\"").append(rs).append("\" style:family=\"table-row\">")
						.append("<style:table-row-properties style:").append(isSpreadsheet() ? "row-height" : "min-row-height")
						.append("=\"").append(cm(m.getRowHeight(r))).append('"')
						.append(m.getRowModel().getRow(r).isPageBreak() ? " fo:break-before=\"page\"" : "")
						.append("/></style:style>\n");
				body.append("<table:table-row table:style-name=\"").append(rs).append("\">");
				for (int c = 0; c < m.getColumnCount(); c++)
					writeCell(body, m, r, c);
				body.append("</table:table-row>\n");
			}
			body.append("</table:table>\n");
			if (!isSpreadsheet())
				body.append("<text:p/>\n");
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<office:document-content").append(NS).append(" office:version=\"1.2\">\n");
		sb.append("<office:automatic-styles>\n").append(styleXml).append("</office:automatic-styles>\n");
		sb.append("<office:body>").append(isSpreadsheet() ? "<office:spreadsheet>\n" : "<office:text>\n");
		sb.append(body);
		sb.append(isSpreadsheet() ? "</office:spreadsheet>" : "</office:text>").append("</office:body></office:document-content>\n");
		return sb.toString();
	}

	private static String sheetName(JReportModel m, int t) {
		String name = m.getReportCaption();
		if (name == null || name.trim().isEmpty())
			name = "Лист" + t;
		return name.replaceAll("[\\[\\]*?:/\\\\']", "_");
	}

	private void writeCell(StringBuilder out, JReportModel m, int r, int c) throws IOException, SaveReportException {
		Cell cell = m.getReportCell(r, c);
		if (cell.isChild()) {
			out.append("<table:covered-table-cell/>");
			return;
		}
		Object value = cell.getValue();
		CellStyle style = m.getStyle(cell.getStyleId());
		Color fill = value instanceof ColorValue ? ((ColorValue) value).getValue() : null;
		String cs = cellStyle(style, fill);
		out.append("<table:table-cell table:style-name=\"").append(cs).append('"');
		if (cell.getColSpan() > 0 || cell.getRowSpan() > 0) {
			int cols = Math.min(m.getColumnCount() - c, cell.getColSpan() + 1);
			int rows = Math.min(m.getRowCount() - r, cell.getRowSpan() + 1);
			out.append(" table:number-columns-spanned=\"").append(cols).append("\" table:number-rows-spanned=\"")
					.append(rows).append('"');
		}
		String text = m.getCellText(cell);
		if (value instanceof Number) {
			out.append(" office:value-type=\"float\" office:value=\"").append(((Number) value).doubleValue()).append('"');
		} else if (value instanceof Date) {
			out.append(" office:value-type=\"date\" office:date-value=\"")
					.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((Date) value)).append('"');
		} else if (value != null && !(value instanceof CellValue) && !(value instanceof SVGImage)) {
			out.append(" office:value-type=\"string\"");
		} else if (value instanceof CellValue && !(value instanceof ImageValue) && !(value instanceof ColorValue)) {
			text = value.toString();
			out.append(" office:value-type=\"string\"");
		}
		out.append('>');
		String picture = picture(value);
		if (picture != null) {
			int w = 0, h = 0;
			for (int j = c; j <= Math.min(m.getColumnCount() - 1, c + cell.getColSpan()); j++)
				w += m.getColumnWidth(j);
			for (int i = r; i <= Math.min(m.getRowCount() - 1, r + cell.getRowSpan()); i++)
				h += m.getRowHeight(i);
			int[] size = pictureSize(value, w, h);
			String frame = "<draw:frame draw:name=\"" + picture.substring(picture.indexOf('/') + 1) + "\""
					+ (isSpreadsheet() ? " svg:x=\"0cm\" svg:y=\"0cm\"" : " text:anchor-type=\"as-char\"")
					+ " svg:width=\"" + cm(size[0]) + "\" svg:height=\"" + cm(size[1]) + "\"><draw:image xlink:href=\""
					+ picture + "\" xlink:type=\"simple\" xlink:show=\"embed\" xlink:actuate=\"onLoad\"/></draw:frame>";
			if (isSpreadsheet())
				out.append(frame);
			else
				out.append("<text:p text:style-name=\"P").append(cs.substring(2)).append("\">").append(frame).append("</text:p>");
		} else if (text.length() > 0 || !isSpreadsheet()) {
			out.append("<text:p text:style-name=\"P").append(cs.substring(2)).append("\">");
			String[] lines = text.split("\n", -1);
			for (int i = 0; i < lines.length; i++) {
				if (i > 0)
					out.append("<text:line-break/>");
				out.append(ReportBookParser.escape(lines[i]));
			}
			out.append("</text:p>");
		}
		out.append("</table:table-cell>");
	}

	/** Stores a picture value in the package and returns its path there, or null for other values. */
	private String picture(Object value) throws IOException {
		if (value instanceof SVGImage) {
			String name = "Pictures/image" + (pictures.size() + 1) + ".svg";
			String xml = ((SVGImage) value).getXML();
			pictures.put(name, (xml == null ? "" : xml).getBytes(StandardCharsets.UTF_8));
			return name;
		}
		Image image = value instanceof ImageValue ? ((ImageValue) value).getValue() : value instanceof Image ? (Image) value : null;
		if (image == null)
			return null;
		BufferedImage bi;
		if (image instanceof BufferedImage)
			bi = (BufferedImage) image;
		else {
			bi = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
			bi.getGraphics().drawImage(image, 0, 0, null);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(bi, "png", bytes);
		String name = "Pictures/image" + (pictures.size() + 1) + ".png";
		pictures.put(name, bytes.toByteArray());
		return name;
	}

	/** The picture's size fitted into the cell's area, keeping its proportions. */
	private static int[] pictureSize(Object value, int w, int h) {
		int iw, ih;
		if (value instanceof SVGImage) {
			iw = ((SVGImage) value).getWidth();
			ih = ((SVGImage) value).getHeight();
		} else {
			Image image = value instanceof ImageValue ? ((ImageValue) value).getValue() : (Image) value;
			iw = image.getWidth(null);
			ih = image.getHeight(null);
		}
		if (iw <= 0 || ih <= 0)
			return new int[] { w, h };
		double k = Math.min((double) w / iw, (double) h / ih);
		if (k <= 0 || h < 30)
			k = (double) w / iw;
		return new int[] { Math.max(1, (int) (iw * k)), Math.max(1, (int) (ih * k)) };
	}
}
