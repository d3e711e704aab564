/*
 * Builds the XML text fragments of an air-emission payment report for one enterprise and a list of
 * its payments. For each payment, an Emiss_Block collects the emission sources from the payment's
 * permission and from the inventory, groups the payment's per-source pollutant details into one
 * StatObj_Emiss per source number, and each of those holds one StatObj_Emiss_Fact per pollutant.
 * getEmissObjXML writes the enterprise and its source objects, and getPermPollXML writes
 * per-source statistics with nested pollutant facts. Both reset the inherited error list first; if
 * any message is recorded, the returned text becomes "E" followed by the messages. Within a
 * payment, the block must be built first, then filled through getEmiss and add, and only then
 * turned into XML.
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
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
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

public class RPNPaymentXML extends AbstractPaymentXML {

	private static final Logger log=LoggerFactory.getLogger(RPNPaymentXML.class);
	
	/**
	 * Holds one payment's data for the enterprise: sourcesMap resolves source numbers to sources,
	 * and emiss keeps one StatObj_Emiss per source number, created on first request.
	 */
	private class  Emiss_Block{
		NatureUser nu;
		Map<Integer, StatObj_Emiss> emiss = new HashMap<>();
		Payment payment;
		Inventory inventory;
		Map<Integer, EmissionSource> sourcesMap;
		PaymentController controller;
		private double fes;
		
		
		
		public Emiss_Block(NatureUser natureUser, Payment p, PaymentController paymentController) throws ReportXMLException {
			this.nu = natureUser;
			this.controller = paymentController;
			payment = p;
			sourcesMap = new HashMap<>();
			// A permission id of 0 loads no permission sources, so only inventory sources can be
			// matched.
			if (payment.getPermId()!=0L){
				List<EmissionSource> sources;
				try {
					sources = controller.getPermissionController().getSourceList(payment.getPermId());
					for (EmissionSource es : sources){
						sourcesMap.put(es.getNumber(), es);
					}
				} catch (ServiceLocatorException e) {
					e.printStackTrace();
					throw new ReportXMLException(e.getMessage());
				}
			}
			try {
				// Only the first region code is used; an empty region list makes get(0) throw
				// IndexOutOfBoundsException.
				TaskParams params = new TaskParams(new String[]{nu.getRegionCodes().get(0)}, true, payment.getYear(), payment.getPeriod(), payment.getNuCode());
				inventory = controller.getInventory(params);
				List<EmissionSource> invSources = inventory.getSources(); 
				for (EmissionSource es:invSources){
					// On a duplicate number the permission source is kept and the inventory one is
					// ignored.
					if (!sourcesMap.containsKey(es.getNumber())) sourcesMap.put(es.getNumber(), es);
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
		 * The new entry's source stays null when the number is in neither list; toEmissXML then
		 * skips it, and toXML leaves out the OBJ_ORD_NUMB, OBJ_NAME and ID_EO tags.
		 */
		public StatObj_Emiss getEmiss(int source) {
			StatObj_Emiss result=emiss.get(source);
			if (result==null){
				result=new StatObj_Emiss(this);
				emiss.put(source, result);
				result.source=sourcesMap.get(source);
			}
			return result;
		}

		public List<String> toXML(){
			List<String> result = new ArrayList<>();
			for (StatObj_Emiss item : emiss.values()){
				List<String> itemXML = item.toXML();
				if (itemXML!=null)result.addAll(itemXML);
			}
			return result;
		}

		public void setKf(double fes) {
			this.fes=fes;
			
		}

		public double getFes() {
			return fes;
		}

		/**
		 * Missing OKTMO or address is recorded in error instead of thrown, so generation continues
		 * and the caller replaces its output with the messages.
		 */
		public List<String> toEmissXML(){
			List<String> result = new ArrayList<>();
			result.add("<EMISS_OBJECT>"+suffics);
			addWithTag(result, "ID_EO",formRpnID(""+nu.getId()));
			addWithTagO(result,"NAME_EO",nu.getTerritory());
			if (nu.getOktmo()!=null) addWithTagO(result,"OKATO",nu.getOktmo());
			else error.add("Не заполнено поле ОКТМО предприятия "+nu.getId()+"  "+nu.getName());
			if (nu.getFactAddress()!=null) addWithTagO(result,"ADDR_EO",nu.getFactAddress());
			else error.add("Не заполнен фактический адрес предприятия "+nu.getId()+"  "+nu.getName());
			addWithTag(result,"URBAN_AIR","false");
			if (nu.getNumberReg553_1()!=null) addWithTagO(result,"NOT_REG_OBJ","false");
			else addWithTagO(result,"NOT_REG_OBJ","true");
			String str ="";
			// attribute codes 14..17 give declaration categories 1..4
			for (int i=0; i < nu.getAttributes().length;i++){
				switch (nu.getAttributes()[i]){
				case 14: str ="1";
				break;
				case 15: str ="2";
				break;
				case 16: str ="3";
				break;
				case 17: str ="4";
				break;
				}
	          if (!str.equals("")) break;
			}
			addWithTag(result,"OBJ_DECL_CATEGORY",str);
			if (nu.getNumberReg553_1()!=null) addWithTag(result,"OBJ_CODE",nu.getNumberReg553());
			result.add("</EMISS_OBJECT>"+suffics);
			for (StatObj_Emiss item : emiss.values()){
				List<String> itemXML = item.toEmissXML();
				if (itemXML!=null)result.addAll(itemXML);
			}
			return result;
		}
	}
	
	/**
	 * Accumulates one source's pollutants: the three sums add up the payment parts of every
	 * accepted pollutant, and kec keeps the largest coefficient seen.
	 */
	private class StatObj_Emiss {
		List<StatObj_Emiss_Fact> polls;
		Emiss_Block parent;
		EmissionSource source;
		double sumrsg1,sumrsg2,sumlimg;
		/**
		 * Starts at 1.0, so pollutant coefficients below 1 never lower it.
		 */
		double kec =1.0;
		
		public StatObj_Emiss(Emiss_Block emiss_Block) {
			this.parent = emiss_Block;
			sumrsg1=0;
			sumrsg2=0;
			sumlimg=0;
		}

		public List<String> toEmissXML() {
			List<String> result=new ArrayList<>();
			// Only a known source with a positive total gets a department object.
			if (source!=null && sumrsg1+sumrsg2+sumlimg>0){
				result.add("<EMISS_DEP_OBJECT>"+suffics);
				addWithTagO(result,"ID_EDO",formRpnID(""+parent.nu.getId(), ""+source.getNumber()));
				addWithTagO(result,"NAME_EDO",source.getNumber()+"_"+source.getName());
				addWithTagO(result,"OKATO",parent.nu.getOktmo());
				addWithTagO(result,"ADDR_EDO",parent.nu.getFactAddress());
				addWithTag(result,"URBAN_AIR","false");
				addWithTag(result,"ID_EO",formRpnID(""+parent.nu.getId()));
				result.add("</EMISS_DEP_OBJECT>"+suffics);
			} 
			return result;
		}

		public List<StatObj_Emiss_Fact> getPolls() {
			if (polls==null){
				polls=new ArrayList<>();
			}
			return polls;
		}

		private void calcFields() {
			for (StatObj_Emiss_Fact fact: getPolls()){
			}
		}

		public List<String> toXML() {
			List<String> result=new ArrayList<>();
			calcFields();
			List<String> pollResult=new ArrayList<>();
			for (StatObj_Emiss_Fact poll: getPolls()){
				List<String> pollXML = poll.toXML();
					if (pollXML.size()>0) pollResult.addAll(pollXML);
			}
			// The element is omitted when no pollutant produced XML, but the sums still include
			// pollutants whose own element was dropped by the 0.009 threshold.
			if (pollResult.size()>0){
				result.add("<STATOBJ_EMISS>"+suffics);
				// For pollutants with kec 1.2 and 2.0 this writes 2.0.
				addWithTagO(result,"CF_PA",kec,4,2);
				addWithTagO(result,"CF_UA",1.0,4,2);
				if (parent.nu!=null && parent.nu.getFactAddress()!=null) addWithTagO(result,"ADDR_EO",parent.nu.getFactAddress());
				else error.add("Для предприятия "+parent.nu.getName()+" отсутсвует фактический адрес");
				addWithTag(result,"SUMRSG1",sumrsg1,15,2);
				addWithTag(result,"SUMRSG2",sumrsg2,15,2);
				addWithTag(result,"SUMLIMG",sumlimg,15,2);
				addWithTagO(result,"S_EMISS",sumrsg1+sumrsg2+sumlimg,15,2);
				addWithTagO(result,"CF_K", 0.0,6,2);
				addWithTagO(result,"CF_K_I", 0.0,10,5);
				addWithTag(result,"APG_EMISS",""+parent.getPayment_type());
				if (source!=null) {
					addWithTag(result,"OBJ_ORD_NUMB", ""+source.getNumber());
					addWithTag(result,"OBJ_NAME",source.getNumber()+"_"+source.getName());
				}
				if (parent.nu!=null && parent.nu.getTerritory()!=null) addWithTag(result,"EO_OBJ_NAME",parent.nu.getTerritory());
				if (parent.nu!=null && parent.nu.getNumberReg553_1()!=null) addWithTag(result,"OBJ_CODE",parent.nu.getNumberReg553());
				if (source!=null) addWithTag(result,"ID_EO",formRpnID(""+parent.nu.getId(),""+source.getNumber()));
				addWithTag(result,"ID_EO_OBJ",formRpnID(""+parent.nu.getId()));
				result.addAll(pollResult);
				result.add("</STATOBJ_EMISS>"+suffics);
			}
			return result;
		}

		public void add(PaymentSrcPollutantDetails poll) {
			// Pollutants with no actual emission or a zero PDV norm are dropped before touching
			// kec or the sums. Example: adding parts 10, 5, 0 and then 3, 0, 2 gives sumrsg1 13,
			// sumrsg2 5, sumlimg 2, S_EMISS 20.
			if (poll.getEmissionFact()==0 || poll.getNormPdv()==0) return;
			if (poll.getKec()>kec){
				kec=poll.getKec();
			}
			StatObj_Emiss_Fact item = new StatObj_Emiss_Fact();
			item.setPoll(poll, parent.payment.getPermission());
			sumrsg1+=poll.getSumPdv();
			sumrsg2+=poll.getSumVsv();
			sumlimg+=poll.getSumOverLim();
			getPolls().add(item);
		}
		
	}

	private class StatObj_Emiss_Fact {

		private PaymentPollutantDetails poll;
		private PermissionShort permission;

		public StatObj_Emiss_Fact() {
		}
		
		public void setPoll(PaymentPollutantDetails poll, PermissionShort permissionShort) {
			this.poll=poll;
			this.permission=permissionShort;
		}

		public List<String> toXML() {
			List<String> result= new ArrayList<>();
			// A total of 0.009 or less yields an empty list, e.g. 0.009 is skipped while 0.01 is
			// written.
			if (poll!= null && poll.getSumAll()>0.009){
				result.add("<STATOBJ_EMISS_FACT>"+suffics);
				addWithTagO(result,"KDZV", poll.getCode()+"");
				if (poll.getName()!=null) addWithTagO(result,"KDZV_REFNAME",poll.getName()+"");
				else addWithTagO(result,"KDZV_REFNAME","");
				addWithTagO(result,"EI","Т");
				addWithTag(result,"PDV",poll.getPdv(),19,12);
				addWithTag(result,"VSV",poll.getAllVsv(),19,12);
				addWithTag(result,"MOG",poll.getEmissionFact(),19,12);
				addWithTag(result,"RSG1",poll.getEmissionPdv(),19,12);
				addWithTag(result,"RSG2",poll.getEmissionVsv(),19,12);
				addWithTag(result,"LIMG",poll.getEmissionOverLim(),19,12);
				addWithTag(result,"NPLATA_PDV",poll.getNormPdv(),15,12);
				addWithTag(result,"NPLATA_VSV",poll.getNormVsv(),15,12);
				addWithTag(result,"CF_SP",5.0,4,2);
				addWithTagO(result,"CF_FB",1.0,4,2);
				addWithTag(result,"SUMRSG1",poll.getSumPdv(),15,2);
				addWithTag(result,"SUMRSG2",poll.getSumVsv(),15,2);
				addWithTag(result,"SUMLIMG",poll.getSumOverLim(),15,2);
				addWithTagO(result,"S_EMISS", poll.getSumAll(),15,2);
				addWithTag(result,"CF_SR","25.0");
				// The permission document is nested only when the payment has a permission; inside
				// it RSG1 and RSG2 carry the pollutant's PDV and VSV values.
				if (permission!=null){
					result.add("<DOC_EMISS_FACT>"+suffics);
					addWithTag(result,"ID_ED",formRpnID(""+permission.getId()));
					addWithTag(result,"RSG1",poll.getPdv(),19,12);
					addWithTag(result,"RSG2",poll.getVsv(),19,12);
					result.add("</DOC_EMISS_FACT>"+suffics);
				}
				result.add("</STATOBJ_EMISS_FACT>"+suffics);
			}

			return result;
		}

	}

	
	@Override
	public String getEmissObjXML(NatureUser natureUser, List<Payment> paymentList, PaymentController paymentController)  throws ReportXMLException {
		// error is the inherited shared list, cleared once per call and not per payment.
		error=new ArrayList<>();
		String result="";
		for (Payment p : paymentList){
			try {
				// Each payment is recalculated with the norms of its own year before its blocks
				// read the sums.
				Map<NormPollKey, PaymentNormPollutant> pollNorms = paymentController.getNormativMap(p.getYear());
				p.recalc(pollNorms);
			} catch (DaoException e) {
				e.printStackTrace();
				throw new ReportXMLException(e.getMessage());
			}
			
	
			Emiss_Block block = new Emiss_Block(natureUser, p, paymentController);
			for (PaymentPollutant item  :  p.getPollutants()){
				// Every pollutant is assumed to be a PaymentSrcPollutantDetails; any other type
				// throws ClassCastException.
				PaymentSrcPollutantDetails poll = (PaymentSrcPollutantDetails)item;
				// Only pollutants with a positive total create a source entry, so sources without
				// payable pollutants never appear.
				if (poll.getSumAll()>0){
					StatObj_Emiss source = block.getEmiss(poll.getSourceNumber());
					source.add(poll);
				}
			}
			List<String> blockList = block.toEmissXML();
			// Each payment's XML is appended to result, so the returned text covers all payments.
			if (error.size() ==0){
				if (blockList.size()>0) {
					StringBuilder sb = new StringBuilder();
					for (String item : blockList)	sb.append(item);	
					result=result+sb.toString();
				}
			}else{
				// The result is replaced, not appended. Because errors accumulate across payments,
				// every later payment also lands here, and the final text holds all messages.
				StringBuilder sb = new StringBuilder();
				for (String item : error)	sb.append(item);	
				result="E"+sb.toString();
			}
		}
		return result;
	}
	
	
	
	@Override
	public String getPermPollXML(NatureUser natureUser, List<Payment> paymentList, PaymentController paymentController)  throws ReportXMLException  {
		error=new ArrayList<>();
		String result="";
		List<String> blockList = new ArrayList<>();
		for (Payment p : paymentList){
			// With a single payment, no recalculation takes place and its stored values are used
			// as they are.
			if (paymentList.size()>1) {
				try {
					Map<NormPollKey, PaymentNormPollutant> pollNorms = paymentController.getNormativMap(p.getYear());
					p.recalc(pollNorms);
				} catch (DaoException e) {
					e.printStackTrace();
					throw new ReportXMLException(e.getMessage());
				}
			}
	
	

	
			Emiss_Block block = new Emiss_Block(natureUser, p, paymentController);
			// Stores the payment factor's fes in the block before any sources are added.
			block.setKf(p.getFactor().getFes());
			for (PaymentPollutant item  :  p.getPollutants()){
				PaymentSrcPollutantDetails poll = (PaymentSrcPollutantDetails)item;
				StatObj_Emiss source = block.getEmiss(poll.getSourceNumber()+0);
				// Every pollutant is offered, and add itself drops those with no emission or no
				// norm, so an entry may be created for a source that stays empty and emits
				// nothing.
				source.add(poll);
			}
			// The lists of all payments are joined, as getEmissObjXML joins them.
			blockList.addAll(block.toXML());
		}
		// Errors are checked once after all payments, so any message discards the XML of every
		// payment.
		if (error.size() ==0){
			if (blockList.size()>0) {
				StringBuilder sb = new StringBuilder();
				for (String item : blockList)	sb.append(item);	
				result=sb.toString();
			}
		}else{
			StringBuilder sb = new StringBuilder();
			for (String item : error)	sb.append(item);	
			result="E"+sb.toString();
		}
		return result;
	}

}
