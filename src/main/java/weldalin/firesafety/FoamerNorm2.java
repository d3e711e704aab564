/*
 * Holds a second table of five foam kinds in the same shape as FoamerNorm. The three middle
 * entries match it, but the two low entries have different descriptions and numbers.
 */
package weldalin.firesafety;

/**
 * НПБ
 */

public enum FoamerNorm2 {
	
	middleC("Пена средней кратности. Углеводородные", new float[] {0.08f, 0.05f, 0.0f}),
	middleF1("Пена средней кратности. Фторсодержащие, не пленкообразующие", new float[] {0.06f, 0.05f, 0.12f}),
	middleF2("Пена средней кратности. Фторсодержащие, пленкообразующие", new float[] {0.05f, 0.04f, 0.1f}),
	
	/**
	 * The values here differ from FoamerNorm.lowF1 (0.07, 0.05, 0.1).
	 */
	lowF1("Пена низкой кратности. Фторсодержащие, не пленкообразующие", new float[] {0.08f, 0.06f, 0.12f}),
	lowF2("Пена низкой кратности. Фторсодержащие, пленкообразующие", new float[] {0.07f, 0.05f, 0.1f});
	
	private String descr;
	private float[] norms;
	
	private FoamerNorm2(String descr, float[] norms) {
		this.descr = descr;
		this.norms = norms;
	}
	
	public float[] getNorms() {
		return norms;
	}
	
	/**
	 * Only the description is shown, so the two low entries differ from FoamerNorm's in text as
	 * well as in numbers.
	 */
	@Override
	public String toString() {
		return descr;
	}
	
}
