/*
 * Stateless EJB that keeps one summary record per nature-user code, year and region in
 * HOTBEDGASSVOD, with the record's group-node tree stored as JAXB XML in the DATA blob. Loading
 * runs one select on those three values, copies version, author and ID from the columns, and takes
 * only the group nodes from the unmarshalled blob. Saving marshals the whole object and either
 * inserts it under an ID from genId or updates the row named by its record ID, committing at once.
 * SQL, DAO and JAXB failures are printed and become null, false or no change, and are not thrown.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.Importer;
import weldalin.common.exchange.ObjectParser;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.hotbedgas.HotbedGasSvod;
import weldalin.ecosafe.hotbedgas.HotbedGasSvodController;
import weldalin.ecosafe.hotbedgas.HotbedGasSvodControllerLocal;
import weldalin.ecosafe.hotbedgas.HotbedGasSvodData;
import weldalin.ecosafe.hotbedgas.PGGas;
import weldalin.ecosafe.hotbedgas.SvodNode;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;
import and.util.xml.XMLReaderHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

@Stateless
@Remote(HotbedGasSvodController.class)
@Local(HotbedGasSvodControllerLocal.class)
public class HotbedGasSvodControllerDAO extends AbstractDao 
		implements HotbedGasSvodController, HotbedGasSvodControllerLocal {
	
    /**
     * Table used by the generated insert and update statements below.
     */
    private final static String TABLE_NAME = "HOTBEDGASSVOD";

    /**
     * Single key column; its value is the string form of a genId result.
     */
    private static final String[][] PK_FIELDS = {
            { "ID", "TID" }
    };

    /**
     * The bind positions in insert and update follow this order: insert puts ID first and DOCID
     * second (always 0), while update starts at DOCID and binds ID last, so reordering these
     * entries shifts every value into another column.
     */
    private static final String[][] FIELDS =
    {
    	{ "DOCID", "NUMERIC(10,0)" },
        { "NUCODE", "TPREDPR" },
        { "REGION", "TREGION" },
        { "VERSION", "INTEGER" },
        { "YEAR_", "SMALLINT" },
        { "AUTOR", "TCHAR250" },
        { "DATA", "BLOB" },
    };
    
    private NatureUserController nuController;
    private RegionController regionController;
    private PGSvodDAO pgSvodDAO;
	private int count;
	private SvodGroupTableDAO groupDao;

    @Override
    protected String[][] getPkFieldsList()
    {
        return PK_FIELDS;
    }

    @Override
    protected String[][] getFieldsList()
    {
        return FIELDS;
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }

	/**
	 * Fills a fresh summary with the nodes the group DAO returns for code "0", giving the starting
	 * tree before any stored data is loaded.
	 */
	public void initHotbedGasSvod(HotbedGasSvod data) {
		List<SvodNode> baseNode = getGroupDao().getGroupNodes("0");
		data.setGroupNodes(baseNode);
	}

	/**
	 * Creates the group DAO on first use and reuses it for later calls on this bean instance.
	 */
	private SvodGroupTableDAO getGroupDao() {
		if(groupDao == null)
			groupDao = new SvodGroupTableDAO();
		return groupDao;
	}

	@Override
	public void changeNuCode(String oldNuCode, String newNuCode) throws WeldalinException {
		
	}

	@Override
	public void deleteNatureUser(String nu) throws WeldalinException {
		
	}

	@Override
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params)
			throws WeldalinException {
		return null;
	}

	@Override
	public Object findOldObject(Object newObject) throws ImportException {
		return null;
	}

	@Override
	public void importObject(ImportKind kind, Object parsedObject,
			ProgressListener listener) throws ImportException {
		
	}

	@Override
	public ChildPackage<?> getPackage(Object newObject)
			throws ImportException {
		return null;
	}

	@Override
	public ObjectParser createParser(XMLReaderHandler handler, String packageName)
			throws ImportException {
		return null;
	}

	@Override
	public void sendLog() {
		
	}

	@Override
	public void importData(Importer importer, ProgressListener listener)
			throws ImportException {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TaskController> getSubTasks() {
        try {
            List<TaskController> list = ServiceLocatorFactory.getLocator()
                .getTasks("weldalin.ecosafe/Air.context/Methodics.context", "PNG.context");
            // A null from the locator is passed on as null instead of an empty list.
            if (list == null) {
                return null;
            }
            // The tasks are copied into a SortedList so that callers get them in that list's
            // order; the raw type is why the method suppresses unchecked warnings.
            List<TaskController> sortList = new SortedList();
            sortList.addAll(list);
            return sortList;
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
        }
        // Also reached when the locator fails, after the stack trace is printed.
        return null;
	}
	
	/**
	 * Shared by both load methods and checkHotbedGasSvod, which bind NUCODE, YEAR_ and REGION at
	 * positions 1, 2 and 3 in that order.
	 */
	public String getSQL() {
    	return "select ID, NUCODE, REGION, VERSION, YEAR_, AUTOR, DATA from HOTBEDGASSVOD "
        		+ "where NUCODE =? and YEAR_=? and REGION=? ";
    }

	/**
	 * Returns a new object built from the first matching row, or null when no row matches or the
	 * query fails; any further matching rows are ignored.
	 */
	@Override
	public HotbedGasSvod loadHotbedGasSvod(String nucode, int year, String region) {
		HotbedGasSvod data = null;
    	try {
            PreparedStatement selectStatement = prepareStatement(getSQL());
            try {
	            selectStatement.setString(1, nucode);
	            selectStatement.setInt(2, year);
	            selectStatement.setString(3, region);
	            ResultSet rs = executeQuery(selectStatement);
	            if (rs.next()) {
	            	data = new HotbedGasSvod(nucode, year, region);
	                data.setVersion(rs.getInt("VERSION"));
	                data.setAutor(rs.getString("AUTOR"));
	                data.setRecId(rs.getString("ID"));
	                // Only the group nodes come from the blob; code, year and region come from the
	                // arguments, and version, author and ID come from the columns.
	                parseDataXml(data, getBlobString("DATA", rs));
	                // Clearing both flags marks the loaded object as stored and unchanged, so a
	                // later saveHotbedGasSvod takes the update path.
	                data.resetNew();
	                data.resetDirty();
	            } 
            } finally {
                selectStatement.close();
            }
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
        return data;
	}

	@Override
	public void loadHotbedGasSvod(HotbedGasSvod data) {
    	try {
            PreparedStatement selectStatement = prepareStatement(getSQL());
            try {
	            selectStatement.setString(1, data.getNuCode());
	            selectStatement.setInt(2, data.getYear());
	            selectStatement.setString(3, data.getRegion());
	            ResultSet rs = executeQuery(selectStatement);
	            if (rs.next()) {
	                data.setVersion(rs.getInt("VERSION"));
	                data.setAutor(rs.getString("AUTOR"));
	                data.setRecId(rs.getString("ID"));
	                parseDataXml(data, getBlobString("DATA", rs));
	                data.resetNew();
	                data.resetDirty();
	            } 
            } finally {
                selectStatement.close();
            }
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unmarshals the blob text and copies only its group nodes onto svod; on a JAXB error the
	 * trace is printed and svod keeps its current nodes.
	 */
	private void parseDataXml(HotbedGasSvod svod, String string) {
		try {
			// Same four classes as in dataToXML, so that whatever is written can be read back.
			JAXBContext con = JAXBContext.newInstance(HotbedGasSvod.class, SvodNode.class, PGGas.class, HotbedGasSvodData.class);
			// The blob text is encoded as UTF-8, matching the encoding the marshaller declares.
			InputStream in = new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
			HotbedGasSvod data = (HotbedGasSvod) con.createUnmarshaller().unmarshal(in);
			svod.setGroupNodes(data.getGroupNodes());
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns true when at least one row matches the three values; no match and a failed query
	 * both give false.
	 */
	@Override
	public boolean checkHotbedGasSvod(String nucode, int year, String region) {
		try {
            PreparedStatement selectStatement = prepareStatement(getSQL());
            try {
	            selectStatement.setString(1, nucode);
	            selectStatement.setInt(2, year);
	            selectStatement.setString(3, region);
	            ResultSet rs = executeQuery(selectStatement);
	            if (rs.next()) {
	                return true;
	            } 
            } finally {
                selectStatement.close();
            }
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
        return false;
	}
	
	/**
	 * Adds a new row and returns true, or false after printing the error; on failure the new and
	 * dirty flags stay set.
	 */
	private boolean insert(HotbedGasSvod svod) {
        try {
            PreparedStatement insertStatement = prepareStatement(getInsertSql());
            try {
                // The ID is set on svod before the statement runs, so svod keeps it even if the
                // insert fails, and the next save, still on the insert path, replaces it with a
                // new one.
                svod.setRecId(new Long(genId()).toString());
                insertStatement.setString(1, svod.getRecId());
                // DOCID is always stored as 0 by this DAO.
                insertStatement.setInt(2, 0);
                insertStatement.setString(3, svod.getNuCode());
                insertStatement.setString(4, svod.getRegion());
                insertStatement.setInt(5, svod.getVersion());
                insertStatement.setInt(6, svod.getYear());
                insertStatement.setString(7, svod.getAutor());
                // The whole object, including this ID, its version and its nodes, is marshalled
                // into DATA.
                this.storeBlobData(insertStatement, 8, this.dataToXML(svod));
                execute(insertStatement);
                // Committed immediately, so each save is its own transaction on the DAO's
                // connection.
                this.getConnection().commit();
                // The new and dirty flags are cleared only after a successful insert and commit.
                svod.resetNew();
                svod.resetDirty();
            } finally {
                insertStatement.close();
            }
            return true;
        }
        catch (SQLException | DaoException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Overwrites the row whose ID equals svod's record ID, which load or insert must have set;
     * only the dirty flag is cleared here.
     */
    private boolean update(HotbedGasSvod svod) {
        try {
            PreparedStatement updateStatement = prepareStatement(getUpdateSql());
            try {
                updateStatement.setInt(1, 0);
                updateStatement.setString(2, svod.getNuCode());
                updateStatement.setString(3, svod.getRegion());
                updateStatement.setInt(4, svod.getVersion());
                updateStatement.setInt(5, svod.getYear());
                // A null author is stored as an empty string, while insert passes it through
                // unchanged.
                updateStatement.setString(6, svod.getAutor() == null ? "" : svod.getAutor());
                this.storeBlobData(updateStatement, 7, this.dataToXML(svod));
                // The key is bound last, after the seven FIELDS values.
                updateStatement.setString(8, svod.getRecId());
                execute(updateStatement);
                this.getConnection().commit();
                svod.resetDirty();
            } finally {
                updateStatement.close();
            }
            return true;
        }
        catch (SQLException | DaoException e) {
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * Marshals svod to indented XML; after a JAXB error the trace is printed and whatever text was
	 * already written, possibly none, is returned.
	 */
	public String dataToXML(HotbedGasSvod svod) {
		StringWriter writer = new StringWriter();
		try {
			JAXBContext con = JAXBContext.newInstance(HotbedGasSvod.class, SvodNode.class, PGGas.class, HotbedGasSvodData.class);
			Marshaller marshaller = con.createMarshaller();
					marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,  Boolean.TRUE);
					marshaller.marshal(svod, writer);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	public boolean saveHotbedGasSvod(HotbedGasSvod svod) {
		// The new flag decides between insert and update; false is returned if the write failed.
		if(svod.isNew())
			return insert(svod);
		else
			return update(svod);
	}

	/**
	 * Result is current milliseconds times 1000 plus a counter from 0 to 998, for example 1234 ms
	 * with count 7 gives 1234007, so within one millisecond this instance yields up to 999
	 * distinct values; synchronized keeps concurrent callers from reading the same counter.
	 */
	@Override
	public synchronized long genId() {
		// The reset is checked before the post-increment, so count cycles through 0 to 998 and the
		// value 999 is never added.
		if (count == 999) {
            count = 0;
        }
        return System.currentTimeMillis() * 1000 + (long)(count++);
	}

	@Override
	public Map<Integer, TaskController> getFullMetList() {
		return null;
	}

	@Override
	public boolean checkDataExist(String nuCode, String regionCode, int year,
			int period) {
		return false;
	}
}
