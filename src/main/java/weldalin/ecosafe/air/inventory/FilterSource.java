package weldalin.ecosafe.air.inventory;

import weldalin.common.data.PG_ZV;

import java.util.ArrayList;
import java.util.List;

/**
 * Фильтр источников по веществам и классам опасности.
 */
public class FilterSource {
	
	/**
	 * Фильтрация загрязнителей.
	 */
	private List<PG_ZV> pgList;
	
	/**
	 * Флаг фильтрации.
	 */
	private boolean on = true;
	
	/**
	 * Set by every change to the substance or danger lists and cleared only by resetDirty, so
	 * callers can tell when to refilter.
	 */
	private boolean dirty;
	
	/**
	 * Danger classes to keep; an empty list means no filtering by danger class.
	 */
	private List<Integer> dangers;
	
	public FilterSource() {
		pgList = new ArrayList<PG_ZV>();
		dangers = new ArrayList<Integer>();
	}
	
	/**
	 * Поиск на фильтрацию.
	 * @return
	 */
	public boolean isOn() { return on; }
	/**
	 * Включение поиска на фильтрацию.
	 */
	public void on() { on = true; }
	/**
	 * Выключение.
	 */
	public void off() { on = false; }
	/**
	 * Возвращает список веществ по которым делается выборка.
	 * @return the pgList
	 */
	public List<PG_ZV> getPgList() {	return pgList; }
	/**
	 * @param pgList the pgList to set
	 */
	public void setPgList(List<PG_ZV> pgList) {
		this.pgList = pgList;
		setDirty();
	}

	public void add(PG_ZV pg) {
		// While the filter is off checkPg returns true, so add does nothing in that state and only
		// marks the filter dirty.
		if ( !checkPg(pg) )
			pgList.add(pg);
		
		setDirty();
	}
	
	public void remove(PG_ZV pg) {
		pgList.remove(pg);
		
		setDirty();
	}
	/**
	 * Проверка вещества по списку загрязнителей фильтра.
	 * @param pg
	 * @return
	 */
	public boolean checkPg(PG_ZV pg){
		// A switched-off filter lets every substance through; when on, an empty list lets none
		// through.
		if ( on )
			return pgList.contains(pg);
		else
			return true;
	}
	/**
	 * Проверяет нужно ли использование фильра по веществу.
	 * @return
	 */
	public boolean isPgCheck() {
		if ( pgList.size() > 0 )
			return true;
		else
			return false;
	}
	/**
	 * Проверяет нужно ли использование фильтра по опасности.
	 * @return
	 */
	public boolean isDangerCheck(){
		if ( dangers.size() > 0 )
			return true;
		else
			return false;
	}
	/**
	 * Проверяет нужно ли вообще использовать фильтр.
	 * @return
	 */
	public boolean isFilterCheck() {
		// The filter applies only when it is on and at least one of the two lists is non-empty.
		if ( on && ( pgList.size() > 0 || dangers.size() > 0 ) )
			return true;
		else
			return false;
	}
	
	public List<Integer> getDangerList() { return dangers; }
	
	public void setDangerList(List<Integer> list) {
		dangers = list;
		
		setDirty();
	}
	
	public void switchDanger(int dangerClass) {
		// Toggles the class: absent becomes present, present is removed. While the filter is off
		// checkDanger returns true, so this always removes.
		if ( !checkDanger(dangerClass) ) {
			// Boxed so that remove below takes the object overload rather than removing by index.
			dangers.add(new Integer(dangerClass));
		}
		else {
			dangers.remove(new Integer(dangerClass));
		}
		
		setDirty();
	}
	/**
	 * Удаление класса опасности. Как обычное удаление.
	 * @param dangerClass
	 */
	public void removeDanger(int dangerClass) {
		// The Integer wrapper makes this remove by value, not by index.
		dangers.remove(new Integer(dangerClass));
		
		setDirty();
	}
	
	public boolean checkDanger(int dangerClass){
		if ( on ) {
			// Class 0 passes only when no danger classes are chosen, so a source without a class
			// is hidden as soon as any class is selected.
			if ( dangerClass == 0 ) {
				if ( dangers.size() == 0 )
					return true;
				else
					return false;
			}
			else
				return dangers.contains(new Integer(dangerClass));
		}
		else 
			return true; 
	}
	
	/**
	 * Сброс списка по веществам
	 */
	public void pngClear() {
		pgList.clear();
		
		setDirty();
	}
	/**
	 * Сброс списка по классам опасности
	 */
	public void dangerClear() {
		dangers.clear();
		
		setDirty();
	}
	
	public void allClear() {
		this.pngClear();
		this.dangerClear();
	}
	
	public boolean isDirtyFilter() { return dirty; }
	
	public void setDirty() { dirty = true; }
	
	public void resetDirty() { dirty = false; }

}
