/*
 * Holds a single nature user behind a list-like interface: the count is fixed at 1, getData(0)
 * returns that user, and any other index returns null.
 */
package weldalin.common.exchange;

import weldalin.common.NatureUser;

import java.io.Serializable;

/**
 * Класс пакета обработки объектов
 */
public class PackageList implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private NatureUser natureUser;

	public PackageList(NatureUser nu){
		natureUser = nu;
	}
	
	public int getCount(){
		return 1;
	}

	public NatureUser getNatureUser() {
		return natureUser;
	}
	
	public void setNatureUser(NatureUser natureUser) {
		this.natureUser = natureUser;
	}
	
	public Object getData(int index){
		return index == 0 ? natureUser : null;
	}
}
