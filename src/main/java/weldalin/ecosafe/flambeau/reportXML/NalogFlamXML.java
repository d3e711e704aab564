/*
 * Builds three XML fragments from a nature user's payments: emission-object records per source,
 * per-pollutant fee records, and per-source factor records with burned-volume splits. Each public
 * method loads pollutant norms and recalculates the earlier permission payments and the current
 * declaration payment. It then groups their pollutants by source number, through Emiss_Block and
 * StatObj_Emiss or through SourceInfo, and joins the resulting tag strings. Emiss_Block reads the
 * outer controller field, which only getEmissObjXML assigns, so that method has to run before
 * getPermPollXML on the same instance. Each method returns "E" plus the joined error list if that
 * list is non-empty, otherwise the joined tags, or an empty string.
 */
package weldalin.ecosafe.flambeau.reportXML;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.view.NumEiField;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.flambeau.FlambeauController;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.flambeau.FlambeauDeclPaymentPollutant;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.flambeau.FlambeauPayment;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reportXML.ReportXMLException;

public class NalogFlamXML extends AbstractFlamXML {
	
    private static final Logger log = LoggerFactory.getLogger(NalogFlamXML.class);	
	
	/**
	 * Assigned only by getEmissObjXML; Emiss_Block's constructor uses it to fetch permission
	 * sources and the inventory.
	 */
	FlambeauController controller;
	/**
	 * The current declaration payment set by getEmissObjXML. StatObj_Emiss.toEmissXML reads its
	 * method, used volume, losses and yield for every source, so these values are not per source.
	 */
	FlambeauPayment PNGPayment;
	List<Payment> paymentList;
	
	/**
	 * Norms keyed by pollutant code and number for the current payment's year, reloaded by
	 * getEmissObjXML and getPermPollXML; StatObj_Emiss_Fact looks up the VR and PR coefficients
	 * here.
	 */
	Map<NormPollKey, PaymentNormPollutant> pollNorms;
	
	/**
	 * Groups one payment's pollutants by source number, one StatObj_Emiss per source, and resolves
	 * each number to an EmissionSource taken from the permission or the inventory.
	 */
	private class Emiss_Block{
		NatureUser nu;
		Map<Integer, StatObj_Emiss> emiss=new HashMap<Integer, StatObj_Emiss>();
		Payment payment;
		Inventory inventory;
		PermissionShort permission;
		Map<Integer,EmissionSource> sourcesMap;
		private double fes;
		
