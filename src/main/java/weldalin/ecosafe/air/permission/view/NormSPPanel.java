/*
 * Shows emission norms (NormSP) for one permission, grouped both by source and by pollutant. When
 * the permission is a Permission2, its norm and source lists live on the permission object;
 * otherwise they live in the base pane. setParams (or setPermission) installs a permission, clears
 * the filter caches, fills the lists and derives the PDV start year and date range. The map and
 * list getters return views filtered by danger class while the permission's filter is on; each
 * view is built lazily and kept until setParams or revalidateTable nulls it. addPolls builds fresh
 * norms from inventories, and the print and report methods turn the current maps into rows for the
 * report engine.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskView;
import weldalin.common.air.IPollutant;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.FactorEmissSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.air.inventory.InventoryKey;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormSPMap;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.ecosafe.air.inventory.view.NormSPPane;
import weldalin.ecosafe.air.inventory.view.PrintItem;
import weldalin.ecosafe.air.permission.Permission2;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.PrintPermitItem;
import weldalin.jdbreport.model.TableTitle;
import weldalin.jdbreport.model.TableTitleValue;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class NormSPPanel extends NormSPPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Current permission, or null when none is loaded; whether it is a Permission2 decides where
	 * norm and source lists are read and written.
	 */
	protected PermissionShort permission = null;
	/**
	 * Cached result of getSourceMap while the filter is on; null means it is rebuilt on the next
	 * call.
	 */
	private Map<Integer, NormSPMap> filterSourceMap;
	/**
	 * Cached result of getPollMap while the filter is on; null means it is rebuilt on the next
	 * call.
	 */
	private Map<Integer, NormSPMap> filterPollMap;
	/**
	 * Cached filtered source list for a Permission2; rebuilt from getSourceMap when null.
	 */
	private ArrayList<EmissionSource> filterSourceList;
	/**
	 * Cached filtered pollutant list; rebuilt from getPollMap when null.
	 */
	private ArrayList<Pollutant> filterPollList;
	/**
	 * Inventories keyed by region code and NU code joined with "-"; setParams does not clear it,
	 * so a later permission with the same pair reuses the loaded inventory.
	 */
	private Map<String, Inventory> inventoryMap;

	public NormSPPanel(final TaskView taskView, final PermissionShort permission,
			final InventoryController inventoryController, final boolean editable) {
		// The base pane must exist before setParams, which touches its tables and the year field.
		this(taskView, inventoryController, editable);
		setParams(permission);
	}

	public NormSPPanel(final TaskView taskView, final InventoryController inventoryController, final boolean editable) {
		// Passes null for four base-pane parameters; the permission's data arrives later through
		// setParams.
		super(taskView, null, null, null, null, inventoryController, editable);

	}

	public void setPermission(final PermissionShort permission) {
		setParams(permission);
		// Selecting the first row after a reload makes the views that depend on the selection show
		// the first source; both an uncreated table and an empty one are skipped.
		if ((sourceTable != null) && (sourceTable.getRowCount() > 0)) {
			sourceTable.changeSelection(0, 0, false, false);
		}
	}

	public PermissionController getPermissionController() throws WeldalinException {
		try {
			// The controller is looked up on every call; a locator failure is rethrown as a
			// WeldalinException that keeps only the message.
			return (PermissionController) ServiceLocatorFactory.getLocator()
					.getService(PermissionController.class.getName());
		} catch (final ServiceLocatorException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	protected List<NormSP> loadNormSPList() throws DaoException {
		try {
			final List<NormSP> normList;
			// A Permission2 already carries its norms, so the controller is asked by permission id
			// only for other permission types.
			if ((permission != null) && (permission instanceof Permission2)) {
				normList = ((Permission2) permission).getNormList();
			} else {
				normList = getPermissionController().getNormList(permission.getId());
			}
			return normList;
		} catch (final WeldalinException e) {
			// On failure the error is printed and null is returned.
			e.printStackTrace();
		}
		return null;
	}

	protected void loadSources(final Inventory inv) {
		// The inventory argument is ignored. A Permission2's own sources go straight to the base
		// pane through super, bypassing this class's setSourceList override; other types get an
		// empty list; a null permission leaves the list unchanged.
		if (permission != null) {
			if ((permission instanceof Permission2)) {
				super.setSourceList(((Permission2) permission).getSourceList());
			} else {
				super.setSourceList(new ArrayList<EmissionSource>());
			}
		}
	}

	@Override
	protected List<NormSP> getNormList() {
		// For a Permission2 the norm list is owned by the permission itself.
		if ((permission != null) && (permission instanceof Permission2)) {
			return ((Permission2) permission).getNormList();
		}
		return super.getNormList();
	}

	@Override
	protected void setNormList(final List<NormSP> list) {
		if ((permission != null) && (permission instanceof Permission2)) {
			// The identity check skips the write when setParams hands back the permission's own
			// list.
			if (list != ((Permission2) permission).getNormList()) {
				((Permission2) permission).setNormList(list);
			}
		} else {
			super.setNormList(list);
		}
	}

	public boolean save() {
		try {
			// Writes the full, unfiltered norm list under the permission id; the dirty flag is
			// cleared only if the write succeeds, and false reports a controller failure.
			getPermissionController().saveNormList(permission.getId(), getNormList());
			setDirty(false);
			return true;
		} catch (final WeldalinException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setParams(final PermissionShort permission) {
		this.permission = permission;
		// The filtered views belong to the previous permission, so they are dropped before the new
		// one is read.
		filterPollList = null;
		filterSourceList = null;
		filterPollMap = null;
		filterSourceMap = null;

		if (permission != null) {
			if (permission instanceof Permission2) {
				setNormList(((Permission2) permission).getNormList());
				// A Permission2 with no sources takes them from the inventory for its region and
				// NU code; that inventory is loaded once and then taken from inventoryMap.
				if ((((Permission2) permission).getSourceList() == null)
						|| (((Permission2) permission).getSourceList().size() == 0)) {
					try {
						Inventory inventory = getInventoryMap()
								.get(permission.getRegionCode() + "-" + permission.getNuCode());
						if (inventory == null) {
							inventory = getInventory(permission.getRegionCode(), permission.getNuCode());
							getInventoryMap().put(permission.getRegionCode() + "-" + permission.getNuCode(), inventory);
						}
						((Permission2) permission).setSourceList(inventory.getSources());
					} catch (final DaoException e) {
						// If loading fails, the error is printed and the permission keeps its
						// empty or null source list.
						e.printStackTrace();
					}

				}

				// This writes the permission's own list back to it; loadSources then passes the
				// same list to the base pane before the norms are loaded.
				setSourceList(((Permission2) permission).getSourceList());
				loadSources(null);
				loadNormList(getNormList());

				startDate = permission.getStartDate();
				endDate = permission.getEndDate();
				// With no start date the calendar stays at the current time, so pdvYear becomes
				// the current year.
				final Calendar calendar = Calendar.getInstance();
				if (startDate != null) {
					calendar.setTime(startDate);
				}
				pdvYear = calendar.get(Calendar.YEAR);

				// A missing start date gives the range 1 January of pdvYear to 31 December of
				// pdvYear plus getMaxPDVYear(pdvYear); for year Y with a maximum of 5 that is 1
				// January Y to 31 December Y+5.
				if ((startDate == null) && (pdvYear > 0)) {
					final Calendar c = Calendar.getInstance();
					c.set(pdvYear, Calendar.JANUARY, 1);
					startDate = c.getTime();
					c.set(pdvYear + getMaxPDVYear(pdvYear), Calendar.DECEMBER, 31);
					endDate = c.getTime();
				}

				if ((startDate != null) && (pdvYear == 0)) {
					final Calendar c = Calendar.getInstance();
					if (startDate != null) {
						c.setTime(startDate);
					}
					pdvYear = c.get(Calendar.YEAR);
				}

			} else {
				// Other permission types are loaded by the base pane from region, NU code and
				// dates.
				super.setParams(permission.getRegionCode(), permission.getNuCode(), permission.getStartDate(),
						permission.getEndDate());
			}

		} else {
			// With no permission, both lists and the pollutant norms are cleared and the year is
			// reset, so the year field below shows blank.
			setNormList(null);
			setSourceList(null);

			pollNormList = null;
			pdvYear = 0;
		}
		// A year of 0 is shown as an empty field.
		getPdvYearField().setText((pdvYear > 0) ? String.valueOf(pdvYear) : "");
		initSourcePanel();

	}

	private Map<String, Inventory> getInventoryMap() {
		if (inventoryMap == null) {
			inventoryMap = new HashMap<String, Inventory>();
		}
		return inventoryMap;
	}

	/**
	 * With the filter off, or with no permission or filter, the base sourceMap is returned as is.
	 * Otherwise each source gets a new NormSPMap holding only the pollutants whose danger class
	 * the filter accepts, and sources left empty are dropped. For example, a source with class 1
	 * and class 4 pollutants keeps only class 1 when the filter accepts only 1, and disappears
	 * when it accepts neither.
	 */
	protected Map<Integer, NormSPMap> getSourceMap() {
		if (permission == null) {
			return sourceMap;
		}
		if (permission.getFilter() == null) {
			return sourceMap;
		}

		if (!permission.getFilter().isOn()) {
			return sourceMap;
		}

		if (filterSourceMap == null) {
			// TreeMap keeps source numbers in ascending order.
			filterSourceMap = new TreeMap<Integer, NormSPMap>();
			for (final Integer sNumber : sourceMap.keySet()) {
				final NormSPMap normMap = sourceMap.get(sNumber);
				final NormSPMap newMap = new NormSPMap();
				// For each second-list entry whose danger class passes, every norm stored under
				// that pollutant code is copied.
				for (final NormSP item : normMap.getSecondList()) {
					if (permission.getFilter().isDangerClass(item.getDangerClass())) {
						for (final NormSP norm : normMap.getList(item.getCode())) {
							newMap.add(item.getCode(), norm);
						}
					}
				}
				if (newMap.getSecondList().size() > 0) {
					filterSourceMap.put(sNumber, newMap);
				}

			}
		}

		return filterSourceMap;

	}

	/**
	 * Same filter as getSourceMap, applied per pollutant code. A whole NormSPMap is kept or
	 * dropped based on the danger class of the first entry in its second list.
	 */
	protected Map<Integer, NormSPMap> getPollMap() {

		if (permission == null) {
			return pollMap;
		}
		if (permission.getFilter() == null) {
			return pollMap;
		}

		if (!permission.getFilter().isOn()) {
			return pollMap;
		}

		if (filterPollMap == null) {
			filterPollMap = new TreeMap<Integer, NormSPMap>();
			for (final Integer code : pollMap.keySet()) {
				final NormSPMap normMap = pollMap.get(code);
				if (permission.getFilter().isDangerClass(normMap.getSecondList().get(0).getDangerClass())) {
					filterPollMap.put(code, normMap);
				}
			}
			// filterPollMap is assigned before updatePollList runs, so any call back into this
			// method during that refresh gets the cached map instead of rebuilding it.
			updatePollList();
		}

		return filterPollMap;
	}

	@Override
	protected List<EmissionSource> getSourceList() {

		// Only a Permission2 is filtered here; other permission types use the base list, which the
		// filter does not touch.
		if (permission != null && (permission instanceof Permission2)) {
			final List<EmissionSource> sourceList = ((Permission2) permission).getSourceList();
			if (permission.getFilter() == null) {
				return sourceList;
			}

			if (!permission.getFilter().isOn()) {
				return sourceList;
			}

			if (filterSourceList == null) {
				filterSourceList = new ArrayList<EmissionSource>();
				for (final EmissionSource es : sourceList) {
					// Source-map keys are source numbers, so only sources left with at least one
					// accepted pollutant stay in the list.
					if (getSourceMap().containsKey(es.getNumber())) {
						filterSourceList.add(es);
					}
				}
			}
			return filterSourceList;
		}
		return super.getSourceList();

	}

	@Override
	protected void setSourceList(final List<EmissionSource> sourceList) {

		// Keeps the list on the permission so getSourceList and later setParams calls see the same
		// object.
		if (permission != null && (permission instanceof Permission2)) {
			((Permission2) permission).setSourceList(sourceList);
		} else {
			super.setSourceList(sourceList);
		}

	}

	@Override
	protected List<Pollutant> getPollList() {

		if (permission == null) {
			return super.getPollList();
		}
		if (permission.getFilter() == null) {
			return super.getPollList();
		}

		if (!permission.getFilter().isOn()) {
			return super.getPollList();
		}

		// Keeps only pollutants that still have a code in the filtered pollutant map, in the base
		// list's order.
		if (filterPollList == null) {
			filterPollList = new ArrayList<Pollutant>();
			for (final Pollutant poll : super.getPollList()) {
				if (getPollMap().containsKey(poll.getCode())) {
					filterPollList.add(poll);
				}
			}
		}
		return filterPollList;

	}

	/**
	 * Drops every filtered view so the next read reflects the current filter, then redraws both
	 * tables and restores their selections.
	 */
	public void revalidateTable() {
		filterPollList = null;
		filterSourceList = null;
		filterPollMap = null;
		filterSourceMap = null;
		// Selections are read before updatePollList changes the rows; no selection (-1) counts as
		// row 0.
		int pollSelRow = (getPollTable().getSelectedRow() == -1) ? 0 : getPollTable().getSelectedRow();
		int sourceSelRow = (getSourceTable().getSelectedRow() == -1) ? 0 : getSourceTable().getSelectedRow();
		updatePollList();
		getPollTable().revalidate();
		getPollTable().repaint();

		// A saved row beyond the new row count falls back to 0; for example, row 7 with 5 rows
		// left selects row 0, and an empty table gets no selection.
		if (pollSelRow >= getPollTable().getRowCount()) {
			pollSelRow = 0;
		}

		if (getPollTable().getRowCount() != 0) {
			getPollTable().setRowSelectionInterval(pollSelRow, pollSelRow);
		}

		getSourceTable().revalidate();
		getSourceTable().repaint();
		if (sourceSelRow >= getSourceTable().getRowCount()) {
			sourceSelRow = 0;
		}
		if (getSourceTable().getRowCount() != 0) {
			getSourceTable().setRowSelectionInterval(sourceSelRow, sourceSelRow);
		}
	}

	/**
	 * Builds a new norm list from every inventory for this NU code and region. The first pass adds
	 * year-0 norms plus one last-PDV-year norm per pair; the second pass covers years 1 to
	 * countYear-1. Source factors then scale the later years, and the sources used are merged into
	 * the source list.
	 */
	protected List<NormSP> addPolls(final String regionCode, final int countYear, final boolean union,
			final int invYear) throws DaoException {
		waitCursor();

		// An inventory year of 0 gives period -1; any other year gives period 0. The period is
		// passed on when pollutants are loaded.
		final int invPeriod = invYear != 0 ? 0 : -1;

		List<Integer> dangerList = new ArrayList<Integer>();
		if (permission instanceof Permission2) {
			dangerList = ((Permission2) permission).getDangerList();
		}

		// An empty danger list means classes 0 to 4 are all accepted.
		if (dangerList.size() == 0) {
			dangerList.add(0);
			dangerList.add(1);
			dangerList.add(2);
			dangerList.add(3);
			dangerList.add(4);
		}

		final List<NormSP> newNormList = new ArrayList<NormSP>();
		final List<InventoryKey> keyList = getController().getDistinctRegList(invYear, nuCode, new String[] { regionCode },
				true);
		final Map<InventoryKey, Inventory> invMap = new HashMap<InventoryKey, Inventory>();

		final List<NotNormPoll> notNormList = getController().getNotNorm2Pollutants(nuCode, regionCode);
		// Pollutants marked as not normed are put in a set, so matching uses the equality defined
		// by these pollutant types.
		final Set<IPollutant> notNormPolls = new HashSet<IPollutant>();
		for (final NotNormPoll poll : notNormList) {
			notNormPolls.add(poll);
		}

		final Map<Integer, EmissionSource> sourcesMap = new HashMap<Integer, EmissionSource>();
		for (final InventoryKey invKey : keyList) {
			final InventoryDetails inv = (InventoryDetails) getController().getInventory(0, -1,
					invKey.getNuCode(), invKey.getRegion());
			invMap.put(invKey, inv);
			for (final EmissionSource es : inv.getSources()) {
				// The first source seen for a number is kept; a later inventory with the same
				// number only updates its kind.
				if (!sourcesMap.containsKey(es.getNumber())) {
					sourcesMap.put(es.getNumber(), es);
				} else {
					final EmissionSource source = sourcesMap.get(es.getNumber());
					if (source.getKind() != es.getKind()) {
						source.setKind(es.getKind());
					}
				}

				List<PollutantES> pollList;
				List<PollutantES> pollLastList;
				// Year-by-year pollutants are loaded once per source. Year 0 uses the
				// inventory-year list. Each later index i+1 uses getYearPollutant(i), or the
				// previous year's list when that returns null. With a project length of 4, indexes
				// 1 to 3 are filled, and a null at i=1 makes index 2 repeat index 1.
				if (inv.isYearsSourceData()) {
					// Если выбросы источника по годам ещё не загружены
					if (!es.isPollutantsYearsLoad()) {
						// Получаем список выбросов на году инвентаризации
						if (es.getPollutants() == null) {
							es.setPollutants(getController().getPollutantESList(invYear, invPeriod,
									nuCode, es.getNumber()));
						}
						es.setYearPollutants(0, es.getPollutants());
						List<PollutantES> lastList = es.getPollutants();
						for (int i = 0; i < (inv.getProjectLength() - 1); i++) {
							final List<PollutantES> list = getController().getYearPollutant(i, nuCode,
									es.getNumber());
							if (list != null) {
								lastList = list;
							}

							es.setYearPollutants(i + 1, lastList);
						}
					}
					pollList = inv.getYearPollutants(es, 0);
					// The list for index getMaxPDVYear(getStartYear()) - 1 supplies the emissions
					// for the last-PDV-year norm.
					pollLastList = inv.getYearPollutants(es, getMaxPDVYear(getStartYear()) - 1);

				} else {
					pollList = es.getPollutants();
					pollLastList = es.getPollutants();
				}
				if (pollList != null) {
					for (final PollutantES p : pollList) {
						// An inventory year of 0 accepts every danger class; not-normed pollutants
						// are always skipped.
						if (((invYear == 0) || dangerList.contains(p.getDangerClass())) && !notNormPolls.contains(p)) {
							NormSP nsp = new NormSP(es.getNumber(), p.getCode(), p.getName(), 0);
							nsp.setDangerClass(p.getDangerClass());

							// indexOf uses NormSP equality, so a pair already added by another
							// inventory is reused instead of duplicated.
							final int ind = newNormList.indexOf(nsp);
							if (ind < 0) {
								newNormList.add(nsp);
								// Норматив на последний год ПДВ
								final NormSP lastNsp = new NormSP(nsp.getSourceNumber(), nsp,
										getMaxPDVYear(getStartYear()));
								// Uses the pollutant with the same code from the last-year list,
								// or this year's pollutant when no code matches.
								PollutantES pLast = p;
								for (final PollutantES item : pollLastList) {
									if (item.getCode() == p.getCode()) {
										pLast = item;
										break;
									}
								}
								lastNsp.setEmissionS(pLast.getEmissionS());
								lastNsp.setEmissionY(pLast.getEmissionY());
								newNormList.add(lastNsp);
							} else {
								nsp = newNormList.get(ind);
							}
							// Annual emissions add up across inventories, while the short-term
							// value keeps the maximum. A norm holding 2.0 and 0.1 that meets 3.0
							// and 0.4 becomes 5.0 and 0.4.
							setEmissionY(nsp, nsp.getEmissionY() + p.getEmissionY(),
									Math.max(nsp.getEmissionS(), p.getEmissionS()));
						}
					}
				}
			}
		}

		// Year y is taken directly from inventories that carry year data; any other inventory is
		// cloned and projected to pdvYear+y. Here, unlike year 0, no extra last-year norm is
		// added.
		for (int y = 1; y < countYear; y++) {
			for (final InventoryKey invKey : keyList) {
				Inventory inv = invMap.get(invKey);
				if (!inv.isYearsSourceData()) {
					// Если инвентаризация в виде перспективы
					final Inventory cInv = ((InventoryDetails) inv).clone();
					inv = getController().getInventoryPerspective(pdvYear + y, -1, nuCode, invKey.getRegion(), cInv);
				}

				for (final EmissionSource es : inv.getSources()) {
					if (!sourcesMap.containsKey(es.getNumber())) {
						sourcesMap.put(es.getNumber(), es);
					}
					List<PollutantES> pollList = es.getPollutants();
					if (inv.isYearsSourceData()) {
						pollList = inv.getYearPollutants(es, y);
					}
					for (final PollutantES p : pollList) {
						if (((invYear == 0) || dangerList.contains(p.getDangerClass())) && !notNormPolls.contains(p)) {
							NormSP nsp = new NormSP(es.getNumber(), p.getCode(), p.getName(), y);
							nsp.setDangerClass(p.getDangerClass());

							final int ind = newNormList.indexOf(nsp);
							if (ind >= 0) {
								nsp = newNormList.get(ind);
							} else {
								newNormList.add(nsp);
							}

							setEmissionY(nsp, nsp.getEmissionY() + p.getEmissionY(),
									Math.max(nsp.getEmissionS(), p.getEmissionS()));
						}
					}
				}
			}
		}

		// Each factor for the same source, with a year no later than pdvYear plus the norm's year
		// and a value other than 1, multiplies the annual emission. Factors 0.9 and 0.8 both in
		// range give ×0.72.
		final List<FactorEmissSource> factorList = getController().getFactorEmissSourceList(nuCode);
		for (final NormSP nsp : newNormList) {
			if (nsp.getYear() > 0) {
				final int y = pdvYear + nsp.getYear();
				for (final FactorEmissSource f : factorList) {

					if ((f.getYear() <= y) && (f.getSourceNumber() == nsp.getSourceNumber())
							&& (f.getFactor() != 1)) {
						nsp.setEmissionY(nsp.getEmissionY() * f.getFactor());
					}
				}
			}
		}

		// Добавляем новые источники РП
		final List<EmissionSource> allSources = (permission instanceof Permission2)
				? ((Permission2) permission).getSourceList() : getSourceList();
		// Each collected source that has at least one new norm is added to the list when missing;
		// otherwise its kind and name are updated from the collected one. The break stops after
		// the first matching norm, so each source is handled once.
		for (final EmissionSource source : sourcesMap.values()) {
			for (final NormSP norm : newNormList) {
				if (norm.getSourceNumber() == source.getNumber()) {
					EmissionSource nes = null;
					for (final EmissionSource item : allSources) {
						if (item.getNumber() == source.getNumber()) {
							nes = item;
							break;
						}
					}
					if (nes == null) {
						allSources.add(source);
					} else {
						if (nes.getKind() != source.getKind()) {
							nes.setKind(source.getKind());
						}
						if (nes.getName() != source.getName()) {
							nes.setName(source.getName());
						}
					}
					break;
				}
			}
		}
		return newNormList;
	}

	public List<PrintItem> createPrintValues() {
		return createPrintValues(null);
	}

	/**
	 * Creates one row per pollutant and source in the filtered pollutant map; a null list accepts
	 * every danger class. Rows are sorted by PrintItem's own ordering.
	 */
	public List<PrintItem> createPrintValues(final List<Integer> dangerClassList) {
		final List<PrintItem> printValues = new ArrayList<PrintItem>();
		Inventory inv = null;
		for (final Pollutant poll : getPollList()) {
			if ((dangerClassList == null) || dangerClassList.contains(poll.getDangerClass())) {
				final NormSPMap sourceMap = getPollMap().get(poll.getCode());
				final List<NormSP> srcList = sourceMap.getSecondList();
				for (final NormSP nsp : srcList) {
					final PrintItem item = new PrintItem();

					printValues.add(item);
					item.code = poll.getCode();
					item.pollName = poll.getName();
					item.dangerClass = poll.getDangerClass();
					item.hard = poll.isHard();
					item.sourceNumber = nsp.getSourceNumber();
					EmissionSource es = findSource(nsp);
					if (es != null) {
						if (es.getWorkshop() != null) {
							item.workshop = es.getWorkshop().getName();
						}
						final String f = getFabricating(es);
						if (f.length() > 0) {
							if (item.workshop.length() > 0) {
								item.workshop += "\n";
							}
							item.workshop += f;
						}
					}
					int ind = 0;

					List<PollutantES> cPollList = null;

					try {
						cPollList = getController().getPollutantESList(0, -1, nuCode, item.sourceNumber);
					} catch (final DaoException e) {
						e.printStackTrace();
					}

					PollutantESDetails nPoll = null;
					if (cPollList != null) {
						for (final PollutantES cPoll : cPollList) {
							if (cPoll.getCode() == item.code) {
								nPoll = (PollutantESDetails) cPoll;
								break;
							}
						}
					}

					// Year y uses value slots 2y and 2y+1 (short-term, then annual), so year 1
					// fills slots 2 and 3; a missing norm leaves both slots as they were.
					for (int y = 0; y < getMaxPDVYear(pdvYear); y++) {
						final NormSP nsp1 = sourceMap.get(item.sourceNumber, y);
						if (nsp1 != null) {
							item.value[ind++] = Utilities.round(nsp1.getEmissionS(),
									PollutantAir.EMISSIONS_DECIMAL);
							item.value[ind++] = Utilities.round(nsp1.getEmissionY(),
									PollutantAir.EMISSIONY_DECIMAL);
							item.type[y] = "ПДВ";
						} else {
							ind += 2;
						}
					}
					// The norm at year getMaxPDVYear lies beyond the loop, so the final PDV values
					// are read separately and used for the current values as well.
					final NormSP nsp1 = sourceMap.get(item.sourceNumber, getMaxPDVYear(pdvYear));
					item.pdvs = (nsp1 == null) ? 0 : nsp1.getEmissionS();
					item.pdvy = (nsp1 == null) ? 0 : nsp1.getEmissionY();
					item.currents = item.pdvs;
					item.currenty = item.pdvy;
				}
			}
		}
		Collections.sort(printValues);
		return printValues;
	}

	/**
	 * Same rows as createPrintValues, but each year's values go into that year's interval; years
	 * with no norm leave their interval untouched.
	 */
	public List<PrintPermitItem> createPrintPermitValues(final List<Integer> dangerClassList) {
		final List<PrintPermitItem> printValues = new ArrayList<PrintPermitItem>();
		Inventory inv = null;
		for (final Pollutant poll : getPollList()) {
			if ((dangerClassList == null) || dangerClassList.contains(poll.getDangerClass())) {
				final NormSPMap sourceMap = getPollMap().get(poll.getCode());
				final List<NormSP> srcList = sourceMap.getSecondList();
				for (final NormSP nsp : srcList) {
					final PrintPermitItem item = new PrintPermitItem();

					printValues.add(item);
					item.code = poll.getCode();
					item.pollName = poll.getName();
					item.dangerClass = poll.getDangerClass();
					item.hard = poll.isHard();
					item.sourceNumber = nsp.getSourceNumber();
					EmissionSource es = findSource(nsp);
					if (es != null) {
						if (es.getWorkshop() != null) {
							item.workshop = es.getWorkshop().getName();
						}
						final String f = getFabricating(es);
						if (f.length() > 0) {
							if (item.workshop.length() > 0) {
								item.workshop += "\n";
							}
							item.workshop += f;
						}
					}
					int ind = 0;

					List<PollutantES> cPollList = null;

					try {
						cPollList = getController().getPollutantESList(0, -1, nuCode, item.sourceNumber);
					} catch (final DaoException e) {
						e.printStackTrace();
					}

					PollutantESDetails nPoll = null;
					if (cPollList != null) {
						for (final PollutantES cPoll : cPollList) {
							if (cPoll.getCode() == item.code) {
								nPoll = (PollutantESDetails) cPoll;
								break;
							}
						}
					}

					for (int y = 0; y < getMaxPDVYear(pdvYear); y++) {
						final NormSP nsp1 = sourceMap.get(item.sourceNumber, y);
						if (nsp1 != null) {
							item.getInterval(y).cPdv = Utilities.round(nsp1.getEmissionS(),
									PollutantAir.EMISSIONS_DECIMAL);
							item.getInterval(y).mPdv = Utilities.round(nsp1.getEmissionY(),
									PollutantAir.EMISSIONY_DECIMAL);
						}
					}
					final NormSP nsp1 = sourceMap.get(item.sourceNumber, getMaxPDVYear(pdvYear));
					item.pdvs = (nsp1 == null) ? 0 : nsp1.getEmissionS();
					item.pdvy = (nsp1 == null) ? 0 : nsp1.getEmissionY();
					item.currents = item.pdvs;
					item.currenty = item.pdvy;
				}
			}
		}
		Collections.sort(printValues);
		return printValues;
	}

	public void prepareReport(final Map<Object, Object> vars, final Collection<ReportDataSet> dataSetList) {
		// Sets the variables year1 to yearN to pdvYear, pdvYear+1 and so on; for example, a
		// maximum of 3 gives year1 = Y, year2 = Y+1, year3 = Y+2.
		for (int i = 0; i < getMaxPDVYear(pdvYear); i++) {
			vars.put("year" + (i + 1), pdvYear + i);
		}

		final List<PrintItem> printValues = createPrintValues();
		dataSetList.add(new IterableDataSet("polls", printValues));
		final Map<Integer, PrintItem> sumValues = new TreeMap<Integer, PrintItem>();
		final PrintItem titem = new PrintItem();
		final PrintItem gitem = new PrintItem();
		// Sums rows per pollutant code for "spolls" and totals hard and non-hard pollutants
		// separately into titem and gitem.
		for (final PrintItem item : printValues) {
			PrintItem it = sumValues.get(item.code);
			if (it == null) {
				// The first row for a code is cloned, so later adds change the sum and not the row
				// already in "polls".
				sumValues.put(item.code, item.clone());
			} else {
				it.add(item);
			}
			if (item.hard) {
				titem.add(item);
			} else {
				gitem.add(item);
			}
		}

		dataSetList.add(new IterableDataSet("spolls", sumValues.values()));
		vars.put("tpolls", titem);
		vars.put("gpolls", gitem);
		TableTitleValue.registerValue();
		vars.put("_tableHeader", new TableTitle());

	}

}
