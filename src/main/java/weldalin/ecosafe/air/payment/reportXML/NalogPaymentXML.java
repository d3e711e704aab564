/*
 * Builds XML report text from air-emission payments by grouping each payment's pollutant details
 * by emission source number. For every payment, the public methods load that year's pollutant
 * norms, recalculate the payment, and then build an Emiss_Block. The block gathers known sources
 * from the payment's permission and from the inventory for the same year, period and user code.
 * Each StatObj_Emiss in a block collects the details of one source and keeps running sums of the
 * three payment parts. The controller field is shared state that each public call sets before
 * building any block, because the inner classes reach it through the outer instance.
 */
package weldalin.ecosafe.air.payment.reportXML;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.air.permission.PermissionShort;

import and.dbcomp.dao.DaoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reportXML.ReportXMLException;

public class NalogPaymentXML extends AbstractPaymentXML {
    private static final Logger log= LoggerFactory.getLogger(NalogPaymentXML.class);

    /**
     * Set at the start of getEmissObjXML and getPermPollXML; the Emiss_Block constructor reads it,
     * so a block cannot be built before one of those calls has run.
     */
    PaymentController controller;

    /**
     * Per-payment container that maps a source number to its StatObj_Emiss and holds the lookup
     * table used to attach an EmissionSource to each entry.
     */
    private class Emiss_Block {
        NatureUser nu;
        Map<Integer, StatObj_Emiss> emiss= new HashMap<Integer, StatObj_Emiss>();
        Payment payment;
        Inventory inventory;
        /**
         * Maps source number to source; permission sources go in first, and inventory sources only
         * fill numbers not already present.
         */
        Map<Integer, EmissionSource> sourcesMap;

        private double fes;

        /**
         * Fills sourcesMap from two lookups and keeps the loaded inventory; a failure in either
         * lookup is rethrown as a ReportXMLException that carries only the message.
         */
        public Emiss_Block(NatureUser natureUser, Payment p) throws ReportXMLException {
            nu = natureUser;
            payment= p;
            sourcesMap= new HashMap<Integer, EmissionSource>();
            // A permission id of 0 skips the permission lookup, so the sources then come only from
            // the inventory.
            if (payment.getPermId()!=0) {
                try {
                    List<EmissionSource> sources = controller.getPermissionController().getSourceList(payment.getPermId());
                    for (EmissionSource es : sources) {
                        sourcesMap.put(es.getNumber(), es);
                    }
                } catch (ServiceLocatorException e) {
                    e.printStackTrace();
                    throw new ReportXMLException(e.getMessage());
                }
            }
            try {
                // Only the user's first region code is passed; an empty region list makes get(0)
                // throw an IndexOutOfBoundsException, which is not caught here.
                String[] regions= new String[]{ nu.getRegionCodes().get(0)};
                TaskParams params= new TaskParams(regions, true, payment.getYear(), payment.getPeriod(), payment.getNuCode());
                this.inventory= controller.getInventory(params);
                List<EmissionSource> invSources= inventory.getSources();
                for (EmissionSource es : invSources) {
                    // Permission sources win on a duplicate number: if both lists hold source 5,
                    // the permission's EmissionSource stays in the map.
                    if (!sourcesMap.containsKey(es.getNumber())) {
                        sourcesMap.put(es.getNumber(), es);
                    }
                }
            } catch (DaoException e) {
                e.printStackTrace();
                throw new ReportXMLException(e.getMessage());

            }
        }

        public int getPayment_type() {
            return 0;
        }

        /**
         * Lazily creates one StatObj_Emiss per source number and looks the source up only at
         * creation, so source stays null for a number found in neither list.
         */
        public StatObj_Emiss getEmiss(int source) {
            StatObj_Emiss result= emiss.get(source);
            if (result==null) {
                result= new StatObj_Emiss(this);
                emiss.put(source, result);
                result.source= sourcesMap.get(source);
            }
            return result;
        }

        public List<String> toXML() {
            List<String> result= new ArrayList<String>();
            // Iteration follows HashMap order, which is not guaranteed to match source-number
            // order.
            for (StatObj_Emiss item : emiss.values()) {
                List<String> itemXML= item.toXML();
                if (itemXML!=null) {
                    result.addAll(itemXML);
                }
            }
            return result;
        }

        /**
         * getPermPollXML sets this from the payment factor's getFes value.
         */
        public void setKf(double fes) {
            this.fes = fes;
        }

        public double getFes() {
            return fes;
        }

        public List<String> toEmissXML() {
            List<String> result= new ArrayList<String>();
            for (StatObj_Emiss item : emiss.values()) {
                List<String> itemXML= item.toEmissXML();
                if (itemXML!=null) {
                    result.addAll(itemXML);
                }
            }

            return result;
        }
    }

    /**
     * Aggregates the pollutant details of one emission source within a block.
     */
    private class StatObj_Emiss {
        List<StatObj_Emiss_Fact> polls;
        Emiss_Block parent;
        EmissionSource source;
        