		/**
		 * Permission sources are loaded first, and inventory sources are then added only for
		 * numbers not yet present, so a source listed in both keeps the permission's
		 * EmissionSource. A permId of 0 skips the permission lookup and uses the inventory alone.
		 * The inventory lookup takes the first of the user's region codes, so that list must not
		 * be empty. Both lookup failures are printed and rethrown as ReportXMLException.
		 */
		public Emiss_Block(NatureUser natureUser, Payment p) throws ReportXMLException{
			nu=natureUser; payment=p;
			sourcesMap=new HashMap<Integer,EmissionSource>();
			if (payment.getPermId()!=0){
				try {
					List<EmissionSource> sources=controller.getPermissionController(p.getPermission()).getSourceList(payment.getPermId());
					for (EmissionSource es:sources){
						sourcesMap.put(es.getNumber(),es);
					}
				} catch (WeldalinException e) {
					e.printStackTrace();
					throw new ReportXMLException(e.getMessage());
				}
			}
			try {
				inventory=controller.getInventory(payment.getYear(), payment.getPeriod(), payment.getNuCode(), nu.getRegionCodes().get(0));
				List<EmissionSource> invSources=inventory.getSources();
				for (EmissionSource es:invSources){
					if (!sourcesMap.containsKey(es.getNumber())){
						sourcesMap.put(es.getNumber(),es);
					};
				}
			} catch (DaoException e) {
				e.printStackTrace();
				throw new ReportXMLException(e.getMessage());
			}
		}
		/**
		 * Returns 2 for a declaration payment (FlambeauPayment) and 1 for any other payment.
		 */
		public int getPayment_type() {
			if (payment instanceof FlambeauPayment){
				return 2;
			}else return 1;
		}
		/**
		 * Creates the entry on the first request for a source number. Its source stays null when
		 * that number is in neither source list. A repeated request returns the same object, so
		 * its sums keep accumulating.
		 */
		public StatObj_Emiss getEmiss(int source){
			StatObj_Emiss result=emiss.get(source);
			if (result==null){
				result=new StatObj_Emiss(this);
				emiss.put(source, result);
				result.source=sourcesMap.get(source);
			}
			return result;
		}
		/**
		 * Concatenates each source's STATOBJ_EMISS records; the order follows HashMap iteration
		 * over source numbers, not the order in which sources were added.
		 */
		public List<String> toXML(){
			List<String> result=new ArrayList<String>();
			for (StatObj_Emiss item:emiss.values()){
				List<String> itemXML=item.toXML();
				if (itemXML!=null) result.addAll(itemXML);
			}
			return result;
		}
		/**
		 * Stores the fes value; both callers pass the current payment's factor, even for blocks
		 * built from earlier payments.
		 */
		public void setKf(double fes) {
			this.fes=fes;
		}
		public double getFes(){
			return fes;
		}
		/**
		 * Wraps each source with non-empty output in EMISS_OBJECT; only the opening tag gets
		 * suffics appended.
		 */
		public List<String> toEmissXML() {
			List<String> result=new ArrayList<String>();
			if (emissObject){
				emissObject=false;
			}
			for (StatObj_Emiss item:emiss.values()){
				List<String> itemXML=item.toEmissXML();
				if (itemXML!=null){
					result.add("<EMISS_OBJECT>"+suffics);
					result.addAll(itemXML);
					result.add("</EMISS_OBJECT>");
				}
			}
			return result;
		}
	}
	private boolean emissObject;

	/**
	 * One source within a block. It collects pollutant entries and keeps three running sums, which
	 * decide in toEmissXML whether the source is written at all.
	 */
	private class StatObj_Emiss{
		Emiss_Block parent;
		EmissionSource source;
		List<StatObj_Emiss_Fact> polls;
		private boolean emissObject;
		
		public StatObj_Emiss(Emiss_Block emiss_Block){
			parent=emiss_Block;
			sumrsg1=0.0;
			sumrsg2=0.0;
			sumlimg=0.0;
		}
		/**
		 * Joins the user id and the source number through formRpnID, so source must be non-null.
		 */
		public String getId(){
			return formRpnID(parent.nu.getId()+"", source.getNumber()+"");
		}
		public List<StatObj_Emiss_Fact> getPolls(){
			if (polls==null){
				polls=new ArrayList<StatObj_Emiss_Fact>();
			}
			return polls;
		}
		public List<String> toEmissXML(){
			List<String> result=new ArrayList<String>();
			
			// A source whose three accumulated sums add up to zero, or a source number that is in
			// neither the permission list nor the inventory, writes no tags.
			// Emiss_Block.toEmissXML then sees an empty list and emits no EMISS_OBJECT wrapper for
			// it.
			if (sumrsg1+sumrsg2+sumlimg>0 && source!=null){
			addWithTagO(result,"ID_SOURCE",getId());
			addWithTagO(result,"SOURCE_NUM",source.getNumber()+"");
			addWithTagO(result,"SOURCE_NAME",source.getName()+"");
			addWithTagO(result,"OKTMO",parent.nu.getOktmo());
			addWithTag(result,"RESERV_PRZ",parent.nu.getFactAddress());
			// The cast needs the source's extra data to be FlambeauKvParams. The extract and
			// amount volumes come from it, while the remaining values come from PNGPayment.
			FlambeauKvParams params=(FlambeauKvParams)source.getExtData();
			addWithTagO(result,"METHOD_I",PNGPayment.isByUnion()?"MT_AGR":"MT_DIFF");
			addWithTagO(result,"VOL_D",params.getExtract()+"");
			addWithTagO(result,"VOL_F",params.getAmount()+"");
			addWithTagO(result,"VOL_U",PNGPayment.getUsedVolume()+"");
			addWithTagO(result,"TECH_LOOSE",PNGPayment.getLosses()+"");
			// Used volume as a percentage of full yield, or 0 when full yield is 0: a used volume
			// of 80 out of 100 gives 80.0.
			double useLevel=PNGPayment.getFullYield()!=0?PNGPayment.getUsedVolume()/PNGPayment.getFullYield()*100:0;
			addWithTagO(result,"LEVEL_USE",useLevel+"");
			}
			return result;
		}
		/**
		 * The pollutant XML is collected in pollResult and then added to result.
		 */
		public List<String> toXML(){
		List<String> result=new ArrayList<String>();
		
		List<String> pollResult=new ArrayList<String>();
		for (StatObj_Emiss_Fact poll:getPolls()){
			List<String> pollXML=poll.toXML();
			if (pollXML.size()>0) pollResult.addAll(pollXML);
		}
		result.addAll(pollResult);
		return result;
		}
		
