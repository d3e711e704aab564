/*
 * Serializable record of a measure carried out on an emission source within a planned measure. It
 * holds dates, the expected and actual effect, and a database id. It also keeps the DirtyMarker
 * dirty, new and deleted flags, which callers set and reset. Derived getters read the linked
 * EmissionSource for its name, workshop and area, and the PerspectiveSource for its planned
 * pollutants. addPlanPoll creates a PerspectiveSourceDetails when none is linked yet.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.DirtyMarker;
import weldalin.common.UserException;
import weldalin.common.air.IPollutantAir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Мероприятие в рамках выполнения плана мероприятий
 * Имеет привязку к источнику выбросов, на котором выполняется
 * и к мероприятию в плане, в рамках которого создается
 *
 */
public class Arrangement implements Serializable, DirtyMarker {
  private static final long serialVersionUID = 1L;

  /** Название мероприятия */
  private String name;
  /** Номер источника выбросов */
  private int sourceNumber;
  /** Дата начала мероприятия */
  private Date startDate;
  /** Дата окончания мероприятия */
  private Date endDate;
  /** Мероприятие из плана */
  private PerspectiveSource perspSource;
  /** Источник выбросов */
  private EmissionSource source;
  /** Признак изменения */
  private boolean dirty;
  /** Признак создания нового объекта */
  private boolean isnew;
  /** Признак удаления */
  private boolean deleted;

  /** Ожидаемый эффект */
  private double amount;

  /** Фактический эффект */
  private double factAmount;

  /** Идентификатор мероприятия в базе данных */
  private long id;
  
  private Date factDate;


public String getName() {
	return name;
}


public void setName(String name) {
	this.name = name;
}


public int getSourceNumber() {
	return sourceNumber;
}


public void setSourceNumber(int sourceNumber) {
	this.sourceNumber = sourceNumber;
}




/**
 * Returns null when no emission source is linked.
 */
public String getSourceName() {
	return (source != null)? source.getName(): null;
}


public Date getStartDate() {
	return startDate;
}


public void setStartDate(Date startDate) {
	this.startDate = startDate;
}


public Date getEndDate() {
	return endDate;
}


public void setEndDate(Date endDate) {
	this.endDate = endDate;
}


/**
 * Unlike the other source-based getters, this one has no null check, so a source must be set
 * before it is called.
 */
public List<? extends IPollutantAir> getPollList() {
	return source.getPollutants();
}

/**
 * The raw list is returned as PerspectivePollutant items. The result is null when no planned
 * measure is linked.
 */
public List<PerspectivePollutant> getPlanPollList() {
    List plst = (perspSource != null)? perspSource.getPollutants(): null;
	    return plst;
	}


public PerspectiveSource getPerspSource() {
	return perspSource;
}


public void setPerspSource(PerspectiveSource perspSource) {
	this.perspSource = perspSource;
}


public EmissionSource getSource() {
	return source;
}


public void setSource(EmissionSource source) {
	this.source = source;
}


@Override
public void setDirty() {
	dirty = true;
	
}


@Override
public void resetDirty() {
	dirty = false;	
}


@Override
public boolean isDirty() {
	return dirty;
}


@Override
public void setNew() {
	isnew = true;
}



@Override
public void resetNew() {
	isnew = false;	
}


@Override
public boolean isNew() {
	return isnew;
}

@Override
public void setDeleted() {
  deleted = true;
}


@Override
public boolean isDeleted() {
  return deleted;
}

@Override
public void resetDeleted() {
  deleted = false;
}


public double getAmount() {
	return amount;
}


public void setAmount(double amount) {
	this.amount = amount;
}


public double getFactAmount() {
	return factAmount;
}


public void setFactAmount(double factAmount) {
	this.factAmount = factAmount;
}


public long getId() {
	return id;
}


public void setId(long id) {
	this.id = id;
}


public Date getFactDate() {
	return factDate;
}


public void setFactDate(Date factDate) {
	this.factDate = factDate;
}


/**
 * Returns null when no planned measure is linked or it has no pollutant with this code.
 */
public PerspectivePollutant getPlanPoll(int code) {
	return perspSource != null? (PerspectivePollutant) perspSource.getPollutant(code): null;
}


/**
 * A planned source created here is marked new and takes the emission source's number, so setSource
 * must be called first or this throws NullPointerException. The pollutant list is created when
 * absent. A second pollutant with the same code is rejected with UserException, and the list is
 * left unchanged.
 */
public void addPlanPoll(PerspectivePollutant poll) throws UserException {
	if (perspSource == null) {
		perspSource = new PerspectiveSourceDetails();
		perspSource.setNew();
		perspSource.setNumber(source.getNumber());		
	}
	
	if (perspSource.getPollutants() == null) perspSource.setPollutants(new ArrayList<>());
	   
    if (perspSource.getPollutant(poll.getCode()) != null) throw new UserException("Такое вещество уже есть");
    
	perspSource.getPollutants().add(poll);
}


/**
 * Both the source and its workshop may be absent; either case yields null.
 */
public String getWorkshopNum() {
	return (source != null && source.getWorkshop() != null)? source.getWorkshop().getNumber() : null;
}


public String getWorkshop() {
	return (source != null && source.getWorkshop() != null)? source.getWorkshop().getName() : null;
}


/**
 * Returns 0 when no emission source is linked.
 */
public int getAreaNum() {
	return (source != null)? source.getArea() : 0;
}







}
