/*
 * Computes yearly emissions from burning waste-rock dumps at a mine. It supplies only the per-dump
 * formula, while DumpFires runs that formula for every dump and pollutant and sums the totals.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire;

import and.util.Utilities;

/**
 * Расчет выбросов загрязняющих веществ от горящих породных отвалов шахты
 */
public class DumpFirePits extends DumpFires {

	private static final long	serialVersionUID	= 1L;

	public static final String	TAG					= "dumpfirepits";
							
	public static final int		CODE_METHODICS		= 49;

	private static final String	TITLE				= "Расчет выбросов ЗВ от горящих породных отвалов шахты";

	public DumpFirePits(long id, int version) {
		super(id, version);
	}
	
	public DumpFirePits (long id) {
		super (id);
	}
	
	
	public int getCode () {
		return CODE_METHODICS;
	}
	
	public String getTitle() {
		return TITLE;
	}

	/**
	 * Годовой выброс загрязнителя от горящих отвалов
	 */
	@Override
	protected double calcPoll (DumpFire dumpFire, int pollIndex) {
		// For example, CO with 2 dumps, Ai 10, Kg 1.0 and Kb 0.5 gives
		// 1.1·2.33·2·10·4.62·1.0·0.5/10000 ≈ 0.0118, which is then rounded to getPrecision().
		double surgeY = Utilities.round (1.1 * DumpFire.FIRE_Q [pollIndex] * dumpFire.getAmount() *
			dumpFire.getAi (pollIndex) * DumpFire.AVG_CHARGE [pollIndex] *
			dumpFire.getKg () * dumpFire.getKb() / 10000, getPrecision());
		return surgeY;
	}
	
}
