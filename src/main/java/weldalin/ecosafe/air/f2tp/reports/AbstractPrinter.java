/*
 * Base for the f2tp report printers: holds the controller, the task parameters and a region list
 * built from the parameters' region codes at construction. It caches lookups per nature user so
 * repeated rows reach the controller once per code. getPartOkved and getPartOk29 check codes
 * against reference maps that stay null until fillOkvedMap or fillOk29Map runs, so subclasses must
 * call the fill method first. Small helpers turn null numbers into zero and test nature-user
 * attributes.
 */
package weldalin.ecosafe.air.f2tp.reports;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.Ok29QuickRef;
import weldalin.ecosafe.air.f2tp.OkvedQuickRef;

import and.dbcomp.dao.DaoException;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class AbstractPrinter  {
	/**
	 * Fallback group code used when a nature user's code is missing, shorter than two characters,
	 * or absent from the reference map.
	 */
	protected static final String OT = "OT";

	protected F2tpController bean;
	protected RegionsList regionsList;
	protected TaskParams params;
	protected Map<String, OkvedQuickRef> okvedMap;
	/**
	 * Cache keyed by nature-user code, holding its two-character prefix or OT.
	 */
	protected Map<String, String> nuOkvedMap = new HashMap<String, String>();
	protected Map<String, Ok29QuickRef> ok29Map;
	protected Map<String, String> nuOk29Map = new HashMap<String, String>();
	private Map<Integer, Pollutant> pollutants = new HashMap<Integer, Pollutant>();

	public AbstractPrinter(F2tpController bean, TaskParams params)  throws WeldalinException {
		this.bean = bean;
		// Built from the argument rather than the field, which is assigned on the next line; child
		// regions are included when the parameters ask for them.
		regionsList = bean.getRegionController().createRegionList(params.getRegionCodes(), params.isIncludeChildReg());
		this.params = params;
	}	

	/**
	 * Checks the cache first; on a miss it asks the controller for the code and keeps the first
	 * two characters, so "20.14" becomes "20", while null or a one-character code becomes OT;
	 * either result is cached.
	 */
	protected String findOkved(String nuCode) throws WeldalinException {
		String okved = nuOkvedMap.get(nuCode);
		if (okved == null) {
			okved = bean.getNatureUserController().getOkvedCode(nuCode);
			if (okved!=null && okved.length()>1) {
				okved = okved.substring(0, 2);
			} else
				okved = OT;
			nuOkvedMap.put(nuCode, okved);
		}
		return okved;
	}

	/**
	 * Narrows findOkved to prefixes that have a reference entry, so a prefix unknown to okvedMap
	 * is reported as OT; okvedMap must already be filled by fillOkvedMap or this throws
	 * NullPointerException.
	 */
	protected String getPartOkved(String nuCode) throws WeldalinException {
		String okved = findOkved(nuCode);
		if (okvedMap.containsKey(okved))
			return okved;
		else
			return OT;
	}

	/**
	 * Rebuilds okvedMap from the controller's reference list keyed by code; the TreeMap keeps
	 * codes in ascending order, and a DAO failure is wrapped in WeldalinException.
	 */
	protected void fillOkvedMap() throws WeldalinException {
		okvedMap = new TreeMap<String,OkvedQuickRef>();
		try {
			for (OkvedQuickRef o : bean.getOkvedRef()) {
				okvedMap.put(o.getCode(), o);
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	protected String findOk29(String nuCode) throws WeldalinException {
		String ok29 = nuOk29Map.get(nuCode);
		if (ok29 == null) {
			ok29 = bean.getNatureUserController().getOkvedCode(nuCode);
			if (ok29!=null && ok29.length()>1) {
				ok29 = ok29.substring(0, 2);
			} else
				ok29 = OT;
			nuOkvedMap.put(nuCode, ok29);
		}
		return ok29;
	}

	/**
	 * Same narrowing as getPartOkved, checked against ok29Map, which fillOk29Map must have filled
	 * first.
	 */
	protected String getPartOk29(String nuCode) throws WeldalinException {
		String ok29 = findOk29(nuCode);
		if (ok29Map.containsKey(ok29))
			return ok29;
		else
			return OT;
	}

	protected void fillOk29Map() throws WeldalinException {
		ok29Map = new TreeMap<String,Ok29QuickRef>();
		try {
			for (Ok29QuickRef o : bean.getOk29Ref()) {
				ok29Map.put(o.getCode(), o);
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * A failed lookup is printed and null is stored; because get then returns null, the next call
	 * for that code asks the controller again.
	 */
	protected Pollutant findPollutant(int code) {
		Pollutant poll = pollutants.get(code);
		if (poll == null) {
			try {
				poll = bean.getPollutantsController().getPollutant(code);
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
			pollutants.put(code, poll);
		}
		return poll;
	}

	protected double toDouble(Double d) {
		return d != null ? d : 0;
	}

	protected int toInteger(Integer d) {
		return d != null ? d : 0;
	}
	
	/**
	 * A kind of zero or less means no filter and returns true; otherwise the nature user passes
	 * only if its attribute array contains kind, so a null array fails. EmissionDlg.getKind
	 * supplies 10, 9 or 0.
	 */
	protected boolean checkNuAttr(int kind, NatureUser nu) {
		if (kind > 0) {
			if (nu.getAttributes()!=null) {
				for (int a : nu.getAttributes()) {
					if (kind == a)
						return true;
				}
			}
			return false;
		}
		return true;
	}
}
