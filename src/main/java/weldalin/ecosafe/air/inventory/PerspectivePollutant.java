/*
 * Contract for a pollutant entry that also carries a readable and writable PDV year.
 */
package weldalin.ecosafe.air.inventory;

/**
 * Перспективное загрязняющее вещество
 */
public interface PerspectivePollutant extends PollutantES {

	public abstract int getPdvYear();
	public abstract void setPdvYear(int pdvYear);
}
