/*
 * Behaves as PermissionDAO but supplies the union-specific norm, norm VSV and source DAOs, each
 * created on first request and kept for the life of this instance. Version 3 rows are built as
 * PermissionUnionDetails through resultSetToDetails2, and every other version is left to the
 * parent.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.PermissionUnionDetails;

import and.dbcomp.dao.DaoException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PermissionUnionDAO extends PermissionDAO {
    private PermissionUnionNormDAO unionNormDao;
    private PermissionUnionSourceDAO permissionSourceDao;
    private PermissionUnionNormVsvDAO unionNormVsvDao;
	
	@Override
	protected PermissionNormDAO getNormDAO() {
        if(unionNormDao==null)
        	unionNormDao = new PermissionUnionNormDAO();
        
        return unionNormDao;
	}

	@Override
	protected PermissionNormDAO getNormVsvDAO() {
        if(unionNormVsvDao==null)
        	unionNormVsvDao = new PermissionUnionNormVsvDAO();
        
        return unionNormVsvDao;
	}
	
    @Override
    protected PermissionSourceDAO getPermSourceDAO() {
        if(permissionSourceDao==null)
            permissionSourceDao = new PermissionUnionSourceDAO();
        
        return permissionSourceDao;
    }

    /**
     * The version comes from the VER column of the current row; when VER equals 3 the parent's
     * reading is not used.
     */
    @Override
    protected PermissionShort resultSetToDetails(ResultSet rs, long id) throws ServiceLocatorException, SQLException, WeldalinException, DaoException {
        if(rs.getInt("VER")==3)
            return resultSetToDetails2(new PermissionUnionDetails(id), rs);

        return super.resultSetToDetails(rs, id);
    }

    @Override
    protected PermissionShort resultSetToDetails(ResultSet rs, long id, int version) throws ServiceLocatorException, SQLException, WeldalinException, DaoException {
        if(version==3)
            return resultSetToDetails2(new PermissionUnionDetails(id), rs);

        return super.resultSetToDetails(rs, id, version);
    }
}
