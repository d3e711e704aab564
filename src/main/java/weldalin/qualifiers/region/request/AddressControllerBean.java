/*
 * A stateless EJB that keeps addresses in the ADDRESSES table, keyed by NUCODE and ID, and builds
 * addresses from a region code. createAddress passes the code to AddressDetails, then looks up
 * region, rayon, city and village names through the region controller, along with postcode, OKATO
 * and OKTMO; the longer overload then adds the street-level parts. find and list read rows through
 * entity2Details, update inserts when updateAddress changes nothing, and the remove methods and
 * changeNuCode delete or rename rows by NUCODE. list keeps a prepared statement in a field between
 * calls, and connectionClose closes and clears it.
 */
package weldalin.qualifiers.region.request;

import weldalin.common.Address;
import weldalin.common.WeldalinException;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.region.AddressController;
import weldalin.common.qualifiers.region.AddressControllerLocal;
import weldalin.common.qualifiers.region.AddressDetails;
import weldalin.common.qualifiers.region.RegionControllerLocal;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.DbSource;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Exposed through a remote and a local interface; prepareStatement, execute, executeQuery,
 * executeUpdate and the select, insert, update and delete SQL all come from AbstractDao.
 */
@Stateless
@Remote(AddressController.class)
@Local(AddressControllerLocal.class)
public class AddressControllerBean extends AbstractDao implements AddressController,AddressControllerLocal {
    // ------------------------------ ABSTRACT DAO ----------------------------

    private static String TABLE_NAME = "ADDRESSES";
    /**
     * A composite key of NUCODE and ID; each entry pairs a column name with its SQL type
     * definition.
     */
    private static final String[][] PK_FIELDS = {
            {"NUCODE", "VARCHAR(20) not null"},
            {"ID", "INTEGER not null"}
    };
    /**
     * The bind positions in updateAddress (1 to 13) and insertAddress (3 to 15) follow this order
     * exactly, so adding or reordering a column means changing both methods.
     */
    private static final String[][] FIELDS =
            {
                    {"ADDRESS", "VARCHAR(250)"},
                    {"APARTMENT", "VARCHAR(10)"},
                    {"CITY", "VARCHAR(50)"},
                    {"CODE", "VARCHAR(18)"},
                    {"CORPUS", "VARCHAR(10)"},
                    {"HOUSE", "VARCHAR(16)"},
                    {"OKATO", "VARCHAR(11)"},
                    {"POSTCODE", "VARCHAR(6)"},
                    {"RAYON", "VARCHAR(50)"},
                    {"REGION", "VARCHAR(50)"},
                    {"STREET", "VARCHAR(50)"},
                    {"VILLAGE", "VARCHAR(50)"},
                    {"OKTMO", "VARCHAR(11)"}
            };
    /**
     * Set lazily by getRegionController; it stays null while the service lookup keeps failing.
     */
    private RegionControllerLocal regionController;
    /**
     * Prepared by the first call to list and reused on later calls while the connection stays
     * open; connectionClose closes it and sets it back to null.
     */
    private PreparedStatement selectStatement;

