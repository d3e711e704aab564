package weldalin.ecosafe.hotbedgas;

import weldalin.common.DataModification;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.DirtyMarker;
import weldalin.common.NatureUser;
import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.event.EventListenerList;

/**
 * Парниковые газы (сводная таблица)
 */
public class HotbedGas implements DirtyMarker, DataModification, Serializable, XMLWriten		
{

	private static final long serialVersionUID = 1L;
	public static final String TAG = "HotbedGas";
	
	/**
	 * Поддержка событий изменения данных
	 */
	protected transient EventListenerList listenerList;
	

	/**
	 * Год
	 */
	private int year;
	
	/**
	 * Код природопользователя
	 */
	private String nuCode;
	
	/** Rus: Округ */
	private String region;
	
	private Long changeTime;
	
	private String changer;
	
	private Long createTime;
	
	private String creator;
	
	/**
	 * Признак новизны не сохраненного экземпляра
	 */
	private boolean isnew;
	
	/**
	 * Признак изменения плана эмиссии
	 */
	private boolean dirty;
	
	/**
	 * Природопользователь
	 */
	private NatureUser natureUser;


	/**
	 * Источники выбросов парниковых газов
	 */
	private Map<Integer, HgList<? extends AbstractHgSource>> allSources;
	
	/**
	 * Идентификатор
	 */
	private int id;
	
	
	
	/**
	 * Список источников одного вида
	 */
	public class HgList<E> extends ArrayList<E> {
		
		private static final long serialVersionUID = 1L;
		/**
		 * Вид источников
		 */
		private int kind;
		
		public HgList(int k) {
			this.kind = k;
		}

		/**
		 * Вид источников
		 * @return
		 */
		public int getKind() {
			return kind;
		}
	}


	
	public HotbedGas() {
		setNew();
		allSources = new TreeMap<Integer, HgList<? extends AbstractHgSource>>();
	}
	
	/**
	 * Создает экземпляр
	 * @param nuCode код природопользователя
	 * @param year год
	 */
	public HotbedGas(String nuCode, int year, String region) {
		this();
		this.nuCode = nuCode;
		this.year = year;
		this.region = region;
	}

	/**
	 * Природопользователь
	 * @return
	 */
	public NatureUser getNatureUser() {
		return natureUser;
	}
	
    /**
     * Rus: Установка природопользователя
     * @param nu природопользователь
     */
	public void setNatureUser(NatureUser nu) {
		natureUser = nu;
	}
	
	
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void add(int kind, AbstractHgSource source) {
		// Raw types let any source be added to the list for a kind without matching the list's
		// wildcard element type.
		List list = getList(kind);
		list.add(source);
    }
    
    
    public Collection<HgList<? extends AbstractHgSource>> getLists() {
    	return allSources.values();
    }
    
    
    /**
     * Источники данного уровня безопасности
     * @return
     */
    public HgList<? extends AbstractHgSource> getList(int kind) {
    	// Lists are created lazily, so even a plain lookup leaves an empty list in the map; toXML
    	// and isEmpty skip empty lists.
    	HgList<? extends AbstractHgSource> result = allSources.get(kind);
    	if (result == null) {
    		result = new HgList<AbstractHgSource>(kind);
    		allSources.put(kind, result);
    	}
    	return result;
    }
    

	/**
	 * Код природопользователя
	 * @return
	 */
	public String getNuCode() {
		// A linked nature user overrides the stored code, so setNuCode has no visible effect while
		// one is set.
		return natureUser == null? nuCode: natureUser.getId();
	}

	/**
	 * Код природопользователя
	 * @param nuCode
	 */
	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	/**
	 * Год
	 * @return
	 */
	public int getYear() {
		return year;
	}

	/**
	 * Год
	 * @param year
	 */
	public void setYear(int year) {
		this.year = year;
	}


	/**
	 * Округ
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}


	/**
	 * Округ
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}


	/**
	 * Признак нового экземпляра
	 */
	public void setNew() {
		isnew = true;
		fireDirtyChanged();
	}


	/**
	 * Признак сохранения экземпляра
	 */
	public void resetNew() {
		isnew = false;
		fireDirtyChanged();
	}
	
	

	/**
	 * Признак нового экземпляра
	 * @return
	 */
	public boolean isNew() {
		return isnew;
	}

	/**
	 * Сброс признака изменения
	 */
	@Override
	public void resetDirty() {
		dirty = false;
		// Clearing cascades to every source, so a saved instance reports clean even if sources
		// were individually dirty.
		for (List<? extends AbstractHgSource> dmList: allSources.values()) {
			for (DirtyMarker dm: dmList) {
				dm.resetDirty();
			}
		}
		fireDirtyChanged();
	}

	/**
	 * Признак изменения экземпляра
	 * @return
	 */
	@Override
	public boolean isDirty() {
		// Dirty if either this object or any single source has changed since the last reset.
		if (dirty) {
			return true;
		}
		for (List<? extends AbstractHgSource> dmList: allSources.values()) {
			for (DirtyMarker dm: dmList) {
				if (dm.isDirty())
					return true;
			}
		}
		return false;
	}

