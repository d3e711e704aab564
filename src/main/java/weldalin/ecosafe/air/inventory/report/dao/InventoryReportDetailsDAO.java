/*
 * Stores and loads the detail rows of an inventory report in INVENTORY_REPORT_DETAIL. loadReport
 * fills a report's item list from the rows that match its id. save walks that list and deletes,
 * inserts or updates each item according to its flags. The scalar columns and the REPORT blob are
 * written by separate statements, and the blob is written after its row. Every write prepares its
 * statement afresh and commits on its own. An item's dirty and new flags are cleared only after a
 * commit succeeds. Failures are printed and leave the flags set. executeScript links the table to
 * INVENTORY_REPORT with a cascading foreign key.
 */
package weldalin.ecosafe.air.inventory.report.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
import weldalin.ecosafe.air.inventory.report.InventoryReport;
import weldalin.ecosafe.air.inventory.report.InventoryReportDetails;
import weldalin.jdbreport.model.AiReportBook;

import and.dbcomp.dao.DaoException;
import and.swing.Date;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.SaveReportException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InventoryReportDetailsDAO extends AbstractDao
{
    protected static final Logger log = LoggerFactory.getLogger(InventoryControllerBean.class);
	
    public static final String TABLE_NAME="INVENTORY_REPORT_DETAIL";

    /**
     * Each entry pairs a column name with its type. The key is the pair ID and REPORTID, which
     * update and delete bind in that order.
     */
    private final String[][] PK_FIELDS = new String[][] {{"ID", "TID"}, {"REPORTID", "TID"}};
    
    /**
     * REPORT is listed here but is absent from insertSql and updateSql. It is written only through
     * updateDataSql.
     */
    private final String[][] FIELDS = new String[][] {
            {"IND", "TSMALL"},
            {"PARENT", "TSMALL"},
            {"REM", "TCHAR500"},
            {"CREATETIME", "numeric(15)"},
            {"CREATOR", "varchar(50)"},
            {"REPORTTYPE", "TSMALL"},
            {"REPORT", "BLOB"},
          
    };

    private PreparedStatement selectStatement;
    private final String selectSql = "select ID, IND, PARENT, REM, CREATETIME, CREATOR, REPORTTYPE, REPORT from "+TABLE_NAME+
            " where REPORTID = ?";

    private final String insertSql = "insert into "+TABLE_NAME+" (ID, REPORTID, IND, PARENT, REM, CREATETIME, CREATOR, REPORTTYPE) values (?, ?, ?, ?, ?, ?, ?, ?)";

    private final String updateSql = "update "+TABLE_NAME+" SET IND = ?, PARENT = ?, REM = ?, CREATETIME = ?, CREATOR = ?, REPORTTYPE = ? where ID = ? and REPORTID = ?";

    /**
     * This statement matches on ID alone and sets only the blob, so the row must already exist
     * when it runs.
     */
    private final String updateDataSql = "update "+TABLE_NAME+" SET REPORT = ? where ID = ?";
    		
    private PreparedStatement deleteStatement;

    private PreparedStatement insertStatement;

    private PreparedStatement updateStatement;

    private PreparedStatement updateDataStatement;

    private PreparedStatement selectDataStatement;

    @Override
    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }
    
    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void executeScript() {
        createForeignKey();
    }
    
    /**
     * With this key, deleting an INVENTORY_REPORT row or changing its ID cascades to its detail
     * rows. A failure is rolled back and printed, and the caller is not told.
     */
    protected void createForeignKey() {
        try {
            String script = 
                "alter table "+getTableName()+" add foreign key(REPORTID) references "+"INVENTORY_REPORT(ID) on update cascade on delete cascade";
            Statement statement = getConnection().createStatement();
            statement.execute(script);
            commit();
        } catch (SQLException e) {
            rollback();
            e.printStackTrace();
        } catch (DaoException e) {
            rollback();
            e.printStackTrace();
        }            
    }
    
    /**
     * Items are put into the report's list keyed by their IND value, so two rows with the same IND
     * leave only the last one read. An exception is printed and stops the loop, and items already
     * added stay in the list.
     */
    public void loadReport(InventoryReport result) {
        try {
            this.selectStatement = prepareStatement(selectSql);
            selectStatement.setLong(1, result.getId());
            ResultSet rs = executeQuery(selectStatement);
            HashMap m = new HashMap();
            while (rs.next())
            {
                InventoryReportDetails item = new InventoryReportDetails();
                item.setId(rs.getLong("ID"));
                item.setIndex(rs.getInt("IND"));
                item.setParent(rs.getInt("PARENT"));
                item.setName(rs.getString("REM"));
                item.setCreator(rs.getString("CREATOR"));
                // A CREATETIME of 0, which getLong also returns for SQL NULL, leaves the item
                // without a create date.
                long time = rs.getLong("CREATETIME");
                if(time!=0)
                {
                    Date date =new Date();
                    date.setTime(time);
                    item.setCreateDate(date);
                }
                item.setDataType(rs.getInt("REPORTTYPE"));
                Blob blob = rs.getBlob("REPORT");
                // A null or empty blob leaves the item without data; otherwise it is read back in the
                // "jrpt" format that updateData writes.
                if (blob!=null && blob.length()>0)
                {
                    ReportBook book = new AiReportBook();
                    book.open(blob.getBinaryStream(), book.getReaderClass("jrpt"));
                    item.setData(book);
                }
                System.out.println("load report id="+item.getId()
                        +" ind="+item.getIndex()+
                        " rem ="+item.getName()+
                        " parent = "+item.getParent()
                        +"  report="+item.getData());
                // Clearing both flags marks the item as matching its row, so save skips it until
                // it changes again.
                item.resetDirty();
                item.resetNew();
                result.getReportList().put(item.getIndex(),item);
             }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (DaoException ex) {
            ex.printStackTrace();
        } catch (LoadReportException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * A null list saves nothing. An id of 0 means no row exists yet, so the item is inserted; any
     * other id is updated. The boolean results of insert and update are ignored, so a failed item
     * keeps its flags and is retried on the next save.
     */
    public void save(InventoryReport data) {
        if (data.getReportList()!=null)
        {
            for(InventoryReportDetails item : data.getReportList().values())
            {
                if(item.isDeleted())
                    delete(item, data.getId());
                else
                {
                    if (item.isDirty()||item.isNew())
                    {
                        if(item.getId()==0)
                        {
                            insert(item, data.getId());
                        }
                        else
                            update(item, data.getId());
                    }
                }
            }
        }
    }

    /**
     * Writes the scalar columns and then, when the item carries data, the blob. If the blob write
     * fails, rollback is called and false is returned with the flags still set. Returns true only
     * after both steps succeed.
     */
    private boolean update(InventoryReportDetails data, long reportId)
    {
        boolean result = false;
        try {
            updateStatement =
                prepareStatement(updateSql);
            try {
                System.out.println("update id="+data.getId()+"  name="+data.getName());
                updateStatement.setInt(1, data.getIndex());
                updateStatement.setInt(2, data.getParent());
                updateStatement.setString(3, data.getName());
                // Without a create date the row gets the current time, but the item's own date
                // stays null.
                if (data.getCreateDate()!= null)
                    updateStatement.setLong(4, data.getCreateDate().getTime());
                else
                    updateStatement.setLong(4, new Date().getTime());
                updateStatement.setString(5, data.getCreator());
                updateStatement.setLong(6, data.getDataType());
                updateStatement.setLong(7, data.getId());
                updateStatement.setLong(8, reportId);
                executeUpdate(updateStatement);
                if(data.getData()!=null && !updateData(data))
                {
                    rollback();
                    return result;
                }
                commit();
                data.resetDirty();
                data.resetNew();
                result = true;
                
            } finally {
                updateStatement.close();
            }
        } catch (SQLException ex)
        {
            ex.printStackTrace();
        } catch (DaoException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * Serializes the item's data into memory and binds the whole byte array as REPORT for the row
     * with the item's id. Returns true after the commit. Any SQL, DAO or report-save failure is
     * printed and yields false.
     */
    private boolean updateData(InventoryReportDetails data) {
        boolean result = false;
        try {
            updateDataStatement =
                prepareStatement(updateDataSql);
            try {
                System.out.println("   updateData id="+data.getId());
                updateDataStatement.setLong(2, data.getId());
                ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
                // only report books (type 2) are serialized, other types are stored empty
                if (data.getDataType() == 2)
                {
                    ReportBook book = (ReportBook)data.getData();
                    ReportWriter writer = book.getWriterClass("jrpt");
                    writer.save(stream, book);
                }
                // available() on a ByteArrayInputStream gives the full array length, so all bytes
                // are bound. For a type other than 2 that length is 0, and loadReport then reads
                // the row back without data.
                ByteArrayInputStream inputStream = new ByteArrayInputStream(stream.toByteArray());
                updateDataStatement.setBinaryStream(1, inputStream, inputStream.available());
                executeUpdate(updateDataStatement);
                commit();
                data.resetDirty();
                data.resetNew();
                result = true;
                
            } finally {
                updateDataStatement.close();
            }
            commit();
         } catch (SQLException ex) {
             ex.printStackTrace();
         } catch (DaoException ex)
        {
            ex.printStackTrace();
        } catch (SaveReportException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts the scalar columns and commits, then writes the blob when the item has data. Returns
     * true only when both steps succeed.
     */
    private boolean insert(InventoryReportDetails data, long reportId)
    {
        boolean result = false;
        try {
            insertStatement =
                prepareStatement(insertSql);
            try {
                // For example, a generated id of 57 and index 3 give 57003, so the last three
                // digits carry the index when it lies between 0 and 999.
                long newId = (this.genNewId()*1000L)+data.getIndex();
                System.out.println("insert id="+reportId+"  name="+data.getName());
                insertStatement.setLong(1, newId);
                insertStatement.setLong(2, reportId);
                insertStatement.setInt(3, data.getIndex());
                insertStatement.setInt(4, data.getParent());
                insertStatement.setString(5, data.getName());
                // Precondition: the item must have a create date. Unlike update, there is no
                // fallback here, and a null date throws NullPointerException out of save.
                insertStatement.setLong(6, data.getCreateDate().getTime());
                insertStatement.setString(7, data.getCreator());
                insertStatement.setInt(8, data.getDataType());
                executeUpdate(insertStatement);
                commit();
                // The id is given to the item only once its row is committed, so after a failed
                // insert a later save inserts again.
                data.setId(newId);
                // If the blob write fails, the row already exists and the item keeps its new id
                // and flags. The next save therefore updates the row instead of inserting it
                // again.
                if(data.getData()!=null && !updateData(data))
                    return result;
                data.resetDirty();
                data.resetNew();
                result = true;
            } finally {
                insertStatement.close();
            }
        } catch (SQLException ex)
        {
            ex.printStackTrace();
        } catch (DaoException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }        

    /**
     * Removes the row matching both the item id and the report id. The item stays in the report's
     * list; only its flags are cleared.
     */
    private void delete(InventoryReportDetails item, long reportId)
    {
        try {
            deleteStatement = prepareStatement(getDeleteSql());
            deleteStatement.setLong(1, item.getId());
            deleteStatement.setLong(2, reportId);
            executeUpdate(deleteStatement);
            commit();
            item.resetNew();
            item.resetDirty();
        } catch (SQLException ex)
        {
            ex.printStackTrace();
        } catch (DaoException ex)
        {
            ex.printStackTrace();
        }
    }
}
