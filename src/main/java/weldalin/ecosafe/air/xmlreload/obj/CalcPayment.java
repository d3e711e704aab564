/*
 * Holds a package-private list of TotalCalc; OrgInfo keeps these in calcPayments.
 */
package weldalin.ecosafe.air.xmlreload.obj;

import java.util.List;

public class CalcPayment {
    List<TotalCalc> totalCalcs;
}
