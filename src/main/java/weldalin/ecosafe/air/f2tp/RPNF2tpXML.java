/*
 * Builds the XML text of form 2-tp (air) as lists of string fragments, one list per section or
 * block. Two formats are produced: the newer one writes collections of typed objects with one
 * child element per value, and the older DATA_PACKET_NI one writes flat elements with the values
 * in attributes. Text goes through text(), and empty numbers become zero. Missing mandatory
 * details of the nature user or the responsible person do not stop generation: getPromXML and
 * getF2tpXML add a message to the shared error list and still return their fragment, so one
 * instance gathers the errors of all calls made on it.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.Address;
import weldalin.common.NatureUser;

import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Фрагменты XML формы 2-тп (воздух) для личного кабинета природопользователя РПН:
 * формат от 20.01.2021 (getF2tpXMLSec*_01_21) и прежний пакет DATA_PACKET_NI
 * (getPromXML, getF2tpXML, getF2tpXMLObj, getF2tpXMLSec*).
 * Ошибки данных (отсутствующие обязательные реквизиты) собираются в {@link #error}.
 */
public class RPNF2tpXML {

	/**
	 * Строки раздела 1: наименование и уникальный ключ строки (строки 101..109)
	 */
	public static final String[][] ROW_NAMES = {
		{"Всего (стр. 102+103)", "101"},
		{"в том числе: твердые", "102"},
		{"газообразные и жидкие (стр. 104+109)", "103"},
		{"из них: диоксид серы", "104"},
		{"оксид углерода", "105"},
		{"оксиды азота (в пересчете на NO2)", "106"},
		{"углеводороды (без ЛОС)", "107"},
		{"летучие органические соединения (ЛОС)", "108"},
		{"прочие газообразные и жидкие", "109"},
	};

	/**
	 * Строки раздела 5: наименование и уникальный ключ строки (строки 501..505)
	 */
	public static final String[][] ROW_NAMES5 = {
		{"Твердые вещества", "501"},
		{"Диоксид серы", "502"},
		{"Оксид углерода", "503"},
		{"Оксиды азота (в пересчете на NO2)", "504"},
		{"Углеводороды с учетом ЛОС (исключая метан)", "505"},
	};

	/**
	 * Сообщения об ошибках, накопленные при формировании
	 */
	public List<String> error = new ArrayList<String>();

	/**
	 * A null value becomes an empty string. Other values are escaped by XMLCoder.replaceSpecChar
	 * so they can sit in element text or in a quoted attribute.
	 */
	private static String text(Object value) {
		return value == null ? "" : XMLCoder.replaceSpecChar(value.toString());
	}

	/**
	 * An empty cell is exported as 0, so a missing value and a real zero look the same in the
	 * output. For example, element("c", num((Double) null)) gives <c>0.0</c>.
	 */
	private static double num(Double value) {
		return value == null ? 0 : value.doubleValue();
	}

	private static int num(Integer value) {
		return value == null ? 0 : value.intValue();
	}

	/**
	 * Writes one element per line, and a null value gives an empty element such as <name></name>.
	 */
	private static String element(String name, Object value) {
		return "<" + name + ">" + text(value) + "</" + name + ">\n";
	}

	// ------------------------------------------------------------------ формат 20.01.2021

	/**
	 * Раздел 1: выбросы ЗВ, их очистка и утилизация
	 */
	public List<String> getF2tpXMLSec1_01_21(F2tpDetails f2tp) {
		List<String> result = new ArrayList<String>();
		result.add("<pollutant_emissions type=\"collection\">\n");
		for (F2tpR1Details r1 : f2tp.getR1List()) {
			// The row code becomes an index into ROW_NAMES, so it must fall within the table's
			// nine entries or ArrayIndexOutOfBoundsException is thrown. With NUM_FIRST_ROW equal
			// to 101, row 104 gives index 3, the "из них: диоксид серы" entry.
			int n = r1.getRowCode() - F2tpR1Details.NUM_FIRST_ROW;
			result.add("<pollutant_emission type=\"object\" ref=\"Rpn.Services.Twotp.Models.PollutantEmission\">\n");
			result.add(element("unique_row_key", ROW_NAMES[n][1]));
			result.add(element("name", ROW_NAMES[n][0]));
			result.add(element("thrown_out_total", num(r1.getC2())));
			result.add(element("thrown_out_organized_sources", num(r1.getC3())));
			result.add(element("received_total", num(r1.getC4())));
			result.add(element("captured_neutralized_total", num(r1.getC5())));
			result.add(element("captured_neutralized_disposed", num(r1.getC6())));
			result.add("</pollutant_emission>\n");
		}
		result.add("</pollutant_emissions>\n");
		return result;
	}

