/*
 * Computes CH4 from enteric fermentation for one animal kind. calc scales the inherited quantity
 * by the animal's K8 factor over 1000 and converts the result to a CO2-equivalent sum. CO2 and N2O
 * are always 0.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;

/**
 * 4A. Внутренняя ферментация животных
 * 
 * 1. Пищевари;
 * 2. Переваривание пищи крупным рогатым скотом
 *
 */
public class Hg4ASource extends AbstractHgSource {
	private static final long serialVersionUID = 1L;
	public static final String CAPTION = "A. Внутренняя ферментация животных";

	private Animal animal;
	
	/**
	 * Protected so Hg4BSource can fill it from its own calc while reusing getCH4.
	 */
	protected double ch4;

	public Hg4ASource(Animal animal) {
		this.animal = animal;
	}
	
	@Override
	public int getCode() {
		return animal.ordinal();
	}

	@Override
	public String getTitle() {
		return animal != null ? animal.toString() : null;
	}
	@Override
	public double getCH4() {
		return ch4;
	}

	@Override
	public double getCO2() {
		return 0;
	}

	@Override
	public double getN2O() {
		return 0;
	}

	/**
	 * @return the animal
	 */
	public Animal getAnimal() {
		return animal;
	}

	@Override
	protected void calc() {
		if ( animal == null ) return;
		
		// For example, quantity 200 with K8 50 gives ch4 10.0, and sum is 10.0 times the CH4 GWP.
		ch4 = Utilities.round( getQuantity()*animal.getK8()/1000, 4 );
		sum = Utilities.round( ch4 * Gas.CH4.getGwp(), 4 );
	}

}