		/**
		 * Permission pollutants with zero actual emission are dropped and do not count toward the
		 * sums.
		 */
		public void add(PaymentSrcPollutantDetails poll) {
			if (poll.getEmissionFact()!=0){
				StatObj_Emiss_Fact item=new StatObj_Emiss_Fact();
				item.setPoll(poll,this,parent.payment.getPermission());
				sumrsg1+=poll.getSumPdv();
				sumrsg2+=poll.getSumVsv();
				sumlimg+=poll.getSumOverLim();
				getPolls().add(item);
			}
		}
		/**
		 * Declaration pollutants are kept only when both actual emission and the PDV norm are
		 * nonzero. kec keeps the largest coefficient seen, starting from 1.0, so values below 1
		 * never lower it: 0.8 and then 1.3 leave 1.3.
		 */
		public void add(FlambeauDeclPaymentPollutant poll) {
			if (poll.getEmissionFact()!=0 && poll.getNormPdv()!=0){
				if (poll.getKec()>kec) kec=poll.getKec();
				StatObj_Emiss_Fact item=new StatObj_Emiss_Fact();
				item.setPoll(poll,this,parent.payment.getPermission());
				sumrsg1+=poll.getSumPdv();
				sumrsg2+=poll.getSumVsv();
				sumlimg+=poll.getSumOverLim();
				getPolls().add(item);
			}
		}
		/**
		 * Running totals of the PDV, VSV and over-limit sums of the accepted pollutants.
		 */
		double sumrsg1;
		double sumrsg2;
		double sumlimg; 
		double kec=1.0;
	}
	/**
	 * One pollutant of one source, written out as a single STATOBJ_EMISS record.
	 */
	private class StatObj_Emiss_Fact {
		private PaymentPollutantDetails poll;
		private PermissionShort permission;
		private StatObj_Emiss parent;
		
		public void setPoll(PaymentPollutantDetails poll, StatObj_Emiss parent, PermissionShort permissionShort) {
			this.poll=poll; this.parent=parent; this.permission=permissionShort;
		}

