/*
 * Contract for a mobile-source payment keyed by NU code, region, year and period. It holds fuel
 * lines and a factor, tracks changes and writes itself as XML.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.DirtyMarker;
import weldalin.common.XMLWriten;

import java.io.Serializable;
import java.util.List;

public interface TransportPayment extends Serializable, DirtyMarker, XMLWriten {
    /**
     * Element name used when a payment is written to XML.
     */
    public final static String  TAG     = "TransportPayment";
    public final static String  TITLE   = "Расчет платы за выбросы передвижными объектами";

    String getNuCode();

    String getRegion();

    void setRegion(String region);

    int getYear();

    int getPeriod();

    String validate();

    List<TransportPaymentFuel> getFuelList();

    Factor getFactor();
    
    void setFactor(Factor factor);
}