	/**
	 * Раздел 2: выбросы специфических ЗВ
	 */
	public List<String> getF2tpXMLSec2_01_21(F2tpDetails f2tp) {
		List<String> result = new ArrayList<String>();
		result.add("<specific_pollutant_emissions type=\"collection\">\n");
		for (F2tpR2Details r2 : f2tp.getR2List()) {
			result.add("<specific_pollutant_emission type=\"object\" ref=\"Rpn.Services.Twotp.Models.SpecificPollutantEmission\">\n");
			// Each pollutant is nested as a read-only reference to the catalogue entry, identified
			// by its code and name.
			result.add("<nsi_pollutant type=\"object\" ref=\"Rpn.Services.Nsi.Models.Pollutant\" readonly=\"true\">\n");
			result.add(element("code", r2.getCode()));
			result.add(element("name", r2.getName()));
			result.add("</nsi_pollutant>\n");
			result.add(element("emission_specific_pollutant_year", num(r2.getC2())));
			result.add("</specific_pollutant_emission>\n");
		}
		result.add("</specific_pollutant_emissions>\n");
		return result;
	}

	/**
	 * Раздел 3: источники загрязнения (всего, ПДВ, ВСВ)
	 */
	public List<String> getF2tpXMLSec3_01_21(F2tpDetails f2tp) {
		// The first three section 3 rows map to these prefixes in order. Extra rows are dropped,
		// and a shorter array writes fewer groups: two rows give only the total_* and pdv_*
		// elements.
		String[] prefix = {"total", "pdv", "vsv"};
		List<String> result = new ArrayList<String>();
		result.add("<pollutant_sources type=\"object\" ref=\"Rpn.Services.Twotp.Models.PollutantSources\">\n");
		F2tpR3Details[] r3List = f2tp.getR3List();
		for (int i = 0; i < prefix.length && i < r3List.length; i++) {
			F2tpR3Details r3 = r3List[i];
			result.add(element(prefix[i] + "_thrown_out_total", num(r3.getC1())));
			result.add(element(prefix[i] + "_thrown_out_organized_sources", num(r3.getC2())));
			result.add(element(prefix[i] + "_allowed_pollutant_emissions", num(r3.getC3())));
			result.add(element(prefix[i] + "_actual_pollutant_emissions", num(r3.getC4())));
		}
		result.add("</pollutant_sources>\n");
		return result;
	}

	/**
	 * Раздел 4: выполнение мероприятий по уменьшению выбросов
	 */
	public List<String> getF2tpXMLSec4_01_21(F2tpDetails f2tp) {
		List<String> result = new ArrayList<String>();
		result.add("<performance_activities type=\"collection\">\n");
		for (F2tpR4Details r4 : f2tp.getR4List()) {
			// Rows without a name are not exported at all.
			if (r4.getCb() == null || "".equals(r4.getCb()))
				continue;
			result.add("<performance_activity type=\"object\" ref=\"Rpn.Services.Twotp.Models.PerformanceActivity\">\n");
			result.add(element("name", r4.getCb()));
			result.add(element("name_event", r4.getCc()));
			result.add(element("group_event", num(r4.getC1())));
			// Column 2 is written as a flag: exactly 1 gives true, and anything else, including an
			// empty cell (read as 0), gives false.
			result.add(element("finish_event", num(r4.getC2()) == 1));
			result.add(element("event_cost_current_year", num(r4.getC3())));
			result.add(element("event_cost_last_year", num(r4.getC4())));
			result.add(element("emission_reduction_calculated", num(r4.getC5())));
			result.add(element("emission_reduction_actual", num(r4.getC6())));
			result.add("</performance_activity>\n");
		}
		result.add("</performance_activities>\n");
		return result;
	}

