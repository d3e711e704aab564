/*
 * Holds an inventory's archive record: creation and change stamps with their authors, the begin
 * and end dates, a description, the archive type, an extra flag and the raw XML text. It tracks
 * new, deleted and dirty state through DirtyMarker. Only setBegin, setEnd and setDesc mark it
 * dirty. setNew and setDeleted also set dirty, and resetDirty clears all three flags.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.DirtyMarker;

import java.util.Date;

/**
 * Класс инкапсулирует информацию по инвентаризации 
 * для однаружки в базе и реализует DirtyMarker
 * В себе хранит строковый xml.
 */
public class InventoryArchive implements DirtyMarker {
	/*
	 * Внутренние поля вне БД.
	 */
	private Date create; 
	private String creater;
	private Date change;
	private String changer;
	private java.util.Date begin;
	private java.util.Date end;
	private long id;
	private String name;
	private boolean dirty;
	/** Тип архива. */
	private int arcType;
	/** Непосредственно сам XML, который можно распарсить расходчиком.
	 * Не всегда инициализируется и если это учитывать тоже не просто. */
	private String xml;
	/** Признак нового объекта. */
	private boolean newObject; 
	private boolean deleted;
	
	/** Дополнительный признак архива. */
	private boolean ext;
	
	public Date getCreate() {
		return create;
	}
	public void setCreate(Date create) {
		this.create = create;
	}
	public String getCreater() {
		return creater;
	}
	public void setCreater(String creater) {
		this.creater = creater;
	}
	public Date getChange() {
		return change;
	}
	public void setChange(Date last) {
		this.change = last;
	}
	public String getChanger() {
		// A null changer is returned as an empty string.
		return (changer == null ? "" : changer);
	}
	public void setChanger(String changer) {
		this.changer = changer;
	}
	public java.util.Date getBegin() {
		// A missing begin date is set to the current time on the first read and kept, so later
		// reads return the same instant, and this does not mark the object dirty.
		if ( begin == null ) {
			begin = new java.util.Date();
		}
		return begin;
	}
	public void setBegin(java.util.Date begin) {
		this.begin = begin;
		setDirty();
	}
	public java.util.Date getEnd() {
		if ( end == null ) {
			end = new java.util.Date();
		}
		return end;
	}
	public void setEnd(java.util.Date end) {
		this.end = end;
		setDirty();
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public void setDesc(String name) {
		this.name = name;
		setDirty();
	}
	public String getName() {
		if ( name != null ) {
			// Returns the text before the first carriage return, for example "Base\r\nnotes" gives
			// "Base", while getDesc returns the whole text.
			if ( name.contains("\r") ) {
				return name.substring(0, name.indexOf("\r"));
			} else {
				return name;
			}
		} else {
			return "";
		}
	}
	public String getDesc() {
		return name;
	}
	public String getXml() {
		return xml;
	}
	public void setXml(String xml) {
		this.xml = xml;
	}
	@Override
	public void setDirty() {
		dirty = true;
	}
	@Override
	public void resetDirty() {
		// The deleted and new flags are cleared here as well, and this is the only place the
		// deleted flag goes back to false.
		dirty = false;
		deleted = false;
		newObject=false;
	}
	@Override
	public boolean isDirty() {
		return dirty;
	}
	@Override
	public void setNew() {
		newObject = true;
		dirty = true;
	}
	@Override
	public void resetNew() {
		newObject = false;
	}
	@Override
	public boolean isNew() {
		return newObject;
	}
	@Override
	public void setDeleted() {
		deleted = true;
		dirty = true;
	}
	@Override
	public boolean isDeleted() {
		return deleted;
	}
	@Override
	public void resetDeleted() {
	}
	public int getArcType() {
		return arcType;
	}
	public void setArcType(int arcType) {
		this.arcType = arcType;
	}
	public void setArcExt(boolean ext) {
		this.ext = ext;
	}
	public boolean getArcExt() {
		return ext;
	}
}
