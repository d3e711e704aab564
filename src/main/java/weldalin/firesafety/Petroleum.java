/*
 * Three petroleum categories whose toString returns a readable description for display.
 */
package weldalin.firesafety;

/**
 * ПБ
 */

public enum Petroleum {
	
	less28("Нефть и нефтепродукты с Твсп 28°С и ниже"),
	more28("Нефть и нефтепродукты с Твсп более 28°С"),
	gas("Стабильный газовый конденсат");
	
	private String descr;
	
	private Petroleum(String descr) {
		this.descr = descr;
	}
	
	@Override
	public String toString() {
		return descr;
	}
	
}
