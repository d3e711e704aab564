/*
 * Shared base for air-emission methodics. It keeps an identifier, a version, an optional display
 * name, a rounding precision, the new, dirty and deleted flags, and the list of pollutants a
 * calculation produces. Both calc variants empty that list, so results of a previous run do not
 * carry over. Setting or clearing the dirty flag notifies every registered DirtyListener; the new
 * and deleted flags change silently.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.air.IPollutantAir;

import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;

public abstract class AbstractMethodics implements IMethodics{
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = "methodics-air";
	protected long id;
	private boolean dirty;
	private boolean isnew;
	private boolean deleted;
	private List<IPollutantAir> pollutantAirs;
	private int version; // версия методики
	/**
	 * Holds DirtyListener registrations; fireDirtyChanged walks it as alternating class and
	 * listener entries.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	
	private String name;
	private int precision ;
	private int fSize = 12;
	
	
	/**
	 * Chains to the no-argument constructor first, so the pollutant list exists before id and
	 * version are set.
	 */
	public AbstractMethodics(long id, int version) {
		this();
		this.id = id;
		this.version = version;
	}
	
	public AbstractMethodics(long id) {
		this(id, 0);
	}
	
	protected AbstractMethodics() {
		pollutantAirs = new ArrayList<IPollutantAir>();
	}
	
	@Override
	public long getID() {
		return id;
	}
	
	@Override
	public void setDirty() {
		dirty = true;
		fireDirtyChanged();
	}
	
	@Override
	public void resetDirty() {
		dirty = false;
		fireDirtyChanged();
	}
	
	@Override
	public boolean isDirty(){ return dirty; }
	public void setNew(){ isnew=true; }

	@Override
	public void resetNew(){ isnew=false; }
	
	@Override
	public boolean isNew(){ return isnew; }
	
	
	public void setDeleted() {
		this.deleted = true;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public void resetDeleted() {
		this.deleted = false;
	}
	
	/** Возвращает выброс вещества по коду. */
	public IPollutantAir getPollutant(int code) {
		for (IPollutantAir poll : getPollutants())
			if (poll.getCode() == code)
				return poll;
		return null;
	}
	
	@Override
	public List<IPollutantAir> getPollutants() { return pollutantAirs; }
	
	/** Получить версию (редакцию) методики. */
	@Override
	public int getVersion() { return version; }
	public void setVersion(int version) {
		this.version = version; }
	
	/**
	 * Only empties the pollutant list, so results of an earlier run are not mixed into a new one.
	 */
	public void calc() throws CalcException {
		getPollutants().clear();
	}

	
	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		getPollutants().clear();
		
	}

	@Override
	public void addDirtyListener(DirtyListener x) {
		listenerList.add(DirtyListener.class, x);
	}
	
	@Override
	public void removeDirtyListener(DirtyListener x) {
		listenerList.remove(DirtyListener.class, x);
	}
	
	public DirtyListener[] getDirtyListeners() {
		return listenerList.getListeners(DirtyListener.class);
	}
	
	/**
	 * EventListenerList stores class and listener alternately, so the loop steps by two from the
	 * end. The event is built once, at the first match, and carries the current dirty state.
	 */
	protected void fireDirtyChanged() {
		Object[] listeners = listenerList.getListenerList();
		DirtyEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
	         if (listeners[i] == DirtyListener.class) {
	             if (e == null) e = new DirtyEvent(this, this.isDirty());
	             ((DirtyListener)listeners[i+1]).changeDirty(e);
	         }
	     }
	}
	
	
	
	/**
	 * Builds one attribute such as name="value" followed by a space, escaping special characters
	 * through XMLCoder. A null value yields an empty string, so the attribute is left out.
	 */
	protected String field2Xml(String nameField, Object value) {
		if (value!=null) {
			return new StringBuilder().append(nameField+"=\"").
					append(XMLCoder.replaceSpecChar(value.toString())).append("\" ").toString();
		}
		return "";
	}
	
	public List<?> getSecondDAOList(){
		return null;
	}
	
	public static String pollutantsToXML(IMethodics methodics) {
		return MethodicsDetail.toXML(methodics);
		
	}
	
	
	public String getName () {
		// A name set through setName takes priority; otherwise the title is used, which may itself
		// be null.
		return name==null?getTitle(): name;
	}

	/** The methodic's title: the greenhouse-gas methodics name their calculations by it (getDesc). */
	public String toString() {
		return getTitle();
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void fromXML(Attributes attributes) {
		
	}
	
	
	public void setId(long id) {
		this.id = id;
	}
	
	public int getCount() {
		return 1;
	}
	
	public void setCount(int value) {

	}
	
	
    @Override
    public void setPrecision(int precision) {
    	// -1 means "use the default", so setPrecision(-1) stores getDefaultPrecision(), which is 3
    	// unless overridden.
    	if (precision==-1) {
    		precision = getDefaultPrecision();
    	}
		this.precision = precision;
	}
    
    @Override
	public int getPrecision() {
		return precision;
	}
    
    
	public int getDefaultPrecision() {
		return 3;
	}
	

	/**
	 * Returns the larger of p and the stored precision. With precision 3, getPrecision(5) gives 5
	 * and getPrecision(2) gives 3.
	 */
	public int getPrecision(int p) {
		if (p > precision) {
			return p;
		}
		return precision;
	}
	
}
