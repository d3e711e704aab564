/*
 * Service contract for the region reference: look-up by code, walks down and up the hierarchy,
 * building RegionsList selections from code arrays, saving a region, and mapping old codes to new
 * ones. Every method except getNewCode reports failures as WeldalinException, while getNewCode
 * throws DaoException.
 */
package weldalin.common.qualifiers.region;

import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.WeldalinException;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Контроллер справочника регионов.
 */
public interface RegionController {

	Region getRegion(String code) throws WeldalinException;

	List<Region> getTopRegions() throws WeldalinException;

	List<Region> getChildRegions(Region parent, Region.RegionType type) throws WeldalinException;

	List<Region> getChildRegions(String parent) throws WeldalinException;

	Region getParentRegion(Region child) throws WeldalinException;

	List<Region> getParentRegions(Region child) throws WeldalinException;

	Region[] getRegionPath(Region region) throws WeldalinException;

	RegionsList createRegionList(String[] regions, boolean includingChild) throws WeldalinException;

	RegionsList createRegionList(String[] regions, String[] selectedRegions, boolean includeChild)
			throws WeldalinException;

	RegionsList createRegionList(String[] regions, boolean includeChild, int childLevel) throws WeldalinException;

	void update(Region region) throws WeldalinException;

	/** Новый код региона для устаревшего (по справочнику перекодировки), null - не нужна */
	String getNewCode(String oldCode) throws DaoException;
}
