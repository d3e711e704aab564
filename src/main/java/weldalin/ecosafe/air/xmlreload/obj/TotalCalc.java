/*
 * Groups four package-private lists of emission, vehicle, water and waste payment entries.
 */
package weldalin.ecosafe.air.xmlreload.obj;

import java.util.List;

public class TotalCalc {

    List<StatobjEmiss> statobjEmiss;
    List<VehiclesEmiss> vehiclesEmiss;
    List<WaterPayment> waterPayments;
    List<WastePayment> wastePayments;
}