        /**
         * Running totals of getSumPdv, getSumVsv and getSumOverLim over the details accepted by
         * add.
         */
        double sumrsg1, sumrsg2, sumlimg;
        /**
         * Holds the largest getKec seen so far, starting at 1, so values below 1 never lower it.
         */
        double kec= 1;

        public StatObj_Emiss(Emiss_Block emiss_Block) {
            this.parent= emiss_Block;
            sumrsg1=0; sumrsg2=0; sumlimg=0;

        }

        /**
         * Combines the user id and source number; source must be non-null here, which toEmissXML
         * checks before calling.
         */
        public String getId() {
            return formRpnID("" + parent.nu.getId(), "" + source.getNumber());
        }

        public List<String> toEmissXML() {
            List<String> result= new ArrayList<String>();
            // Example: sums of 0, 0 and 0 write nothing, while sums of 3.5, 0 and 0 write one
            // EMISS_OBJECT; a source found in neither list is also skipped.
            if (source!=null && sumrsg1+sumrsg2+sumlimg>0) {
                result.add("<EMISS_OBJECT>"+suffics);
                addWithTagO(result, "ID_SOURCE", getId());
                addWithTagO(result, "SOURCE_NUM", "" + source.getNumber());
                addWithTagO(result,"SOURCE_NAME", "" + source.getName());
                addWithTagO(result, "OKTMO", parent.nu.getOktmo());
                // RESERV_PRZ is true only when the source's first pollutant has getKec equal to 2;
                // the cast needs that list to be non-empty and to hold PaymentSrcPollutantDetails.
                addWithTag(result, "RESERV_PRZ", ((PaymentSrcPollutantDetails)source.getPollutants().get(0)).getKec()==2? "true": "false");
                result.add("</EMISS_OBJECT>"+suffics);
            }
            return result;
        }


        /**
         * Creates the list on first use, so callers never receive null.
         */
        public List<StatObj_Emiss_Fact> getPolls() {
            if (polls==null) {
                polls= new ArrayList<StatObj_Emiss_Fact>();
            }
            return polls;
        }

        private void calcFields() {
            for (StatObj_Emiss_Fact fact : getPolls()) {
            }
        }

        public List<String> toXML() {
            List<String> result= new ArrayList<String>();

            calcFields();

            List<String> pollResult= new ArrayList<String>();
            for (StatObj_Emiss_Fact poll : getPolls()) {
                List<String> pollXML= poll.toXML();
                if (pollXML.size()>0) {
                    pollResult.addAll(pollXML);
                }
            }

            return result;

        }
        /**
         * Details with a zero emission fact or zero getNormPdv are dropped before kec or the sums
         * change, so they count toward neither the totals nor the output.
         */
        public void add(PaymentSrcPollutantDetails poll) {
            if (poll.getEmissionFact()==0 || poll.getNormPdv()==0) {
                return;
            }
            if (poll.getKec()>kec) {
                kec= poll.getKec();
            }
            StatObj_Emiss_Fact item= new StatObj_Emiss_Fact();
            // Each fact keeps the payment's permission, which supplies ID_DOC when present.
            item.setPoll(poll, this, parent.payment.getPermission());
            sumrsg1+= poll.getSumPdv();
            sumrsg2+= poll.getSumVsv();
            sumlimg+= poll.getSumOverLim();
            getPolls().add(item);
        }
    }


    private class StatObj_Emiss_Fact {
        private PaymentSrcPollutantDetails poll;
        private StatObj_Emiss parent;
        private PermissionShort permission;

        public void setPoll(PaymentSrcPollutantDetails poll, StatObj_Emiss parent, PermissionShort permissionShort) {
            this.poll= poll;
            this.permission= permissionShort;
            this.parent= parent;
        }

