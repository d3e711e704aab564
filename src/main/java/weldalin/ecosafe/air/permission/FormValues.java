/*
 * Holds one set of values for a form as a Serializable object: a code, a number and a begin and
 * end date, set once in the constructor and read back through getters. toString turns them into a
 * short label of the number and the two years.
 */
package weldalin.ecosafe.air.permission;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Объект, содержащий значения заполнения 2ТП - воздух
 */
public class FormValues implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String nuCode;
	private String number;
	private Date dateBegin;
	private Date dateEnd;

	public FormValues(String nuCode, String number, Date dateBegin, Date dateEnd) {
		this.nuCode = nuCode;
		this.number = number;
		this.dateBegin = dateBegin;
		this.dateEnd = dateEnd;
	}

	/**
	 * @return код НПВОС
	 */
	public String getNuCode() {
		return nuCode;
	}
	
	/**
	 * @return номер РВ
	 */
	public String getNumber() {
		return number;
	}
	
	/**
	 * @return дата начала действия РВ
	 */
	public Date getDateBegin() {
		return dateBegin;
	}
	
	/**
	 * @return дата окончания действия РВ
	 */
	public Date getDateEnd() {
		return dateEnd;
	}
	
	@Override
	public String toString() {
		Calendar cal = Calendar.getInstance();
		// A null date leaves its year at 0, so number 12 with only a begin date in 2020 prints
		// "№12 2020 - 0".
		int y1 = 0, y2 = 0;
		if (dateBegin != null){
			cal.setTime(dateBegin);
			y1 = cal.get(Calendar.YEAR);
		}
		if (dateEnd != null){
			cal.setTime(dateEnd);
			y2 = cal.get(Calendar.YEAR);
		}
		
		return "\u2116" + this.number + " " + y1 + " - " + y2;
	}
}
