/*
 * Summarises a stored protocol identified by a numeric id. The header fields and the four counts
 * are set one by one through setters rather than derived from entries, and the object holds no
 * entries: getList returns null, and add, addAll and toXML leave it unchanged. It carries header
 * data and totals only.
 */
package weldalin.common.exchange;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.List;

/**
 * Класс базовой информации о протоколе загрузки-выгрузки данных
 */
public class ProtocolInfo implements Protocol<Object>{

	private static final long serialVersionUID = 1L;
	/**
	 * Counts are stored as given; nothing links countAll to the sum of the accept, cancel and
	 * error counts, unlike in ImportProtocol, where they always add up.
	 */
	private int countAccept;
	private int countAll;
	private int countCancel;
	private int countError;
	private Date date;
	private String fileName;
	private String kind;
	private String owner;
	private String user;
	private String title;
	/**
	 * Set only by the constructor; no setter changes it.
	 */
	private long id;
	
	public ProtocolInfo(long id){
		this.id = id;
	}
	
	public long getId(){
		return id;
	}
	
	@Override
	public void add(Object e) {
	}

	@Override
	public void addAll(Iterable<Object> list) {
		
	}
	@Override
	public int getCountAccept() {
		return countAccept;
	}

	@Override
	public int getCountAll() {
		return countAll;
	}

	@Override
	public int getCountCancel() {
		return countCancel;
	}

	@Override
	public int getCountError() {
		return countError;
	}

	@Override
	public Date getDate() {
		return date;
	}

	public void setDate(Date date){
		this.date = date;
	}
	
	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getKind() {
		return kind;
	}

	@Override
	public List<Object> getList() {
		return null;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	public void setCountAccept(int countAccept) {
		this.countAccept = countAccept;
	}
	
	public void setCountAll(int countAll) {
		this.countAll = countAll;
	}
	
	public void setCountCancel(int countCancel) {
		this.countCancel = countCancel;
	}
	
	public void setCountError(int countError) {
		this.countError = countError;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setKind(String kind) {
		this.kind = kind;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public void setUser(String user) {
		this.user = user;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getUser() {
		return user;
	}

	@Override
	public void toXML(Writer writer) throws IOException {		
	}
}