	/**
	 * Раздел 5: выбросы по группам (сжигание топлива и технологические процессы)
	 */
	public List<String> getF2tpXMLSec5_01_21(F2tpDetails f2tp) {
		List<String> result = new ArrayList<String>();
		result.add("<pollutant_emissions_groups type=\"collection\">\n");
		for (F2tpR5Details r5 : f2tp.getR5List()) {
			// This uses the same mapping as section 1, but against the five entries of ROW_NAMES5,
			// so row codes beyond them throw.
			int n = r5.getRowCode() - F2tpR5Details.NUM_FIRST_ROW;
			result.add("<pollutant_emissions_group type=\"object\" ref=\"Rpn.Services.Twotp.Models.PollutantEmissionsGroup\">\n");
			result.add(element("unique_row_key", ROW_NAMES5[n][1]));
			result.add(element("name", ROW_NAMES5[n][0]));
			result.add(element("combustion_emissions", num(r5.getC3())));
			result.add(element("process_emissions", num(r5.getC4())));
			result.add("</pollutant_emissions_group>\n");
		}
		result.add("</pollutant_emissions_groups>\n");
		return result;
	}

	// ------------------------------------------------------------------ пакет DATA_PACKET_NI

	/**
	 * Сведения об объекте НВОС (подразделении) природопользователя
	 */
	public List<String> getPromXML(NatureUser nu) {
		List<String> result = new ArrayList<String>();
		// Missing identification is recorded, not thrown, and the OBJ_INFO element is still
		// written, with empty attributes where values are absent.
		if (nu.getNumberReg553() == null || "".equals(nu.getNumberReg553()))
			error.add("Не задан код объекта НВОС: " + nu.getName());
		if (nu.getOktmo() == null || "".equals(nu.getOktmo()))
			error.add("Не задан код ОКТМО объекта НВОС: " + nu.getName());
		// The address of kind 2 wins when present. Otherwise the nature user's general address is
		// written.
		Address address = nu.getAddress(2);
		result.add("<OBJ_INFO ID=\"" + text(nu.getId()) + "\" ONV_CODE=\"" + text(nu.getNumberReg553())
				+ "\" NAME=\"" + text(nu.getName()) + "\" OKTMO=\"" + text(nu.getOktmo())
				+ "\" OKVED=\"" + text(nu.getOk29()) + "\" CATEGORY=\"" + nu.getONV_Kat()
				+ "\" ADDRESS=\"" + text(address != null ? address.getAddress() : nu.getAddress()) + "\"/>\n");
		return result;
	}

	/**
	 * Заголовок отчета формы 2-тп
	 */
	public List<String> getF2tpXML(F2tpDetails f2tp) {
		List<String> result = new ArrayList<String>();
		// Only the full name is checked; the post, phone and e-mail may be empty.
		if (f2tp.getResponsible_FIO() == null || "".equals(f2tp.getResponsible_FIO()))
			error.add("Не указано ответственное лицо формы 2-тп: " + f2tp.getNuCode());
		result.add("<RPT_INFO YEAR=\"" + f2tp.getYear() + "\" NUMBER=\"" + f2tp.getNumber()
				+ "\" RESPONSIBLE_POST=\"" + text(f2tp.getResponsible_post())
				+ "\" RESPONSIBLE_FIO=\"" + text(f2tp.getResponsible_FIO())
				+ "\" PHONE=\"" + text(f2tp.getPhone()) + "\" EMAIL=\"" + text(f2tp.getEMail()) + "\"/>\n");
		return result;
	}

