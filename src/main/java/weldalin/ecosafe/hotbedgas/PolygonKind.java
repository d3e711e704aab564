/*
 * Four polygon kinds, each with a display label, returned by toString, and an mcf coefficient from
 * 0.4 to 1.0.
 */
package weldalin.ecosafe.hotbedgas;

public enum PolygonKind {
	Управляемый("Управляемый", 1.0), 
	Неуправляемый1("Неуправляемый, толщина слоя ТО > 5 м", 0.8), 
	Неуправляемый2("Неуправляемый, толщина слоя ТО < 5 м", 0.4), 
	Unkhow("Тип неизвестен", 0.6);
	
	PolygonKind(String name, double mcf){
		this.name=name;
		this.mcf=mcf;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	private String name;
	private double mcf;
	public double getMcf() {
		return mcf;
	};
}
