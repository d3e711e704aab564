/*
 * Records one import run: a header saying who ran it, when, of what kind, from which exporter and
 * export date, for which owner, with a title and file name, plus a list of per-object ImportInfo
 * entries. Entries come in through add or addAll, and each is stored as a new BaseImportInfo built
 * from the given entry. toXML writes the header as attributes of a protocol-import element and
 * puts each entry's own XML inside a packets element. The getCount methods derive their tallies
 * from each entry's enabled, valid, new and delete flags on every call, so they follow the current
 * list.
 */
package weldalin.common.exchange;

import and.util.xml.XMLCoder;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Класс протокола загрузки данных
 */
public class ImportProtocol implements
		Protocol<ImportInfo>{

	private static final long serialVersionUID = -7793382904189312065L;
	
	/**
	 * Holds the BaseImportInfo wrappers built by add, not the objects callers passed in; getList
	 * returns this live list itself.
	 */
	private List<ImportInfo> list = new ArrayList<ImportInfo>();
	private Date date;
	private String user;
	private String exporter;
	private String exportDate;
	private String fileName;
	private String owner;
	private String kind;
	private String title;
	
	public ImportProtocol(String kind, String user, Date date, String exporter, String exportDate, String owner){
		this.kind = kind;
		this.user = user;
		this.date = date;
		this.exporter = exporter;
		this.exportDate = exportDate;
		this.owner = owner;
	}
		
	public List<ImportInfo> getList() {
		return list;
	}

	public void add(ImportInfo e) {
		list.add(new BaseImportInfo(e));
	}
	
	/**
	 * Replaces rather than appends: the list is emptied first, so calling it twice leaves only the
	 * second batch.
	 */
	public void addAll(Iterable<ImportInfo> list) {
		this.list.clear();
		for(ImportInfo ii: list){
			add(ii);
		}
	}
	

	public String getKind() {
		return kind;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Gives a two-digit day, month and year separated by dots, then the time as
	 * hours:minutes:seconds; a null date gives an empty string.
	 */
	public String getFormatDate() {
		return date != null ? String.format("%1$td.%1$tm.%1$ty %1$tT", date) : "";
	}
	
	public String getUser() {
		return user;
	}

	public String getExporter() {
		return exporter;
	}

	public String getExportDate() {
		return exportDate;
	}

	public String getFormatExpDate() {
		return exportDate != null ? exportDate : "";
	}
	
	public String getFileName(){
		return fileName;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	
	public void setOwner(String owner){
		this.owner = owner;
	}
	
	public String getOwner(){
		return owner;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String descr){
		this.title = descr;
	}
	
	@Override
	public void toXML(Writer writer) throws IOException{
		writer.append("<protocol-import ");
		// Each string attribute is left out when it is null or empty; exportDate is left out only
		// when null, so an empty value is still written.
		if (kind != null && kind.length() > 0){
			writer.append("kind=\"").append(getKind()).append("\" ");
		}
		if (user != null && user.length() > 0){
			writer.append("user=\"").append(getUser()).append("\" ");
		}
		// The import date is written as milliseconds since the epoch, not in the display form of
		// getFormatDate.
		if (date != null){
			writer.append("date=\"" + getDate().getTime());
			writer.append("\" ");
		}
		if (exporter != null && exporter.length() > 0){
			writer.append("exporter=\"").append(getExporter()).append("\" ");
		}
		if (exportDate != null){
			writer.append("exportDate=\"" + getExportDate());
			writer.append("\" ");
		}
		if (owner != null && owner.length() > 0){
			writer.append("owner=\"").append(XMLCoder.replaceSpecChar(getOwner())).append("\" ");
		}		
		if (title != null && title.length() > 0){
			writer.append("title=\"").append(XMLCoder.replaceSpecChar(getTitle())).append("\" ");
		}		
		if (fileName != null && fileName.length() > 0){
			writer.append("fileName=\"").append(XMLCoder.replaceSpecChar(getFileName())).append("\" ");
		}		
		writer.append(">");
		writer.append("<packets>");
		for(ImportInfo ii: list){
			writer.append(ii.toXML());
		}
		writer.append("</packets>");
		writer.append("</protocol-import>");
	}
	
	/**
	 * Counts entries that are enabled and valid. With getCountCancel (disabled and valid) and
	 * getCountError (invalid), every entry falls in exactly one of the three, so accept + cancel +
	 * error always equals getCountAll.
	 */
	public int getCountAccept() {
		int result = 0;
		for(ImportInfo ii: list){
			if (ii.isEnabled() && ii.isValid()){
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Counts enabled entries that are not deletions, whatever their validity; e.g. 5 enabled
	 * entries of which 2 are deletions give 3.
	 */
	public int getCountImport(){
		int result = 0;
		for(ImportInfo ii: list){
			if (ii.isEnabled() && !ii.isDelete()){
				result++;
			}
		}
		return result;	
	}

	public int getCountAll() {
		return list.size();
	}

	public int getCountCancel() {
		int result = 0;
		for(ImportInfo ii: list){
			if (!ii.isEnabled() && ii.isValid()){
				result++;
			}
		}
		return result;
	}

	public int getCountError() {
		int result = 0;
		for(ImportInfo ii: list){
			if (!ii.isValid()){
				result++;
			}
		}
		return result;
	}

	/**
	 * Only enabled entries count, so a disabled new entry is left out.
	 */
	public int getCountNew() {
		int result = 0;
		for(ImportInfo ii: list){
			if (ii.isEnabled() && ii.isNew()){
				result++;
			}
		}
		return result;
	}

	public int getCountDelete() {
		int result = 0;
		for(ImportInfo ii: list){
			if (ii.isEnabled() && ii.isDelete()){
				result++;
			}
		}
		return result;
	}	
}
