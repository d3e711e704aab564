/*
 * Holds the registration data of one emission-limits volume of an enterprise: its sequence number,
 * designation, enterprise, region, validity dates, developer and licence, sanitary conclusion,
 * permit number and decision number. Every field except the sequence number has a plain getter and
 * setter, and the number is fixed by the constructor. TomPDVDAO fills the scalar fields from a
 * table row, and the controller sets the enterprise and region objects.
 */
package weldalin.ecosafe.air.pdv;

import weldalin.common.BaseDirtyMarker;
import weldalin.common.NatureUser;
import weldalin.common.Region;

import java.util.Date;

/**
 * Том ПДВ предприятия: номер, регион, сроки действия, лицензия разработчика, санитарное заключение,
 * разрешение и решение.
 */
public class TomPDV extends BaseDirtyMarker {

	private static final long serialVersionUID = 1L;

	/** Порядковый номер тома на предприятии */
	private int id;
	/** Номер (обозначение) тома */
	private String number;
	/**
	 * Enterprise the volume belongs to; its ID becomes the row key on save, so it must be set
	 * before the volume is saved.
	 */
	private NatureUser natureUser;
	/**
	 * Region object; only its code is stored, and it stays null when the row has no region.
	 */
	private Region region;
	/** Дата разработки */
	private Date startDate;
	/** Дата окончания действия */
	private Date endDate;
	/** Разработчик */
	private String developer;
	/** Номер лицензии разработчика */
	private String numLic;
	/** Номер санитарно-эпидемиологического заключения */
	private String numSan;
	/** Кем выдано санитарно-эпидемиологическое заключение */
	private String nameSan;
	/** Номер разрешения на выброс */
	private String numPermission;
	/** Номер решения */
	private String numDecision;

	/**
	 * The sequence number has no setter, so a different number needs a new instance.
	 */
	public TomPDV(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public NatureUser getNatureUser() {
		return natureUser;
	}

	public void setNatureUser(NatureUser natureUser) {
		this.natureUser = natureUser;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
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

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getNumLic() {
		return numLic;
	}

	public void setNumLic(String numLic) {
		this.numLic = numLic;
	}

	public String getNumSan() {
		return numSan;
	}

	public void setNumSan(String numSan) {
		this.numSan = numSan;
	}

	public String getNameSan() {
		return nameSan;
	}

	public void setNameSan(String nameSan) {
		this.nameSan = nameSan;
	}

	public String getNumPermission() {
		return numPermission;
	}

	public void setNumPermission(String numPermission) {
		this.numPermission = numPermission;
	}

	public String getNumDecision() {
		return numDecision;
	}

	public void setNumDecision(String numDecision) {
		this.numDecision = numDecision;
	}
}
