/*
 * Pairs one pollutant with the gas cleaning that lists it and the emission source owning that
 * cleaning; CleaningPollIterator creates one per pollutant. The source number and workshop are not
 * copied but are read from the source on each call.
 */
package weldalin.ecosafe.air.inventory.helper;

import weldalin.common.qualifiers.Workshop;
import weldalin.ecosafe.air.inventory.CleaningPollutant;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.GasCleaning;

import java.io.Serializable;

public class CleaningPollItem implements Serializable { 
    
    private static final long serialVersionUID = 1L;
    
    private GasCleaning cleaning;
    private EmissionSource source;
    private CleaningPollutant pollutant;
    
    public CleaningPollItem(EmissionSource source, GasCleaning gasCleaning, CleaningPollutant pollutant) {
        this.source = source;
        this.cleaning = gasCleaning;
        this.pollutant = pollutant;
    }

    public int getSourceNumber() {
        return source.getNumber();
    }

    /**
     * CleaningPollIterator.remove uses this cleaning to reach the list the pollutant belongs to.
     */
    public GasCleaning getCleaning() {
        return cleaning;
    }

    public CleaningPollutant getPollutant() {
        return pollutant;
    }
    
    public Workshop getWorkshop() {
        return source.getWorkshop();
    }
}
