// Stand-in for the reportXML library's ReportXML: helpers that build the lines of XML reports for the supervising bodies, and the nature user's block.
package reportXML;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import weldalin.common.NatureUser;

/**
 * A report is a list of lines; each line ends with {@link #suffics} (a line break by default).
 * Problems found while forming it (a required value missing) are gathered in {@link #error}.
 */
public class ReportXML {

	/** What ends each line of the report. */
	protected String suffics = "\r\n";

	/** The problems found while the report was formed. */
	public List<String> error = new ArrayList<>();

	public void setSuffics(String suffics) {
		this.suffics = suffics == null ? "" : suffics;
	}

	public String getSuffics() {
		return suffics;
	}

	/** An id of an object in the report: the codes of its owners joined by "_" ("12_3" for source 3 of user 12). */
	public String formRpnID(String... codes) {
		StringBuilder sb = new StringBuilder();
		for (String code : codes) {
			if (sb.length() > 0)
				sb.append('_');
			sb.append(code == null ? "" : code.trim());
		}
		return sb.toString();
	}

	/** An element written even when its value is empty. */
	public void addWithTag(List<String> list, String tag, String value) {
		list.add(element(tag, value));
	}

	/** An element that is written only when it has a value. */
	public void addWithTagO(List<String> list, String tag, String value) {
		if (value != null && !value.trim().isEmpty())
			list.add(element(tag, value));
	}

	/** A number of at most length digits, scale of them after the point. */
	public void addWithTag(List<String> list, String tag, double value, int length, int scale) {
		addWithTag(list, tag, number(value, scale));
	}

	public void addWithTagO(List<String> list, String tag, double value, int length, int scale) {
		addWithTagO(list, tag, number(value, scale));
	}

	/** A date (yyyy-MM-dd). */
	public void addWithTagDate(List<String> list, String tag, Date value) {
		addWithTag(list, tag, value == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(value));
	}

	public void addWithTagDateO(List<String> list, String tag, Date value) {
		if (value != null)
			addWithTagO(list, tag, new SimpleDateFormat("yyyy-MM-dd").format(value));
	}

	private static String number(double value, int scale) {
		return String.format(Locale.ROOT, "%." + scale + "f", value);
	}

	protected String element(String tag, String value) {
		return "<" + tag + ">" + escape(value == null ? "" : value.trim()) + "</" + tag + ">" + suffics;
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The block of the nature user (its id, names, codes and addresses); a missing INN or OKTMO is noted in error. */
	public List<String> getNuRPNXML(NatureUser nu) {
		if (nu.getInn() == null || nu.getInn().trim().isEmpty())
			error.add("Не заполнен ИНН предприятия " + nu.getId() + " " + nu.getName());
		if (nu.getOktmo() == null || nu.getOktmo().trim().isEmpty())
			error.add("Не заполнено поле ОКТМО предприятия " + nu.getId() + " " + nu.getName());
		List<String> result = new ArrayList<>();
		result.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + suffics);
		result.add("<NATURE_USER>" + suffics);
		addWithTag(result, "ID_NU", formRpnID(nu.getId()));
		addWithTag(result, "NAME", nu.getName());
		addWithTagO(result, "FULL_NAME", nu.getFullName());
		addWithTag(result, "INN", nu.getInn());
		addWithTagO(result, "KPP", nu.getKpp());
		addWithTagO(result, "OGRN", nu.getOgrn());
		addWithTagO(result, "OKPO", nu.getOkpo());
		addWithTagO(result, "OKVED", nu.getOkved());
		addWithTagO(result, "OKOPF", nu.getOkopf());
		addWithTagO(result, "OKFS", nu.getOkfs());
		addWithTag(result, "OKTMO", nu.getOktmo());
		addWithTagO(result, "ADDRESS", nu.getAddress());
		addWithTagO(result, "FACT_ADDRESS", nu.getFactAddress());
		addWithTagO(result, "POST_ADDRESS", nu.getPostAddress());
		addWithTagO(result, "BOSS", nu.getBossName());
		result.add("</NATURE_USER>" + suffics);
		return result;
	}
}
