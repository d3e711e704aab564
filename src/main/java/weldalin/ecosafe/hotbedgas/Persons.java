/*
 * A list of Person objects, with a helper for the highest number and checks that numbers are
 * unique.
 */
package weldalin.ecosafe.hotbedgas;

import java.util.ArrayList;
import java.util.List;

public class Persons {
	private List<Person> personList = new ArrayList<>();
	
	public List<Person> getPersonList() {
		return personList;
	}
	
	/**
	 * Returns 0 for an empty list or when no number is above 0.
	 */
	public int getMaxNum() {
		int num=0;
		for (Person item :  personList) {
			if (num<item.getNum())
				num=item.getNum();
		}
		return num;
	}
	
	public int size() {
		return personList.size();
	}

	/**
	 * True when no two persons share a number; each person is compared with every other, so the
	 * cost grows with the square of the list size.
	 */
	public boolean validateNum() {
		for (Person item : getPersonList())
			if (!validateNum(item))
				return false;
		return true;
	}
	
	public boolean validateNum(Person person) {
		for (Person item : getPersonList())
			if (item!=person&&item.getNum()==person.getNum())
				return false;
		return true;
	}
	
	/**
	 * Finds the first person holding num, then fails if any later person has the same number; for
	 * example, numbers [2, 5, 2] with num 2 give false.
	 */
	public boolean validateNum(int num) {
		Person person = null;
		for (Person item : getPersonList()) {
			if (person==null) {
				if (item.getNum()==num)
					person=item;
			}
			else if (item.getNum()==person.getNum())
				return false;
		};
		return true;
	}

}
