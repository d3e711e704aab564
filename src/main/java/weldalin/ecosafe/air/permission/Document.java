/*
 * Keeps the registration data of one permission document as a mutable bean. There is a request, an
 * incoming entry and an outgoing entry, each a date paired with a number string, plus an action
 * name and a free-text note. Nothing is validated, and every field starts as null until its setter
 * is called.
 */
package weldalin.ecosafe.air.permission;

import java.io.Serializable;
import java.util.Date;

/**
 * Документ по разрешению (таблица DocumentsDAO): заявление, входящий и исходящий номера и даты,
 * действие и примечание.
 */
public class Document implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date zDate;
	private String zNum;
	private Date inDate;
	private String inNum;
	private Date outDate;
	private String outNum;
	private String actionName;
	private String descr;

	/**
	 * The stored Date is returned itself, not a copy, so changing it changes this document. The
	 * date setters likewise keep the caller's instance.
	 */
	public Date getZDate() {
		return zDate;
	}

	public void setZDate(Date zDate) {
		this.zDate = zDate;
	}

	public String getZNum() {
		return zNum;
	}

	public void setZNum(String zNum) {
		this.zNum = zNum;
	}

	public Date getInDate() {
		return inDate;
	}

	public void setInDate(Date inDate) {
		this.inDate = inDate;
	}

	public String getInNum() {
		return inNum;
	}

	public void setInNum(String inNum) {
		this.inNum = inNum;
	}

	public Date getOutDate() {
		return outDate;
	}

	public void setOutDate(Date outDate) {
		this.outDate = outDate;
	}

	public String getOutNum() {
		return outNum;
	}

	public void setOutNum(String outNum) {
		this.outNum = outNum;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}
}
