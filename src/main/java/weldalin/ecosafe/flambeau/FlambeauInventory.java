/*
 * Flare-object inventory that keeps per-source flare parameters in a TreeMap keyed by nature-user
 * code and source number. That makes iteration, list copies and XML output follow key order.
 * getBurn totals the burned volume from these parameters. toXML writes the header attributes, then
 * the general sources, the per-period sources, any non-zero coordinate transform and the
 * parameters.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.NatureUser;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceKv;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.air.inventory.NuSourceKey;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

/*
 * Перечень объектов сжигания ПНГ
 */
public class FlambeauInventory extends InventoryDetails {
	public static final String TAG = "FlambeauInventory";
	public static final String TITLE = "Перечень объектов сжигания ПНГ";
	private static final long serialVersionUID = 1L;
	private Map<NuSourceKey, FlambeauKvParams> fparams;
	private double yield;

	public FlambeauInventory() {
		super();
	}

	public FlambeauInventory(int year, int period, NatureUser nu, String region) {
		super(year, period, nu, region);
	}


	public FlambeauInventory(int year, int period, String nuCode, String region) {
		super(year, period, nuCode, region);
	}

	/**
	 * The map is created lazily, so this getter never returns null. TreeMap ordering relies on
	 * NuSourceKey being comparable.
	 */
	public Map<NuSourceKey, FlambeauKvParams> getFParamsMap() {
		if (fparams == null) {
			fparams = new TreeMap<NuSourceKey, FlambeauKvParams>();
		}
		return fparams;
	}
	
	/**
	 * Returns a fresh list in key order, so changing the list does not change the map.
	 */
	public List<FlambeauKvParams> getFparams() {
		List<FlambeauKvParams> result = new ArrayList<FlambeauKvParams>();
		result.addAll(getFParamsMap().values());
		return result;
	}

	public void setFparams(List<FlambeauKvParams> fparams) {
		// Replaces the whole contents; a null list just empties the map.
		getFParamsMap().clear();
		addFparams(fparams);
	}
	
	public void addFparams(List<FlambeauKvParams> fparams) {
		if (fparams != null) {
			for (FlambeauKvParams item : fparams) {
				// A null or empty item code falls back to this inventory's code. A later item with
				// the same code and number replaces the earlier one.
				String nuCode = item.getNuCode() == null || "".equals(item.getNuCode()) ? getNuCode() : item.getNuCode();
				getFParamsMap().put(new NuSourceKey(nuCode, item.getNumber()), item);
			}
		}
	}

	public FlambeauKvParams getFParams(int number) {
		// Looks up only under the inventory's own code; entries stored under other codes need the
		// two-argument form.
		NuSourceKey key = new NuSourceKey(getNuCode(), number);
		return getFParamsMap().get(key);
	}

	public FlambeauKvParams getFParams(String nuCode, int number) {
		NuSourceKey key = new NuSourceKey(nuCode, number);
		return getFParamsMap().get(key);
	}

	public double getYield() {
		// getYield reports the computed burn, not the yield field that fromXML fills and toXML
		// writes. setYield does not store its argument.
		return getBurn();
	}

	public void setYield(double yield) {
	}

	public double getBurn() {
		double result = 0;
		if (getFParamsMap() != null) {
			for (FlambeauKvParams p : getFParamsMap().values()) {
				// Each source adds the larger of extract and amount; for example, extract 10 and
				// amount 12 add 12. The total is rounded to 3 decimals.
				result += p.getExtract() < p.getAmount() ? p.getAmount() : p.getExtract();	
			}
		}
		return Utilities.round(result, 3);
	}
	
	@Override
	public void fromXML(Attributes attributes) {
		 super.fromXML(attributes);
		 // An absent attribute leaves the yield field unchanged.
		 if (attributes.getValue("yield") != null) {
			 yield = Utilities.parseDouble(attributes.getValue("yield"));
		 }
	 }

	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		xml.append(field2Xml("year", getYear()));
		xml.append(field2Xml("period", getPeriod()));
		xml.append(field2Xml("nuCode", getNuCode()));
		xml.append(field2Xml("creator", getCreator()));
		xml.append(field2Xml("createTime", getTimeCreation()));
		xml.append(field2Xml("changer", getLastModifier()));
		xml.append(field2Xml("changeTime", getTimeChange()));
		xml.append(field2Xml("yield", yield));
		xml.append('>');

		xml.append('<');
		xml.append("sources");
		xml.append('>');
		for (EmissionSource source : getSources()) {
			source.toXML(xml);
		}
		xml.append("</");
		xml.append("sources");
		xml.append(">");
		// Periods 0 to 4 are written, skipping null or empty lists. Each list goes into its own
		// sources element with a period attribute.
		for (int k = 0; k < 5; k++) {
			List<EmissionSourceKv> src = getPeriodSources(k);
			if (src != null && src.size() > 0) {
				xml.append('<');
				xml.append("sources");
				xml.append(" ");
				xml.append("period=\"");
				xml.append(k);
				xml.append("\" ");
				xml.append('>');
				for (EmissionSourceKv source : src) {
					source.toXML(xml);
				}
				xml.append("</");
				xml.append("sources");
				xml.append(">");
			}
		}
		// The coord element is written only when at least one of angle, offsetX or offsetY is
		// non-zero.
		if (getCoordAngle() != 0 || getCoordOffsetX() != 0 || getCoordOffsetY() != 0) {
			xml.append('<');
			xml.append("coord ");
			xml.append(field2Xml("angle", getCoordAngle()));
			xml.append(field2Xml("offsetX", getCoordOffsetX()));
			xml.append(field2Xml("offsetY", getCoordOffsetY()));
			xml.append("/>");
		}
		// The fparams element is left out when the map is empty.
		if (getFParamsMap() != null && getFParamsMap().size() > 0) {
			xml.append('<').append("fparams").append('>');
			for (FlambeauKvParams p : getFParamsMap().values()) {
				p.toXML(xml);
			}
			xml.append("</").append("fparams").append('>');
		}
		
		xml.append("</");
		xml.append(TAG);
		xml.append('>');
	}

	@Override
	public String toString() {
		return new StringBuilder(TITLE)
		.append(" ")
		.append(getPeriod() > 0 ? (getPeriod() + " квартал ") : "")
		.append(getYear())
		.append("г. ")
		.toString();
	}	
}
