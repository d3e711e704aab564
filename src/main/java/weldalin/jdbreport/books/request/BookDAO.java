/*
 * Stores a tree of report folders and reports in one table, where each row holds a parent FOLDER
 * id, a position ORD, a NAME, an ISREPORT flag and a serialized REPORT blob. Reading builds the
 * tree top down: rows with ISREPORT set become Report leaves, and every other row becomes a Book
 * whose children come from a further query on its own id. Writes take FOLDER and ORD from the
 * item's current tree parent, so an item must already sit under its parent before insert or
 * update. Report contents travel separately in the "jrpt" format through getReport and setReport.
 * insert, update, remove and setReport commit after their statements and roll back on the
 * exceptions they catch.
 */
package weldalin.jdbreport.books.request;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.jdbreport.books.Book;
import weldalin.jdbreport.books.BookController;
import weldalin.jdbreport.books.BookItem;
import weldalin.jdbreport.books.Report;
import weldalin.jdbreport.model.AiReportBook;

import and.dbcomp.dao.DaoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.SaveReportException;

public class BookDAO extends AbstractDao implements BookController {

    private static final String TABLE_NAME = "REPORTBOOK";
    private static final String[][] PK_FIELDS = {{"ID", "INTEGER"}};
    /**
     * Column names with their SQL types; ID is kept apart as the key, and REPORT is written only
     * by setReport, never by insert or update.
     */
    private static final String[][] FIELDS = {{"FOLDER", "INTEGER"},
            {"ORD", "INTEGER"}, {"NAME", "VARCHAR(500)"},
            {"ISREPORT","SMALLINT"}, { "REPORT", "BLOB" }};

    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    public List<BookItem> getBookList() throws DaoException {
       return getBookList(0);
    }

