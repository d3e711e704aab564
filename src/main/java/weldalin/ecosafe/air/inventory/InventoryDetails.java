/*
 * Holds one inventory's emission sources, its per-period source entries, a coordinate transform,
 * project-year settings and a set of pollutant filters, and tracks its own dirty, new and deleted
 * flags. getSources is the central read path: when the filter set is on, it builds and caches a
 * filtered subset of sources, and the add, delete and undelete methods keep that cache in step
 * with the full list. clearFilter drops the cache so the next getSources call rebuilds it. Deleted
 * sources that were not new are kept in a separate list, and modifiedSources yields them ahead of
 * dirty or new live sources. Flag changes call fireDirtyChanged, which passes the current isDirty
 * value to registered DirtyListener objects.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.ColorConst;
import weldalin.common.ColorList;
import weldalin.common.ColorSet;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.Filter;
import weldalin.common.FilterSelectController;
import weldalin.common.FilterSet;
import weldalin.common.NatureUser;
import weldalin.common.air.IPollutant;
import weldalin.common.data.PG_ZV;

import and.swing.Utils;
import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.awt.Point;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InventoryDetails implements Inventory, FilterSelectController {

	private static final Logger log = LoggerFactory.getLogger(InventoryDetails.class);

	private static final long serialVersionUID = 1L;

	/**
	 * These attribute names are shared by toXML and fromXML, so both sides always read and write
	 * the same keys.
	 */
	private static final String PROJECT_LENGTH = "project_length";
	private static final String START_YEAR = "start_year";
	private static final String RECALC_KEY = "recalc_key";
	
	/**
	 * getFilterSet creates its filters under these names and getSources looks them up by name, so
	 * a renamed constant changes both sides together.
	 */
	private static final String FILTER_NORM = "Нормируемость веществ";
	private static final String FILTER_PG = "Парниковые газы";
	private static final String FILTER_KLOP = "Класс опасности";
	private static final String FILTER_ZW = "Загрязняющие вещества";

	/**
	 * fromXML sets this to -1 when year is 0, and resetDeleted discards the deleted list when it
	 * is negative.
	 */
	protected int period;
	/**
	 * sources is the full list. filterSources is the cache that getSources builds while the filter
	 * set is on, and it is null until built or after clearFilter.
	 */
	protected List<EmissionSource> sources, filterSources;
	/**
	 * Indexed by period. The array has 5 slots when year is nonzero and projectLength slots for
	 * project-year data. Each slot lists per-period entries in the order of sources.
	 */
	protected List<EmissionSourceKv>[] periodSources;

	private int year;
	private int version;
	private Date changeTime;
	private String changer;
	private Date createTime;
	private String creator;

	private boolean deleted;
	private boolean dirty;
	private boolean isnew;
	protected transient EventListenerList listenerList;
	/**
	 * Created on demand through getDeletedSources. It holds deleted non-new sources and hidden
	 * sources, and setSources resets it to null.
	 */
	private List<EmissionSource> deletedSources;

	private NatureUser nu;
	protected String region;
	private int coordAngle;
	private int coordOffsetX;
	private int coordOffsetY;
	/**
	 * Highest source number handed out so far. Both addSource methods raise it, and nothing in
	 * this class lowers it.
	 */
	private int maxNumber;
	private int szz = 50;

	protected String nuCode;
	private List<Reclamation> reclamations;

	private Properties prop;
	
	protected FilterSource filterSource;
	
	/**
	 * Zero means unset. A nonzero projectLength makes isYearsSourceData true, which changes how
	 * periodSources and getKvCount are sized.
	 */
	private int projectLength = 0;
	private int startProjectYear = 0;
	
	private int recalcKey = 0;  //ключ пересчета проекта
	
	protected int infoLevel;
	
	private FilterSet filterSet;
	private ColorSet colorSet;

	public InventoryDetails() {
		super();
	}

	public InventoryDetails(int year, int period, NatureUser nu, String region) {
		this.nu = nu;
		this.period = period;
		this.region = region;
		this.year = year;
	}

	public InventoryDetails(int year, int period, String nuCode, String region) {
		this.nuCode = nuCode;
		this.period = period;
		this.region = region;
		this.year = year;
	}

	public NatureUser getNatureUser() {
		return nu;
	}

	public String getNuCode() {
		// The nature user's id takes precedence, so while nu is set, nuCode is neither returned
		// nor changed by setNuCode.
		return nu == null ? nuCode : nu.getId();
	}

	public void setNuCode(String nuCode) {
		if (nu == null)
			this.nuCode = nuCode;
	}

	public void setNatureUser(NatureUser nu) {
		this.nu = nu;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getRegion() {
		// Uses the nature user's first region code when that list exists and is not empty;
		// otherwise it falls back to the region field.
		return nu != null && nu.getRegionCodes()!= null && nu.getRegionCodes().size() != 0 ? nu.getRegionCodes().get(0) : region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public List<EmissionSource> getSources() {
		// Each of the four filters passes a source when its list is null or empty. Otherwise the
		// source passes when at least one pollutant matches. A source is kept only if all four
		// filters pass. The cache is built once and is not rebuilt on a filter change until
		// clearFilter is called.
		if (getFilterSet().isOn()) {
			if (filterSources == null) {
				filterSources = new ArrayList<EmissionSource>();
				Filter filter;
				// -- 0 - Нормируемость веществ
				List<Integer> normList = null;
				// -- 1 - Парниковые газы
				List<Integer> pgList = null;
				// -- 2 - Класс опасности
				List<Integer> klopList = null;
				// 3 - Загрязняющие вещества
				List<Integer> zwList = null;

				// Index 0 selects normed pollutants and index 1 selects non-normed ones. When the
				// filter is set to all, the list stays null and nothing is restricted.
				filter = getFilterSet().getFilter(FILTER_NORM);
				if (!filter.isAll()) {
					normList = filter.getIndexes();
				}
				// Selected indexes are mapped to pollutant codes through PG_ZV. With nothing
				// selected the list is empty and passes every source. With every item selected, a
				// source needs at least one of those codes.
				filter = getFilterSet().getFilter(FILTER_PG);
				pgList = new ArrayList<Integer>();
				for (int ind: filter.getIndexes()){
					pgList.add(PG_ZV.getFromInd(ind).getCode());
				}
				// Indexes are compared directly with each pollutant's danger class value.
				filter = getFilterSet().getFilter(FILTER_KLOP);
				if (!filter.isAll()) {
					klopList = filter.getIndexes();
				}
				// The ext key of each selected item is parsed as a pollutant code, and keys that
				// are not numeric are skipped.
				filter = getFilterSet().getFilter(FILTER_ZW);
				if (filter.getIndexes().size() > 0) {
					zwList = new ArrayList<Integer>();
					for (int index: filter.getIndexes()) {
						try {
							zwList.add(Integer.valueOf(filter.getItemMap().get(index).getExtKey()));
						} catch (NumberFormatException e) {
						}
					}
				}
				for (EmissionSource source : sources) {
					// Example: normList [0], an empty pgList and null klopList and zwList. A
					// source with one normed pollutant passes. A source whose pollutants are all
					// non-normed fails add1 and is left out.
					boolean add1 = (normList == null || normList.size() == 0);
					boolean add2 = (pgList == null || pgList.size() == 0);
					boolean add3 = (klopList == null || klopList.size() == 0);
					boolean add4 = (zwList == null || zwList.size() == 0);
					if (!add1) {
						for (PollutantES poll : source.getPollutants()) {
							if ((poll.isNorm() && normList.contains(0)) || (!poll.isNorm() && normList.contains(1))) {
								add1 = true;
								break;
							}
						}
					}
					if (!add2) {
						for (PollutantES poll : source.getPollutants()) {
							if (pgList.contains(poll.getCode())) {
								add2 = true;
								break;
							}
						}
					}
					if (!add3) {
						for (PollutantES poll : source.getPollutants()) {
							if (klopList.contains(poll.getDangerClass())) {
								add3 = true;
								break;
							}
						}
					}
					if (!add4) {
						for (PollutantES poll : source.getPollutants()) {
							if (zwList.contains(poll.getCode())) {
								add4 = true;
								break;
							}
						}
					}
					if (add1 && add2 && add3 && add4) {
						filterSources.add(source);
					}
				}
			}
			return filterSources;
		}
		return sources;
	}
	
	public void clearFilter() {
		this.filterSources = null;
	}

	public void setSources(List<EmissionSource> sources) {
		this.sources = sources;
		deletedSources = null;
	}

	public List<Reclamation> getReclamations() {
		return reclamations;
	}

	public void setReclamations(List<Reclamation> reclamations) {
		this.reclamations = reclamations;
	}

	public int getYear() {
		return year;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Date getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(Date date) {
		this.changeTime = date;
	}

	public String getLastModifier() {
		return changer;
	}

	public void setChanger(String changer) {
		this.changer = changer;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date date) {
		this.createTime = date;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isDirty() {
		// Source flags are checked through getSources, so while the filter is on only the visible
		// sources count.
		if (dirty)
			return true;
		if (getSources() != null) {
			for (EmissionSource ss : getSources()) {
				if (ss != null && ss.isDirty())
					return true;
			}
		}
		return false;
	}

	public boolean isNew() {
		return isnew;
	}

	public void resetDeleted() {
		deleted = false;
		if (deletedSources != null) {
			// Walks backwards so that remove(i) does not skip the entry after it. A deleted entry
			// whose number is again among the visible sources is dropped; otherwise resetDeleted
			// and resetDirty are called on it and it stays in the list.
			if (getPeriod() >= 0) {
				for (int i = deletedSources.size() - 1; i >= 0; --i) {
					EmissionSource es = deletedSources.get(i);
					if (es.isDeleted()) {
						if (getSource(es.getNumber()) != null) {
							deletedSources.remove(i);
						} else {
							es.resetDeleted();
							es.resetDirty();
						}
					}
				}
			} else {
				deletedSources = null;
			}
		}
		fireDirtyChanged();
	}

	public void resetDirty() {
		dirty = false;
		// Only sources returned by getSources are reset, so while a filtered cache exists the
		// hidden-by-filter sources keep their flags.
		for (EmissionSource ss : getSources()) {
			ss.resetDirty();
			ss.resetNew();
		}
		fireDirtyChanged();
	}

	public void resetNew() {
		isnew = false;
		for (EmissionSource ss : getSources()) {
			ss.resetNew();
		}
		fireDirtyChanged();
	}

	public void setDeleted() {
		deleted = true;
		isnew = false;
		fireDirtyChanged();
	}

	public void setDirty() {
		dirty = true;
		fireDirtyChanged();
	}

	public void setNew() {
		isnew = true;
		dirty = true;
		deleted = false;
		fireDirtyChanged();
	}

	/**
	 * Returns false for null or for a source already present. A number above maxNumber raises
	 * maxNumber; a zero number is replaced by maxNumber + 1, e.g. maxNumber 7 gives the source
	 * number 8. With the filter on, the source goes into sources and into the filtered cache that
	 * getSources returns.
	 */
	public boolean addSource(EmissionSource ss) {
		if (ss != null) {
			if (sources == null) {
				sources = new ArrayList<EmissionSource>();
			}
			// While the cache is active, list is the full list and the cache also receives the
			// source. In that case the duplicate check runs against the full list.
			List<EmissionSource> list = getSources() == filterSources ? sources : getSources();
			if (list.indexOf(ss) < 0) {
				list.add(ss);
				if (list != getSources()) {
					getSources().add(ss);
				}
				ss.setNew();
				setDirty();
				if(getMaxNumber() < ss.getNumber()) {
					setMaxNumber(ss.getNumber());
				} else if(ss.getNumber() == 0) {
					int number = getMaxNumber() + 1;
					ss.setNumber(number);
					setMaxNumber(number);
				}
				// Drops entries with the same number that are no longer marked deleted; entries
				// still marked deleted stay in the list.
				if (deletedSources != null) {
					for (int i = deletedSources.size() - 1; i >= 0; --i) {
						EmissionSource es = deletedSources.get(i);
						if (es.getNumber() == ss.getNumber()) {
							if (!es.isDeleted()) {
								deletedSources.remove(i);
								continue;
							}
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Numbers the source maxNumber + 1, so with maxNumber 4 it becomes source 5. The source goes
	 * only into sources, so while a filtered cache exists getSources does not return it until
	 * clearFilter.
	 */
	public EmissionSource addSource() {
		int number = getMaxNumber() + 1;
		EmissionSource ss = new EmissionSourceDetails(number, "Новый источник");
		ss.setNew();
		ss.setNatureUser(getNatureUser());
		if (sources == null) {
			sources = new ArrayList<EmissionSource>();
		}
		ss.setEmissions(new ArrayList<EmissionUnit>());
		ss.setPollutants(new ArrayList<PollutantES>());
		ss.setGasCleaningList(new ArrayList<GasCleaning>());
		sources.add(ss);
		setMaxNumber(number);
		setDirty();
		return ss;
	}

	public void sortSource() {
		// Sorts only the full list, ascending by number; an existing filtered cache keeps its
		// order.
		Collections.sort(sources, new Comparator<EmissionSource>() {
			public int compare(EmissionSource o1, EmissionSource o2) {
				int result = 0;
				if (o1.getNumber() > o2.getNumber()) {
					result = 1;
				} else if (o1.getNumber() < o2.getNumber()) {
					result = -1;
				}
				return result;
			}
		});
	}

	public EmissionSource deleteSource(int index) {
		// The index refers to getSources, so it points into the filtered list while the filter is
		// on.
		EmissionSource ss = getSources().get(index);
		deleteSource(ss);
		return ss;
	}

	public void deleteSource(EmissionSource ss) {
		// Removes the source from the full list and from the cache. Non-new sources replace any
		// earlier deleted entry with the same number, leaving one entry per number from this path.
		// New sources are simply dropped.
		sources.remove(ss);
		if (filterSources != null) {
			filterSources.remove(ss);
		}
		if (!ss.isNew()) {
			for (int i = getDeletedSources().size() - 1; i >= 0; --i) {
				EmissionSource es = getDeletedSources().get(i);
				if (es.getNumber() == ss.getNumber()) {
					getDeletedSources().remove(i);
					break;
				}
			}
			getDeletedSources().add(ss);
		}
		ss.setDeleted();
		setDirty();
	}

	public void undeleteSource(EmissionSource ss) {
		getDeletedSources().remove(ss);
		// While the cache is active the source must also go back into the full list, because the
		// next line adds it only to the cache.
		if (getSources() == filterSources) sources.add(ss);
		getSources().add(ss);
		ss.resetDeleted();
		ss.setDirty();
		setDirty();
	}

	public void hideSource(EmissionSource ss) {
		// Moves the source from the visible list to the deleted list without marking it deleted or
		// dirty. While the filter is on it remains in sources. getHideList exposes this list.
		getSources().remove(ss);
		getDeletedSources().add(ss);
	}

	private List<EmissionSource> getDeletedSources() {
		if (this.deletedSources == null) {
			deletedSources = new ArrayList<EmissionSource>();
		}
		return deletedSources;
	}

	public EmissionSource getSource(int number) {
		// Searches the visible list and returns the first source with that number, or null.
		for (EmissionSource source : getSources()) {
			if (source.getNumber() == number) {
				return source;
			}
		}
		return null;
	}

	public Iterator<EmissionSource> modifiedSources() {
		// Yields every entry of the deleted list first, then each visible source that is dirty or
		// new.
		return new ModifiedSources();
	}

	/**
	 * index walks getSources, and checkDirty moves it past clean entries. The deleted-list
	 * iterator is created on the first hasNext or next call.
	 */
	private class ModifiedSources implements Iterator<EmissionSource> {
		private Iterator<EmissionSource> delit;
		private int index = 0;

		public boolean hasNext() {
			checkDelIt();
			if (delit != null && delit.hasNext())
				return true;
			checkDirty();
			if (index < getSources().size())
				return true;
			return false;

		}

		private void checkDirty() {
			// A null entry stops the skipping, so it is returned by next as it stands.
			while (index < getSources().size() && getSources().get(index) != null
					&& !getSources().get(index).isDirty() && !getSources().get(index).isNew()) {
				++index;
			}
		}

		private void checkDelIt() {
			if (delit == null && deletedSources != null) {
				delit = deletedSources.iterator();
			}
		}

		public EmissionSource next() {
			checkDelIt();
			if (delit != null && delit.hasNext())
				return delit.next();
			checkDirty();
			if (index < getSources().size())
				return getSources().get(index++);
			throw new NoSuchElementException();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	// Convenience methods
	public Long getTimeChange() {
		// A null date gives 0; otherwise the value is epoch milliseconds. toXML writes these
		// values.
		return changeTime != null ? changeTime.getTime() : 0;
	}

	public Long getTimeCreation() {
		return createTime != null ? createTime.getTime() : 0;
	}

	public void addDirtyListener(DirtyListener x) {
		// Created on first registration. It is transient, so listeners are not part of serialized
		// state.
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(DirtyListener.class, x);
	}

	public void removeDirtyListener(DirtyListener x) {
		if (listenerList != null) {
			listenerList.remove(DirtyListener.class, x);
		}

	}

	protected void fireDirtyChanged() {
		if (listenerList == null) {
			return;
		}
		Object[] listeners = listenerList.getListenerList();
		// The event is built once with the current isDirty result, so every listener sees the same
		// value.
		DirtyEvent e = new DirtyEvent(this, isDirty());
		// EventListenerList stores class and listener pairs, so the loop steps by two from the
		// end, with the class at i and the listener at i + 1.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class) {
				((DirtyListener) listeners[i + 1]).changeDirty(e);
			}
		}
	}

	public int getCoordAngle() {
		return coordAngle;
	}

	public void setCoordAngle(int angle) {
		coordAngle = angle;
	}

	public int getCoordOffsetX() {
		return coordOffsetX;
	}

	public void setCoordOffsetX(int x) {
		coordOffsetX = x;
	}

	public int getCoordOffsetY() {
		return coordOffsetY;
	}

	public void setCoordOffsetY(int y) {
		coordOffsetY = y;
	}

	/**
	 * Преобразовать точку в обратные координаты
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Point reversePoint(int x, int y) {
		Point p = new Point();
		// Rotates by (360 - angle) degrees, which is the same as -angle, and then adds the
		// offsets. This undoes convertPoint. Example: angle 90 and offset (10, 0) take (5, 0) back
		// to (10, 5).
		if (coordAngle != 0 || coordOffsetX != 0 || coordOffsetY != 0) {
			double a = coordAngle;
			if (a != 0)
				a = Math.toRadians(360 - a);
			p.x = (int) Utilities.round(Math.cos(a) * x + Math.sin(a) * y + coordOffsetX);
			p.y = (int) Utilities.round(Math.sin(a) * (-x) + Math.cos(a) * y + coordOffsetY);
		} else {
			p.x = (int) Utilities.round(x);
			p.y = (int) Utilities.round(y);
		}
		return p;
	}

	/**
	 * Преобразовать точку в обратные координаты
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Point2D.Double reversePoint(double x, double y) {
		Point2D.Double p = new Point2D.Double(x, y);
		// Same inverse as the int version, without rounding.
		if (coordAngle != 0 || coordOffsetX != 0 || coordOffsetY != 0) {
			double a = coordAngle;
			if (a != 0)
				a = Math.toRadians(360 - a);
			p.x = Math.cos(a) * x + Math.sin(a) * y + coordOffsetX;
			p.y = Math.sin(a) * (-x) + Math.cos(a) * y + coordOffsetY;
		}
		return p;
	}

	/**
	 * Преобразовать точку в координаты в точке инвнтаризации
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Point convertPoint(int x, int y) {
		Point p = new Point();
		// Subtracts the offsets and then rotates by angle. Example: angle 90 and offset (10, 0)
		// map (10, 5) to (0, 5), then to (5, 0).
		if (coordOffsetX != 0 || coordOffsetY != 0 || coordAngle != 0) {
			double a = Math.toRadians(coordAngle);
			p.x = (int) Utilities.round(Math.cos(a) * (x - coordOffsetX) + Math.sin(a) * (y - coordOffsetY));
			p.y = (int) Utilities.round(Math.sin(a) * (-(x - coordOffsetX)) + Math.cos(a) * (y - coordOffsetY));
		} else {
			p.x = (int) Utilities.round(x);
			p.y = (int) Utilities.round(y);
		}
		return p;
	}

	/**
	 * Преобразовать точку в координаты в точке инвнтаризации
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Point2D.Double convertPoint(double x, double y) {
		Point2D.Double p = new Point2D.Double(x, y);
		// Same transform as the int version, without rounding.
		if (coordOffsetX != 0 || coordOffsetY != 0 || coordAngle != 0) {
			double a = Math.toRadians(coordAngle);
			p.x = Math.cos(a) * (x - coordOffsetX) + Math.sin(a) * (y - coordOffsetY);
			p.y = Math.sin(a) * (-(x - coordOffsetX)) + Math.cos(a) * (y - coordOffsetY);
		}
		return p;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	/**
	 * Unites the zone shape of every visible source into one Area, so overlapping zones merge.
	 */
	private Area getSzzArea() {
		Area szzArea = new Area();
		List<EmissionSource> ssList = getSources();
		for (EmissionSource es : ssList) {
			szzArea.add(new Area(es.calcShapeSzz()));
		}
		return szzArea;
	}

	public List<List<Point2D.Float>> getSzzPointList() {
		// Converts the outline of the united area into lists of float points through
		// Utils.pathToListPoint.
		return Utils.pathToListPoint(getSzzArea().getPathIterator(null), 0.2f);
	}

	public Collection<PollutantES> getSumPollutantList() {

		// A TreeMap keyed by code, so the result is ordered by ascending pollutant code. The first
		// occurrence of each code supplies a new PollutantESDetails and its sedFactor. Later
		// occurrences add their conc and emissions, and the emissions are rounded to 11 places
		// after each sum.
		Map<Integer, PollutantES> map = new TreeMap<Integer, PollutantES>();
		for (EmissionSource es : getSources()) {
			if (es.getPollutants() != null) {
				for (PollutantES poll : es.getPollutants()) {
					PollutantES pollES = map.get(poll.getCode());
					if (pollES == null) {
						pollES = new PollutantESDetails(poll);
						pollES.setSedFactor(poll.getSedFactor());
						map.put(pollES.getCode(), pollES);
					}
					pollES.setConc(pollES.getConc() + poll.getConc());
					pollES.setEmissionY(Utilities.round(pollES.getEmissionY() + poll.getEmissionY(), 11));
					pollES.setEmissionS(Utilities.round(pollES.getEmissionS() + poll.getEmissionS(), 11));
				}
			}
		}
		return map.values();
	}

	public double getAvgHeigh(int pollCode) {
		Double v;
		double h, m = 0;
		int i, k;
		Map<Integer, Double> map = new TreeMap<Integer, Double>();

		// Only pollutants with a positive emissionS count. Each height falls in a 10-unit band
		// keyed by the band's center, and an exact positive multiple of 10 goes into the lower
		// band. The result is the emissionS-weighted mean of the centers. Example: height 23 with
		// 1 gives key 25, and height 40 with 3 gives key 35, so (25*1 + 35*3) / 4 = 32.5.
		for (EmissionSource es : getSources()) {
			PollutantES poll = es.getPollutant(pollCode);
			if (poll != null && poll.getEmissionS() > 0) {
				m += poll.getEmissionS();
				h = es.getHeight();
				i = ((int) (h / 10)) * 10;
				k = i == h && i > 0 ? i - 5 : i + 5;
				v = map.get(k);
				if (v != null) {
					v += poll.getEmissionS();
				} else
					v = poll.getEmissionS();
				map.put(k, v);
			}
		}
		// With no matching pollutant, or a zero total, the result is 0.
		if (map.size() == 0 || m == 0)
			return 0;
		if (map.size() == 1 & map.containsKey(5))
			return 5;
		

		double n = 0;
		for (Integer k0 : map.keySet()) {
			double v1 = map.get(k0);
			n += k0 * v1;
		}
		return n / m;
	}

	public int getSzz() {
		return szz;
	}

	public void setSzz(int szz) {
		this.szz = szz;
	}

	public void removeListeners() {
		listenerList = null;
	}

	public void setPeriodSources(int period, Map<Integer, EmissionSourceKv> list) {
		// The array is allocated on the first call: 5 slots when year is nonzero, projectLength
		// slots for project-year data. period must be a valid slot index.
		if (this.periodSources == null) {
			if (this.getYear() != 0){
				periodSources = new List[5];
			} else {
				if (this.isYearsSourceData()) {
					periodSources = new List[this.getProjectLength()];
				}
			}
		}
		periodSources[period] = new ArrayList<EmissionSourceKv>();
		// Keeps the order of sources and takes the map entry keyed by each source number; entries
		// whose numbers have no source are left out.
		for (EmissionSource es : sources) {
			EmissionSourceKv esk = list.get(es.getNumber());
			if (esk != null) {
				periodSources[period].add(esk);
			}
		}
	}

	public List<EmissionSourceKv> getPeriodSources(int period) {
		// Returns null when the array was never allocated; a slot that was never set is also null.
		return periodSources != null ? periodSources[period] : null;
	}

	public void setPeriodSources(Map<Integer, Map<Integer, EmissionSourceKv>> map) {
		// Only keys 0 to getKvCount() - 1 are read, and missing or empty maps leave their slot
		// untouched.
		for (int k = 0; k < getKvCount(); k++) {
			Map<Integer, EmissionSourceKv> list = map.get(k);
			if (list != null && list.size() > 0)
				setPeriodSources(k, list);
		}

	}

	public int getKvCount() {
		// Returns projectLength only for year 0 with project-year data; every other case returns
		// 5.
		if (getYear() == 0) {
			if (this.isYearsSourceData()){
				return this.getProjectLength();
			}
		}
		return 5;
	}

	public void generatedNewId() {
		// Every nonzero unit id is replaced by currentTimeMillis * 100 plus the unit's hashCode.
		// Per-period units that carried the old id get the new one, so the two sides keep
		// matching. Zero ids are left as they are.
		for (EmissionSource es : getSources()) {
			if (es.getEmissions() != null) {
				for (EmissionUnit eu : es.getEmissions()) {
					long id = eu.getId();
					if (id != 0) {
						long newId = System.currentTimeMillis() * 100 + eu.hashCode();
						eu.setId(newId);
						if (periodSources != null) {
							replaceUnitId(id, newId);
						}
					}
				}
			}
		}
	}

	private void replaceUnitId(long id, long newId) {
		// Scans every period slot and every unit for the old id.
		for (int k = 0; k < getKvCount(); k++) {
			List<EmissionSourceKv> list = getPeriodSources(k);
			if (list != null) {
				for (EmissionSourceKv esk : list) {
					if (esk.getEmissionUnits() != null) {
						for (EmissionUnitKv euk : esk.getEmissionUnits()) {
							if (euk.getId() == id)
								euk.setId(newId);
						}
					}
				}
			}
		}

	}

	protected String field2Xml(String nameField, Object value) {
		return XMLCoder.field2Xml(nameField, value);
	}

	/**
	 * Header attributes are written first, then the full sources list regardless of the filter.
	 * Each non-empty period slot follows with its index in a period attribute. The coord element
	 * appears only when angle or an offset is nonzero, and reclamations only when the list is
	 * non-empty.
	 */
	public void toXML(StringBuffer xml) {

		xml.append('<').append("Inventory");
		xml.append(' ');

		xml.append(field2Xml("year", getYear()));
		// getNuCode and getRegion prefer the nature user's values, so the written values can
		// differ from the nuCode and region fields.
		xml.append(field2Xml("nuCode", getNuCode()));
		xml.append(field2Xml("region", getRegion()));
		xml.append(field2Xml("creator", getCreator()));
		xml.append(field2Xml("createTime", getTimeCreation()));
		xml.append(field2Xml("changer", getLastModifier()));
		xml.append(field2Xml("changeTime", getTimeChange()));
		xml.append(field2Xml("period", getPeriod()));
		xml.append(field2Xml(PROJECT_LENGTH, getProjectLength()));
		xml.append(field2Xml(START_YEAR, getStartYear()));
		xml.append(field2Xml(RECALC_KEY, getRecalcKey()));

		// записываем список источников
		xml.append('>');
		xml.append('<').append("sources");
		xml.append('>');

		for (EmissionSource source : sources) {

			source.toXML(xml);
		}

		xml.append("</").append("sources");
		xml.append('>');

		if (periodSources != null) {
			for (int k = 0; k < periodSources.length; k++) {
				List<EmissionSourceKv> src = periodSources[k];
				if (src != null && src.size() > 0) {
					xml.append('<').append("sources");
					xml.append(" period=\"");
					xml.append(k);
					xml.append("\" ");

					xml.append('>');

					for (EmissionSourceKv source : src) {

						source.toXML(xml);
					}

					xml.append("</").append("sources");
					xml.append('>');
				}
			}
		}
		if (coordAngle != 0 || coordOffsetX != 0 || coordOffsetY != 0) {
			xml.append('<').append("coord ");
			xml.append(field2Xml("angle", coordAngle));
			xml.append(field2Xml("offsetX", coordOffsetX));
			xml.append(field2Xml("offsetY", coordOffsetY));
			xml.append("/>");
		}
		if (getReclamations() != null && getReclamations().size() > 0) {
			xml.append("<reclamations>");
			for (Reclamation r : getReclamations()) {
				r.toXML(xml);
			}
			xml.append("</reclamations>");
		}

		xml.append("</").append("Inventory");
		xml.append('>');
	}

	public void fromXML(final org.xml.sax.Attributes attributes) {
		// Only header attributes are read here. A year of 0 forces period to -1 whatever the
		// attribute says. With a nonzero year and no period attribute, the current period is kept.
		year = Utilities.parseInt(attributes.getValue("year"));
		if (year == 0) {
			period = -1;
		} else {
			if (attributes.getValue("period") != null)
				period = Utilities.parseInt(attributes.getValue("period"));
		}
		nuCode = attributes.getValue("nuCode");
		region = attributes.getValue("region");
		creator = attributes.getValue("creator");
		if (attributes.getValue("createTime") != null)
			createTime = new Date(Long.parseLong(attributes.getValue("createTime")));
		changer = attributes.getValue("changer");
		if (attributes.getValue("changeTime") != null)
			changeTime = new Date(Utilities.parseLong(attributes.getValue("changeTime")));
		// A missing attribute resets the project values and recalcKey to 0. new Integer throws on
		// non-numeric text.
		if (attributes.getValue(PROJECT_LENGTH) != null)
			this.projectLength = new Integer(attributes.getValue(PROJECT_LENGTH));
		else
			this.projectLength = 0;
		if (attributes.getValue(START_YEAR) != null)
			this.startProjectYear = new Integer(attributes.getValue(START_YEAR));
		else
			this.startProjectYear = 0;
		
		if (attributes.getValue(RECALC_KEY) != null)
			this.recalcKey = new Integer(attributes.getValue(RECALC_KEY));
		else
			this.recalcKey = 0;
	}

	public String validate() {
		return null;
	}

	public String toString() {
		// Year 0 is shown as project data; otherwise the period is included only when positive.
		String nuStr = getNatureUser() != null ? getNatureUser().getId() + " " + getNatureUser().getName() : "";
		String periodStr = "";
		if (getYear() != 0) {
			periodStr = (period > 0 ? period + " квартал " : "") + getYear() + "г.";
		} else {
			periodStr = "проектная " + (period > 0 ? "расширенная " + period + 
					"год проекта " : "");
		}
		String sourceStr = getSources() != null ? getSources().size() + "" : "пустой";

		return "Инвентаризация объединенная " + nuStr + " " + periodStr + region + "\n" + "Список источников "
				+ sourceStr;
	}

	public void setInfoLevel(int level) {
		infoLevel = level;

	}
	
	@Override
	public List<EmissionSource> getHideList() {
		// Returns the deleted list itself, which is null until something is deleted or hidden.
		return deletedSources;
	}

	public Properties getProp() {
		if (prop == null)
			prop = new Properties();
		return prop;
	}

	public void setProp(Properties prop) {
		this.prop = prop;
	}

	public boolean checkValid() {
		// Returns false as soon as a number repeats in the full list. Example: numbers 1, 2, 1
		// give false at the third source.
		List<Integer> cList = new ArrayList<Integer>();
		for(EmissionSource item: this.sources){
			if(cList.indexOf(new Integer(item.getNumber())) != -1){
				return false;
			}
			cList.add(item.getNumber());
		}
		return true;
	}

	public boolean isUnion() {
		return false;
	}

	/**
	 * The clone gets its own periodSources array and filter cache; per-period lists are rebuilt
	 * from cloned entries keyed by number.
	 */
	public Inventory clone() {
		try {
			InventoryDetails obj = (InventoryDetails) super.clone();
			// setSources also resets deletedSources to null in the clone. Other reference fields,
			// such as listenerList, filterSet and reclamations, still point to the same objects,
			// because Object.clone copies references.
			obj.setSources(new ArrayList<EmissionSource>());
			obj.clearFilter();
			// A fresh array, because setPeriodSources allocates only when the array is null and
			// would otherwise write into this instance's array.
			obj.periodSources = periodSources != null ? new List[periodSources.length] : null;
			// Sources must be cloned before period sources, because setPeriodSources walks
			// obj.sources to pick the entries by number.
			for(EmissionSource es: this.sources){
				obj.sources.add(es.clone());
			}
			for(int i = 0; i < this.getKvCount(); i++){
				if(getPeriodSources(i) != null){
					Map<Integer, EmissionSourceKv> map = new HashMap<Integer, EmissionSourceKv>();
					for(EmissionSourceKv p: this.getPeriodSources(i)){
						map.put(p.getNumber(), p.clone());
					}
					obj.setPeriodSources(i, map);
				}
			}
			return obj;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public FilterSource getFilterSource() {
		if (filterSource == null)
			filterSource = new FilterSource();
		return filterSource;
	}

	/**
	 * Год старта проекта
	 */
	public int getStartYear() {
		return this.startProjectYear;
	}

	public void setStartYear(int year) {
		// Values of 2000 or below are ignored and do not mark the inventory dirty.
		if(year > 2000) {
			this.startProjectYear = year;
			setDirty();
		}
	}

	/**
	 * Длина проекта
	 */
	public int getProjectLength() {
		return this.projectLength;
	}

	public void setProjectLength(int length) {
		// Non-positive values are ignored, so setYearsSourceData(false) is the way to reset the
		// length to 0.
		if (length > 0) {
			this.projectLength = length;
			setDirty();
		}
	}
	
	/**
	 * Признак, что данные источников заданы по годам проекта
	 */
	public boolean isYearsSourceData() {
		if(this.projectLength != 0){
			return true;
		}
		return false;
	}
	
	public void setYearsSourceData(boolean value) {
		// Turning it on sets the length to 7 and, when no start year is set, uses the current
		// calendar year. Turning it off zeroes only the length. Either way the inventory is marked
		// dirty.
		if(value) {
			this.projectLength = 7;
			if(this.startProjectYear == 0) {
				this.startProjectYear = Calendar.getInstance().get(Calendar.YEAR);
			}
		} else {
			this.projectLength = 0;
		}
		setDirty();
	}
	
	public List<PollutantES> getYearPollutants(int esNumber, int year_index) {
		EmissionSource es = getSource(esNumber);
		return getYearPollutants(es, year_index);
	}
	
	public List<PollutantES> getYearPollutants(EmissionSource es, int year_index) {
		// Clamps the index into the project range. Example: with projectLength 7, index 9 becomes
		// 6 and -2 becomes 0. A null source gives an empty list.
		int index = year_index;
		if(index < 0)
			index = 0;
		if(index > getProjectLength() - 1)
			index = getProjectLength() - 1;
		if(es != null) {
			return es.getYearPollutants(index);
		}
		return new ArrayList<PollutantES>();
	}

	public int getRecalcKey() {
		return recalcKey;
	}

	public void setRecalcKey(int value) {
		recalcKey = value;

	}

	public FilterSet getFilterSet() {
		// Built on first use with four filters keyed 0 to 3. The pollutant filter starts empty,
		// with this instance as its add controller, and addListItems fills it.
		if (filterSet == null) {
			filterSet = new FilterSet();
			Filter filter;

			// 0 - Нормируемость веществ
			filter = new Filter(FILTER_NORM, 1);
			filter.add(0, "<html>ЗВ подвергаемые госрегулированию и учету по <br> Распоряжению Правительства от 08.07.2015 N 1316-р</html>", false);
			filter.add(1, "<html>ЗВ не подвергаемые госрегулированию и учету по <br>Распоряжению Правительства от 08.07.2015 N 1316-р</html>", false);
			filterSet.getFilterMap().put(0, filter);

			// 1 - Парниковые газы
			filter = new Filter(FILTER_PG, 1);
			// The item indexes come from PG_ZV, and getSources maps them back to codes through
			// PG_ZV.getFromInd.
			for (PG_ZV item : PG_ZV.getPngList()) {
				filter.add(item.getInd(), item.getName(), false);
			}
			filterSet.getFilterMap().put(1, filter);

			// 2 - Класс опасности
			filter = new Filter(FILTER_KLOP, 1);
			filter.add(0, "Не установлен", false);
			filter.add(1, "1 класс", false);
			filter.add(2, "2 класс", false);
			filter.add(3, "3 класс", false);
			filter.add(4, "4 класс", false);
			filterSet.getFilterMap().put(2, filter);

			// 3 - Загрязняющие вещества
			filter = new Filter(FILTER_ZW, 2);
			filter.setAddController(this);
			filterSet.getFilterMap().put(3, filter);
		}
		return filterSet;
	}

	@Override
	public ColorSet getColorSet() {
		// Built on first use with one color list under key 0 that holds two entries.
		if (colorSet == null) {
			colorSet = new ColorSet();
			ColorList cList = new ColorList(colorSet, "Нормируемость ЗВ");
			cList.add(-1, "ЗВ подвергаемые госрегулированию и учету по<br>Распоряжению Правительства от 08.07.2015 N 1316-р", null, ColorConst.moneyColor);
			cList.add(-1, "ЗВ неподвергаемые госрегулированию и учету по<br>Распоряжению Правительства от 08.07.2015 N 1316-р", null, ColorConst.grayColor);
			colorSet.getColorListMap().put(0, cList);
		}
		return colorSet;
	}

	public void setColorSet(ColorSet colorSet) {
		this.colorSet = colorSet;
	}
	
	public void addListItems() {
		// Keeps the first pollutant seen for each code among the visible sources.
		Map<Integer, PollutantES> map = new HashMap<Integer, PollutantES>();
		for (EmissionSource s : getSources()) {
			if (s.getPollutants() != null) {
				for (PollutantES p : s.getPollutants()) {
					if (!map.containsKey(p.getCode())) {
						map.put(p.getCode(), p);
					}
				}
			}
		}
		// The literal name equals FILTER_ZW. Every existing ext key must be numeric, since
		// Integer.parseInt throws otherwise.
		Filter filter = getFilterSet().getFilter("Загрязняющие вещества");
		for (int index: filter.getItemMap().keySet()) {
			Filter.FilterKey fKey = filter.getItemMap().get(index);
			int code = Integer.parseInt(fKey.getExtKey());
			if (map.containsKey(code))
				map.remove(code);
		}
		// Adds each code not yet listed, with the code as text for its ext key, which getSources
		// later parses back into a code.
		for (IPollutant poll : map.values()) {
			filter.addExt(-1, poll.getName(), poll.getCode() + "", false, false);
		}
	}

}
