/*
 * Holds the editable state of one emission unit: equipment and material qualifiers, working time,
 * calculation kind and methodology, pollutants, work modes and linked gas cleaning units, plus
 * dirty, new and deleted flags for persistence. The setters for calcKind, methodicsId and
 * methodicsKind work together, and each real change clears the cached methodology name, which
 * getMethodicsName then derives again lazily. pollutantsFromWorkModes can rebuild pollutant totals
 * from the work modes. clone produces an unsaved child unit that keeps copies of the pollutants
 * and gas cleaning units but drops the methodology id and the work modes. toXML writes attributes
 * and nested elements, while fromXML restores only the attributes.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.Marker;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.qualifiers.Equipment;
import weldalin.common.qualifiers.Fabricating;
import weldalin.common.qualifiers.Processing;
import weldalin.common.qualifiers.Subject;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Identity is the id alone: equals and hashCode ignore every other field, so two units of this
 * exact class that both still have id 0 are equal.
 */
public class EmissionUnitDetails extends Marker implements EmissionUnit{
	
	private static final long serialVersionUID = 1L;
	private CalcKind calcKind = CalcKind.none;
	private int days;
	private Equipment equipment;
	private Fabricating fabricating;
	private double hours;
	private long id;
	/**
	 * In this class only clone sets it, to the id of the unit it was copied from; otherwise it
	 * stays 0.
	 */
	private long parentId;
	private long methodicsId;
	/**
	 * 0 means no kind was chosen; getMethodicsKind then falls back to baseMethodicKind, while
	 * getMethodicsKindSet returns the raw value.
	 */
	private int methodicsKind;
	/**
	 * Cached display name; null means getMethodicsName must derive it again on its next call.
	 */
	private String methodicsName;
	private String number;
	private List<IPollutantAir> pollutants;
	private Processing processing;
	private Subject subject;
	private boolean dirty;
	/**
	 * Makes isNew return true even after an id has been assigned; setNew also sets dirty.
	 */
	private boolean isnew;
	private boolean deleted;
	private List<WorkMode> workModes;
	private boolean simultaneity = true; //одновременность работы
	private List<GasCleaning> gasCleaningList; // список ГОУ, связанных с ИВ
	private int controlPeriod; //контрольный период
	private EmissionSource es;
	/**
	 * Defaults to 1 for units built in code, but fromXML overwrites it with the parsed attribute.
	 */
	private int count = 1;
	private boolean inUse;
	private String controlName;
	//признак переотнесения к своему источнику
	private boolean cloneMethodic = false;
	//целевая методика для клона ИВ
	private long baseMethodicID;
	// вид методики, используемый, если methodicsKind не задан
	private int baseMethodicKind = 0;
	
	/**
	 * These parent-side values are set through the EmissionUnit interface, and toXML does not
	 * write them.
	 */
	private boolean parentInUse;
	
	private int parentCount;

	private boolean parentSimultaneity;
	
	private Sprinv equipInfo;
	
