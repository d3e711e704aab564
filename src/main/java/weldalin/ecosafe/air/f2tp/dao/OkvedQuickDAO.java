/*
 * Serves a fixed, ordered reference list of two-character codes, each paired with a descriptive
 * name and a short part group, through getList. The list is built once in a static initializer
 * when the class loads and is shared by every instance. The class also describes a table, its
 * primary-key column and its data columns to its AbstractDao base through three overridden
 * getters. getList has a second path that reads CODE, NAME and PART rows from that table into the
 * same shared list.
 */
package weldalin.ecosafe.air.f2tp.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.f2tp.OkvedQuickRef;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OkvedQuickDAO extends AbstractDao  {

    /**
     * Returned by getTableName as the name of the table the DAO describes.
     */
    private static final String TABLE_NAME = "OKVK";

    /**
     * Static, so every OkvedQuickDAO instance reads and fills this one list. getList hands out
     * this object itself, so any change a caller makes to it is seen by every later caller.
     */
    private static List<OkvedQuickRef> list = new ArrayList<OkvedQuickRef>();

    // Built-in list; since it is never null, getList returns it without querying the table
    static {
        // Each entry is code, name and part, in that order. getList returns entries in insertion
        // order, so codes come out ascending from "01" to "99", with "OT" last.
        list.add(new OkvedQuickRef("01", "Сельское хозяйство, охота и предоставление услуг в этих областях", "A"));
        list.add(new OkvedQuickRef("02", "Лесное хозяйство, охота и предоставление услуг в этой области", "A"));
        list.add(new OkvedQuickRef("05", "Рыбоводство  и  предоставление услуг в этих областях", "B"));
        list.add(new OkvedQuickRef("10", "Добыча каменного угля, бурого угля и торфа", "CA"));
        list.add(new OkvedQuickRef("11", "Добыча сырой нефти и природного газа; предоставление услуг в этих областях", "CA"));
        list.add(new OkvedQuickRef("12", "Добыча урановой и ториевой руд", "CA"));
        list.add(new OkvedQuickRef("13", "Добыча металлических руд", "CB"));
        list.add(new OkvedQuickRef("14", "Добыча прочих полезных ископаемых", "CB"));
        list.add(new OkvedQuickRef("15", "Производство пищевых продуктов, включая напитки", "DA"));
        list.add(new OkvedQuickRef("16", "Производство табачных изделий", "DA"));
        list.add(new OkvedQuickRef("17", "Текстильное производство", "DB"));
        list.add(new OkvedQuickRef("18", "Производство одежды; выделка и крашение меха", "DB"));
        list.add(new OkvedQuickRef("19", "Производство кожи, изделий из кожи и производство обуви", "DC"));
        list.add(new OkvedQuickRef("20", "Обработка древесины и производство изделий из дерева и пробки, кроме мебели", "DD"));
        list.add(new OkvedQuickRef("21", "Производство целлюлозы, древесной массы, бумаги, картонаи изделий из них", "DE"));
        list.add(new OkvedQuickRef("22", "Издательская и полиграфическая деятельность, тиражирование записанных носителей информации", "DE"));
        list.add(new OkvedQuickRef("23", "Производство кокса, нефтепродуктов и ядерных материалов", "DF"));
        list.add(new OkvedQuickRef("24", "Химическое производство", "DG"));
        list.add(new OkvedQuickRef("25", "Производство резиновых и пластмассовых изделий", "DH"));
        list.add(new OkvedQuickRef("26", "Производство прочих неметалических минеральных продуктов", "DI"));
        list.add(new OkvedQuickRef("27", "Метталлургическое производство", "DJ"));
        list.add(new OkvedQuickRef("28", "Производство готовых металлических изделий", "DJ"));
        list.add(new OkvedQuickRef("29", "Производство машин и оборудования", "DK"));
        list.add(new OkvedQuickRef("30", "Производство офисного оборудования и вычислительной техники", "DL"));
        list.add(new OkvedQuickRef("31", "Производство электрических машин и электрооборудования", "DL"));
        list.add(new OkvedQuickRef("32", "Производство аппаратуры для радио, телевидения и связи", "DL"));
        list.add(new OkvedQuickRef("33", "Производство изделий медицинской техники, средств измерений, оптических приборов и аппаратуры", "DL"));
        list.add(new OkvedQuickRef("34", "Производство автомобилей, прицепов и полуприцепов", "DM"));
        list.add(new OkvedQuickRef("35", "Производство судов, летательных и космических аппаратов и прочих транспортных средств", "DM"));
        list.add(new OkvedQuickRef("36", "Производство мебели и прочей продукции, не включенной в другие группировки", "DN"));
        list.add(new OkvedQuickRef("37", "Обработка вторичного сырья", "DN"));
        list.add(new OkvedQuickRef("40", "Производство, передача и распределение электроэнергии, газа, пара и горячей воды", "E"));
        list.add(new OkvedQuickRef("41", "Сбор, очистка и распределение воды", "E"));
        list.add(new OkvedQuickRef("45", "Строительство", "F"));
        list.add(new OkvedQuickRef("50", "Торговля автотранспортными средствами и мотоциклами, их техническое обслуживание и ремонт", "G"));
        list.add(new OkvedQuickRef("51", "Оптовая торговля,  включая торговлю через агентов, кроме торговли автотранспортными средствами и мотоциклами", "G"));
        list.add(new OkvedQuickRef("52", "Розничная торговля, кроме торговли автотранспортными средствами и мотоциклами; ремонт бытовых изделий и предметов личного пользования", "G"));
        list.add(new OkvedQuickRef("55", "Деятельность гостиниц и ресторанов", "H"));
        list.add(new OkvedQuickRef("60", "Деятельность сухопутного транспорта", "I"));
        list.add(new OkvedQuickRef("61", "Деятельность водного транспорта", "I"));
        list.add(new OkvedQuickRef("62", "Деятельность воздушного транспорта", "I"));
        list.add(new OkvedQuickRef("63", "Вспомогательная и дополнительная транспортная деятельность", "I"));
        list.add(new OkvedQuickRef("64", "Связь", "I"));
        list.add(new OkvedQuickRef("65", "Финансовое посредничество", "J"));
        list.add(new OkvedQuickRef("66", "Страхование", "J"));
        list.add(new OkvedQuickRef("67", "Вспомогательная деятельность в сфере финансового посредничества и страхования", "J"));
        list.add(new OkvedQuickRef("70", "Операции с недвижимым имуществом", "K"));
        list.add(new OkvedQuickRef("71", "Аренда машин и оборудования без оператора; прокат бытовых изделий и предметов личного пользования", "K"));
        list.add(new OkvedQuickRef("72", "Деятельность, связанная с использованием вычислительной техники и информационных технологий", "K"));
        list.add(new OkvedQuickRef("73", "Научные исследования и разработки", "K"));
        list.add(new OkvedQuickRef("74", "Предоставление прочих видов услуг", "K"));
        list.add(new OkvedQuickRef("75", "Государственное управление и обеспечение военной безопасности; обязательное социальное обеспечение", "L"));
        list.add(new OkvedQuickRef("80", "Образование", "M"));
        list.add(new OkvedQuickRef("85", "Здравоохранение и предоставление социальных услуг", "N"));
        list.add(new OkvedQuickRef("90", "Удаление сточных вод, отходов и аналогичная деятельность", "O"));
        list.add(new OkvedQuickRef("91", "Деятельность общественных объединений", "O"));
        list.add(new OkvedQuickRef("92", "Деятельность по  организации отдыха и развлечений, культуры и спорта", "O"));
        list.add(new OkvedQuickRef("93", "Предоставление персональных услуг", "O"));
        list.add(new OkvedQuickRef("95", "Предоставление услуг по ведению домашнего хозяйства", "P"));
        list.add(new OkvedQuickRef("99", "Деятельность экстерриториальных организаций", "Q"));
        // This is the only entry whose code is not numeric and whose part is null, so anything
        // that reads the part from the list must accept null.
        list.add(new OkvedQuickRef("OT", "Прочие виды экономической деятельности", null));
    }

    /**
     * Pairs of column name and SQL type, marking CODE as the key column. Two characters fit every
     * built-in code, for example "05" and "OT".
     */
    private static final String[][] PK_FIELDS = new String [][] {
            {"CODE", "VARCHAR(2)"}
    };

    /**
     * Non-key columns as name and type pairs. The column names match those getList reads by label.
     * PART at two characters fits the longest built-in part values, such as "CA" and "DL".
     */
    private static final String[][] FIELDS = new String [][] {
            {"NAME", "VARCHAR(250)"},
            {"PART", "VARCHAR(2)"}
    };

    /**
     * Supplies the data columns to the base class. The same array is returned on every call.
     */
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    /**
     * Supplies the key column definitions to the base class.
     */
    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    /**
     * Supplies the table name to the base class.
     */
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the shared static list, either as set up at class load or as filled from the table.
     * A SQLException raised while reading is rethrown wrapped in DaoException.
     */
    public List<OkvedQuickRef> getList() throws DaoException {
        // A non-null list is returned as is, whether it is empty, partly filled or complete.
        if (list != null) {
            return list;
        }
        // The list is assigned before the query runs. If reading fails partway through, the rows
        // added so far stay in it, and later calls return that partial list.
        list = new ArrayList<OkvedQuickRef>();
        try {
            // The SELECT text comes from getSelectAllSql in the base class, built for the table
            // and columns declared above.
            PreparedStatement selectStatement = prepareStatement(getSelectAllSql());
            try {
                ResultSet rs = executeQuery(selectStatement);
                // Each row becomes one entry, with columns read by label rather than position. A
                // row with a null PART gives an entry with a null part, like the built-in "OT"
                // entry.
                while (rs.next()) {
                    String code = rs.getString("CODE");
                    OkvedQuickRef okved = new OkvedQuickRef(code, rs.getString("NAME"), rs.getString("PART"));
                    list.add(okved);
                }
            } finally {
                // Closing in finally releases the statement even when reading a row throws. Under
                // JDBC, closing a Statement also closes its current ResultSet.
                selectStatement.close();
            }
        } catch (SQLException e) {
            // Converts the checked SQLException into the DaoException that getList declares,
            // keeping the original as the cause.
            throw new DaoException(e);
        }
        // Returns the same object that was stored in the static field, so the next call takes the
        // early return at the null check.
        return list;
    }
}