        public List<String> toXML() {
            List<String> result= new ArrayList<String>();
            // Skips facts whose total is 0.009 or less: a total of 0.005 writes no record, while
            // 0.01 writes one.
            if (poll==null || poll.getSumAll()<=0.009) {
                return result;
            }

            result.add("<STATOBJ_EMISS>"+suffics);

            addWithTagO(result,"KBK_CODE", "" + poll.getCode());
            // The source and document ids are written only when the payment has them, as in
            // RPNPaymentXML.
            if (parent.source!=null) addWithTagO(result,"ID_ONVOS", formRpnID(parent.parent.nu.getId()+"", parent.source.getNumber()+""));
            if (permission!=null) addWithTagO(result,"ID_DOC", formRpnID(permission.getId()+""));
            addWithTagO(result,"DOC_TYPE", poll.getCode() + "");
            if (parent.source!=null) addWithTagO(result,"ID_SOURCE", parent.getId()+"");
            addWithTagO(result,"ID_POLLUTANT", "" + poll.getCode());
            addWithTagO(result,"POLLUTANT_NAME", "" + poll.getName());
            addWithTagO(result,"NORM_DV", "" + poll.getPdv());
            addWithTagO(result,"NORM_VRV", "" + poll.getAllVsv());
            addWithTagO(result,"EMIS_FACT", "" + poll.getEmissionFact());

            addWithTagO(result,"EMIS_FACT_ND", "" + poll.getEmissionPdv());
            addWithTagO(result,"EMIS_FACT_VR", "" + poll.getEmissionVsv());
            addWithTagO(result,"EMIS_FACT_PR", "" + poll.getEmissionOverLim());
            addWithTagO(result,"FEE_RATE", "" + poll.getNormPdv());
            // COEF_ND and COEF_KP are written as fixed values, while COEF_VR and COEF_PR fall back
            // to 25 and 100 when the detail has no norm pollutant.
            addWithTagO(result,"COEF_ND", ""+1);
            addWithTagO(result,"COEF_VR", ""+(poll.getNormPollutant()!=null? poll.getNormPollutant().getKVsv(): 25));
            addWithTagO(result,"COEF_PR", ""+(poll.getNormPollutant()!=null? poll.getNormPollutant().getKOver(): 100));
            addWithTagO(result,"COEF_OT", ""+(poll.getKec()));
            addWithTagO(result,"COEF_KP", "1.0");
            addWithTagO(result,"SUM_ND", "" + poll.getSumPdv());
            addWithTagO(result,"SUM_VR", "" + poll.getSumVsv());
            addWithTagO(result,"SUM_PR", "" + poll.getSumOverLim());
            addWithTagO(result,"SUM_TOTAL", "" + poll.getSumAll());


            result.add("</STATOBJ_EMISS>"+suffics);

            return result;
        }

    }
    @Override
    public String getEmissObjXML(NatureUser nu, List<Payment> payments, PaymentController paymentController) throws ReportXMLException {
        // error is inherited and reset on each call, so entries from an earlier report do not
        // carry over.
        error= new ArrayList<String>();
        String result= "";
        controller= paymentController;
        for (Payment p : payments) {
            try {
                // Norms are fetched per payment by year, and recalc runs before any sums are read,
                // so the later getSum values reflect those norms.
                Map<NormPollKey, PaymentNormPollutant> pollNorms= paymentController.getNormativMap(p.getYear());
                p.recalc(pollNorms);
            } catch (DaoException e) {
                e.printStackTrace();
                throw new ReportXMLException(e.getMessage());
            }

            Emiss_Block block= new Emiss_Block(nu, p);
            
            for (PaymentPollutant i : p.getPollutants()) {
                // Assumes every payment pollutant is a PaymentSrcPollutantDetails; any other
                // subtype throws a ClassCastException.
                PaymentSrcPollutantDetails poll= (PaymentSrcPollutantDetails)i;
                // Only details with a positive total enter the block, and add then applies its own
                // zero checks.
                if (poll.getSumAll()>0) {
                    StatObj_Emiss source= block.getEmiss(poll.getSourceNumber());
                    source.add(poll);
                }
            }

            List<String> blockList = block.toEmissXML();
            // A non-empty error list replaces the XML with the joined errors behind an "E" prefix.
            // Each payment's XML is appended to result, so the returned text covers all payments.
            if (error.size()==0) {
                if (blockList.size()==0) {
                    // A payment with no written sources adds nothing to result.
                    continue;
                } else {
                    StringBuilder sb= new StringBuilder();
                    for (String item : blockList) {
                        sb.append(item);
                    }
                    result= result + sb.toString();
                }
            } else {
                StringBuilder sb= new StringBuilder();
                for (String item : error) {
                    sb.append(item);
                }
                result= new StringBuilder().append("E").append(sb.toString()).toString();
            }
        }

        return result;

    }

    @Override
    public String getPermPollXML(NatureUser nu, List<Payment> payments, PaymentController paymentController) throws ReportXMLException {
        error= new ArrayList<String>();
        controller= paymentController;
        String result= "";
        // Unlike getEmissObjXML, this collects the lines from all payments first and joins them
        // once after the loop.
        List<String> blockList = new ArrayList<String>();
        for (Payment p : payments) {
            try {
                Map<NormPollKey, PaymentNormPollutant> pollNorms= paymentController.getNormativMap(p.getYear());
                p.recalc(pollNorms);
            } catch (DaoException e) {
                e.printStackTrace();
                throw new ReportXMLException(e.getMessage());
            }

            Emiss_Block block= new Emiss_Block(nu, p);
            // The payment factor must be non-null; its getFes value is stored on the block.
            block.setKf(p.getFactor().getFes());
            for (PaymentPollutant i : p.getPollutants()) {
                PaymentSrcPollutantDetails poll= (PaymentSrcPollutantDetails)i;
                // No positive-total filter applies here: every detail goes to add, which still
                // drops entries with a zero emission fact or zero norm.
                StatObj_Emiss source= block.getEmiss(poll.getSourceNumber());
                source.add(poll);
            }

            blockList.addAll(block.toXML());
        }
        // With no errors and no collected lines, the empty string is returned.
        if (error.size()==0) {
            if (blockList.size()>0) {
                StringBuilder sb= new StringBuilder();
                for (String item : blockList) {
                    sb.append(item);
                }
                result= sb.toString();
            }

        } else {
            StringBuilder sb= new StringBuilder();
            for (String item : error) {
                sb.append(item);
            }
            result= new StringBuilder().append("E").append(sb.toString()).toString();
        }

        return result;
    }
}
