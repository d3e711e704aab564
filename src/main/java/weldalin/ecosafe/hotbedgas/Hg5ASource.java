/*
 * Computes the CO2 emitted by one kind of forest logging as a positive sum: quantity times the
 * logging kind's K10, times 0.5, times 44/12, over 1000. getCO2 returns that sum.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;

/**
 * 5A. Вырубка лесов
 */
public class Hg5ASource extends AbstractHgSource {
	private static final long serialVersionUID = 1L;
	public static final String CAPTION = "A. Вырубка леса";
	
	private LoggingKind loggingKind;
	public Hg5ASource(LoggingKind loggingKind) {
		this.loggingKind = loggingKind;
	}
	
	@Override
	public String getTitle() {
		// Returns an empty string rather than null when no logging kind is set.
		return loggingKind == null ? "" : loggingKind.toString();
	}
	@Override
	public double getCH4() {
		return 0;
	}
	@Override
	public double getCO2() {
		return sum;
	}

	@Override
	public double getN2O() {
		return 0;
	}

	@Override
	public int getCode() {
		return loggingKind.ordinal();
	}

	/**
	 * @return the loggingKind
	 */
	public LoggingKind getLoggingKind() {
		return loggingKind;
	}

	@Override
	protected void calc() {
		if ( loggingKind == null ) return;
		// For example, quantity 120 with K10 10 gives 600 after halving, then 2200, then 2.2.
		sum = Utilities.round( getQuantity()* loggingKind.getK10()*0.5*44/12 /1000, 4 );
	}
	
}
