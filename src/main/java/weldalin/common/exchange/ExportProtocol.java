/*
 * Collects export results and renders them as a protocol-export XML document. Each added result is
 * wrapped in a ParentExportInfo. The header attributes come from the constructor, and the file
 * name comes from setFileName, which must be called before toXML for it to appear. The count
 * methods classify the stored entries by their enabled and valid flags.
 */
package weldalin.common.exchange;

import and.util.xml.XMLCoder;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Протокол выгрузки объектов.
 * Может содержать коллекцию объектов типа ExportInfo и описание ошибок при подготовке экспорта объектоа.
 */
public class ExportProtocol implements Protocol<ExportInfo> {

	private static final long serialVersionUID = 7737650212628904174L;

	private List<ExportInfo> list;
	
	private String kind;
	
	private String user;
	
	private Date date;

	private String fileName;

	private String title;

	private String owner;

	/**
	 * 
	 * @param kind	Вид выгрузки	
	 * @param user	Имя пользователя
	 * @param date	Дата выгрузки
	 * @param owner	Владелец выгрузки
	 * @param title	Описание выгрузки
	 */
	public ExportProtocol(String kind, String user, Date date, String owner, String title) {
		list = new ArrayList<ExportInfo>();
		this.kind = kind;
		this.user = user;
		this.date = date;
		this.title = title;
		this.owner = owner;
	}
	
	public List<ExportInfo> getList() {
		return list;
	}
	
	public void add(ExportInfo e) {
		list.add(new ParentExportInfo(e));
	}
	
	public void addAll(Iterable<ExportInfo> list) {
		// Replaces the current contents rather than appending: the list is cleared first, then
		// each item goes through add and is wrapped.
		this.list.clear();
		for (ExportInfo ei : list) {
			add(ei);
		}
	}
	
	public Date getDate() {
		return date;
	}

	public String getFormatDate() {
		// Produces day.month.two-digit-year followed by hours:minutes:seconds, all zero-padded; a
		// missing date gives an empty string.
		return date != null ? String.format("%1$td.%1$tm.%1$ty %1$tT", date) : "";
	}
	
	public String getUser() {
		return user;
	}
	
	@Override
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTitle() {
		return title;
	}
	
	public String getKind() {
		return kind;
	}
	
	public String getOwner() {
		return owner;
	}

	/**
	 * XML представление протокола обмена
	 */
	@Override
	public void toXML(Writer writer) throws IOException {
		// Attributes that are null or empty are left out entirely. User, owner, title and file
		// name pass through XMLCoder.replaceSpecChar, kind is written as is, and the date is
		// written as epoch milliseconds.
		writer.append("<protocol-export ");
		if (kind != null && kind.length() > 0) {
			writer.append("kind=\"");
			writer.append(getKind());
			writer.append("\" ");
		}
		if (user != null && user.length() > 0) {
			writer.append("user=\"");
			writer.append(XMLCoder.replaceSpecChar(getUser()));
			writer.append("\" ");
		}
		if (date != null) {
			writer.append("date=\""+getDate().getTime());
			writer.append("\" ");
		}
		if (owner != null && owner.length() > 0) {
			writer.append("owner=\"");
			writer.append(XMLCoder.replaceSpecChar(getOwner()));
			writer.append("\" ");
		}
		if (title != null && title.length() > 0) {
			writer.append("title=\"");
			writer.append(XMLCoder.replaceSpecChar(getTitle()));
			writer.append("\" ");
		}
		if (fileName != null && fileName.length() > 0) {
			writer.append("fileName=\"");
			writer.append(XMLCoder.replaceSpecChar(getFileName()));
			writer.append("\" ");
		}
		writer.append(">");
		
		writer.append("<packets>");
		for (ExportInfo ei : list) {
			writer.append(ei.toXML());
		}
		writer.append("</packets>");
		
		writer.append("</protocol-export>");
	}
		
	@Override
	public int getCountAccept() {
		int result = 0;
		for (ExportInfo ei : list) {
			if (ei.isEnabled() && ei.isValid()) {
				result++;
			}
		}
		return result;
	}

	@Override
	public int getCountAll() {
		return list.size();
	}

	@Override
	public int getCountCancel() {
		int result = 0;
		for (ExportInfo ei : list) {
			if (!ei.isEnabled() && ei.isValid()) {
				result++;
			}
		}
		return result;
	}

	@Override
	public int getCountError() {
		int result = 0;
		for (ExportInfo ei : list) {
			if (!ei.isValid()) {
				result++;
			}
		}
		return result;
	}
}