	public boolean isDeleted() {
		return false;
	}
	
	public void resetDeleted() {
	}

	public void setDeleted() {
	}

	/**
	 * Выставляет признак изменения объекта
	 */
	public void setDirty() {
		dirty = true;
		fireDirtyChanged();
	}

	
	/**
	 * Add a listener to the list that's notified each time a change to the data model occurs.
	 * @param x the listener
	 */
	public void addDirtyListener(DirtyListener x) {
		// The listener list is transient and created on demand, so it is null after
		// deserialization until a listener is added.
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(DirtyListener.class, x);
	}

	/**
	 * Remove a listener from the list that's notified each time a change to the data model occurs.
	 * @param x the listener
	 */
	public void removeDirtyListener(DirtyListener x) {
		if (listenerList != null) {
			listenerList.remove(DirtyListener.class, x);
		}
	}

	/**
	 * Notify all listeners that have registered interest for notification on this event type.
	 */
	protected void fireDirtyChanged() {
		if (listenerList == null) {
			return;
		}
		Object[] listeners = listenerList.getListenerList();
		// Listeners receive true while the instance is unsaved or modified, combining the two
		// flags into one state.
		DirtyEvent e = new DirtyEvent(this, this.isNew() || isDirty());
		// Walks pairs of class and listener from the end, so the listener added last is notified
		// first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class) {
				((DirtyListener) listeners[i + 1]).changeDirty(e);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hash and equality use only nuCode, region and year; the id, the sources and the linked
		// nature user are ignored.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((nuCode == null) ? 0 : nuCode.hashCode());
		result = prime * result + ((region == null) ? 0 : region.hashCode());
		result = prime * result + year;
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HotbedGas other = (HotbedGas) obj;
		if (nuCode == null) {
			if (other.nuCode != null)
				return false;
		} else if (!nuCode.equals(other.nuCode))
			return false;
		if (region == null) {
			if (other.region != null)
				return false;
		} else if (!region.equals(other.region))
			return false;
		if (year != other.year)
			return false;
		return true;
	}

	public Long getTimeChange() {
		return changeTime;
	}
	
	public Long getTimeCreation() {
		return createTime;
	}
	
	public String getLastModifier() {
		return changer;
	}

	public void setChanger(String changer) {
		this.changer = changer;
	}
	
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	private String field2Xml(String nameField, Object value) {
		return XMLCoder.field2Xml(nameField, value);
	}
	
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		toXML(xml);
		return xml.toString();
	}


	
	public void toXML(StringBuffer xml) {
		xml.append('<').append(TAG).append(' ');
		xml.append(field2Xml("year", getYear()));
		xml.append(field2Xml("nuCode", getNuCode()));
		xml.append(field2Xml("region", getRegion()));
		xml.append(field2Xml("creator", getCreator()));
		xml.append(field2Xml("createTime", getTimeCreation()));
		xml.append(field2Xml("changer", getLastModifier()));
		xml.append(field2Xml("changeTime", getTimeChange()));
		xml.append('>');
		
		// Because the map is a TreeMap, source groups are written in ascending kind order.
		for (Integer kind: allSources.keySet()) {
			@SuppressWarnings("unchecked")
			HgList<AbstractHgSource> dmList = (HgList<AbstractHgSource>) allSources.get(kind);
			// Empty lists are left out, so kinds only looked up never appear in the output.
			if (dmList.size() > 0) {
				xml.append("<").append("sources").append(' ').append("kind")
					.append("=\"").append(kind).append("\" >");
				for (AbstractHgSource source: dmList) {
					source.toXml(xml);
				}
				xml.append("</").append("sources").append(">");
			}
		}
		xml.append("</").append(TAG).append('>');
	}

	public String validate() {
		return null;
	}

	/**
	 * Идентификатор записи (-1 - новая запись)
	 * @return
	 */
	public int getId() {
		return id;
	}


	/**
	 * Идентификатор записи (-1 - новая запись)
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Данные не заданы
	 * @return
	 */
	public boolean isEmpty() {
		// True when every list is empty, including when lists exist only from earlier lookups.
		if (allSources != null) {
			for (Integer kind: allSources.keySet()) {
				@SuppressWarnings("unchecked")
				HgList<AbstractHgSource> list = (HgList<AbstractHgSource>) allSources.get(kind);
				if (list.size() > 0) {
					return false;
				}
			}
		}
		return true;
	}
	
	
	
	@Override
	public String toString() {
		// Prints the stored nuCode field, not getNuCode, so it can differ from the code written to
		// XML.
		StringBuilder sb = new StringBuilder("Парниковые газы");
		sb
			.append(' ').append(nuCode)
			.append(' ').append(this.getNatureUser() != null? this.getNatureUser().getName(): "")
			.append(' ').append(getYear()).append("г.")
			.append(' ').append(getRegion());
		return sb.toString();
	}
}
