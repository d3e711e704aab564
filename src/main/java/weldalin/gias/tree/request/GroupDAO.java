/*
 * Stores groups of principals in the GROUPS table, one row per group, with the members' names
 * joined by commas into the USERS column. getList reads every row once and keeps the result in the
 * groups field, which insert and remove then adjust, while update leaves it as is. Member names
 * are turned back into principals through a UserDAO created on first use, and names it returns
 * null for are left out of the group. executeScript fills the table with one group per known
 * principal, named after that principal and holding only it.
 */
package weldalin.gias.tree.request;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.security.Principal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

class GroupDAO extends AbstractDao {

    private static final String TABLE_NAME = "GROUPS";

    private static final String[][] PK_FIELDS = {
        { "NAME", "VARCHAR(60)" }
    };
    private static final String[][] FIELDS = {
        { "USERS", "VARCHAR(3000)" }
    };

    private UserDAO userDAO;
    List<Group> groups;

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
     * Loads the table only on the first call; later calls return the same cached list without
     * querying again, so rows changed outside this object are not seen.
     */
    public List<Group> getList() throws DaoException {
        if (groups == null) {
            groups = new ArrayList<Group>();
            try {
                PreparedStatement statement = prepareStatement(getSelectAllSql());
                try {
                    ResultSet rs = executeQuery(statement);
                    while (rs.next()) {
                        GroupImpl g = new GroupImpl(rs.getString("NAME"));
                        String u = rs.getString("USERS");
                        // StringTokenizer skips empty tokens, so "a,,b" yields only a and b, and
                        // an empty USERS value yields a group with no members.
                        StringTokenizer st = new StringTokenizer(u, ",");
                        while (st.hasMoreTokens()) {
                            Principal p = getUserDAO().getPrincipal(st.nextToken());
                            if (p != null) g.addMember(p);
                        }
                        groups.add(g);
                    }
                } finally {
                    statement.close();
                }
            } catch (SQLException e) {
                throw new DaoException(e);
            }
        }
        return groups;
    }

    private UserDAO getUserDAO() {
        if (userDAO == null) userDAO = new UserDAO();
        return userDAO;
    }

    /**
     * Joins member names with commas, so members a and b give "a,b", then binds the name first and
     * the joined list second. It does not commit, so the caller decides when the row becomes
     * permanent.
     */
    void doInsert(Group g) throws SQLException, DaoException {
        PreparedStatement statement = prepareStatement(getInsertSql());
        try {
            String u = "";
            Enumeration<? extends Principal> e = g.members();
            while (e.hasMoreElements()) {
                if (u.length() > 0) u += ",";
                u += e.nextElement().getName();
            }
            statement.setString(1, g.getName());
            statement.setString(2, u);
            execute(statement);
        } finally {
            statement.close();
        }
    }
    
    /**
     * Duplicate check ignores case, so "Admins" is refused when "ADMINS" exists; it calls getList,
     * so the cache is loaded before the check.
     */
    public void insert(Group g) throws SQLException, DaoException {
        for (Group gg : getList()) {
            if (gg.getName().equalsIgnoreCase(g.getName())) throw new DaoException("Такая группа уже существует");
        }
        doInsert(g);
        commit();
        // Added to the cache only after a successful commit, so a failed insert leaves the cached
        // list unchanged.
        if (groups != null) groups.add(g);
    }

    /**
     * Each principal becomes its own one-member group; rows are written through doInsert, which
     * does not commit.
     */
    @Override
    protected void executeScript() throws DaoException {
        Collection<Principal> list = getUserDAO().getPrincipalList();
        for (Principal p : list) {
            GroupImpl g = new GroupImpl(p.getName());
            g.addMember(p);
            try {
                doInsert(g);
            } catch (SQLException e) {
                throw new DaoException(e);
            }
        }
    }

    public void remove(Group g) throws SQLException, DaoException {
        // The cached entry is dropped before the delete runs, so it is gone from the list even if
        // the delete then fails.
        if (groups != null) groups.remove(g);
        PreparedStatement statement = prepareStatement(getDeleteSql());
        try {
            statement.setString(1, g.getName());
            execute(statement);
            commit();
        } finally {
            statement.close();
        }
    }

    /**
     * The member list is bound first and the group name second. Both are cut to the column sizes,
     * 3000 and 60 characters.
     */
    public void update(Group g) throws SQLException, DaoException {
        PreparedStatement statement = prepareStatement(getUpdateSql());
        try {
            String u = "";
            Enumeration<? extends Principal> e = g.members();
            while (e.hasMoreElements()) {
                if (u.length() > 0) u += ",";
                u += e.nextElement().getName();
            }

            statement.setString(1, truncate(u, 3000));
            statement.setString(2, truncate(g.getName(), 60));

            execute(statement);
            commit();
        } finally {
            statement.close();
        }
    }

}
