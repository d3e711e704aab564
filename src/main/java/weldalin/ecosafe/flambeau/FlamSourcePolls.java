/*
 * Pairs one emission source, fixed at construction, with a list of pollutant payment entries that
 * grows through addPoll.
 */
package weldalin.ecosafe.flambeau;

import weldalin.ecosafe.air.inventory.EmissionSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Источник выбросов и его загрязняющие вещества
 */
public class FlamSourcePolls {
    /**
     * This list is public and getPolls returns it as is, so every caller shares and can change the
     * same list.
     */
    public List<FlambeauPaymentPollutant> polls = new ArrayList<FlambeauPaymentPollutant>();
    EmissionSource es;

    public EmissionSource getEs() {
        return es;
    }

    public FlamSourcePolls(EmissionSource es) {
        this.es = es;
    }

    public void addPoll(FlambeauPaymentPollutant poll) {
        polls.add(poll);
    }


    public List<FlambeauPaymentPollutant> getPolls() {
        return polls;
    }

}
