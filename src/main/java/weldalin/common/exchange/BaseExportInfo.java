/*
 * Holds the result of exporting one packet: an id, a kind, a caption, an enabled flag and an error
 * report, set by the full constructor or copied from any ExportInfo. Validity depends only on the
 * error report, and getStatus and writeToXML both branch on it. toXML wraps the output of
 * writeToXML in a packet element, and subclasses extend writeToXML to add content inside it. No
 * children or parent are kept, so the child accessors see an empty tree unless getChildren is
 * overridden.
 */
package weldalin.common.exchange;

import and.util.xml.XMLCoder;

import java.util.List;

public class BaseExportInfo implements ExportInfo {

	private static final long serialVersionUID = 1L;

	private String caption;
	/**
	 * Описание ошибок, произошедших при попытке загрузить пакет.
	 */
	private String errorReport;
	/**
	 * Признак того, что пакет принят торорой стороной 
	 */
	private boolean enabled;

	private String id;

	private String kind;
	
	protected BaseExportInfo() { }
	
	/**
	 * @param caption	Наименование пакета
	 * @param enabled	Признак того, что пакет принят торорой стороной 
	 * @param errorReport	Описание ошибок, произошедших при попытке загрузить пакет.
	 */
	public BaseExportInfo(String id, String kind, String caption, boolean enabled, String errorReport) {
		this.id = id;
		this.kind = kind;
		this.caption = caption;
		this.enabled = enabled;
		this.errorReport = errorReport;
	}

	/**
	 * Copies only the five scalar values through the source's getters; the source's children and
	 * parent are not carried over.
	 */
	public BaseExportInfo(ExportInfo info) {
		id = info.getId();
		kind = info.getKind();
		caption = info.getCaption();
		enabled = info.isEnabled();
		errorReport = info.getErrorReport();
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * Описание ошибок, произошедших при попытке загрузить пакет.
	 */
	public String getErrorReport() {
		return errorReport;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * An empty string counts as no error, the same as null.
	 */
	public boolean isValid() {
		if (errorReport == null || errorReport.length() == 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public void setEnabled(boolean enable) {
	}

	public String getId() {
		return id;
	}

	public String getKind() {
		return kind;
	}

	@Override
	public List<? extends ExportInfo> getChildren() {
		return null;
	}
	
	@Override
	public int getChildCount() {
		return getChildren() != null ? getChildren().size() : 0;
	}
	
	@Override
	public ExportInfo getChildren(int index) {
		// A negative or out-of-range index yields null instead of throwing; with 3 children, index
		// 3 returns null.
		if (getChildren() != null && index >= 0 && index < getChildren().size()) {
			return getChildren().get(index);
		}
		return null;
	}

	@Override
	public ExportInfo getParent() {
		return null;
	}

	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<packet ");
		writeToXML(buf);
		buf.append("</packet>");
		return buf.toString();
	}

	protected void writeToXML(StringBuffer buf) {
		// Only the caption goes through XMLCoder.replaceSpecChar. The start tag is closed here, so
		// anything a subclass appends after calling this lands in the element body.
		buf.append(" id=\"");
		buf.append(id);
		buf.append('"');
		
		buf.append(" kind=\"");
		buf.append(kind);
		buf.append('"');

		buf.append(" caption=\"");
		buf.append(XMLCoder.replaceSpecChar(caption));
		buf.append('"');
		
		buf.append(" enabled=\"");
		buf.append(enabled);
		buf.append('"');
	
		buf.append('>');
		// An error report takes precedence over children: children are written only for a valid,
		// enabled packet that has at least one child.
		if (!isValid()) {
			buf.append("<errors>");
			buf.append("<![CDATA[");
			buf.append(errorReport);
			buf.append("]]>");
			buf.append("</errors>");
		} else if (enabled && getChildCount() > 0) {
			buf.append("<childs>");
			for (ExportInfo child : getChildren()) {
				buf.append(child.toXML());
			}
			buf.append("</childs>");
		}
		
	}

	@Override
	public boolean canDisabled() {
		return false;
	}
	
	@Override
	public String getStatus() {
		if (isValid()) {
			return isEnabled() ? "выгружен" : "отменен";
		}
		return "ошибки";
	}
}
