/*
 * Wraps one TransportPayment as a child exchange package: the constructor validates the payment
 * and keeps the result as the package's error report, while XML, enterprise code and region all
 * come from the wrapped payment. Region codes can be read as an array and renamed in place on the
 * payment.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

/**
 * Пакет рассчетов платы за выбросы от передвижных объектов
 */
public class TransportPaymentPackage extends ChildPackage<TransportPayment>{
    
    public static final String CAPTION="Расчет платы за выбросы передвижными объектами";
    
    public static final String KIND="TransportPayment";

    private static final long serialVersionUID = 1L;

    private TransportPayment data;
    
    private String caption;

    

    public TransportPaymentPackage(TransportPayment data) {
        super(null);
        this.data = data;
        // validate is called on data here, so a null payment fails at construction.
        this.errorReport=data.validate();
        this.caption="Расчет платы за выбросы передвижными объектами";
    }
    
    

    @Override
    public void setImportKind(ImportKind importKind) {
        // An UPDATE import is turned into REPLACE before reaching the parent, so the parent never
        // stores UPDATE for this package.
        if (importKind==ImportKind.UPDATE)
            importKind=ImportKind.REPLACE;
        super.setImportKind(importKind);
    }


   

    @Override
    public TransportPayment get() {
        return data;
    }


    public String toXML() {
        StringBuffer xml=new StringBuffer();
        data.toXML(xml);
        return xml.toString();
    }



    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption=caption;
        
    }

    public String getKind() {
        return KIND;
    }

    public boolean canDisabled() {
        return true;
    }

    @Override
    public String getNuCode() {
        return data.getNuCode();
    }

    public String[] getRegionCodes() {
        // Returns a one-element array only for a non-empty region; a null or empty region gives
        // null, not an empty array.
        if (get().getRegion()!=null && get().getRegion().length()>0)
            return new String[] {get().getRegion()};
        return null;
    }

    public void changeRegion(String oldCode, String newCode) {
        // oldCode must not be null, since equals is called on it; the region changes only when it
        // equals oldCode exactly.
        if (oldCode.equals(get().getRegion()))
            get().setRegion(newCode);
        
    }

    

}