		public List<String> toXML() {
			List<String> result=new ArrayList<String>();
			// Records whose total is 0.009 or less are skipped; for example, a total of 0.005
			// yields an empty list.
			if (poll!=null && poll.getSumAll()>0.009){
				result.add("<STATOBJ_EMISS>"+suffics);
								addWithTagO(result,"KBK_CODE",poll.getCode()+"");
				 /* идентификатор НВОС */	addWithTagO(result,"ID_ONVOS",formRpnID(parent.parent.nu.getId()+"",parent.source.getNumber()+""));
				 /* идентификатор разрешительного документа */ addWithTagO(result,"ID_DOC",formRpnID(permission.getId()+""));
								addWithTagO(result,"DOC_TYPE",poll.getCode()+"");
								addWithTagO(result,"ID_SOURCE",parent.getId()+"");
								addWithTagO(result,"ID_POLLUTANT",poll.getCode()+""); 
								addWithTagO(result,"POLLUTANT_CODE",poll.getNumber()+"");
								addWithTagO(result,"POLLUTANT_NAME",poll.getName()+"");
								if (poll instanceof FlambeauDeclPaymentPollutant){
									FlambeauDeclPaymentPollutant fpoll=(FlambeauDeclPaymentPollutant)poll;
									addWithTagO(result,"EMIS_FACT",poll.getEmissionFact()+"");
									addWithTagO(result,"FEE_RATE",poll.getNormPdv()+"");
									addWithTagO(result,"COEF_PR",fpoll.getK1()+"");
									addWithTagO(result,"COEF_OT",fpoll.getKec()+"");
									addWithTagO(result,"COEF_K",fpoll.getIndexKf()+"");
									addWithTagO(result,"SUM_PR",fpoll.getSumOverLimOld()+"");
									addWithTagO(result,"METRIC_I",fpoll.getI()+"");
									addWithTagO(result,"DIFF_I",fpoll.getDopI()+"");
									addWithTagO(result,"COEF_KI",fpoll.getK2()+"");
									addWithTagO(result,"SUM_PRI",fpoll.getSumOverLim()+"");
								}else{
									addWithTagO(result,"NORM_DV",poll.getPdv()+"");
									addWithTagO(result,"NORM_VRV",poll.getVsv()+"");
									addWithTagO(result,"EMIS_FACT",poll.getEmissionFact()+"");
	
									addWithTagO(result,"EMIS_FACT_ND",poll.getEmissionPdv()+"");
									addWithTagO(result,"EMIS_FACT_VR",poll.getEmissionVsv()+"");
									addWithTagO(result,"EMIS_FACT_PR",poll.getEmissionOverLim()+"");
									
									addWithTagO(result,"FEE_RATE",poll.getNormPdv()+"");
									addWithTagO(result,"COEF_ND",1+"");
									PaymentNormPollutant pollNorm=pollNorms.get(new NormPollKey(poll.getCode(),poll.getNumber()));
									// Without a norm entry for this code and number, COEF_VR falls
									// back to 25 and COEF_PR to 100.
									addWithTagO(result,"COEF_VR",(pollNorm!=null?pollNorm.getKVsv():25)+"");
									addWithTagO(result,"COEF_PR",(pollNorm!=null?pollNorm.getKOver():100)+"");
									addWithTagO(result,"COEF_OT",poll.getKec()+"");
									addWithTagO(result,"COEF_KP","1.0");
									addWithTagO(result,"SUM_ND",poll.getSumPdv()+"");
									addWithTagO(result,"SUM_VR",poll.getSumVsv()+"");
									addWithTagO(result,"SUM_PR",poll.getSumOverLim()+"");
									addWithTagO(result,"SUM_TOTAL",poll.getSumAll()+"");
								}
				result.add("</STATOBJ_EMISS>"+suffics);
			}
			return result;
		}}
	

