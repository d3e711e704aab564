/*
 * Keeps an in-memory tree of OKTMO nodes read from the KLOKTMO table and loads rows only when a
 * lookup needs them. The root node is static, so every instance shares one tree. findOktmo walks
 * down from the root by cutting the code to 2, 5, 8 and then 11 digits, and it loads rows with
 * mode 0 when a level is missing. The getChild methods load direct descendants with mode 1 when
 * the node has no children yet. load builds a LIKE mask and runs the query, then putMap attaches
 * each row to the parent it finds through findOktmo, which may itself load more rows.
 */
package weldalin.common.qualifiers.stories;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.OktmoN;
import weldalin.common.qualifiers.details.OktmoNDetails;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OktmoStories extends AbstractDao {
	protected static final Logger log = LoggerFactory.getLogger(OktmoStories.class);

	private static String TABLE_NAME = "KLOKTMO";

	private static final String[][] PK_FIELDS = { { "KOD", "varchar(11)" },
			{ "ORDER_NMB", "SMALLINT" } };
	private static final String[][] FIELDS = { { "RAZDEL", "VARCHAR(1)" },
			{ "OKATO", "VARCHAR(11)" }, { "NAME", "VARCHAR(250)" },
			{ "CENTRUM", "VARCHAR(120)" }, { "NOMAKT", "VARCHAR(3)" },
			{ "STATUS", "NUMERIC(18,5)" }, { "DATE_UPD", "DATE" },
			{ "DATE_IN", "DATE" }, };

	/**
	 * Static and created on the first getRootOktmo call, so it is shared by every instance for the
	 * life of the class.
	 */
	private static OktmoN root;

	public OktmoN getRootOktmo() {
		if (root == null) {
			root = new OktmoNDetails("00000000000", 1);
			// Mode 1 on the all-zero code gives the mask "__000000000" with RAZDEL=1, so only
			// top-level regions of section 1 are attached at first.
			load("00000000000", 1, 1);
		}
		return root;
	}

	/**
	 * Получение "отрезанного" кода
	 * 
	 * @param code
	 * @param part
	 */
	private String getTruncCode(String code, int part) {
		String result = "";
		// An empty code stands for the root.
		if ("".equals(code)) {
			return "00000000000";
		}
		// Part sets how many leading digits are kept (1→2, 2→5, 3→8, 4→all), e.g. "45123456789"
		// with part 2 gives "45123000000"; any other part returns "", and a code shorter than the
		// cut makes substring throw.
		switch (part) {
		case 1:
			result = code.substring(0, 2) + "000000000";
			break;
		case 2:
			result = code.substring(0, 5) + "000000";
			break;
		case 3:
			result = code.substring(0, 8) + "000";
			break;
		case 4:
			result = code;
			break;
		}
		return result;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	protected URL getScriptUrl() {
		return getClass().getResource("/weldalin/scripts/kloktmo.sql");
	}

	/**
	 * Поиск кода ОКТМО
	 * 
	 * @param code
	 */
	public OktmoN findOktmo(String code) {
		int part = 1;
		OktmoN result = getRootOktmo();
		// Each pass goes down one level, until the node's code equals the target.
		while (!result.getCode().equals(code)) {
			OktmoN find = result.get(getTruncCode(code, part));
			if (find == null) {
				// Mode 0 loads every row sharing the first eight digits, e.g. "45123000000" gives
				// the mask "45123000%", then the lookup is retried.
				load(getTruncCode(code, part), 0);
				find = result.get(getTruncCode(code, part));
			}
			result = find;
			// The level is still missing after loading, so the code is not in the table.
			if (result == null) {
				return null;
			} else {
				part++;
			}
		}
		return result;
	}

	/**
	 * Получение дочерних уровней
	 * 
	 * @param item
	 */
	public List<OktmoN> getChild(OktmoN item) {
		return getChild(item.getCode());
	}

	/**
	 * Получение дочерних уровней
	 * 
	 * @param code
	 */
	public List<OktmoN> getChild(String code) {
		OktmoN result;
		if ("".equals(code)) {
			result = getRootOktmo();
		} else {
			result = findOktmo(code);
		}
		if (result != null) {
			// Children are loaded only while the list is empty, so a node with children never
			// queries again.
			if (result.getChild().size() == 0) {
				load(code, 1);
			}
			return result.getChild();
		}
		return new ArrayList<OktmoN>(); // пустой список
	}

	/**
	 * Получение дочерних уровней 1-го порядка
	 * 
	 * @param code
	 */
	public List<OktmoN> getChild1(String code) {
		OktmoN result;
		if ("".equals(code)) {
			result = getRootOktmo();
		} else {
			result = findOktmo(code);
		}
		if (result != null) {
			if (result.getChild1().size() == 0) {
				load(code, 1);
			}
			return result.getChild1();
		}
		return new ArrayList<OktmoN>(); // пустой список
	}

	/**
	 * Получение дочерних уровней 2-го порядка
	 * 
	 * @param code
	 */
	public List<OktmoN> getChild2(String code) {
		OktmoN result;
		if ("".equals(code)) {
			result = getRootOktmo();
		} else {
			result = findOktmo(code);
		}
		if (result != null) {
			if (result.getChild2().size() == 0) {
				load(code, 1);
			}
			return result.getChild2();
		}
		return new ArrayList<OktmoN>(); // пустой список
	}

	/**
	 * @param code
	 * @param mode
	 *            1 - спуск (дети), 0 - подъем (разделы)
	 */
	public void load(String code, int mode) {
		load(code, mode, 0);
	}

	public void load(String code, int mode, int part) {
		try {
			// part - значение RAZDEL, 0 - без отбора по разделу
			String likeCode = "";
			// The code splits into 2/3/3/3-digit segments, and any segment past the end of a short
			// code becomes zeros.
			String region = (code.length() >= 2) ? code.substring(0, 2) : "00";
			String district = (code.length() >= 5) ? code.substring(2, 5)
					: "000";
			String settlement = (code.length() >= 8) ? code.substring(5, 8)
					: "000";
			String sublevel = (code.length() >= 11) ? code.substring(8, 11)
					: "000";

			// Mode 0 example: "45123456789" gives "45123456%".
			if (mode == 0) {
				likeCode = region + district + settlement + '%';
			} else {
				// непосредственные потомки: первый ненулевой уровень заменяется маской
				likeCode = region.equals("00") ? "__000000000" : region
						+ (district.equals("000") ? "___000000"
								: district
										+ (settlement.equals("000") ? "___000"
												: settlement + "___"));
			}
			String sql = "SELECT " + getAllFields() + " FROM " + getTableName()
					+ " WHERE KOD LIKE ?"
					+ (part == 0 ? "" : " and RAZDEL=" + part);
			if (mode == 1) {
				// The mode 1 mask also matches the node itself ("45___000000" matches
				// "45000000000"), so the node's own row is excluded.
				sql += " and KOD<>?";
			}
			PreparedStatement statement = prepareStatement(sql);
			try {
				statement.setString(1, likeCode);
				if (mode == 1) {
					statement.setString(2, code);
				}
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					OktmoN item = initData(rs);
					if (item != null) {
						putMap(item);
					}
				}
			} finally {
				statement.close();
			}

		} catch (DaoException | SQLException e) {
			// Errors are only printed and not rethrown, so the caller finds the tree unchanged and
			// its lookups return null.
			e.printStackTrace();
		}
	}

	/**
	 * Привязка ОКТМО
	 */
	private void putMap(OktmoN item) {
		OktmoN parent = findOktmo(item.getParentCode());
		// A row whose parent lookup returns the row's own code is not added as its own child.
		if (!parent.getCode().equals(item.getCode())) {
			parent.addChild(item);
		}
	}

	/**
	 * Формирование данных
	 * 
	 * @param rs
	 * @throws SQLException
	 */
	private OktmoN initData(ResultSet rs) throws SQLException {
		if (rs != null) {
			OktmoN result = new OktmoNDetails(rs.getString("KOD"),
					rs.getString("NAME"), rs.getInt("RAZDEL"));

			result.setCentrum(rs.getString("CENTRUM"));
			result.setNAct(rs.getString("NOMAKT"));
			result.setStatus(rs.getFloat("STATUS"));

			result.setDateUpd(rs.getDate("DATE_UPD"));
			result.setDateIn(rs.getDate("DATE_IN"));

			return result;
		}
		return null;
	}
}
