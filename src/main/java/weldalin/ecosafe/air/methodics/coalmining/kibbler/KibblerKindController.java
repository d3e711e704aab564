/*
 * Lookup, listing, creation, update and deletion of kibbler kinds. Every operation can throw
 * DaoException. KibblerParser uses find to resolve stored kind codes.
 */
package weldalin.ecosafe.air.methodics.coalmining.kibbler;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface KibblerKindController {

   KibblerKind find(Object id) throws DaoException;

   List<KibblerKind> list() throws DaoException;

   KibblerKind createKibblerKind() throws DaoException;

   void delete(KibblerKind item) throws DaoException;

   void update(KibblerKind item) throws DaoException;

}
