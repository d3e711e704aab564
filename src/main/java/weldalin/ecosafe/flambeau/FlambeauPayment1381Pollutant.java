package weldalin.ecosafe.flambeau;

public class FlambeauPayment1381Pollutant extends FlambeauPaymentPollutant {

	private static final long serialVersionUID = -711278747738847862L;

	/**
	 * The meaning of the values is given only by this comment. The class itself stores the value
	 * and does not check it.
	 */
	private int	source; // в полученных актах государственного (производственного) надзора отмечено нарушение ПДВ, в полученных актах государственного (производственного) надзора отсутствует информация о нарушении ПДВ

	public FlambeauPayment1381Pollutant(int source, int code, String name, int number, String namePost) {
		// The source is set through the setter after the parent constructor has run.
		super(code, name, number, namePost);
		this.setSource(source);
	}
	
	/**
	 * Источник выброса (в полученных актах государственного (производственного) надзора отмечено нарушение ПДВ, инфосмация отсутствует)
	 */
	public int getSource() {
		return source;
	}

	/**
	 * Источник выброса (в полученных актах государственного (производственного) надзора отмечено нарушение ПДВ, инфосмация отсутствует)
	 */
	public void setSource(int source) {
		this.source = source;
	}
	
}
