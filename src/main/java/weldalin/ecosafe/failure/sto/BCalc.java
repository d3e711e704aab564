package weldalin.ecosafe.failure.sto;

import weldalin.ecosafe.failure.CalcHead;

/**
 * Расчет поражающих факторов метеорологических условий для блока B "Стоки"
 */
public class BCalc extends CalcHead {
	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument constructor leaves id and title to the CalcHead defaults.
	 */
	public BCalc () {}

	/**
	 * Constructor for BCalc.
	 */
	public BCalc(long id, String title) {
		super (id, title);
	}
}
