package weldalin.common;

import java.util.TreeSet;

/**
 * Фильтр загрязняющих веществ по классам опасности (0 - не установлен, 1-4 классы).
 */
public class PollutantFilter {

	/**
	 * The TreeSet keeps classes unique; nothing removes a class, so a filter only grows.
	 */
	private final TreeSet<Integer> dangerClasses = new TreeSet<Integer>();

	public void setDangerClass(int dangerClass) {
		dangerClasses.add(dangerClass);
	}

	public boolean isDangerClass(int dangerClass) {
		return dangerClasses.contains(dangerClass);
	}

	/** Фильтр включен: выбран хотя бы один класс опасности */
	public boolean isOn() {
		return !dangerClasses.isEmpty();
	}
}