	/**
	 * Stores emissObject, the controller and the current payment in fields for the inner classes.
	 * It then collects EMISS_OBJECT blocks: one block per earlier payment, with the current
	 * payment's block last.
	 */
	@Override
	public String getEmissObjXML(NatureUser natureUser,
			List<Payment> paymentList, FlambeauPayment currentPayment,
			FlambeauController flambeauController, boolean emissObject)
			throws ReportXMLException {
		String result="";
		
		this.emissObject=emissObject;
		controller=flambeauController;
		PNGPayment=currentPayment; 
		List<String> blockList=new ArrayList<String>();
		// Reset on each call so that errors from a previous call are not reported again.
		error=new ArrayList<String>();
		try {
			// If loading the norms fails, it is logged and thrown, as getPermPollXML does.
			pollNorms = controller.getNormativMap(currentPayment.getYear());
		} catch (DaoException e) {
			e.printStackTrace();
			throw new ReportXMLException(e.getMessage());
		}
		Emiss_Block block;
		for (Payment p: paymentList){
			// Earlier payments are recalculated with the norms of the current payment's year, not
			// with their own year's norms.
			p.recalc(pollNorms);
			block=new Emiss_Block(natureUser,p);
			block.setKf(currentPayment.getFactor().getFes());
			for (PaymentPollutant item:p.getPollutants()){
				// Pollutants of earlier payments must be PaymentSrcPollutantDetails, or the cast
				// throws ClassCastException; they are routed by getSourceNumber().
				PaymentSrcPollutantDetails poll=(PaymentSrcPollutantDetails) item;
				StatObj_Emiss source=block.getEmiss(poll.getSourceNumber());
				source.add(poll);
			}
			blockList.addAll(block.toEmissXML());
		}
		try {
			// The year's Kf is stored on the current payment before its recalc; the blocks built
			// in the loop above read getFactor() before this point.
			currentPayment.setKf(flambeauController.getKf(currentPayment.getYear()));
		} catch (DaoException e) {
			e.printStackTrace();
			throw new ReportXMLException(e.getMessage());
		}
		currentPayment.recalc(pollNorms);
		block=new Emiss_Block(natureUser,currentPayment);
		block.setKf(currentPayment.getFactor().getFes());
		for (PaymentPollutant item:currentPayment.getPollutants()){
			// Current-payment pollutants must be FlambeauDeclPaymentPollutant and are routed by
			// getSource(). Their static type selects the add overload with the normPdv check.
			FlambeauDeclPaymentPollutant poll=(FlambeauDeclPaymentPollutant) item;
			StatObj_Emiss source=block.getEmiss(poll.getSource());
			source.add(poll);
		}
		blockList.addAll(block.toEmissXML());
		
		
		// Any error takes precedence over the collected tags and is returned prefixed with E; no
		// tags at all give an empty string.
		if (error.size()!=0){
			StringBuilder sb=new StringBuilder();
			for (String item:error){
				sb.append(item);
			}
			result="E"+sb.toString();
		}else if (blockList.size()!=0){
			StringBuilder sb=new StringBuilder();
			for (String item:blockList){
				sb.append(item);
			}
			result=sb.toString();
		}else result="";
		return result;
	}

	/**
	 * Same flow as getEmissObjXML, but writes per-pollutant STATOBJ_EMISS records through toXML.
	 * It assigns pollNorms itself but not controller, which Emiss_Block needs, so getEmissObjXML
	 * must have run on this instance first.
	 */
	@Override
	public String getPermPollXML(NatureUser natureUser,
			List<Payment> paymentList, FlambeauPayment currentPayment,
			FlambeauController flambeauController) throws ReportXMLException {
		String result="";
		
		List<String> blockList=new ArrayList<String>();
		error=new ArrayList<String>();
		try {
			pollNorms = flambeauController.getNormativMap(currentPayment.getYear());
		} catch (DaoException e) {
			e.printStackTrace();
			throw new ReportXMLException(e.getMessage());
		}
		Emiss_Block block;
		for (Payment p: paymentList){
			p.recalc(pollNorms);
			block=new Emiss_Block(natureUser,p);
			block.setKf(currentPayment.getFactor().getFes());
			for (PaymentPollutant item:p.getPollutants()){
				PaymentSrcPollutantDetails poll=(PaymentSrcPollutantDetails) item;
				StatObj_Emiss source=block.getEmiss(poll.getSourceNumber());
				source.add(poll);
			}
			blockList.addAll(block.toXML());
		}
		try {
			currentPayment.setKf(flambeauController.getKf(currentPayment.getYear()));
		} catch (DaoException e) {
			e.printStackTrace();
			throw new ReportXMLException(e.getMessage());
		}
		currentPayment.recalc(pollNorms);
		block=new Emiss_Block(natureUser,currentPayment);
		block.setKf(currentPayment.getFactor().getFes());
		for (PaymentPollutant item:currentPayment.getPollutants()){
			FlambeauDeclPaymentPollutant poll=(FlambeauDeclPaymentPollutant) item;
			StatObj_Emiss source=block.getEmiss(poll.getSource());
			source.add(poll);
		}
		blockList.addAll(block.toXML());
		
		
		if (error.size()!=0){
			StringBuilder sb=new StringBuilder();
			for (String item:error){
				sb.append(item);
			}
			result="E"+sb.toString();
		}else if (blockList.size()!=0){
			StringBuilder sb=new StringBuilder();
			for (String item:blockList){
				sb.append(item);
			}
			result=sb.toString();
		}else result="";
		return result;
	}
	/**
	 * Per-source totals for getInfoXML. stotal and stotal_i take sums from both payment kinds, stk
	 * and stk_i only from the declaration, and burn_zle and burn_m hold the burned-volume split.
	 */
	private class SourceInfo{
		public EmissionSource source;
		public List<FlambeauDeclPaymentPollutant> pollutants=new ArrayList<FlambeauDeclPaymentPollutant>();
		public FlambeauKvParams fparam;
		public double stotal=0.0;
		public double stk=0.0;
		public double stotal_i=0.0;
		public double stk_i=0.0;
		public double burn_zle=0.0;
		public double burn_m=0.0;
		/**
		 * The _i fields take the new over-limit sum, the others the old one.
		 */
		public void addFlamPoll(FlambeauDeclPaymentPollutant poll){
			stotal+=poll.getSumOverLimOld();
			stk+=poll.getSumOverLimOld();
			stotal_i+=poll.getSumOverLim();
			stk_i+=poll.getSumOverLim();
		}
		/**
		 * Permission sums go into stotal and stotal_i but never into stk or stk_i.
		 */
		public void addPermPoll(PaymentSrcPollutantDetails poll){
			stotal+=poll.getSumAll();
			stotal_i+=poll.getSumAll();
		}
		
	}
	
