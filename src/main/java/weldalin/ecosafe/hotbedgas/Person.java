/*
 * Plain serializable bean for one responsible contact person. toString returns only fio, which is
 * null until set.
 */
package weldalin.ecosafe.hotbedgas;

import java.io.Serializable;

/**
 * Ответственное лицо природопользователя (номер по порядку, ФИО, должность, e-mail, телефон).
 */
public class Person implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Position of the person in the list. Nothing here checks that it is unique or in sequence.
	 */
	private int num;
	private String fio;
	private String dolj;
	private String eMail;
	private String phone;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getFio() {
		return fio;
	}

	public void setFio(String fio) {
		this.fio = fio;
	}

	public String getDolj() {
		return dolj;
	}

	public void setDolj(String dolj) {
		this.dolj = dolj;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toString() {
		return fio;
	}
}
