/*
 * Flattens an Inventory into one CleaningPollItem per pollutant of each gas cleaning of each
 * source. The constructor builds the whole list at once, skipping sources with a null cleaning
 * list and cleanings whose pollutant list is null or empty. Iteration then runs over that
 * snapshot, so items added to the inventory afterwards are not seen.
 */
package weldalin.ecosafe.air.inventory.helper;

import weldalin.ecosafe.air.inventory.CleaningPollutant;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.Inventory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CleaningPollIterator implements Iterator<CleaningPollItem> {

    private Iterator<CleaningPollItem> pollIterator;
    /**
     * Last item returned by next, kept so that remove knows which pollutant to drop.
     */
    private CleaningPollItem currentPoll;
    
    public CleaningPollIterator(Inventory inventory) {
        List<CleaningPollItem> cleaningList = new ArrayList<CleaningPollItem> ();
        
        for(EmissionSource es : inventory.getSources()) {
            if(es.getGasCleaningList() != null) {
                for(GasCleaning gc : es.getGasCleaningList()) {
                    if(gc.getCleaningPollutants() != null && gc.getCleaningPollutants().size() > 0) {
                        for(CleaningPollutant poll : gc.getCleaningPollutants()) {
                            cleaningList.add(new CleaningPollItem(es, gc, poll));
                        }
                    }
                }
            }
        }
        pollIterator = cleaningList.iterator();
    }

    public boolean hasNext() {
        return pollIterator.hasNext();
    }

    public CleaningPollItem next() {
        currentPoll = pollIterator.next();
        return currentPoll;
    }

    /**
     * Drops the last returned pollutant from its gas cleaning's own list rather than from the
     * snapshot, so iteration goes on undisturbed. Before the first call to next it throws
     * IllegalStateException.
     */
    public void remove() {
        if(currentPoll != null) {
            currentPoll.getCleaning().getCleaningPollutants().remove(currentPoll.getPollutant());
        } else {
              throw new IllegalStateException();
        }
    }
}
