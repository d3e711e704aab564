/*
 * Computes yearly emissions from spontaneous combustion of waste-rock dumps at an open pit. Each
 * dump's coal content is scaled by the pit's coal amount, its coal losses and the ratio of the
 * dump's count to this object's amount. These three settings are saved as XML attributes and mark
 * the record dirty only when they change.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire;

import and.util.Utilities;

/**
 * Расчет выбросов загрязняющих веществ от 
 * самовозгорания пород от породных отвалов разреза
 */
public class DumpFireRips extends DumpFires {

	private static final long	serialVersionUID	= 1L;

	public static final String	TAG					= "dumpfirerips";
						
	public static final int		CODE_METHODICS		= 50;

	private static final String	TITLE				= "Расчет выбросов ЗВ от горящих породных отвалов разреза";

	private	int			amount;

	private int			coalAmount;
	
	private double		lossesCoal;
	
	
	/**
	 * Package-private so that DumpFireRipParser can build an instance without an id.
	 */
	DumpFireRips () {
	}
	
	public DumpFireRips(long id, int version) {
		super(id, version);
	}
	
	public DumpFireRips (long id) {
		super (id);
	}
	
	
	public int getCode () {
		return CODE_METHODICS;
	}
	
	public String getTitle() {
		return TITLE;
	}

	@Override
	protected void addAttributes (StringBuffer xml) {
		xml.append (field2Xml ("amount", getAmount()));
		xml.append (field2Xml ("coalAmount", getCoalAmount()));
		xml.append (field2Xml ("lossesCoal", getLossesCoal()));
	}

	/**
	 * @return the amount
	 */
	public int getAmount() {
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount (int amount) {
		if (this.amount != amount) {
			this.amount = amount;
			setDirty ();
		}
	}

	/**
	 * @return the coalAmount
	 */
	public int getCoalAmount() {
		return coalAmount;
	}

	/**
	 * @param coalAmount the coalAmount to set
	 */
	public void setCoalAmount (int coalAmount) {
		if (this.coalAmount != coalAmount) {
			this.coalAmount = coalAmount;
			setDirty ();
		}
	}

	/**
	 * @return the lossesCoal
	 */
	public double getLossesCoal() {
		return lossesCoal;
	}

	/**
	 * @param losses the lossesCoal to set, limited to 0..99
	 */
	public void setLossesCoal (double losses) {
		// Losses are clamped before the comparison, so 120 is stored as 99 and -5 as 0.
		if (losses > 99)
			losses = 99;
		else if (losses < 0)
			losses = 0;
		if (lossesCoal != losses) {
			this.lossesCoal = losses;
			setDirty ();
		}
	}
	
	/* (non-Javadoc)
	 * @see weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFires#calcPoll(weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFire, int)
	 */
	@Override
	protected double calcPoll (DumpFire dumpFire, int pollIndex) {
		// getAmount() is the divisor and must be nonzero for a finite result. For example, a dump
		// count of 2 over an amount of 10 gives the factor 0.2. Unlike the mine formula, this one
		// uses the raw coal content from getF rather than getAi.
		double surgeY = Utilities.round (1.1 * DumpFire.FIRE_Q [pollIndex] * dumpFire.getF (pollIndex) *
			getCoalAmount() * getLossesCoal () * dumpFire.getAmount () *
			DumpFire.AVG_CHARGE [pollIndex] / getAmount () * dumpFire.getKg () * dumpFire.getKb () / 1000000, getPrecision());
		return surgeY;
	}

}