	/**
	 * Объект, по которому сдается отчет
	 */
	public List<String> getF2tpXMLObj(F2tpDetails f2tp) {
		List<String> result = new ArrayList<String>();
		NatureUser nu = f2tp.getNatureUser();
		// The nature user and the RPN organ may be absent, and their attributes are then written
		// as empty strings.
		result.add("<OBJ ID=\"" + text(f2tp.getNuCode()) + "\" REG=\"" + text(f2tp.getRegion())
				+ "\" ONV_CODE=\"" + text(nu != null ? nu.getNumberReg553() : null)
				+ "\" RPN=\"" + text(f2tp.getRpn() != null ? f2tp.getRpn().getCode() : null) + "\"/>\n");
		return result;
	}

	public List<String> getF2tpXMLSec1(F2tpDetails f2tp) {
		List<String> result = new ArrayList<String>();
		for (F2tpR1Details r1 : f2tp.getR1List()) {
			// Legacy rows carry columns C9 and C10 as well, which the newer section 1 format does
			// not export.
			result.add("<SEC1 ROW=\"" + r1.getRowCode() + "\" C2=\"" + num(r1.getC2()) + "\" C3=\"" + num(r1.getC3())
					+ "\" C4=\"" + num(r1.getC4()) + "\" C5=\"" + num(r1.getC5()) + "\" C6=\"" + num(r1.getC6())
					+ "\" C9=\"" + num(r1.getC9()) + "\" C10=\"" + num(r1.getC10()) + "\"/>\n");
		}
		return result;
	}

	public List<String> getF2tpXMLSec2(F2tpDetails f2tp) {
		List<String> result = new ArrayList<String>();
		for (F2tpR2Details r2 : f2tp.getR2List()) {
			// Only C2, C4 and C5 are exported. The C62..C66 values and the flags stored with each
			// pollutant are left out.
			result.add("<SEC2 KDZV=\"" + r2.getCode() + "\" NAME=\"" + text(r2.getName())
					+ "\" C2=\"" + num(r2.getC2()) + "\" C4=\"" + num(r2.getC4()) + "\" C5=\"" + num(r2.getC5()) + "\"/>\n");
		}
		return result;
	}

	public List<String> getF2tpXMLSec3(F2tpDetails f2tp) {
		List<String> result = new ArrayList<String>();
		for (F2tpR3Details r3 : f2tp.getR3List()) {
			result.add("<SEC3 ROW=\"" + r3.getRowCode() + "\" C1=\"" + num(r3.getC1()) + "\" C2=\"" + num(r3.getC2())
					+ "\" C3=\"" + num(r3.getC3()) + "\" C4=\"" + num(r3.getC4()) + "\"/>\n");
		}
		return result;
	}

	public List<String> getF2tpXMLSec4(F2tpDetails f2tp) {
		List<String> result = new ArrayList<String>();
		for (F2tpR4Details r4 : f2tp.getR4List()) {
			// Unlike getF2tpXMLSec4_01_21, this keeps rows with an empty name and writes the row
			// code.
			result.add("<SEC4 ROW=\"" + r4.getRowCode() + "\" NAME=\"" + text(r4.getCb()) + "\" EVENT=\"" + text(r4.getCc())
					+ "\" C1=\"" + num(r4.getC1()) + "\" C2=\"" + num(r4.getC2()) + "\" C3=\"" + num(r4.getC3())
					+ "\" C4=\"" + num(r4.getC4()) + "\" C5=\"" + num(r4.getC5()) + "\" C6=\"" + num(r4.getC6()) + "\"/>\n");
		}
		return result;
	}

	public List<String> getF2tpXMLSec5(F2tpDetails f2tp) {
		List<String> result = new ArrayList<String>();
		for (F2tpR5Details r5 : f2tp.getR5List()) {
			result.add("<SEC5 ROW=\"" + r5.getRowCode() + "\" C3=\"" + num(r5.getC3()) + "\" C4=\"" + num(r5.getC4()) + "\"/>\n");
		}
		return result;
	}
}
