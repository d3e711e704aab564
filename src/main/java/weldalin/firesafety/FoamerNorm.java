/*
 * Lists five foam kinds, each with a readable description and a fixed array of three numbers.
 * toString returns the description, so the constants display as that text in lists and combo
 * boxes.
 */
package weldalin.firesafety;

/**
 * ПБ
 */

public enum FoamerNorm {
	
	/**
	 * The third value of this entry is 0.0f, unlike the other four.
	 */
	middleC("Пена средней кратности. Углеводородные", new float[] {0.08f, 0.05f, 0.0f}),
	middleF1("Пена средней кратности. Фторсодержащие, не пленкообразующие", new float[] {0.06f, 0.05f, 0.12f}),
	middleF2("Пена средней кратности. Фторсодержащие, пленкообразующие", new float[] {0.05f, 0.04f, 0.1f}),
	
	lowF1("Пена низкой кратности. Фторсодержащие, пленкообразующие при подаче на поверхность", new float[] {0.07f, 0.05f, 0.1f}),
	lowF2("Пена низкой кратности. Фторсодержащие, пленкообразующие при подаче в слой", new float[] {0.1f, 0.08f, 0.14f});
	
	private String descr;
	private float[] norms;
	
	private FoamerNorm(String descr, float[] norms) {
		this.descr = descr;
		this.norms = norms;
	}
	
	/**
	 * The array returned is the constant's own, so any write to it is seen by every later caller.
	 */
	public float[] getNorms() {
		return norms;
	}
	
	@Override
	public String toString() {
		return descr;
	}
	
}
