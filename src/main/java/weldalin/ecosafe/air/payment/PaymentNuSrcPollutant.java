package weldalin.ecosafe.air.payment;

/**
 * ВВ, отнесённое к узлу
 */
public interface PaymentNuSrcPollutant extends PaymentSrcPollutant{
	
	/**
	 * Код узла
	 * @return
	 */
	String getNuCode();
	
	/**
	 * Part of equality in the details implementation, so changing it while the object is in a hash
	 * set or map breaks lookup.
	 */
	void setNuCode(String nuCode);
}
