/*
 * Remote EJB interface for control bodies: fetch one by KPP, list them by code or by regions, and
 * save a list.
 */
package weldalin.common;

import and.dbcomp.dao.DaoException;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface ControlOrganController {

	public ControlOrgan getControlOrgan(String kpp) throws DaoException;

	public List<ControlOrgan> getList(String municCode) throws DaoException;

	public List<ControlOrgan> getList(RegionsList regions) throws DaoException;
	
	public void update(List<ControlOrgan> list) throws DaoException;

}
