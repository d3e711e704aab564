/*
 * Specialises the payment DAO for the PAYMENT_AIR_SRC table, giving the base class its table name,
 * a PaymentSrcPollDAO and PaymentSrcDetails records. It also implements the exchange hooks of
 * Payment173Controller. Export loads the payments that match the task parameters, fills in any
 * missing pollutant lists, and wraps each payment in a package with a readable caption. Import
 * uses createParser for the PaymentSrcAir tag, and findOldObject to match an incoming PaymentSrc
 * with a stored payment of the same region, year, period, nature-user code and dates.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.WeldalinException;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.exchange.AbstractObjectParser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.ecosafe.air.inventory.NormSP4;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.Payment173Controller;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentPackage;
import weldalin.ecosafe.air.payment.PaymentSrc;
import weldalin.ecosafe.air.payment.PaymentSrcDetails;
import weldalin.ecosafe.air.payment.xml.PaymentSrcParser;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * PaymentDAO (PAYMENT_AIR_SRC)
 */
public class Payment173DAO extends PaymentDAO implements Payment173Controller {

    static final String TABLE_NAME = "PAYMENT_AIR_SRC";


    protected PaymentPollDAO createPollDao() {
        return new PaymentSrcPollDAO();
    }
    
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * New records are PaymentSrcDetails tied to the given parent id.
     */
    protected PaymentDetails createPayment(long parentId) {
        return new PaymentSrcDetails(parentId);
    }
    
    public Collection<ChildPackage<?>> getExportPackages(TaskParams params) throws WeldalinException {
        List<ChildPackage<?>> packages = new ArrayList<ChildPackage<?>>();
        List<Payment> payments;
        try {
            payments = getPaymentList(params);
            for (Payment p : payments) {
                // Pollutants are loaded only when the list is null, so a list that is already set,
                // even an empty one, is kept; a load error stops the whole export.
                if (p.getPollutants() == null) {
                    try {
                        p.setPollutants(getPollutants(p.getId()));
                    }
                    catch (DaoException e) {
                        throw new WeldalinException(e);
                    }
                }
                ChildPackage<?> pp = getPackage(p);
                packages.add(pp);
            }
            return packages;
        }
        catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }

    public ChildPackage<?> getPackage(Object object)
            throws ImportException {
        if (object instanceof PaymentSrc) {
            Payment p = (Payment) object;
            // The package key is the payment's hash code in text form.
            PaymentPackage pckg = new PaymentPackage(String.valueOf(object.hashCode()), p);
            Region reg = p.getPermission() != null ? p.getPermission().getRegion() : null;
            // The permission's region is used only when its code equals the payment's region code;
            // otherwise the region is looked up by code, and a failed lookup is only printed,
            // leaving reg unchanged.
            if (reg == null || !reg.getCode().equals(p.getRegion())) {
                try {
                    reg = getRegionController().getRegion(p.getRegion());
                }
                catch (WeldalinException e) {
                    e.printStackTrace();
                }
                catch (ServiceLocatorException e) {
                    e.printStackTrace();
                }
            }
            String caption = "Расчет платы за выброс стационарными объектами";
            // Period 0 stands for a whole year: year 2021 with period 0 gives " за 2021г.", and
            // period 3 gives " за 3 квартал 2021г.".
            if (p.getPeriod() == 0) {
                caption += " за " + String.valueOf(p.getYear()) + "г.";
            }
            else {
                caption += " за " + String.valueOf(p.getPeriod()) + " квартал " + String.valueOf(p.getYear()) + "г.";
            }
            if (p.getPermNumber() != null) {
                caption += " разр.№" + String.valueOf(p.getPermNumber());
            }
            else {
                caption += " без разр.";
            }
            // With no region the caption ends in a bare space.
            caption += " " + (reg != null ? reg.getName() : "");
            pckg.setCaption(caption);
            return pckg;
        }
        throw new UnknowObjectException();
    }
    
    public Object findOldObject(Object object) throws ImportException {
        if (object instanceof PaymentSrc) {
            Payment pta = (Payment) object;
            // The search for an existing payment is limited to the incoming payment's region,
            // year, period and nature-user code.
            TaskParams taskParams = new TaskParams(pta.getRegion(), pta.getYear(), 
                    pta.getPeriod(), pta.getNuCode());
            try {
                List<Payment> payments = getPaymentList(taskParams);
                if (payments.size() > 0) {
                    for (Iterator<Payment> it = payments.iterator(); it.hasNext();) {
                        Payment oldPayment = it.next();
                        // A match needs both start dates to be non-null and equal, and both end
                        // dates to be non-null and equal; two null dates never match. The first
                        // match wins, and its id is copied onto the incoming payment.
                        if (((oldPayment.getStartDate() != null && oldPayment.getStartDate().equals(pta.getStartDate())) ||
                                (pta.getStartDate() != null && pta.getStartDate().equals(oldPayment.getStartDate()))) &&
                                ((oldPayment.getEndDate() != null && oldPayment.getEndDate().equals(pta.getEndDate())) ||
                                (pta.getEndDate() != null && pta.getEndDate().equals(oldPayment.getEndDate())))) {
                            ((PaymentDetails) pta).setId(oldPayment.getId());
                            return oldPayment;
                        }
                    }
                }

            }
            catch (DaoException e) {
                throw new ImportException(e);
            }
        }
        else {
            throw new UnknowObjectException();
        }
        // Null is returned when the list is empty or no dates match.
        return null;
    }

    public AbstractObjectParser createParser(XMLReaderHandler parentHandler,
            String tag) throws ImportException {
        // Only the PaymentSrcAir tag is handled; any other tag raises UnknowObjectException.
        if (tag.equals("PaymentSrcAir")) {
            return new PaymentSrcParser(parentHandler, null);
        }
        else {
            throw new UnknowObjectException();
        }
    }

    /**
     * Delegates to the inventory controller with the nature-user code and region code; a failed
     * service lookup is rethrown as DaoException.
     */
    public List<NormSP4> getNormSP4List(TaskParams params) throws DaoException {
        try {
            return getInventoryController().getNormSP4List(params.getNuCode(), params.getRegionCode());
        }
        catch (ServiceLocatorException e) {
            throw new DaoException(e);
        }
    }

}