    public String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    public String[][] getFieldsList() {
        return FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * No-argument constructor used when the container creates the bean.
     */
    public AddressControllerBean() {

    }

    /**
     * Binds the DAO to an explicit DbSource so it can be used outside the container.
     */
    public AddressControllerBean(DbSource connection) {
        super(connection);
    } // -------------------------- PUBLIC METHODS --------------------------

    //--------------------------- adress controller-------------------------------------

    public Address createAddress(String code) throws WeldalinException {
        // The getters of AddressDetails supply the region, rayon, city and village codes that are
        // looked up below.
        AddressDetails address = new AddressDetails(code);
        // Each level is looked up only when the level above allows it. If the region is unknown,
        // only the code is set. The city is checked only when a rayon code exists, even when that
        // rayon was not found, and the village only when a city code exists. assignCodes never
        // runs for the top region, and a deeper level overwrites the codes of a higher one, so a
        // village postcode replaces a city postcode.
        Region region = getRegionController().getRegion(address.getRegionCode());
        if (region != null) {
            address.setRegion(region.getSignName());
            if (address.getRayonCode() != null) {
                region = getRegionController().getRegion(address.getRayonCode());
                if (region != null) {
                    address.setRayon(region.getSignName());
                    assignCodes(address, region);
                }

                if (address.getCityCode() != null) {
                    region = getRegionController().getRegion(address.getCityCode());
                    if (region != null) {
                        address.setCity(region.getSignName());
                        assignCodes(address, region);
                    }

                    if (address.getVillageCode() != null) {
                        region = getRegionController().getRegion(address.getVillageCode());
                        if (region != null) {
                            address.setVillage(region.getSignName());
                            assignCodes(address, region);
                        }
                    }
                }
            }
        }
        return address;
    }

    /**
     * Copies only non-null codes, so a level without a postcode keeps the one set by a higher
     * level.
     */
    private void assignCodes(AddressDetails address, Region region) {
        if (region.getPostcode() != null) {
            address.setPostCode(region.getPostcode());
        }

        if (region.getOkato() != null) {
            address.setOkato(region.getOkato());
        }

        if (region.getOktmo() != null) {
            address.setOktmo(region.getOktmo());
        }
    }


    /**
     * Street, house, corpus and apartment are always overwritten, even with null. Postcode, OKATO
     * and OKTMO replace the looked-up values only when non-empty, so passing "" keeps the value
     * taken from the region.
     */
    public Address createAddress(String code, String street, String house,
                                 String corpus, String apart, String postCode,
                                 String okato, String oktmo) throws WeldalinException {
        // The cast holds because createAddress(String) returns the AddressDetails it builds.
        AddressDetails address = (AddressDetails) createAddress(code);

        address.setStreet(street);
        address.setHouse(house);
        address.setCorpus(corpus);
        address.setApartment(apart);

        if (postCode != null && postCode.length() > 0) {
            address.setPostCode(postCode);
        }

        if (okato != null && okato.length() > 0) {
            address.setOkato(okato);
        }

        if (oktmo != null && oktmo.length() > 0) {
            address.setOktmo(oktmo);
        }

        return address;
    }

    /**
     * The lookup runs once and is cached. When it throws, the trace is printed, null is returned
     * and the next call tries again.
     */
    protected RegionControllerLocal getRegionController() {
        if (regionController == null) {
            try {
                regionController = (RegionControllerLocal) ServiceLocatorFactory.getLocator().getService(RegionControllerLocal.class.getName());
            } catch (ServiceLocatorException e) {
                e.printStackTrace();
            }
        }
        return regionController;
    }

    // ----------------- address CONTROLLER -----------------

    public Address find(String nuCode, int id) {
        // Binds id at position 1 and nuCode at position 2, the reverse of the insert and delete
        // order, to match the parameter order of getSelectSql. Only the first row is used, and
        // null is returned when there is no row or an error occurs.
        try {
            PreparedStatement statement = prepareStatement(getSelectSql());
            try {
                statement.setInt(1, id);
                statement.setString(2, nuCode);
                ResultSet rs = executeQuery(statement);
                if (rs.next()) {
                    return entity2Details(rs);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Address[] list(String nuCode) {
        // Each row goes into the slot equal to its ID, so IDs are taken to lie in 0 to 2. IDs with
        // no row leave null slots, and after a database error the partly filled array is still
        // returned.
        Address[] result = new Address[3];
        try {

            // Prepared once and reused; only the NUCODE parameter is bound again on each call.
            if (selectStatement == null) {
                selectStatement = prepareStatement(getSelectAllSql() + " where NUCODE=?");
            }
            selectStatement.setString(1, nuCode);
            ResultSet rs = executeQuery(selectStatement);
            try {
                while (rs.next()) {
                    result[rs.getInt("ID")] = entity2Details(rs);
                }

            } finally {
                rs.close();
            }
            // slot 2 falls back to a copy of slot 0 when it is not stored
            if (result[2] == null && result[0] != null) {
                result[2] = result[0].clone();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies every column as it is, nulls included, except OKATO. An empty or null OKATO leaves
     * whatever the AddressDetails constructor set from CODE.
     */
    private Address entity2Details(ResultSet rs) throws SQLException {
        AddressDetails result = new AddressDetails(rs.getString("CODE"));
        result.setRegion(rs.getString("REGION"));
        result.setRayon(rs.getString("RAYON"));
        result.setCity(rs.getString("CITY"));
        result.setVillage(rs.getString("VILLAGE"));
        result.setStreet(rs.getString("STREET"));
        result.setHouse(rs.getString("HOUSE"));
        result.setCorpus(rs.getString("CORPUS"));
        result.setApartment(rs.getString("APARTMENT"));
        result.setPostCode(rs.getString("POSTCODE"));
        result.setOktmo(rs.getString("OKTMO"));
        String okato = rs.getString("OKATO");
        if (okato != null && okato.length() > 0) {
            result.setOkato(okato);
        }
        result.setAddress(rs.getString("ADDRESS"));
        return result;
    }

    /**
     * An upsert: the update runs first and the insert runs only when no row matched. Errors are
     * printed, not thrown.
     */
    public void update(String nuCode, int id, Address addr) {
        try {
            if (!updateAddress(nuCode, id, addr)) {
                insertAddress(nuCode, id, addr);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }

    public boolean updateAddress(String nuCode, int id, Address addr) throws
            SQLException,
            DaoException {
        // Binds the 13 data columns in FIELDS order, then NUCODE and ID for the key condition at
        // positions 14 and 15.
        PreparedStatement statement = prepareStatement(getUpdateSql());
        try {
            statement.setString(1, addr.getAddress());
            statement.setString(2, addr.getApartment());
            statement.setString(3, addr.getCity());
            statement.setString(4, addr.getCode());
            statement.setString(5, addr.getCorpus());
            statement.setString(6, addr.getHouse());
            statement.setString(7, addr.getOkato());
            statement.setString(8, addr.getPostCode());
            statement.setString(9, addr.getRayon());
            // Only REGION is cut to its column width of 50 here; insertAddress cuts it the same
            // way.
            statement.setString(10, truncate(addr.getRegion(), 50));
            statement.setString(11, addr.getStreet());
            statement.setString(12, addr.getVillage());
            statement.setString(13, addr.getOktmo());
            statement.setString(14, nuCode);
            statement.setInt(15, id);
            // Returns true when at least one row changed; false makes update fall back to
            // insertAddress.
            return executeUpdate(statement) > 0;
        } finally {
            statement.close();
        }
    }

    public void insertAddress(String nuCode, int id, Address addr) {
        try {
            // Binds the key first (NUCODE at 1, ID at 2), then the data columns in FIELDS order.
            PreparedStatement statement = prepareStatement(getInsertSql());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, id);
                statement.setString(3, addr.getAddress());
                statement.setString(4, addr.getApartment());
                statement.setString(5, addr.getCity());
                statement.setString(6, addr.getCode());
                statement.setString(7, addr.getCorpus());
                statement.setString(8, addr.getHouse());
                statement.setString(9, addr.getOkato());
                statement.setString(10, addr.getPostCode());
                statement.setString(11, addr.getRayon());
                statement.setString(12, truncate(addr.getRegion(), 50));
                statement.setString(13, addr.getStreet());
                statement.setString(14, addr.getVillage());
                statement.setString(15, addr.getOktmo());
                executeUpdate(statement);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DaoException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes a single row by its full key; getDeleteSql takes NUCODE first, then ID.
     */
    public void remove(String nuCode, int id) {
        try {
            PreparedStatement statement = prepareStatement(getDeleteSql());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, id);
                execute(statement);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row under the given NUCODE, which means all address slots of that owner.
     */
    public void remove(String nuCode) {
        try {
            PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where NUCODE=?");
            try {
                statement.setString(1, nuCode);
                execute(statement);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other methods, this one rethrows SQL and DAO errors as WeldalinException.
     * Example: with oldCode "A" and newCode "B", the rows under B are deleted and the rows under A
     * are then renamed to B. With equal codes nothing is deleted and the update writes the same
     * value back.
     */
    public void changeNuCode(String oldCode, String newCode) throws WeldalinException {
        try {
            // Rows already under a newCode that differs from oldCode are deleted first, so after
            // the rename only the rows carried over from oldCode remain under newCode. The delete
            // swallows its own errors, so a failure there does not stop the update.
            if (oldCode == null || !oldCode.equals(newCode)) {
                remove(newCode);
            }
            PreparedStatement statement = prepareStatement("update " + getTableName() + " set NUCODE=? where NUCODE=?");
            try {
                statement.setString(1, newCode);
                statement.setString(2, oldCode);
                execute(statement);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new WeldalinException(e);
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }

    /**
     * The cached statement belongs to the connection that is closing, so it is closed here. It is
     * set to null even when close fails, so the next list call prepares a fresh statement.
     */
    @Override
    public void connectionClose(ConnectionEvent event) {
        super.connectionClose(event);
        try {
            if (selectStatement != null) {
                selectStatement.close();
            }
        } catch (Exception ignored) {
        }
        selectStatement = null;
    }
}
