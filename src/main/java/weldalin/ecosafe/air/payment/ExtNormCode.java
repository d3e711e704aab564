package weldalin.ecosafe.air.payment;

import weldalin.common.ISubstance;

/** Расширенный код нормированного вещества */
public class ExtNormCode {
    /** Вещество из справочника НУ */
    private ISubstance poll;
    /** Вещество привязанное к справочнику НУ
     * в таблице НС  */
    private PaymentNormPollutant normPoll;

    /**
     * Keeps the substance from the norm reference together with the pollutant tied to it in the
     * norm table.
     */
    public ExtNormCode(ISubstance poll, PaymentNormPollutant normPoll) {
        this.poll = poll;
        this.normPoll = normPoll;
    }

    /**
     * Code and name come from the reference substance, so poll must not be null.
     */
    public int getCode() {
        return poll.getCode();
    }
    
    public String getName() {
        return poll.getName();
    }
    
    public PaymentNormPollutant getNormPoll() {
        return normPoll;
    }
    public ISubstance getPoll() {
        return poll;
    }
}
