/*
 * Lists the kinds of calculation points. Each constant carries a Russian label, and toString
 * returns that label instead of the constant name, so lists and reports show the label.
 */
package weldalin.ecosafe.air.inventory;

public enum PointKind {

	Max_Point("максимума"),

	User_Point("пользователя"),

	SZZ_Point("на границе СЗЗ"),

	JZone_Point("на границе жилой зоны"),

	PZone_Point("на границе промышленной зоны"),

	OZone_Point("на границе охранной зоны"),

	House_Point("в зоне застройки"),

	
	Calc_Point("расчетная"),
	;
	
	private String name;
	private PointKind( String name ){ this.name = name; }
	
	public String toString(){ return this.name; }
	
}
