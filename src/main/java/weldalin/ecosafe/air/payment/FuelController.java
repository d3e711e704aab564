package weldalin.ecosafe.air.payment;

import and.dbcomp.dao.DaoException;

/**
 * Looks up a fuel together with the norm that applies to the given variant.
 */
public interface FuelController {

    /**
     * Вернет топливо с нормативом
     * @param fuelId
     * @param variantId
     */
    public Fuel getFuel(long fuelId, int variantId) throws DaoException;
}