	public EmissionUnitDetails(long id) {
		super();
		this.id = id;
	}
	public EmissionUnitDetails() {
		this(0);
	}
	public CalcKind getCalcKind() {
		return calcKind;
	}
	public int getDays() {
		return days;
	}
	public Equipment getEquipment() {
		return equipment;
	}
	public Fabricating getFabricating() {
		return fabricating;
	}
	public double getHours() {
		return hours;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getMethodicsId() {
		return methodicsId;
	}
	@Override
	public int getMethodicsKind() {
		// A kind of 0 is treated as unset, so for example methodicsKind 0 with baseMethodicKind 3
		// yields 3.
		if (methodicsKind == 0){
			return getBaseMetodicKind();
		}
		return methodicsKind;
	}
	@Override
	public int getBaseMetodicKind() {
		return baseMethodicKind;
	}
	@Override
	public void setBaseMetodicKind(int value) {
		baseMethodicKind = value;
	}
	
	public int getMethodicsKindSet() {
		return methodicsKind;
	}
	
	/**
	 * Works only while the cache is null. none caches an empty name, and instrumental caches a
	 * fixed label. normals and manual give an empty name when the effective kind is 0, and
	 * methodics does so when either the kind or the id is 0. In the remaining cases the result
	 * stays null until setMethodicsName supplies a name.
	 */
	@Override
	public String getMethodicsName() {
		if (methodicsName == null) {
			switch (getCalcKind()) {
			case none:
				methodicsName = "";
				return methodicsName;
			case instrumental:
				methodicsName = "Инструментальный замер";
				return methodicsName;
			case normals:
				if (getMethodicsKind() == 0) {
					methodicsName = "";
				}
				break;
			case methodics:
				if (getMethodicsKind() == 0 || getMethodicsId() == 0) {
					methodicsName = "";
				}
				break;
			case manual:
				if (getMethodicsKind() == 0) {
					methodicsName = "";
				}
				break;
			default:
				return methodicsName;
			}
			// Reached only for normals, methodics and manual; the effective kind here already
			// includes the baseMethodicKind fallback.
			if (getMethodicsKind() == 0) {
				methodicsName = "";
			}
		}
		return methodicsName;
	}
	public String getNumber() {
		return number;
	}
	public List<IPollutantAir> getPollutants() {
		return pollutants;
	}
	/**
	 * Linear search that returns the first pollutant with a matching code; it returns null when
	 * the list is null or no code matches.
	 */
	public IPollutantAir getPollutant(int code) {
		if(pollutants!=null){
			for(IPollutantAir p: pollutants){
				if(p.getCode() == code)return p;
			}
		}
		return null;
	}
	public Processing getProcessing() {
		return processing;
	}
	public Subject getSubject() {
		return subject;
	}
	public void setCalcKind(CalcKind calcKind) {
		// Only a real change clears the cached name, so setting the current kind again keeps a
		// name given by setMethodicsName.
		if (this.calcKind != calcKind) {
			this.calcKind = calcKind;
			//при смене способа расчета - возврат наименования методики в исходное состояние
			methodicsName = null;
		}
	}
	public void setDays(int days) {
		// Clamps to 0..365, so -5 is stored as 0 and 400 as 365; fromXML assigns the field
		// directly and skips this clamp.
		if(days < 0) days = 0;
		if(days > 365) days = 365;
		this.days = days;
	}
	public void setEquipment(Equipment equipment) {
		this.equipment = equipment;
	}
	public void setFabricating(Fabricating fabricating) {
		this.fabricating = fabricating;
	}
	public void setHours(double hours) {
		// Clamps to 0..24 hours per day, so 30 is stored as 24.
		if(hours < 0) hours = 0;
		else if(hours > 24) hours = 24;
		this.hours = hours;
	}
	public void setMethodicsId(long id) {
		if (methodicsId != id) {
			methodicsId = id;
			//при смене методики - возврат наименования методики в исходное состояние
			methodicsName = null;
			// A non-zero id switches calcKind straight to methodics without calling setCalcKind;
			// id 0 leaves calcKind unchanged.
			if (methodicsId != 0)
				calcKind = CalcKind.methodics;
		}
	}
	
	@Override
	public void setMethodicsKind(int kind) {
		if (methodicsKind != kind) {
			methodicsKind = kind;
			//при смене методики - возврат наименования методики в исходное состояние
			methodicsName = null;
		}
		
		//если вид методики не выбран - способ расчета "Не рассчитывается"
		if (methodicsKind == 0) {
			setCalcKind(CalcKind.none);
		}
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	public void setPollutants(List<IPollutantAir> pollutants) {
		this.pollutants = pollutants;
	}
	public void setProcessing(Processing processMode) {
		this.processing = processMode;
	}
	public void setSubject(Subject material) {
		this.subject = material;
	}
	public void setMethodicsName(String methodicsName) {
		this.methodicsName = methodicsName;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public boolean isDirty(){
		// A unit also counts as changed when any of its PollutantAir entries has edited emissions,
		// even if its own flag is clear.
		return dirty || isPollutantDirty();
	}
	public boolean isNew(){
		return isnew || getId()==0;
	}
	public void resetDeleted(){deleted = false;}
	/**
	 * Clears isnew as well, but isNew still returns true while the id is 0.
	 */
	public void resetDirty(){dirty = false;isnew = false;}
	public void resetNew(){isnew = false;}
	public void setDeleted(){deleted = true;}
	public void setDirty(){dirty = true;}
	public void setNew(){
		isnew = true;
		dirty = true;
	}
	@Override
	public double getHoursYear() {
		// Annual operating hours; for example 8 hours over 250 days gives 2000, and the clamps cap
		// it at 24*365 = 8760.
		return hours*days;
	}
	public List<WorkMode> getWorkModes() {
		return workModes;
	}
	@Override
	public void setWorkModes(List<WorkMode> workModes) {
		// Each mode is linked back to this unit so that it can reach its owner.
		this.workModes = workModes;
		if (workModes != null) {
			for (WorkMode w : workModes) {
				w.setEmissionUnit(this);
			}
		}
	}
	@Override
	public EmissionUnit clone() {
		try {
			EmissionUnitDetails obj = (EmissionUnitDetails)super.clone();
			// The copy always gets a non-null pollutant list, which is empty when the source list
			// is null, and every pollutant is cloned.
			obj.pollutants = new ArrayList<IPollutantAir>();
			if (pollutants!=null) {
				for (IPollutantAir poll : pollutants) {
						obj.pollutants.add((IPollutantAir) poll.clone());
				}
			}
			//сброс идентификатора у ГОУ
			obj.gasCleaningList = gasCleaningList != null ? new ArrayList<GasCleaning>() : null;
			if (gasCleaningList != null) {
				for (GasCleaning item : gasCleaningList){
					GasCleaning copy = (GasCleaning) item.clone();
					// Copied gas cleaning units get id 0, so they are stored as new records rather
					// than shared with the source.
					copy.setId(0);
					obj.gasCleaningList.add(copy);
				}
			}
			
			// The copy loses its methodology id, and a methodics calculation is downgraded to
			// manual because no methodology is attached any more.
			obj.methodicsId = 0;
			if (obj.calcKind == CalcKind.methodics)
				obj.calcKind = CalcKind.manual;
			obj.methodicsKind = methodicsKind;
			//у клона нет рабочих режимов!
			obj.workModes = null;
			obj.parentId = this.id;
			obj.setDirty();
			return obj;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	public long getParentId() {
		return parentId;
	}
	@Override
	public String toString() {
		return equipment != null? equipment.toString():"";
	}
	@Override
	public void pollutantsFromWorkModes() {
		if (getPollutants() == null) {
			setPollutants(new ArrayList<IPollutantAir>());
		}
		else {
			getPollutants().clear();
		}
		for (WorkMode wm : getWorkModes()) {
			for (IPollutantAir poll : wm.getPollutants()) {
				// Matching relies on indexOf, that is on the pollutant's equals; each new entry
				// starts as a fresh PollutantAir with only the code and name copied.
				int i = getPollutants().indexOf(poll);
				IPollutantAir newPoll;
				if (i<0) {
					newPoll = new PollutantAir(poll.getCode(), poll.getName());
					getPollutants().add(newPoll);
				}
				else
					newPoll = getPollutants().get(i);
				// Concentration and per-second emission take the maximum across modes, while the
				// annual emission is summed. For example, modes with emissionS 0.1 and 0.3 and
				// emissionY 1.5 and 2.0 give 0.3 and 3.5.
				newPoll.setConc(Math.max(newPoll.getConc(), poll.getConc()));
				newPoll.setEmissionS(Math.max(newPoll.getEmissionS(), poll.getEmissionS()));
				newPoll.setEmissionY(newPoll.getEmissionY() + poll.getEmissionY());
			}
		}
		setDirty();
	}
	
	@Override
	public boolean isSimultaneity() {
		return simultaneity;
	}
	@Override
	public void setSimultaneity(boolean value) {
		simultaneity = value;
	}
	@Override
	public List<GasCleaning> getGasCleaningList() {
		return gasCleaningList;
	}
	@Override
	public void setGasCleaningList(List<GasCleaning> list) {
		gasCleaningList = list;
	}
	@Override
	public void addGasCleaning(GasCleaning gc) {
		// Expects gasCleaningList to be set already; the added unit is flagged new and this unit
		// dirty.
		getGasCleaningList().add(gc);
		gc.setNew();
		setDirty();
	}
	@Override
	public boolean deleteGasCleaning(GasCleaning gc) {
		boolean result = true;
		// Only a never-saved unit is removed from the list; a stored one stays in the list with
		// the deleted flag so that the deletion can be persisted. The result is true unless that
		// removal found nothing.
		if (gc.isNew())
			result = getGasCleaningList().remove(gc);
		gc.setDeleted();
		setDirty();
		return result;
	}
	@Override
	public boolean isGce() {
		if (gasCleaningList != null && gasCleaningList.size() > 0)
			return true;
		else
			return false;
	}
	
	
	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append("emission-unit");
		xml.append(' ');
		xml.append(XMLCoder.field2Xml("id", id));
		xml.append(XMLCoder.field2Xml("number", number));
		if (days > 0)
			xml.append(XMLCoder.field2Xml("days", days));
		if (hours > 0)
			xml.append(XMLCoder.field2Xml("hours", hours));
		if (calcKind != CalcKind.none)
			xml.append(XMLCoder.field2Xml("calcKind", calcKind.ordinal()));
		if (methodicsKind > 0)
			xml.append(XMLCoder.field2Xml("metKind", methodicsKind));
		if (methodicsId > 0)
			xml.append(XMLCoder.field2Xml("metId", methodicsId));
		xml.append(XMLCoder.field2Xml("metName", methodicsName));
		xml.append(XMLCoder.field2Xml("simul", simultaneity));
		xml.append(XMLCoder.field2Xml("controlPeriod", controlPeriod));
		xml.append(XMLCoder.field2Xml("count", count));
		xml.append(XMLCoder.field2Xml("inuse", inUse));
		xml.append(">");
		if (equipment != null)
			equipment.toXML(xml);
		if (fabricating != null)
			fabricating.toXML(xml);
		if (processing != null)
			processing.toXML(xml);
		if (subject != null)
			subject.toXML(xml);
		if (getPollutants() != null && getPollutants().size() > 0) {
			xml.append("<pollutants>");
			for (IPollutantAir p : getPollutants()) p.toXML(xml);
			xml.append("</pollutants>");			
		}
		if (workModes != null && workModes.size() > 0) {
			xml.append("<workmodes>");
			for (WorkMode wm : workModes) wm.toXML(xml);
			xml.append("</workmodes>");			
		}
		xml.append("</emission-unit>");
	}
	
	public void fromXML(Attributes attributes) {
		// Reads only the element attributes; the equipment, qualifiers, pollutants and work modes
		// written as child elements are not restored here.
		id = Utilities.parseLong(attributes.getValue("id"));
		number = attributes.getValue("number");
		days = Utilities.parseInt(attributes.getValue("days"));
		hours = Utilities.parseDouble(attributes.getValue("hours"));
		if (attributes.getValue("calcKind") != null) 
			calcKind = CalcKind.values()[Utilities.parseInt(attributes.getValue("calcKind"))];
		methodicsKind = Utilities.parseInt(attributes.getValue("metKind"));
		methodicsId = Utilities.parseLong(attributes.getValue("metId"));
		methodicsName = attributes.getValue("metName");
		// Boolean.parseBoolean returns false for a missing attribute, so simultaneity becomes
		// false even though the field defaults to true.
		simultaneity = Boolean.parseBoolean(attributes.getValue("simul"));
		controlPeriod = Utilities.parseInt(attributes.getValue("controlPeriod"));
		count = Utilities.parseInt(attributes.getValue("count"));
		inUse = Boolean.parseBoolean(attributes.getValue("inuse"));
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the high 32 bits of the id into the low bits; for example id 5 gives 31 * 1 + 5 =
		// 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EmissionUnitDetails other = (EmissionUnitDetails) obj;
		if (id != other.id)
			return false;
		return true;
	}
	public int getControlPeriod() {
		return controlPeriod;
	}
	public void setControlPeriod(int controlPeriod) {
		this.controlPeriod = controlPeriod;
	}
	public EmissionSource getEmissionSource() {
		return es;
	}
	public void setEmissionSource(EmissionSource es) {
		this.es = es;
	}
	@Override
	public void setCount(int count) {
		this.count = count;
	}
	@Override
	public int getCount() {
		return count;
	}
	@Override
	public boolean isInUse() {
		return inUse;
	}
	@Override
	public void setInUse(boolean value) {
		inUse = value;
	}
	public String getControlName() {
		return controlName;
	}
	public void setControlName(String aValue) {
		controlName = aValue;
		// Unlike most setters here, a new control name marks the unit dirty.
		setDirty();
	}
	@Override
	public boolean isPollutantDirty() {
		// A unit without a pollutant list has none changed; only PollutantAir entries are checked.
		if (getPollutants() == null)
			return false;
		for (IPollutantAir poll : getPollutants()) {
			// Other IPollutantAir implementations are never counted as changed.
			if (poll instanceof PollutantAir && ((PollutantAir) poll).isEmissionDirty())
				return true;
		}
		return false;
	}
	
	//признак переотнесения выбросов к текущему источнику
	public boolean isCloneMethodic() {
		return cloneMethodic;
	}
	public void setCloneMethodic(boolean cloneMethodic) {
		this.cloneMethodic = cloneMethodic;
	}
	public void setBaseMethodicsId(long value) {
		baseMethodicID = value;
	}
	public long getBaseMethodicId() {
		return baseMethodicID;
	}
	@Override
	public boolean isParentInUse() {
		return parentInUse;
	}
	
	@Override
	public void setParentInUse(boolean value) {
		this.parentInUse = value;
	}
	
	@Override
	public void setParentCount(int count) {
		parentCount = count;
	}
	
	@Override
	public int getParentCount() {
		return parentCount;
	}
	
	@Override
	public boolean isParentSimultaneity() {
		return parentSimultaneity;
	}
	
	@Override
	public void setParentSimultaneity(boolean value) {
		this.parentSimultaneity = value;
	}
	
	@Override
	public Sprinv getEquipInfo() {
		return equipInfo;
	}
	
	@Override
	public void setEquipInfo(Sprinv equipInfo) {
		this.equipInfo = equipInfo;
	}
	
	public String getIts() {
		// A unit without an equipment entry (SPRINV), such as a new one, has none.
		return equipInfo != null ? equipInfo.getIts() : null;
	}
	
	public String getEqipCode() {
		// Returns null when no equipment entry is attached.
		return equipInfo != null ? equipInfo.getEqipCode() : null;
	}
}