    /**
     * A folder above 0 selects that row's children; 0 or a negative value selects the top level,
     * whose FOLDER is 0 or NULL. Each Book found here runs a nested query while this result set is
     * still open, so the recursion depth equals the folder nesting.
     */
    public List<BookItem> getBookList(int folder) throws DaoException {
        ArrayList<BookItem> list = new ArrayList<BookItem>();
        try {
            String sql = "select ID, ORD, FOLDER, NAME, ISREPORT from "
                    + getTableName();
            if (folder > 0){
                sql += " where FOLDER="+folder;
            } else {
                sql += " where FOLDER=0 or FOLDER is null";
            }
            PreparedStatement pst = prepareStatement(sql + " order by ORD");

            try {
                ResultSet rs = executeQuery(pst);
               
                while (rs.next()) {
                    // ISREPORT is a SMALLINT; JDBC reads any nonzero value as true.
                    boolean isReport = rs.getBoolean("ISREPORT");
                    BookItem item;
                    if (isReport)
                        item = new Report(rs.getInt("ID"),
                            rs.getString("NAME"));
                    else {
                        Book rootItem =new Book(rs.getInt("ID"),
                            rs.getString("NAME"));
                        // Recursive call loads this folder's children, already ordered by ORD.
                        rootItem.setChilds(getBookList(rootItem.getId()));
                        item = rootItem;
                    }
                    list.add(item);
                }
                return list;
            } finally {
                // Closing the statement also closes the result set read above.
                pst.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Id assignment and the insert commit together; on an SQL or DAO failure the work is rolled
     * back and the error rethrown.
     */
    public void insert(BookItem item) throws DaoException {
        try {
            doInsert(item);
            commit();
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        } catch (DaoException e) {
            rollback();
            throw e;
        }
    }

    private void doInsert(BookItem item)
            throws SQLException, DaoException {
        // An id of 0 means not yet assigned; the generated id is written back into the item, so
        // the caller sees the stored id afterwards.
        if (item.getId() == 0)
            item.setId((int)genId());

        // Column order matches setParams' indexes 1 to 5, with ID last, so the same binder also
        // serves update's "where ID=?".
        PreparedStatement pst = prepareStatement("insert into "
                + getTableName()
                + "(FOLDER, ORD, NAME, ISREPORT, ID) values (?,?,?,?,?)");
        try {
            setParams(item, pst);
            execute(pst);
        } finally {
            pst.close();
        }
    }

    /**
     * Rewrites only the tree fields of an existing row; the REPORT blob is left as it is.
     */
    public void update(BookItem item) throws DaoException {
        try {
            PreparedStatement pst = prepareStatement("update "
                            + getTableName()
                            + " set FOLDER=?, ORD=?, NAME=?,ISREPORT=? where ID=?");
            try {
                setParams(item, pst);
                executeUpdate(pst);
                commit();
            } finally {
                pst.close();
            }
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        } catch (DaoException e) {
            rollback();
            throw e;
        }
    }

    /**
     * Example: an item that is the third child of folder 7 gets FOLDER=7 and ORD=2. A parent that
     * is not a BookItem gives FOLDER 0 but still an ORD from its index, and an item with no parent
     * gets 0 for both.
     */
    private void setParams(BookItem item, PreparedStatement pst)
            throws SQLException{
        int folderId = 0;
        int ord = 0; //порядок
        TreeNode parent = item.getParent();
        if (parent != null){
            if (parent instanceof BookItem)
                folderId = ((BookItem)parent).getId();
            ord = parent.getIndex(item);
        }
        pst.setInt(1, folderId);
        pst.setInt(2, ord);
        pst.setString(3, item.getName());
        // ISREPORT is true only for Report instances; every other BookItem is stored as a folder.
        pst.setBoolean(4, item instanceof Report);
        pst.setInt(5, item.getId());
    }

    /**
     * Deletes the row itself, then the rows whose FOLDER is its id, one level down, in one
     * transaction.
     */
    public void remove(BookItem item) throws DaoException {
        try {
            PreparedStatement pst = prepareStatement(getDeleteSql());
            try {
                pst.setInt(1, item.getId());
                execute(pst);
                removeChild(item.getId());
                commit();
            } finally {
                pst.close();
            }
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        } catch (DaoException e) {
            rollback();
            throw e;
        }
    }

    private void removeChild(int folderId)
            throws SQLException, DaoException{
        PreparedStatement pst = prepareStatement("delete from "
                + getTableName() + " where FOLDER=?");
        try {
            pst.setInt(1, folderId);
            execute(pst);
        } finally {
            pst.close();
        }
    }

    /**
     * Returns null both when no row has this id and when its REPORT blob is NULL.
     */
    public ReportBook getReport(int id) throws DaoException {
        try {
            PreparedStatement pst = prepareStatement("select REPORT from "
                    + getTableName() + " where ID=?");
            try {
                pst.setInt(1, id);
                ResultSet rs = executeQuery(pst);
                if (rs.next()){
                    Blob blob = rs.getBlob("REPORT");
                    if (blob == null)
                        return null;

                    ReportBook report = new AiReportBook();
                    // The blob stream belongs to the open result set, so the report must be fully
                    // read here, before the finally block closes the statement.
                    report.open(blob.getBinaryStream(),
                        report.getReaderClass("jrpt"));
                    return report;
                }
                return null;
            } finally {
                pst.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        } catch (LoadReportException e) {
            throw new DaoException(e);
        }
    }

    /**
     * The report is serialized into memory first, so the whole byte count is known when it is
     * bound to the statement.
     */
    public void setReport(int id, ReportBook report) throws DaoException {
        try {
            PreparedStatement pst = prepareStatement("update "
                    + getTableName() + " set REPORT=? where ID=?");
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ReportWriter writer = report.getWriterClass("jrpt");
                writer.save(os, report);
                ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
                // For a ByteArrayInputStream, available() is the full length of the written array.
                pst.setBinaryStream(1, is, is.available());
                pst.setInt(2, id);
                executeUpdate(pst);
            } finally {
                pst.close();
            }
            commit();
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        } catch (SaveReportException e) {
            rollback();
            throw new DaoException(e);
        }
    }

    /**
     * Query returning the largest ID stored in the table.
     */
    protected String getMaxIdSql() {
        return "select max(ID) from " + getTableName();
    }
}