	/**
	 * Writes the payment-level factor tags, then one CP_APG_FACTOR block per inventory source that
	 * has pollutants from the declaration or from earlier payments. Unlike the other two methods,
	 * it uses the controller argument and recalculates each earlier payment with its own year's
	 * norms.
	 */
	@Override
	public String getInfoXML(NatureUser nu, List<Payment> paymentList,
			FlambeauPayment payment, FlambeauDeclController controller)
			throws ReportXMLException {
		String result="";
		
		List<String> blockList=new ArrayList<String>();
		error=new ArrayList<String>();
		Map<Integer,SourceInfo> infoMap=new HashMap<Integer, NalogFlamXML.SourceInfo>();

		addWithTag(blockList, "CM_APG_FACTOR",payment.isByUnion()?"1":"0");
		addWithTag(blockList, "FACT_APG_FACTOR",payment.getZ(),5,2);
		addWithTag(blockList, "INTEGR_APG_FACTOR",payment.getZindex(),5,2);
		addWithTag(blockList, "CC_APG_FACTOR",((payment.isByUnion()?payment.getIindex():payment.getI())/100),15,6);
		NumEiField fullYield=new NumEiField(224, 10, 3);
		fullYield.setValueEI(payment.getEI(2),payment.getFullYield());
		addWithTag(blockList, "APG_YEAR_OUTPUT",fullYield.getValue(225),12,6);
		FlambeauInventory inventory;
		List<EmissionSource> invSources;
		try {
			// The inventory is cast to FlambeauInventory for getFParams, and the first region code
			// is used.
			inventory = (FlambeauInventory) controller.getInventory(payment.getYear(), payment.getPeriod(), payment.getNuCode(), nu.getRegionCodes().get(0));
			invSources=inventory.getSources();
		} catch (DaoException e) {
			e.printStackTrace();
			throw new ReportXMLException(e.getMessage());
		}
		Map<NormPollKey, PaymentNormPollutant> pollNorms;
		try {
			pollNorms = controller.getNormativMap(payment.getYear());
			// Kf is set before recalc, and both follow loading the norms for the payment's year.
			payment.setKf(controller.getKf(payment.getYear()));
			payment.recalc(pollNorms);
		} catch (DaoException e1) {
			e1.printStackTrace();
			throw new ReportXMLException(e1.getMessage());
		}
		for (PaymentPollutant item:payment.getPollutants()){
			FlambeauDeclPaymentPollutant poll=(FlambeauDeclPaymentPollutant) item;
			// A SourceInfo is created on the first pollutant of a source by a linear search of the
			// inventory; pollutants whose source number is not in the inventory are dropped.
			SourceInfo info=infoMap.get(poll.getSource());
			if (info==null){
				for (EmissionSource es:invSources){
					if (es.getNumber()==poll.getSource()){
						info=new SourceInfo();
						info.source=es;
						info.fparam=inventory.getFParams(es.getNumber());
						infoMap.put(es.getNumber(),info);
						break;
					}
				}
			}
			if (info!=null){
				info.addFlamPoll(poll);
			}
		}
		for (Payment p: paymentList){
			try {
				pollNorms = controller.getNormativMap(p.getYear());
				p.recalc(pollNorms);
			} catch (DaoException e) {
				e.printStackTrace();
				throw new ReportXMLException(e.getMessage());
			}
			for (PaymentPollutant item:p.getPollutants()){
				PaymentSrcPollutantDetails poll=(PaymentSrcPollutantDetails) item;
				SourceInfo info=infoMap.get(poll.getSourceNumber());
				if (info==null){
					for (EmissionSource es:invSources){
						if (es.getNumber()==poll.getSourceNumber()){
							info=new SourceInfo();
							info.source=es;
							info.fparam=inventory.getFParams(es.getNumber());
							infoMap.put(es.getNumber(),info);
							break;
						}
					}
				}
				if (info!=null){
					// The split is computed once per source, from the first earlier-payment
					// pollutant that reaches it while burn_zle is still 0. Example: amount 1000,
					// lgota 200 and ki 0.5 give burn 400; proc 95 then gives burn_zle 380 and
					// burn_m 20, and burn_zle becomes 580 after lgota is added back. If the result
					// is 0, the next pollutant recomputes it.
					if (info.burn_zle==0){
						double ki=Utilities.getPeriodCalc(p.getStartDate(), p.getEndDate(), p.getYear(), 0);
						double burn=(info.fparam.getAmount()-info.fparam.getLgota())*ki;
						info.burn_zle=burn*p.getProc()/100;
						info.burn_m=burn-info.burn_zle;
						info.burn_zle+=info.fparam.getLgota();
					}
					info.addPermPoll(poll);
				}
		}}
		// Block order follows HashMap iteration over source numbers.
		for (SourceInfo info:infoMap.values()){
			blockList.add("<CP_APG_FACTOR>");
			// id налогоплательщика + номер источника
			addWithTag(blockList, "ID_EO",formRpnID(nu.getId()+"",info.source.getNumber()+""));
			addWithTag(blockList, "APG_OUTPUT"  ,info.fparam.getExtract(),14,3);
			addWithTag(blockList, "APG_BURNING" ,info.fparam.getAmount(),14,3);
			addWithTagO(blockList, "APG_INITIAL_DEV","false");
			addWithTagO(blockList, "APG_REG_SYS",payment.isMeasure()+"");
			// Sums are divided by 1000, so a sum of 12345.6 is written as 12.3456.
			addWithTag(blockList, "APG_STOTAL"			   ,info.stotal/1000,15,5);
			addWithTag(blockList, "APG_STK"        	,info.stk/1000,15,5);
			addWithTag(blockList, "APG_STOTAL_I"			    ,info.stotal_i/1000,15,5);
			addWithTag(blockList, "APG_STK_I"        	,info.stk_i/1000,15,5);
			// The burning split is written only when the source's burned amount is nonzero.
			if (info.fparam.getAmount()!=0){
			addWithTag(blockList, "APG_BURNING_ZLE"     ,info.burn_zle,14,3);
			addWithTag(blockList, "APG_BURNING_ZM"      ,info.burn_m   ,14,3);
			}
			blockList.add("</CP_APG_FACTOR>");
		}
		if (error.size()!=0){
			StringBuilder sb=new StringBuilder();
			for (String item:error){
				sb.append(item);
			}
			result="E"+sb.toString();
		}else if (blockList.size()!=0){
			StringBuilder sb=new StringBuilder();
			for (String item:blockList){
				sb.append(item);
			}
			result=sb.toString();
		}else result="";
		return result;
	}
}
