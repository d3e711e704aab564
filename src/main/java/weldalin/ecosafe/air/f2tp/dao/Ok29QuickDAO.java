/*
 * Supplies a fixed, in-memory list of two-character activity codes, each with a Russian
 * description and a part letter, through getList, and tells AbstractDao the layout of a table that
 * would hold the same data. The static block fills one list, shared by every instance, when the
 * class is initialised. getList hands back that same list. Only when the static field is null does
 * getList rebuild it from the table, turning each row into an Ok29QuickRef built from the CODE,
 * NAME and PART columns declared here.
 */
package weldalin.ecosafe.air.f2tp.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.f2tp.Ok29QuickRef;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Table metadata reaches AbstractDao through the three overridden getters, while the query helpers
 * that getList calls come from AbstractDao.
 */
public class Ok29QuickDAO extends AbstractDao {

    /**
     * This is the table name AbstractDao receives through getTableName.
     */
    private static final String TABLE_NAME = "OK29VK";

    /**
     * The field is static and mutable. Every caller of getList receives this one list object, so
     * an add or remove by any caller is seen by all others for the life of the class.
     */
    private static List<Ok29QuickRef> list = new ArrayList<Ok29QuickRef>();

    static {

        // Entries are added in ascending code order, and each part letter groups several codes:
        // for example, 10, 11 and 12 all carry part CA. Codes skip values such as 03, 04 and 06 to
        // 09, so a code cannot be used as a list index.
        list.add(new Ok29QuickRef("01", "Сельское хозяйство, охота и предоставление услуг в этих областях", "A"));
        list.add(new Ok29QuickRef("02", "Лесное хозяйство, охота и предоставление услуг в этой области", "A"));
        list.add(new Ok29QuickRef("05", "Рыбоводство  и  предоставление услуг в этих областях", "B"));
        list.add(new Ok29QuickRef("10", "Добыча каменного угля, бурого угля и торфа", "CA"));
        list.add(new Ok29QuickRef("11", "Добыча сырой нефти и природного газа; предоставление услуг в этих областях", "CA"));
        list.add(new Ok29QuickRef("12", "Добыча урановой и ториевой руд", "CA"));
        list.add(new Ok29QuickRef("13", "Добыча металлических руд", "CB"));
        list.add(new Ok29QuickRef("14", "Добыча прочих полезных ископаемых", "CB"));
        list.add(new Ok29QuickRef("15", "Производство пищевых продуктов, включая напитки", "DA"));
        list.add(new Ok29QuickRef("16", "Производство табачных изделий", "DA"));
        list.add(new Ok29QuickRef("17", "Текстильное производство", "DB"));
        list.add(new Ok29QuickRef("18", "Производство одежды; выделка и крашение меха", "DB"));
        list.add(new Ok29QuickRef("19", "Производство кожи, изделий из кожи и производство обуви", "DC"));
        list.add(new Ok29QuickRef("20", "Обработка древесины и производство изделий из дерева и пробки, кроме мебели", "DD"));
        list.add(new Ok29QuickRef("21", "Производство целлюлозы, древесной массы, бумаги, картонаи изделий из них", "DE"));
        list.add(new Ok29QuickRef("22", "Издательская и полиграфическая деятельность, тиражирование записанных носителей информации", "DE"));
        list.add(new Ok29QuickRef("23", "Производство кокса, нефтепродуктов и ядерных материалов", "DF"));
        list.add(new Ok29QuickRef("24", "Химическое производство", "DG"));
        list.add(new Ok29QuickRef("25", "Производство резиновых и пластмассовых изделий", "DH"));
        list.add(new Ok29QuickRef("26", "Производство прочих неметалических минеральных продуктов", "DI"));
        list.add(new Ok29QuickRef("27", "Метталлургическое производство", "DJ"));
        list.add(new Ok29QuickRef("28", "Производство готовых металлических изделий", "DJ"));
        list.add(new Ok29QuickRef("29", "Производство машин и оборудования", "DK"));
        list.add(new Ok29QuickRef("30", "Производство офисного оборудования и вычислительной техники", "DL"));
        list.add(new Ok29QuickRef("31", "Производство электрических машин и электрооборудования", "DL"));
        list.add(new Ok29QuickRef("32", "Производство аппаратуры для радио, телевидения и связи", "DL"));
        list.add(new Ok29QuickRef("33", "Производство изделий медицинской техники, средств измерений, оптических приборов и аппаратуры", "DL"));
        list.add(new Ok29QuickRef("34", "Производство автомобилей, прицепов и полуприцепов", "DM"));
        list.add(new Ok29QuickRef("35", "Производство судов, летательных и космических аппаратов и прочих транспортных средств", "DM"));
        list.add(new Ok29QuickRef("36", "Производство мебели и прочей продукции, не включенной в другие группировки", "DN"));
        list.add(new Ok29QuickRef("37", "Обработка вторичного сырья", "DN"));
        list.add(new Ok29QuickRef("40", "Производство, передача и распределение электроэнергии, газа, пара и горячей воды", "E"));
        list.add(new Ok29QuickRef("41", "Сбор, очистка и распределение воды", "E"));
        list.add(new Ok29QuickRef("45", "Строительство", "F"));
        list.add(new Ok29QuickRef("50", "Торговля автотранспортными средствами и мотоциклами, их техническое обслуживание и ремонт", "G"));
        list.add(new Ok29QuickRef("51", "Оптовая торговля,  включая торговлю через агентов, кроме торговли автотранспортными средствами и мотоциклами", "G"));
        list.add(new Ok29QuickRef("52", "Розничная торговля, кроме торговли автотранспортными средствами и мотоциклами; ремонт бытовых изделий и предметов личного пользования", "G"));
        list.add(new Ok29QuickRef("55", "Деятельность гостиниц и ресторанов", "H"));
        list.add(new Ok29QuickRef("60", "Деятельность сухопутного транспорта", "I"));
        list.add(new Ok29QuickRef("61", "Деятельность водного транспорта", "I"));
        list.add(new Ok29QuickRef("62", "Деятельность воздушного транспорта", "I"));
        list.add(new Ok29QuickRef("63", "Вспомогательная и дополнительная транспортная деятельность", "I"));
        list.add(new Ok29QuickRef("64", "Связь", "I"));
        list.add(new Ok29QuickRef("65", "Финансовое посредничество", "J"));
        list.add(new Ok29QuickRef("66", "Страхование", "J"));
        list.add(new Ok29QuickRef("67", "Вспомогательная деятельность в сфере финансового посредничества и страхования", "J"));
        list.add(new Ok29QuickRef("70", "Операции с недвижимым имуществом", "K"));
        list.add(new Ok29QuickRef("71", "Аренда машин и оборудования без оператора; прокат бытовых изделий и предметов личного пользования", "K"));
        list.add(new Ok29QuickRef("72", "Деятельность, связанная с использованием вычислительной техники и информационных технологий", "K"));
        list.add(new Ok29QuickRef("73", "Научные исследования и разработки", "K"));
        list.add(new Ok29QuickRef("74", "Предоставление прочих видов услуг", "K"));
        list.add(new Ok29QuickRef("75", "Государственное управление и обеспечение военной безопасности; обязательное социальное обеспечение", "L"));
        list.add(new Ok29QuickRef("80", "Образование", "M"));
        list.add(new Ok29QuickRef("85", "Здравоохранение и предоставление социальных услуг", "N"));
        list.add(new Ok29QuickRef("90", "Удаление сточных вод, отходов и аналогичная деятельность", "O"));
        list.add(new Ok29QuickRef("91", "Деятельность общественных объединений", "O"));
        list.add(new Ok29QuickRef("92", "Деятельность по  организации отдыха и развлечений, культуры и спорта", "O"));
        list.add(new Ok29QuickRef("93", "Предоставление персональных услуг", "O"));
        list.add(new Ok29QuickRef("95", "Предоставление услуг по ведению домашнего хозяйства", "P"));
        list.add(new Ok29QuickRef("99", "Деятельность экстерриториальных организаций", "Q"));
        // The catch-all entry has a non-numeric code and a null part, so code that reads the part
        // must handle null. It is added last, so it always ends the list.
        list.add(new Ok29QuickRef("OT", "Прочие виды экономической деятельности", null));
    }

