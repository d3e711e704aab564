/*
 * Maps rows of the USERS table to Principal objects and writes them back through the JDBC helpers
 * of AbstractDao. Lookup and listing first call load, which reads the whole table once into a
 * name-sorted map. Insert and remove mirror their changes into that map when it exists. MODE packs
 * the role value with a flag bit for adding units, and CHECKNUACCESS holds the inverse of
 * all-units access, so reads and writes must translate both the same way.
 */
package weldalin.gias.tree.request;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.security.Principal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

class UserDAO extends AbstractDao {

    private static final String TABLE_NAME = "USERS";

    /**
     * NAME is the key column. Insert binds it first, and update binds it last as the row selector.
     */
    private static final String[][] PK_FIELDS = {
        { "NAME", "VARCHAR(60)" }
    };

    private static final String[][] FIELDS = {
        { "PASSW", "VARCHAR(40)" },
        { "MODE", "SMALLINT" },
        { "FULLNAME", "VARCHAR(250)" },
        { "CHECKNUACCESS", "SMALLINT" }
    };

    /**
     * Null until the first load. Because it is a TreeMap, principals come back sorted by name.
     */
    private Map<String, Principal> map;
    /** Set once the whole table has been read; until then each lookup reads it again. */
    private boolean loaded;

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

    public Principal getPrincipal(String name) {
        // Load errors are only printed, so the lookup returns whatever the map holds, and null for
        // unknown names.
        try {
            load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map.get(name);
    }

    private void load() throws SQLException, DaoException {
        if (!loaded) {
            map = new TreeMap<String, Principal>();
            PreparedStatement statement = prepareStatement(getSelectAllSql());
            try {
                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    int mode = rs.getInt("MODE");
                    boolean canAddNu = true;
                    // bit 2 of MODE marks a user who may not add units
                    if (mode > 1) {
                        if ((mode & 2) != 0) {
                            mode -= 2;
                            canAddNu = false;
                        }
                    }

                    // The last argument inverts CHECKNUACCESS, so a set flag means access is
                    // checked per unit.
                    User u = new User(rs.getString("NAME"), rs.getString("PASSW"), mode, !rs.getBoolean("CHECKNUACCESS"));
                    u.setCanAddNu(canAddNu);
                    u.setFullName(rs.getString("FULLNAME"));
                    map.put(u.getName(), u);
                }
                // Set only after every row is read, so a failed read leaves loaded false and the
                // next call rebuilds the map.
                loaded = true;
            } finally {
                statement.close();
            }
        }
    }
    
    public Collection<Principal> getPrincipalList() {
        try {
            load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // values() is a view of the cached map, so later inserts and removes show through it.
        return map.values();
    }

    void remove(Principal p) throws SQLException, DaoException {
        // The cached entry is dropped before the delete runs.
        if (map != null) map.remove(p.getName());
        PreparedStatement statement = prepareStatement(getDeleteSql());
        try {
            statement.setString(1, p.getName());
            execute(statement);
            commit();
        } finally {
            statement.close();
        }
    }

    public void insert(Principal p) throws SQLException, DaoException {
        // Names are compared ignoring case, so "Admin" is rejected when "admin" exists, even
        // though map keys are case-sensitive.
        for (Principal pr : getPrincipalList()) {
            if (pr.getName().equalsIgnoreCase(p.getName())) throw new DaoException("Такой пользователь уже существует");
        }

        User user = (User) p;
        PreparedStatement statement = prepareStatement(getInsertSql());
        try {
            statement.setString(1, user.getName());
            statement.setString(2, user.getPassw());
            int mode = user.getMode();
            // Re-encodes the flag as load decodes it: mode 1 with canAddNu false is stored as 3.
            if (!user.isCanAddNu()) mode = mode + 2;
            statement.setInt(3, mode);
            statement.setString(4, user.getFullName());
            statement.setBoolean(5, !user.isAllNuAccess());

            execute(statement);
            commit();
            // The principal is cached only after the commit succeeds.
            if (map != null) map.put(p.getName(), p);
        } finally {
            statement.close();
        }
    }

    public void update(Principal p) throws SQLException, DaoException {
        User user = (User) p;
        PreparedStatement statement = prepareStatement(getUpdateSql());
        try {
            statement.setString(1, user.getPassw());
            int mode = user.getMode();
            if (!user.isCanAddNu()) mode = mode + 2;
            statement.setInt(2, mode);
            statement.setString(3, user.getFullName());
            statement.setBoolean(4, !user.isAllNuAccess());
            statement.setString(5, user.getName());

            execute(statement);
            commit();
        } finally {
            statement.close();
        }
    }
    
}
