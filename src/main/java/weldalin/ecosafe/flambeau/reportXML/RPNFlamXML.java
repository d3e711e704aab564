/*
 * Builds XML fragments as lists of tag strings for a report on a company's emissions, from its
 * earlier payments and one current declaration, and returns them joined into one string. Each
 * public method first recalculates every payment against the norm map for that payment's year. It
 * then groups pollutant rows by emission source number, either into
 * Emiss_Block/StatObj_Emiss/StatObj_Emiss_Fact objects or into SourceInfo totals, and joins the
 * produced strings. The inherited error list is reset on each call and filled while building; if
 * it is non-empty, the result is "E" followed by the messages instead of XML. The emissObject flag
 * and suffics are instance state shared by the nested classes.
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
import weldalin.ecosafe.flambeau.FlambeauDeclPayment;
import weldalin.ecosafe.flambeau.FlambeauDeclPaymentPollutant;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.flambeau.FlambeauPayment;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reportXML.ReportXMLException;

public class RPNFlamXML extends AbstractFlamXML {

	private static final Logger log = LoggerFactory.getLogger(RPNFlamXML.class);

	/**
	 * Set from emiss_obj at the start of getEmissObjXML and cleared by the first Emiss_Block that
	 * writes EMISS_OBJECT, so one call produces at most one EMISS_OBJECT block.
	 */
	private boolean emissObject;

	/**
	 * Holds one payment's data: a map from source number to its accumulator, plus the source
	 * lookup built from the permit and the inventory.
	 */
	private class Emiss_Block {

		NatureUser nu;
		Map<Integer, StatObj_Emiss> emiss = new HashMap<Integer, RPNFlamXML.StatObj_Emiss>();
		Payment payment;
		Inventory inventory;
		PermissionShort permission;
		FlambeauController controller;
		Map<Integer, EmissionSource> sourcesMap;
		private double fes;

		/**
		 * Permit sources are loaded first and inventory sources only fill in numbers not yet
		 * present, so on a duplicate number the permit's EmissionSource wins. With permId 0 only
		 * inventory sources are used. The inventory is looked up by the first region code of nu.
		 * Both lookup failures are rethrown as ReportXMLException carrying only the message.
		 */
		public Emiss_Block(NatureUser nu, Payment payment, FlambeauController controller) throws ReportXMLException {
			this.nu = nu;
			this.payment = payment;
			this.controller = controller;
			sourcesMap = new HashMap<Integer, EmissionSource>();
			if (payment.getPermId() != 0) {
				try {
					List<EmissionSource> sources = controller.getPermissionController(payment.getPermission()).
							getSourceList(payment.getPermId());
					for (EmissionSource es : sources) {
						sourcesMap.put(es.getNumber(), es);
					}
				} catch (WeldalinException e) {
					e.printStackTrace();
					throw new ReportXMLException(e.getMessage());
				}
			}
			try {
				inventory = controller.getInventory(payment.getYear(), payment.getPeriod(),
						payment.getNuCode(), nu.getRegionCodes().get(0));
				List<EmissionSource> invSources = inventory.getSources();
				for (EmissionSource es : invSources) {
					if (!sourcesMap.containsKey(es.getNumber())) {
						sourcesMap.put(es.getNumber(), es);
					}
				}
			} catch (DaoException e) {
				e.printStackTrace();
				throw new ReportXMLException(e.getMessage());
			}
		}

		/**
		 * Returns 2 for a FlambeauPayment and 1 for any other payment; the value is written as
		 * APG_EMISS.
		 */
		public int getPayment_type() {
			if (payment instanceof FlambeauPayment)
				return 2;
			return 1;
		}

		/**
		 * Creates the accumulator lazily on the first pollutant for a source number. For example,
		 * source 7 seen for the first time gets a new StatObj_Emiss with source =
		 * sourcesMap.get(7). That source is null when number 7 is in neither the permit list nor
		 * the inventory.
		 */
		public StatObj_Emiss getEmiss(int source) {
			StatObj_Emiss result = emiss.get(source);
			if (result == null) {
				result = new StatObj_Emiss(this);
				emiss.put(source, result);
				result.source = sourcesMap.get(source);
			}
			return result;
		}

		/**
		 * Collects STATOBJ_EMISS blocks of all sources; since emiss is a HashMap, the order of
		 * sources in the output is not defined.
		 */
		public List<String> toXML() {
			List<String> result = new ArrayList<String>();
			for(StatObj_Emiss item: emiss.values()) {
				List<String> itemXML = item.toXML();
				if(itemXML != null) {
					result.addAll(itemXML);
				}
			}
			return result;
		}

		/**
		 * Stores the factor read back by getFes; the callers pass the current declaration's fes
		 * even for blocks built from earlier payments.
		 */
		public void setKf(double fes) {
			this.fes = fes;
		}

		public double getFes() {
			return fes;
		}

		/**
		 * Формирует блок EMISS_OBJECT
		 */
		public List<String> toEmissXML() {
			// EMISS_OBJECT is written only while the outer flag is still true, and the flag is
			// cleared at once, so later blocks in the same call emit only their dependent objects.
			List<String> result = new ArrayList<String>();
			if (emissObject) {
				emissObject = false;
				result.add("<EMISS_OBJECT>" + suffics);
				addWithTag(result, "ID_EO",formRpnID(""+nu.getId()));
				addWithTagO(result, "NAME_EO",nu.getTerritory());
				if(nu.getOktmo()!= null){
					addWithTagO(result, "OKATO",nu.getOktmo());
				}else{
					// A missing OKTMO or address is recorded in error rather than thrown, which
					// makes the calling method return the "E" message string instead of XML.
					error.add("Не заполнено поле ОКТМО предприятия "+nu.getId()+"  "+nu.getName());
				}
				if(nu.getFactAddress()!= null){
					addWithTagO(result, "ADDR_EO",nu.getFactAddress());
				}else{
					error.add("Не заполнен фактический адрес предприятия "+nu.getId()+"  "+nu.getName());
				}
				addWithTag(result, "URBAN_AIR","false");
				if(nu.getNumberReg553_1()!= null){
					addWithTagO(result, "NOT_REG_OBJ","false");
				}else{
					addWithTagO(result, "NOT_REG_OBJ","true");
				}
				// категория объекта берется по первому подходящему атрибуту предприятия
				String str ="";
				// The category comes from the first attribute equal to 14, 15, 16 or 17, mapped to
				// "1".."4". For attributes {3, 15, 14}, index 1 gives "2" and the loop stops. If
				// none match, an empty OBJ_DECL_CATEGORY is written.
				for(int i=0;i<nu.getAttributes().length;i++){
					switch (nu.getAttributes()[i]) {
					case 14:
						str="1";
						break;
					case 15:
						str="2";
						break;
					case 16:
						str="3";
						break;
					case 17:
						str="4";
						break;	
					}
					if(!str.equals("")) break;
				}
				addWithTag(result, "OBJ_DECL_CATEGORY",str);
				// OBJ_CODE is written from getNumberReg553 only when getNumberReg553_1 is
				// non-null, the same test that sets NOT_REG_OBJ to false above.
				if(nu.getNumberReg553_1()!= null){
					addWithTag(result, "OBJ_CODE",nu.getNumberReg553());
				}
				result.add("</EMISS_OBJECT>");
			}

			// Dependent-object blocks are appended for every source, whether or not EMISS_OBJECT
			// was written in this call.
			for(StatObj_Emiss item: emiss.values()) {
				List<String> itemXML = item.toEmissXML();
				if(itemXML != null) {
					result.addAll(itemXML);
				}
			}
			return result;
		}
	}

	/**
	 * Accumulates one source's pollutant rows and their summed payments for one payment.
	 */
	private class StatObj_Emiss {

		List<StatObj_Emiss_Fact> polls;
		Emiss_Block parent;
		EmissionSource source;
		private boolean emissObject;

		/**
		 * Running sums of the per-pollutant payment parts; kec starts at 1 and is only raised by
		 * Flambeau pollutants.
		 */
		double sumrsg1, sumrsg2, sumlimg, kec = 1;

		public StatObj_Emiss(Emiss_Block p) {
			this.parent = p;
			sumrsg1 = 0;
			sumrsg2 = 0;
			sumlimg = 0;
		}

		public List<StatObj_Emiss_Fact> getPolls() {
			if (polls == null)
				polls = new ArrayList<RPNFlamXML.StatObj_Emiss_Fact>();
			return polls;
		}

		/**
		 * Формирует блок EMISS_DEP_OBJECT
		 */
		public List<String> toEmissXML() {
			List<String> result = new ArrayList<String>();
			// A source gets an EMISS_DEP_OBJECT only when its summed payments are positive.
			// Sources that only appear through the inventory and have no counted pollutants are
			// skipped. A source number that is in neither the permit list nor the inventory has
			// no source and is skipped as well.
			if(sumrsg1 + sumrsg2 + sumlimg > 0 && source != null){
				result.add("<EMISS_DEP_OBJECT>" + suffics);
				addWithTagO(result, "ID_EDO",formRpnID(""+parent.nu.getId(),""+source.getNumber()));
				addWithTagO(result, "NAME_EDO",source.getNumber()+"_"+source.getName());
				addWithTagO(result, "OKATO",parent.nu.getOktmo());
				addWithTagO(result, "ADDR_EDO",parent.nu.getFactAddress());
				addWithTag(result, "URBAN_AIR","false");
				addWithTag(result, "ID_EO", formRpnID(""+parent.nu.getId()));
				result.add("</EMISS_DEP_OBJECT>" + suffics);
			}
			return result;
		}

		/**
		 * Fact rows are built first, and the whole STATOBJ_EMISS is omitted when none produce
		 * output. So a source whose rows all fall at or below the sum threshold leaves no trace
		 * here, even if its sums are positive.
		 */
		public List<String> toXML() {
			List<String> result = new ArrayList<String>();
			List<String> pollResult = new ArrayList<String>();
			for (StatObj_Emiss_Fact poll : getPolls()) {
				List<String> pollXML = poll.toXML();
				if (pollXML.size() > 0)
					pollResult.addAll(pollXML);
			}
			if (pollResult.size() > 0) {
				result.add("<STATOBJ_EMISS>" + suffics);

				if (source != null) {
					addWithTag(result, "ID_EO", formRpnID("" + parent.nu.getId(),"" + source.getNumber()));
				}
				// For Flambeau payments, CF_K and CF_K_I come from the declaration, whose cast to
				// FlambeauDeclPayment requires that type. Any other payment writes zeros for both.
				if (parent.payment instanceof FlambeauPayment) {
					double k = ((FlambeauDeclPayment) parent.payment).getK();
					addWithTagO(result, "CF_K", k,6,2);
					addWithTagO(result, "CF_K_I", ((FlambeauDeclPayment) parent.payment).getKi(),10,5);
				} else {
					addWithTag(result, "CF_K", 0.0, 6, 2);
					addWithTag(result, "CF_K_I", 0.0, 10, 5);
				}

				// CF_PA is the largest getKec among the source's accepted Flambeau pollutants,
				// never below 1. For example, kec values 1.5 and 2 give 2; a source with only
				// permit pollutants keeps 1.
				addWithTagO(result, "CF_PA", kec,4,2);
				addWithTagO(result, "CF_UA", 1.0,4,2);
				if(parent.nu!= null&&parent.nu.getFactAddress()!=null){
					addWithTagO(result, "ADDR_EO", parent.nu.getFactAddress());
				}else{
					// A missing address is only recorded in error; the block is still built, but
					// the call will return the error string.
					error.add("Для предприятия "+parent.nu.getName()+" отсутсвует фактический адрес");
				}
				addWithTag(result, "SUMRSG1", sumrsg1,15,2);
				addWithTag(result, "SUMRSG2", sumrsg2,15,2);
				addWithTag(result, "SUMLIMG", sumlimg,15,2);
				// S_EMISS is the sum of the three totals above, e.g. 10 + 5 + 0 = 15.
				addWithTagO(result, "S_EMISS", (sumrsg1 + sumrsg2 + sumlimg),15,2);
				addWithTag(result, "APG_EMISS", parent.getPayment_type() + "");
				if (source != null) {
					addWithTag(result, "OBJ_NAME", source.getName());
					addWithTag(result, "OBJ_ORD_NUMB", source.getNumber() + "");
				}
				if (parent.nu != null && parent.nu.getTerritory() != null) {
					addWithTag(result, "EO_OBJ_NAME", parent.nu.getTerritory());
				}
				if(parent.nu!= null && parent.nu.getNumberReg553_1()!=null){
					addWithTag(result, "OBJ_CODE", parent.nu.getNumberReg553());
				}
				addWithTag(result, "ID_EO_OBJ", formRpnID("" + parent.nu.getId()));
				result.addAll(pollResult);
				result.add("</STATOBJ_EMISS>" + suffics);
			}
			return result;
		}

		/**
		 * Rows with zero emission fact are skipped entirely: they add neither a fact row nor
		 * anything to the sums. For a row with sums 3, 1 and 0, SUMRSG1 grows by 3, SUMRSG2 by 1
		 * and SUMLIMG by 0.
		 */
		public void add(PaymentSrcPollutantDetails poll) {
			if (poll.getEmissionFact() != 0) {
				StatObj_Emiss_Fact item = new StatObj_Emiss_Fact();
				item.setPoll(poll, parent.payment.getPermission());
				sumrsg1 += poll.getSumPdv();
				sumrsg2 += poll.getSumVsv();
				sumlimg += poll.getSumOverLim();
				getPolls().add(item);
			}
		}

		/**
		 * Flambeau rows also need a nonzero getNormPdv to be counted. Which overload runs depends
		 * on the static type the caller casts to, not on the runtime class.
		 */
		public void add(FlambeauDeclPaymentPollutant poll) {
			if (poll.getEmissionFact() != 0 && poll.getNormPdv() != 0) {
				if(poll.getKec() > kec) kec = poll.getKec();
				StatObj_Emiss_Fact item = new StatObj_Emiss_Fact();
				item.setPoll(poll, parent.payment.getPermission());
				sumrsg1 += poll.getSumPdv();
				sumrsg2 += poll.getSumVsv();
				sumlimg += poll.getSumOverLim();
				getPolls().add(item);
			}
		}
	}

	/**
	 * One pollutant row of a source, with the payment's permission used for the DOC_EMISS_FACT
	 * link.
	 */
	private class StatObj_Emiss_Fact {

		private PaymentPollutantDetails poll;
		private PermissionShort permission;

		public void setPoll(PaymentPollutantDetails poll, PermissionShort permission) {
			this.poll = poll;
			this.permission = permission;
		}

		public List<String> toXML() {
			List<String> result = new ArrayList<String>();
			// Rows whose total sum is 0.009 or less produce no output. For example, getSumAll
			// 0.005 is dropped and 0.01 is written.
			if (poll != null && poll.getSumAll()>0.009) {
				result.add("<STATOBJ_EMISS_FACT>" + suffics);
				addWithTagO(result, "KDZV", "" + poll.getCode());

				if(poll.getName()!=null){
					addWithTagO(result, "KDZV_REFNAME", "" + poll.getName());
				}else{
					addWithTagO(result, "KDZV_REFNAME", "");
				}
				addWithTagO(result, "EI", "\u0422");
				addWithTag(result, "PDV", poll.getPdv(), 19, 12);
				addWithTag(result, "VSV", poll.getVsv(), 19, 12);
				addWithTag(result, "MOG", poll.getEmissionFact(), 19, 12);
				addWithTag(result, "RSG1", poll.getEmissionPdv(), 19, 12);
				addWithTag(result, "RSG2", poll.getEmissionVsv(), 19, 12);
				addWithTag(result, "LIMG", poll.getEmissionOverLim(), 19, 12);
				addWithTag(result, "NPLATA_PDV", poll.getNormPdv(), 15, 2);
				addWithTag(result, "NPLATA_VSV", poll.getNormVsv(), 15, 2);
				addWithTag(result, "CF_SP", 5., 4, 2);
				addWithTagO(result, "CF_FB", 1.,4,2);
				
				addWithTag(result, "SUMRSG1", poll.getSumPdv(), 15, 2);
				addWithTag(result, "SUMRSG2", poll.getSumVsv(), 15, 2);
				addWithTag(result, "SUMLIMG", poll.getSumOverLim(), 15, 2);
				addWithTagO(result, "S_EMISS", poll.getSumAll(), 15, 2);
				// Flambeau pollutants supply CF_K, CF_K_I and CF_SR from getK, getK2 and getK1.
				// Other rows write only CF_SR, with the fixed value 25.
				if (poll instanceof FlambeauDeclPaymentPollutant) {
					addWithTag(result, "CF_K", ((FlambeauDeclPaymentPollutant) poll).getK(), 6, 2);
					addWithTag(result, "CF_K_I", ((FlambeauDeclPaymentPollutant) poll).getK2(), 10, 5);
					addWithTag(result, "CF_SR", ((FlambeauDeclPaymentPollutant) poll).getK1(), 5,2);
				} else {
					addWithTag(result, "CF_SR", 25., 5,2);
				}

				// DOC_EMISS_FACT is written only when the payment has a permission. Here RSG1 and
				// RSG2 carry getPdv and getVsv, whereas the row's RSG1 and RSG2 above carry the
				// emission amounts.
				if (permission != null) {
					result.add("<DOC_EMISS_FACT>" + suffics);
					addWithTag(result, "ID_ED", formRpnID(""+permission.getId()));
					addWithTag(result, "RSG1", poll.getPdv(),19,12);
					addWithTag(result, "RSG2", poll.getVsv(),19,12);
					result.add("</DOC_EMISS_FACT>" + suffics);
				}

				result.add("</STATOBJ_EMISS_FACT>" + suffics);
			}
			return result;
		}

	}

	/**
	 * Emits EMISS_OBJECT and EMISS_DEP_OBJECT blocks: one Emiss_Block per earlier payment, then
	 * one for the current declaration. Each is filled through the same per-source accumulation
	 * used by getPermPollXML.
	 */
	@Override
	public String getEmissObjXML(NatureUser nu, List<Payment> declarations,
			FlambeauPayment currentDeclaration, FlambeauController controller,
			boolean emiss_obj) throws ReportXMLException {
		String result = "";
		emissObject = emiss_obj;
		List<String> blockList = new ArrayList<String>();
		error = new ArrayList<String>();

		// Every pollutant of an earlier payment must be a PaymentSrcPollutantDetails; any other
		// type fails the cast below with ClassCastException.
		for (Payment p : declarations) {
			try {
				Map<NormPollKey, PaymentNormPollutant> pollNorms = controller.getNormativMap(p.getYear());
				// Recalculation must run before the pollutants are read, because the sums copied
				// into the accumulators come from the recalculated rows.
				p.recalc(pollNorms);
			} catch (DaoException e) {
				e.printStackTrace();
				throw new ReportXMLException(e.getMessage());
			}

			Emiss_Block block = new Emiss_Block(nu, p, controller);
			block.setKf(currentDeclaration.getFactor().getFes());

			for (PaymentPollutant item : p.getPollutants()) {
				PaymentSrcPollutantDetails poll = (PaymentSrcPollutantDetails) item;
				StatObj_Emiss source = block.getEmiss(poll.getSourceNumber());
				source.add(poll);
			}
			blockList.addAll(block.toEmissXML());
		}

		try {
			Map<NormPollKey, PaymentNormPollutant> pollNorms = controller.getNormativMap(currentDeclaration.getYear());
			// The current declaration gets the year's factor from getKf before recalc runs, a step
			// the earlier payments do not get.
			currentDeclaration.setKf(controller.getKf(currentDeclaration.getYear()));
			currentDeclaration.recalc(pollNorms);
		} catch (DaoException e) {
			e.printStackTrace();
			throw new ReportXMLException(e.getMessage());
		}
		Emiss_Block block = new Emiss_Block(nu, currentDeclaration, controller);
		block.setKf(currentDeclaration.getFactor().getFes());
		for (PaymentPollutant item : currentDeclaration.getPollutants()) {
			// Current-declaration pollutants are grouped by getSource, while earlier payments use
			// getSourceNumber; both index the same sourcesMap.
			FlambeauDeclPaymentPollutant poll = (FlambeauDeclPaymentPollutant) item;
			StatObj_Emiss source = block.getEmiss(poll.getSource());
			source.add(poll);
		}
		blockList.addAll(block.toEmissXML());

		// Errors take precedence over any built XML: one message gives "E" plus that text, several
		// are concatenated without separators. No blocks and no errors give an empty string.
		if (error.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (String item : error) {
				sb.append(item);
			}
			result = "E" + sb.toString();
		} else if (blockList.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (String item : blockList) {
				sb.append(item);
			}
			result = sb.toString();
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Same recalculation and grouping as getEmissObjXML, but it emits STATOBJ_EMISS blocks with
	 * their fact rows and leaves the emissObject flag untouched.
	 */
	@Override
	public String getPermPollXML(NatureUser nu, List<Payment> declarations,
			FlambeauPayment currentDeclaration, FlambeauController controller)
					throws ReportXMLException {
		String result = "";
		List<String> blockList = new ArrayList<String>();
		error = new ArrayList<String>();

		for (Payment p : declarations) {
			try {
				Map<NormPollKey, PaymentNormPollutant> pollNorms = controller.getNormativMap(p.getYear());
				p.recalc(pollNorms);
			} catch (DaoException e) {
				e.printStackTrace();
				throw new ReportXMLException(e.getMessage());
			}

			Emiss_Block block = new Emiss_Block(nu, p, controller);
			block.setKf(currentDeclaration.getFactor().getFes());

			for (PaymentPollutant item : p.getPollutants()) {
				PaymentSrcPollutantDetails poll = (PaymentSrcPollutantDetails) item;
				StatObj_Emiss source = block.getEmiss(poll.getSourceNumber());
				source.add(poll);
			}
			blockList.addAll(block.toXML());
		}

		try {
			Map<NormPollKey, PaymentNormPollutant> pollNorms = controller.getNormativMap(currentDeclaration.getYear());
			currentDeclaration.setKf(controller.getKf(currentDeclaration.getYear()));
			currentDeclaration.recalc(pollNorms);
		} catch (DaoException e) {
			e.printStackTrace();
			throw new ReportXMLException(e.getMessage());
		}
		Emiss_Block block = new Emiss_Block(nu, currentDeclaration, controller);
		block.setKf(currentDeclaration.getFactor().getFes());
		for (PaymentPollutant item : currentDeclaration.getPollutants()) {
			FlambeauDeclPaymentPollutant poll = (FlambeauDeclPaymentPollutant) item;
			StatObj_Emiss source = block.getEmiss(poll.getSource());
			source.add(poll);
		}
		blockList.addAll(block.toXML());

		if (error.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (String item : error) {
				sb.append(item);
			}
			result = "E" + sb.toString();
		} else if (blockList.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (String item : blockList) {
				sb.append(item);
			}
			result = sb.toString();
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Per-source totals for CP_APG_FACTOR. addFlamPoll adds the old over-limit sum to stotal and
	 * stk and the new one to stotal_i and stk_i. addPermPoll adds getSumAll to stotal and stotal_i
	 * only, so stk and stk_i hold current-declaration amounts alone.
	 */
	private class SourceInfo {
		public EmissionSource source;
		public List<FlambeauDeclPaymentPollutant> pollutants = new ArrayList<FlambeauDeclPaymentPollutant>();
		public FlambeauKvParams fparam;
		public double stotal = 0;
		public double stk = 0;
		public double stotal_i = 0;
		public double stk_i = 0;
		public double burn_zle = 0;
		public double burn_m = 0;
		public void addFlamPoll(FlambeauDeclPaymentPollutant poll) {
			stotal += poll.getSumOverLimOld();
			stk += poll.getSumOverLimOld();
			stotal_i += poll.getSumOverLim();
			stk_i += poll.getSumOverLim();
		}

		public void addPermPoll(PaymentSrcPollutantDetails poll) {
			stotal += poll.getSumAll();
			stotal_i += poll.getSumAll();
		}
	}

	/**
	 * Writes the declaration-wide factor tags first and then one CP_APG_FACTOR per inventory
	 * source. Sources are filled from the current declaration before the earlier payments.
	 */
	@Override
	public String getInfoXML(NatureUser nu, List<Payment> declarations,
			FlambeauPayment currentDeclaration, FlambeauDeclController controller)
					throws ReportXMLException {
		String result = "";
		List<String> blockList = new ArrayList<String>();
		error = new ArrayList<String>();

		Map<Integer, SourceInfo> infoMap = new HashMap<Integer, RPNFlamXML.SourceInfo>();

		addWithTag(blockList, "CM_APG_FACTOR", currentDeclaration.isByUnion()?"1":"0");
		addWithTag(blockList, "FACT_APG_FACTOR", currentDeclaration.getZ(),5,2);
		addWithTag(blockList, "INTEGR_APG_FACTOR", currentDeclaration.getZindex(),5,2);
		// The union flag chooses between getIindex and getI, and the value is divided by 100; for
		// example, getI of 25 gives 0.25.
		addWithTag(blockList, "CC_APG_FACTOR", currentDeclaration.isByUnion()?(currentDeclaration.getIindex()/100.):(currentDeclaration.getI()/100.),15,6);

		NumEiField fullYield = new NumEiField(224,10,3);
		fullYield.setValueEI(currentDeclaration.getEI(2), currentDeclaration.getFullYield());
		addWithTag(blockList, "APG_YEAR_OUTPUT", fullYield.getValue(225),12,6);

		FlambeauInventory inventory;
		List<EmissionSource> invSources;
		try {
			// Only the first region code is used, and the result must be a FlambeauInventory for
			// the cast to succeed.
			inventory = (FlambeauInventory) controller.getInventory(currentDeclaration.getYear(), currentDeclaration.getPeriod(),
					currentDeclaration.getNuCode(), nu.getRegionCodes().get(0));
			invSources = inventory.getSources();
		} catch (DaoException e) {
			e.printStackTrace();
			throw new ReportXMLException(e.getMessage());
		}

		try {
			Map<NormPollKey, PaymentNormPollutant> pollNorms = controller.getNormativMap(currentDeclaration.getYear());
			currentDeclaration.setKf(controller.getKf(currentDeclaration.getYear()));
			currentDeclaration.recalc(pollNorms);
		} catch (DaoException e) {
			e.printStackTrace();
			throw new ReportXMLException(e.getMessage());
		}
		// Only pollutants whose source number matches an inventory source get a SourceInfo, found
		// by a linear scan; rows from other sources are ignored.
		for (PaymentPollutant item : currentDeclaration.getPollutants()) {
			FlambeauDeclPaymentPollutant poll = (FlambeauDeclPaymentPollutant) item;

			SourceInfo info = infoMap.get(poll.getSource());
			if (info == null) {
				for (EmissionSource es : invSources) {
					if (es.getNumber() == poll.getSource()) {
						info = new SourceInfo();
						info.source = es;
						info.fparam = inventory.getFParams(es.getNumber());
						infoMap.put(es.getNumber(), info);
						break;
					}
				}
			}

			if (info != null)
				info.addFlamPoll(poll);
		}

		for (Payment p : declarations) {
			try {
				Map<NormPollKey, PaymentNormPollutant> pollNorms = controller.getNormativMap(p.getYear());
				p.recalc(pollNorms);
			} catch (DaoException e) {
				e.printStackTrace();
				throw new ReportXMLException(e.getMessage());
			}
			for (PaymentPollutant item : p.getPollutants()) {
				PaymentSrcPollutantDetails poll = (PaymentSrcPollutantDetails) item;
				SourceInfo info = infoMap.get(poll.getSourceNumber());
				// A source first reached through an earlier payment also gets a SourceInfo here,
				// but its stk and stk_i stay 0.
				if (info == null) {
					for (EmissionSource es : invSources) {
						if (es.getNumber() == poll.getSourceNumber()) {
							info = new SourceInfo();
							info.source = es;
							info.fparam = inventory.getFParams(es.getNumber());
							infoMap.put(es.getNumber(), info);
							break;
						}
					}
				}

				if (info != null) {
					// объем сжигания за период делится по проценту на ЗЛЭ и остаток, льготный объем относится к ЗЛЭ
					if (info.burn_zle==0) {
						double ki = Utilities.getPeriodCalc(p.getStartDate(), p.getEndDate(), p.getYear(), 0);
						double burn = (info.fparam.getAmount() - info.fparam.getLgota())*ki;
						info.burn_zle = burn * p.getProc()/100.;
						info.burn_m = burn - info.burn_zle;
						info.burn_zle += info.fparam.getLgota();
					}
					info.addPermPoll(poll);
				}
			}
		}

		// Source order follows the HashMap. The four sums are divided by 1000 before writing, e.g.
		// stotal 2500 gives 2.5.
		for (SourceInfo info : infoMap.values()) {
			blockList.add("<CP_APG_FACTOR>");
			addWithTag(blockList, "ID_EO", formRpnID(""+nu.getId(),""+info.source.getNumber()));
			addWithTag(blockList, "APG_OUTPUT", info.fparam.getExtract(), 14, 3);
			addWithTag(blockList, "APG_BURNING", info.fparam.getAmount(), 14, 3);
			addWithTagO(blockList, "APG_INITIAL_DEV", "false");
			addWithTagO(blockList, "APG_REG_SYS", ""+currentDeclaration.isMeasure());

			addWithTag(blockList, "APG_STOTAL",info.stotal/1000.,15,5);
			addWithTag(blockList, "APG_STK",info.stk/1000.,15,5);
			addWithTag(blockList, "APG_STOTAL_I",info.stotal_i/1000.,15,5);
			addWithTag(blockList, "APG_STK_I",info.stk_i/1000.,15,5);

			// The ZLE and ZM burning tags are written only for sources with a nonzero burned
			// amount. For a source reached only through the current declaration, both values stay
			// 0.
			if (info.fparam.getAmount() != 0) {
				addWithTag(blockList, "APG_BURNING_ZLE", info.burn_zle, 14, 3);
				addWithTag(blockList, "APG_BURNING_ZM", info.burn_m, 14, 3);
			}
			blockList.add("</CP_APG_FACTOR>");
		}

		if (error.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (String item : error) {
				sb.append(item);
			}
			result = "E" + sb.toString();
		} else if (blockList.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (String item : blockList) {
				sb.append(item);
			}
			result = sb.toString();
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * @param suffics the suffics to set
	 */
	@Override
	public void setSuffics(String suffics) {
		// suffics is appended after most tags built by the nested classes, so it must be set
		// before any XML method is called.
		this.suffics = suffics;
	}

}
