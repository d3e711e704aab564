/*
 * Holds one toxic-accident entry keyed by an id fixed at construction. Every other field is freely
 * settable and starts at null or 0. The class has no validation or derived values: getters return
 * exactly what was set.
 */
package weldalin.ecosafe.failure;

import java.io.Serializable;
import java.util.Date;

/**
 * Запись о токсической аварии (таблица TOXIC_FAILURE): вид расчета, номер расчета, вещество
 * (код и признак источника кода), место, описание, шифры аварии и сценария, дата.
 */
public class ToxicFailure implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;
	/**
	 * Plain int with no range check. An unset value reads as 0.
	 */
	private int kind;
	private String calcNumber;
	private String zv_sign;
	/**
	 * An int that defaults to 0, so an unset code cannot be told apart from code 0.
	 */
	private int pollCode;
	private String zvName;
	private String place;
	private String note;
	private String signFailure;
	private String signScenari;
	private Date date;

	public ToxicFailure(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public String getCalcNumber() {
		return calcNumber;
	}

	public void setCalcNumber(String calcNumber) {
		this.calcNumber = calcNumber;
	}

	/** Признак источника кода вещества. */
	public String getZv_sign() {
		return zv_sign;
	}

	public void setZv_sign(String zv_sign) {
		this.zv_sign = zv_sign;
	}

	public int getPollCode() {
		return pollCode;
	}

	public void setPollCode(int pollCode) {
		this.pollCode = pollCode;
	}

	/** Наименование вещества. */
	public String getZvName() {
		return zvName;
	}

	public void setZvName(String zvName) {
		this.zvName = zvName;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** Шифр аварии. */
	public String getSignFailure() {
		return signFailure;
	}

	public void setSignFailure(String signFailure) {
		this.signFailure = signFailure;
	}

	/** Шифр сценария. */
	public String getSignScenari() {
		return signScenari;
	}

	public void setSignScenari(String signScenari) {
		this.signScenari = signScenari;
	}

	/**
	 * Returns the stored Date instance itself, so changing it changes this record.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
