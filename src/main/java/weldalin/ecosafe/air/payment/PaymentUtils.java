/*
 * Fills the gaps in a task's reporting period with source payments, so that the sorted payment
 * list covers the period day by day. fillPayments scans the list again and again in comparator
 * order, and each pass handles the first uncovered span it finds. insertPayment either stretches a
 * neighbouring payment as far as its permission reaches or builds new payments from the permission
 * list; when no permission applies, it falls back to one payment with no permission. The list is
 * re-sorted after each change, and scanning stops when a pass changes nothing.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.TaskParams;
import weldalin.ecosafe.air.permission.PermissionShort;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PaymentUtils {
    
    /**
     * One day in milliseconds (86,400,000). A gap runs from the day after one payment ends to the
     * day before the next one starts.
     */
    public static final long MILLIS_IN_DAY     = 24 * 60 * 60 * 1000;
    
    private PaymentController                   paymentController;
    private Comparator<? super Payment>         paymentComparator;
    
    /**
     * Orders payments by year, then period, then start date; payments equal on all three compare
     * as 0.
     */
    private static class PaymentComparator implements Comparator<Payment> {

        @Override
        public int compare(Payment o1, Payment o2) {
            int res = o1.getYear() - o2.getYear();
            
            if (res == 0) {
                res = o1.getPeriod() - o2.getPeriod();
                
                if (res == 0) {
                    if (o1.getStartDate().before(o2.getStartDate())) {
                        res = -1;
                    } else if (o1.getStartDate().after(o2.getStartDate())) {
                        res = 1;
                    }
                }
            }
            return res;
        }
        
    }
    
    public PaymentUtils(PaymentController paymentController) {
        this.paymentController = paymentController;
        paymentComparator = new PaymentComparator();
    }
    
    public void fillPayments(
        TaskParams taskParams, 
        List<Payment> payments) throws Exception {
        
        // Sorting comes first because the gap scan assumes that neighbours in the list are also
        // neighbours in time.
        Collections.sort(payments, getPaymentComparator());
        
        Date d1, d2;
        
        // A positive period selects that quarter's bounds. Otherwise the range is the whole year,
        // from the first second of its first day to the last second of its last day.
        if (taskParams.getPeriod() > 0) {
            d1 = Utilities.getStartDateQuarter(
                    taskParams.getPeriod(), 
                    taskParams.getYear());
            d2 = Utilities.getEndDateQuarter(
                    taskParams.getPeriod(), 
                    taskParams.getYear());
        } else {
            Calendar c = Calendar.getInstance();
            c.set(taskParams.getYear(), Calendar.JANUARY, 1, 0, 0, 0);
            d1 = c.getTime();
            c.set(taskParams.getYear(), Calendar.DECEMBER, 31, 23, 59, 59);
            d2 = c.getTime();
        }
        
        // Permissions are fetched once and reused for every gap.
        List<PermissionShort> permList = paymentController.getPermissionController().getPermissionList(
                taskParams);
        
        boolean res = false;
        
        // Each pass restarts from the range start, so earlier gaps are handled before later ones.
        // For example, with a range of days 1–365 and one payment on days 32–90, the first pass
        // fills days 1–31, the second fills days 91–365, and the third finds no gap and ends the
        // loop.
        do {
            res = false;
            
            Date bd = d1;
            Date ed = d2;
            List<Payment> tmpPayments = null;
            
            for (int i = 0; i < payments.size(); i++) {
                Payment p0 = payments.get(i);
                Payment p1 = null;
                
                if (i < payments.size() - 1) {
                    p1 = payments.get(i + 1);
                }
                
                // Gap before the first payment: it runs from the current start to the day before
                // that payment starts.
                if (p0.getStartDate().after(bd)) {
                    tmpPayments = insertPayment(null, 
                            p0, 
                            bd,
                            new Date(p0.getStartDate().getTime() - MILLIS_IN_DAY),
                            taskParams, 
                            permList);
                    res = true;
                    break;
                }
                
                // The next uncovered day is the day after this payment ends.
                bd = new Date(p0.getEndDate().getTime() + MILLIS_IN_DAY);
                
                // Gap between two consecutive payments, bounded by the day after the first ends
                // and the day before the second starts.
                if (p1 != null && p1.getStartDate().after(bd)) {
                    tmpPayments = insertPayment(p0, 
                            p1, 
                            bd, 
                            new Date(p1.getStartDate().getTime() - MILLIS_IN_DAY),
                            taskParams, 
                            permList);
                    res = true;
                    break;
                }
                
                // Tail gap after the last payment, running up to the range end; it is skipped when
                // the last payment already reaches the final day.
                if (p1 == null && p0.getEndDate().before(ed) && !bd.after(ed)) {
                    tmpPayments = insertPayment(p0, 
                            p1, 
                            bd, 
                            ed, 
                            taskParams, 
                            permList);
                    res = true;
                    break;
                }
            }
            
            // This branch fires only for an empty list. Otherwise bd is the day after the last
            // payment, and the tail check above has already covered that case.
            if (!res && bd.before(ed)) {
                tmpPayments = insertPayment(null, null, bd, ed, taskParams, 
                        permList);
                res = true;
            }
            
            // A null result means a neighbour was stretched in place; res is still true, so the
            // loop runs again on the changed list.
            if (tmpPayments != null) {
                payments.addAll(tmpPayments);
                Collections.sort(payments, getPaymentComparator());
            }
            
        } while (res);
    }
    
    public void sortPayments(List<Payment> payments) {
        Collections.sort(payments, getPaymentComparator());
    }
    
    /**
     * Closes the gap bd..ed. Neighbours with a permission are tried first: the previous payment is
     * extended toward ed and the next one back toward bd, each only as far as its permission
     * reaches. In that case null is returned to signal the in-place change; new payments are
     * created only when neither neighbour can move.
     */
    private List<Payment> insertPayment(
            Payment p0,
            Payment p1,
            Date bd, 
            Date ed,
            TaskParams taskParams,
            List<PermissionShort> permList) {
        if (p0 != null && p0.getPermission() != null) {
            // A permission lasting through ed lets the previous payment absorb the whole gap. One
            // that ends inside the gap extends the payment only to the permission end, leaving the
            // rest for a later pass.
            if (p0.getPermission().getEndDate().equals(ed) || 
                    p0.getPermission().getEndDate().after(ed)) {
                p0.setEndDate(ed);
                p0.setDirty();
                return null;
            } else if (p0.getPermission().getEndDate().after(bd)) {
                p0.setEndDate(p0.getPermission().getEndDate());
                p0.setDirty();
                return null;
            }
        }
        
        if (p1 != null && p1.getPermission() != null) {
            // The same rule applies to the next payment in reverse. A permission starting on or
            // before bd covers the whole gap; one starting inside the gap pulls the payment's
            // start back only to the permission start.
            if (p1.getPermission().getStartDate().equals(bd) || 
                    p1.getPermission().getStartDate().before(bd)) {
                p1.setStartDate(bd);
                p1.setDirty();
                return null;
            } else if (p1.getPermission().getStartDate().before(ed)) {
                p1.setStartDate(p1.getPermission().getStartDate());
                p1.setDirty();
                return null;
            }
        }
    
        // Permissions are tried before the fallback, which is a single payment with no permission
        // covering the full gap.
        List<Payment> tmpPayment = addPayment(permList, taskParams, bd, ed);
        if (tmpPayment != null && tmpPayment.size() > 0) {
            return tmpPayment;
        } else {
            tmpPayment = new ArrayList<Payment>();
            tmpPayment.add(addPayment(taskParams, bd, ed));
            return tmpPayment;
        }
    }

    /**
     * Returns payments tied to permissions for bd..ed, or null when no permission overlaps that
     * span.
     */
    private List<Payment> addPayment(List<PermissionShort> permList, TaskParams taskParams, Date bd, Date ed) {
        List<Payment> list = new ArrayList<Payment>();
        
        // A single permission spanning the whole gap wins and yields exactly one payment.
        for (PermissionShort permissionShort : permList) {
            if ((permissionShort.getStartDate().before(bd) || permissionShort.getStartDate().equals(bd)) && 
                    (permissionShort.getEndDate().after(ed) || permissionShort.getEndDate().equals(ed))) {
                Payment tmp = addPayment(taskParams, bd, ed);
                tmp.setPermission(permissionShort);
                list.add(tmp);
                return list;
            }
        }
        
        // Otherwise each permission that strictly overlaps the gap yields a payment clipped to the
        // gap. bd moves up to the later of its old value and the permission start. For example, a
        // gap of days 10–20 with permissions on days 5–12 and 15–30 yields payments for days 10–12
        // and 15–20.
        for (PermissionShort permissionShort : permList) {
            if (permissionShort.getStartDate().before(ed)) {
                if (permissionShort.getEndDate().after(bd)) {
                    bd = new Date(Math.max(permissionShort.getStartDate().getTime(), 
                            bd.getTime()));
                    Payment tmp = addPayment(
                            taskParams, 
                            bd, 
                            new Date(Math.min(permissionShort.getEndDate().getTime(), 
                                    ed.getTime())));
                    tmp.setPermission(permissionShort);
                    list.add(tmp);
                    if (bd.after(ed)) {
                        break;
                    }
                }
            }
        }
        
        return list.size() == 0 ? null : list;
    }

    /**
     * Builds one source payment for bd..ed from the task's period, year, NU code and region; the
     * form kind is fixed at 2.
     */
    private PaymentDetails addPayment(TaskParams taskParams, Date bd, Date ed) {
        PaymentDetails payment = createPayment();
        
        payment.setPeriod(taskParams.getPeriod());
        payment.setYear(taskParams.getYear());
        payment.setNuCode(taskParams.getNuCode());
        payment.setRegion(taskParams.getRegionCode());
        payment.setStartDate(bd);
        payment.setEndDate(ed);
        payment.setFormKind(2);
        // If the factor lookup fails, the stack trace is printed and the payment is returned
        // without a factor.
        try {
            payment.setFactor(paymentController.getFactor(payment.getNuCode(), 
                    payment.getYear(), payment.getRegion()));
        } catch (DaoException e) {
            e.printStackTrace();
        }
        
        return payment;
    }

    private PaymentDetails createPayment() {
        return new PaymentSrcDetails();
    }

    private Comparator<? super Payment> getPaymentComparator() {
        return paymentComparator;
    }
}
