/*
 * Groups the pollutants of one emission source under its name, number and NU name. These values
 * are taken either from an EmissionSource or given directly.
 */
package weldalin.ecosafe.air.payment;

import weldalin.ecosafe.air.inventory.EmissionSource;

import java.util.ArrayList;
import java.util.List;

public class SourcePolls {
    /**
     * This list is public and getPolls returns it as is, so callers share it and can change it;
     * addPoll appends without checking for duplicates.
     */
    public List<PaymentPollutant> polls = new ArrayList<PaymentPollutant>();
    String esName;
    Integer esNumber;
    String nuName;
    
    public String getEsName() {
        return esName;
    }
    
    public String getNuName() {
        return nuName;
    }
    
    public Integer getEsNumber() {
        return esNumber;
    }
    
    public SourcePolls(EmissionSource source) {
        this.esName = source.getName();
        this.esNumber = source.getNumber();
        this.nuName = source.getNuName();
    }

    public SourcePolls(String esName, Integer esNumber, String nuName) {
        this.esName = esName;
        this.esNumber = esNumber;
        this.nuName = nuName;
    }
    
    public void addPoll(PaymentPollutant poll) {
        polls.add(poll);
    }

    public List<PaymentPollutant> getPolls() {
        return polls;
    }
}