    /**
     * Each inner array pairs a column name with its SQL type. CODE is the single key column, and
     * VARCHAR(2) matches the two-character codes above.
     */
    private static final String[][] PK_FIELDS =
    { { "CODE", "VARCHAR(2)"} };

    /**
     * PART as VARCHAR(2) fits two-letter parts such as DA. NAME allows up to 250 characters, more
     * than the longest description above.
     */
    private static final String[][] FIELDS =
        { {"NAME", "VARCHAR(250)"}, {"PART", "VARCHAR(2)"} };

    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    @Override
    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The method returns the shared static list itself, not a copy, so repeated calls give back
     * the same object.
     */
    public List<Ok29QuickRef> getList() throws DaoException {
        // the list is filled statically, so the table is only read if it has been reset to null
        if (list != null) {
            return list;
        }
        // The new list is stored in the static field before any row is read. If the query fails
        // part way, the field keeps the rows added so far, and later calls return that partial
        // list without querying again.
        list = new ArrayList<Ok29QuickRef>();
        try {
            PreparedStatement selectStatement = prepareStatement(getSelectAllSql());
            try {
                // Closing the statement in the finally block also closes this result set under
                // JDBC rules, so the result set is not closed separately.
                ResultSet rs = executeQuery(selectStatement);
                while (rs.next()) {
                    String code = rs.getString("CODE");
                    // These column names match PK_FIELDS and FIELDS. A null PART column gives a
                    // null part, as with the OT entry.
                    Ok29QuickRef ok29 = new Ok29QuickRef(code, rs
                            .getString("NAME"), rs.getString("PART"));
                    list.add(ok29);
                }

            } finally {
                // This runs on both success and failure, so the statement is released even when
                // reading a row throws.
                selectStatement.close();
            }
        } catch (SQLException e) {
            // Every SQLException from preparing, executing, reading or closing is wrapped here
            // with the original kept as the cause, so callers only deal with DaoException.
            throw new DaoException(e);
        }
        return list;

    }

}
