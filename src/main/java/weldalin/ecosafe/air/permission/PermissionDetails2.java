/*
 * Keeps the details of a version-2 air emission permit: its emission sources, PDV and VSV norm
 * lists, three signatures, a danger-class list and, through the pollutant list, per-year PDV and
 * VSV values. Setting a new start or end date rounds it and then recomputes each pollutant's
 * per-year values by spreading its annual figure over the days the permit covers. toXML writes the
 * header as attributes of a PermissionAir element, followed by nested pollutants, sources and
 * norms. fromXML restores the header attributes from a SAX element. Setting the document type
 * changes which danger classes are listed.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.FilterSet;
import weldalin.common.NatureUser;
import weldalin.common.Sign;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.NormSP;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PermissionDetails2 
	extends AbstractPermission implements Permission2  {

	private static final long serialVersionUID = 1L;

	private static final String FILTER_NORM = "Нормируемость веществ";
	private static final String FILTER_PNG = "Парниковые газы";
	private static final String FILTER_KLOP = "Класс опасности";

	private List<EmissionSource> sourceList;
	private String lastModifier;
	private Long timeChange;
	private Sign[] signs;
	private List<NormSP> normList;
	private List<NormSP> vsvNormList;
	
	/**
	 * Danger classes 0 to 4 by default; document type code 3 narrows the list to classes 1 and 2.
	 */
	private ArrayList<Integer> dangerList;

	private FilterSet filterSet;
	
	/**
	 * Marks the object as new and starts with an empty pollutant list, so updatePdvVsv and toXML
	 * have a list to iterate.
	 */
	public PermissionDetails2() {
		super();
		setNew();
		pollutants = new ArrayList<IPermissionPollutant>();
	}	
	
	/**
	 * Unlike the no-arg constructor, this one neither calls setNew nor creates the pollutant list.
	 */
	public PermissionDetails2(long id) {
		super(id);
	}	

	@Override
	public int getVersion() {
		return 2;
	}

	/**
	 * Created lazily, so callers never receive null and may add to the returned list directly.
	 */
	@Override
	public List<EmissionSource> getSourceList() {
		if (sourceList == null) {
			sourceList = new ArrayList<EmissionSource>();
		}
		return sourceList;
	}
	
	/**
	 * Merges rather than replaces: it adds only sources not already contained by equals, and gives
	 * any source without a nature user this permission's one. A null argument throws
	 * NullPointerException in the loop.
	 */
	@Override
	public void setSourceList(List<EmissionSource> list) {
		if (sourceList == null) {
			sourceList = new ArrayList<EmissionSource>();
		}
		for (EmissionSource es : list) {
			if (!sourceList.contains(es)) {
				if (es.getNatureUser() == null) {
					es.setNatureUser((NatureUser) getNatureUser());
				}
				this.sourceList.add(es);
			}
		}
	}	

	@Override
	public List<NormSP> getNormList() {
		if (normList == null) {
			normList = new ArrayList<NormSP>();
		}
		return normList;
	}

	/**
	 * Stores the given reference as is; if it is null, the next getNormList call replaces it with
	 * a new empty list.
	 */
	@Override
	public void setNormList(List<NormSP> list) {
		normList = list;
	}

	@Override
	public List<NormSP> getVsvNormList() {
		if (vsvNormList == null) {
			vsvNormList = new ArrayList<NormSP>();
		}
		return vsvNormList;
	}

	@Override
	public void setVsvNormList(List<NormSP> list) {
		vsvNormList = list;
	}
	
	/**
	 * Builds the HTML header for VSV column i, and only columns 0 and 1 get one. For a permit from
	 * 15.03.2020 to 31.12.2020, column year 2020 is both the start and end year and does not begin
	 * on day 1, so the result is "с 15.03.20г. по 31.12.20г.".
	 */
	@Override
	public String getVsvCaption(int i) {
		// ВСВ задаётся только для первых двух периодов
		if (i > 1) {
			return null;
		}
			int y = getYear(i);
			// A year of zero or less from getYear means there is no column, so null is returned.
			if (y > 0) {
				int startYear = getStartYear();
				int endYear = getEndYear();
				
				Calendar cb = Calendar.getInstance();
				cb.setTime(getStartDate());
				
				Calendar ce = Calendar.getInstance();
				ce.setTime(getEndDate());
				
				if ( y == startYear && y == endYear && 
					 (cb.get(Calendar.DAY_OF_YEAR) != 1 || 
				      ce.get(Calendar.DAY_OF_YEAR) != ce.getActualMaximum(Calendar.DAY_OF_YEAR)) ) {
					return String.format("<html><center>с %1$td.%1$tm.%1$ty"+
							"г.<br>по %2$td.%2$tm.%2$ty"+
							"г.</center></html>", getStartDate(), getEndDate());			
				} 
				// The start year does not begin on January 1, so the caption shows the year and
				// the start date.
				if (y == getStartYear() && cb.get(Calendar.DAY_OF_YEAR) != 1) {
					return String.format("<html><center>%1$d"+
							"г.<br>с %2$td.%2$tm.%2$ty"+
							"г.</center></html>", y, getStartDate());			
				} 
				// The closing date is not the end date itself: it is the start date moved one year
				// forward and one day-of-year back.
				if ( (y == getEndYear() || i == 1) && ce.get(Calendar.DAY_OF_YEAR) != ce.getActualMaximum(Calendar.DAY_OF_YEAR) ) {
					Calendar c = Calendar.getInstance();
					c.setTime(getStartDate());
					c.set(Calendar.YEAR, c.get(Calendar.YEAR)+1);
					c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR)-1);
					return String.format("<html><center>%1$d"+
							"г.<br>по %2$td.%2$tm.%2$ty"+
							"г.</center></html>", y, c.getTime());			
				} 
				// The column covers a whole calendar year, so only the year is shown.
				return "<html><center>"+y+" г.</center></html>";
			}
		return null;
	}
	
	@Override
	public String getPdvCaption(int i) {
		return getYearCaption(i);
	}

	@Override
	public String getLastModifier() {
		return lastModifier;
	}

	@Override
	public void setLastModidier(String lastModifier) {
		this.lastModifier = lastModifier;
		
	}

	@Override
	public Long getTimeChange() {
		return timeChange;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public void setTimeChange(long time) {
		timeChange = time;
		
	}
	
	/**
	 * Lazily fills three empty signatures whose posts are taken from POST by the same index.
	 */
	@Override
	public Sign[] getSigns() {
		if (signs == null) {
			signs = new Sign[3];
			for (int i=0;i<signs.length; i++) {
				signs[i] = new Sign("", POST[i]);
			} 
		}
		return signs;
	}

	/**
	 * Keeps the caller's array and repairs it in place by replacing null entries and filling
	 * missing posts from POST, so the array must not be longer than POST.
	 */
	@Override
	public void setSigns(Sign[] signs) {
		this.signs = signs;
		for (int i=0;i<signs.length; i++) {
			if (signs[i] == null) {
				signs[i] = new Sign("", POST[i]);
			} else if (signs[i].getPost()==null){
				signs[i].setPost(POST[i]);
			}
		} 
	}

	@Override
	public void setEndDate(Date endDate) {
		// The null-safe comparison runs in both directions, so the recalculation happens only when
		// the date really changes, including a change to or from null.
		if ((endDate != null && !endDate.equals(this.endDate)) ||
			(this.endDate != null && !this.endDate.equals(endDate))	)	{
			this.endDate = Utilities.roundDate(endDate, true);
			
			// изменение представляемых данных о ПДВ и ВСВ 
			updatePdvVsv();
		}
	}

	@Override
	public void setStartDate(Date startDate) {
		if ( (startDate != null && !startDate.equals(this.startDate)) ||
			 (this.startDate != null && !this.startDate.equals(startDate))) 	{
			this.startDate = Utilities.roundDate(startDate);

			// изменение представляемых данных о ПДВ и ВСВ 
			updatePdvVsv();
		}
	}
	
	/**
	 * With no pollutant list there is nothing to recompute; otherwise PDV and VSV are rebuilt for
	 * each pollutant from the current dates.
	 */
	public void updatePdvVsv() {
		
		if (pollutants == null) {
			return;
		}
		for (IPermissionPollutant p : pollutants) {
			updatePdv(p);
			updateVsv(p);
		}
	}

	/**
	 * Casts to PermissionPollDetails, so any other IPermissionPollutant implementation causes a
	 * ClassCastException.
	 */
	public void updatePdv(IPermissionPollutant p) {
		PermissionPollDetails poll = (PermissionPollDetails)p;
		
		// обнулим всё
		for (int i=0; i<poll.getPDVCount(); i++) {
			// Every slot is cleared first, so values from the previous date range do not remain in
			// years outside the new one.
			poll.setPdv(i, 0);
		}
		
		double v = poll.getPdvY();
		double new_v = 0;
		
		// A zero or negative annual PDV leaves every slot at zero.
		if ( v>0 ) {
			// изменение представляемых данных о ВСВ и ПДВ
			int year1 = getStartYear();
			int year2 = getEndYear();
		
			if (year1 > 2000 && year2 > 2000) {
				Date db = getStartDate();
				Date de = getEndDate();
				Calendar c = Calendar.getInstance();
				c.set(year2, Calendar.DECEMBER, 31);
				Date de2 = c.getTime();
				c.setTime(db);
				int dayInYear1 = c.getActualMaximum(Calendar.DAY_OF_YEAR);
				
				c.set(year1, Calendar.JANUARY, 1);
				Date db1 = c.getTime();

				// Limits the range to the number of PDV slots and treats the last kept year as a
				// full year. Example: with 5 slots and 2020–2027, year2 becomes 2024 and de
				// becomes 31 December.
				if ( (year2-year1) > (poll.getPDVCount()-1) ) {
					year2 = year1+poll.getPDVCount()-1;
					de = de2;
				} 
				
				if (year1 != year2) {
					// интервал больше года
					for (int i=year1; i <=year2; i++) {
						if (i==year1 && !db.equals(db1)) {
							Calendar cal = Calendar.getInstance();
							cal.setTime(db);
							// Days from the start date through the end of that year. Example:
							// starting on 01.07.2021, which is day 182 of a 365-day year, gives
							// 365-182+1 = 184 days, so the value is v/365*184.
							int countD = dayInYear1 - cal.get(Calendar.DAY_OF_YEAR) + 1;  
							new_v = v/dayInYear1 * countD;
							// A part-year value that rounds to zero at EMISSIONY_DECIMAL places is
							// replaced by one unit in the last kept decimal, so a covered year
							// never shows zero.
							if (Utilities.round(new_v, PollutantAir.EMISSIONY_DECIMAL) == 0) {
								// если нулевое, то надо сделать минимальное
								new_v = 1;
								for (int cnt = PollutantAir.EMISSIONY_DECIMAL; cnt > 0; cnt--) {
									new_v /= 10;
								}
							}
							poll.setPdv(0, new_v);
						} else 
						if (i==year2 && !de.equals(de2)) {
							Calendar cal = Calendar.getInstance();
							cal.setTime(de);
							// For the last year, the day-of-year of the end date is the number of
							// covered days.
							int countD = cal.get(Calendar.DAY_OF_YEAR);
							int dayInYear2 = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
							new_v = v/dayInYear2 * countD;
							if (Utilities.round(new_v, PollutantAir.EMISSIONY_DECIMAL) == 0) {
								// если нулевое, то надо сделать минимальное
								new_v = 1;
								for (int cnt = PollutantAir.EMISSIONY_DECIMAL; cnt > 0; cnt--) {
									new_v /= 10;
								}
							}
							poll.setPdv(i-year1, new_v);
						} else {
							poll.setPdv(i-year1, v);
						}
					}
				}else {
					// интервал не больше года
					long d = de.getTime() - db.getTime();
					// Inclusive day count taken from the millisecond difference. Example:
					// 01.01.2021 to 31.03.2021 is 89 whole days, plus 1 gives 90, so an annual 365
					// gives 90. Here the result is stored without the minimum substitution.
					int countD = (int) ((d/1000/60/60/24) + 1);
					poll.setPdv(0, v/dayInYear1 * countD); 
				}
			}					
		}		
	}
	
	/**
	 * Mirrors updatePdv for the two VSV slots, using the same casting and clearing rules.
	 */
	public void updateVsv(IPermissionPollutant p) {
		PermissionPollDetails poll = (PermissionPollDetails)p;

		// обнулим всё
		for (int i=0; i<2; i++) {
			poll.setVsv(i, 0);
		}
		
		double v = poll.getVsvY();
		double new_v = 0;
		
		if ( v>0 ) {
			// изменение представляемых данных о ВСВ и ПДВ
			int year1 = getStartYear();
			int year2 = getEndYear();
			
			// The range is limited to the number of VSV slots before the check for years after
			// 2000, and then limited again to five years below.
			if (year2 - year1 >= poll.getVSVCount()) {
				year2 = year1+poll.getVSVCount()-1;
			}
			
			if (year1 > 2000 && year2 > 2000) {
				Date db = getStartDate();
				Date de = getEndDate();
				Calendar c = Calendar.getInstance();
				c.set(year2, Calendar.DECEMBER, 31);
				Date de2 = c.getTime();
				c.setTime(db);
				int dayInYear1 = c.getActualMaximum(Calendar.DAY_OF_YEAR);
				
				c.set(year1, Calendar.JANUARY, 1);
				Date db1 = c.getTime();

				if ( (year2-year1) > 5 ) {
					year2 = year1+5;
					de = de2;
				} 
				
				if (year1 != year2) {
					// интервал больше года
					for (int i=year1; i <=year2; i++) {
						if (i==year1 && !db.equals(db1)) {
							Calendar cal = Calendar.getInstance();
							cal.setTime(db);
							// The first partial year is prorated by its remaining days with no
							// minimum substitution. The last partial year and a single-year range
							// do get the minimum substitution.
							int countD = dayInYear1 - cal.get(Calendar.DAY_OF_YEAR) + 1;  
							// сокращаем годовой только первый год 
							poll.setVsv(0, v/dayInYear1 * countD); // для вещества в соответствии с первым годом
						} else 
						if (i==year2 && !de.equals(de2)) {
							Calendar cal = Calendar.getInstance();
							cal.setTime(de);
							int countD = cal.get(Calendar.DAY_OF_YEAR);
							int dayInYear2 = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
							new_v = v/dayInYear2 * countD;
							if (Utilities.round(new_v, PollutantAir.EMISSIONY_DECIMAL) == 0) {
								// если нулевое, то надо сделать минимальное
								new_v = 1;
								for (int cnt = PollutantAir.EMISSIONY_DECIMAL; cnt > 0; cnt--) {
									new_v /= 10;
								}
							}
							poll.setVsv(i-year1, new_v); // для вещества в соответствии с последним годом
						} else {
							poll.setVsv(i-year1, v); // для вещества в соответствии с не крайним годом
						}
					}
				}else {
					// интервал не больше года
					long d = de.getTime() - db.getTime();
					// Inclusive day count for a range within one year, as in updatePdv, except
					// that the result is raised to the minimum if it rounds to zero.
					int countD = (int) ((d/1000/60/60/24) + 1);
					new_v = v/dayInYear1 * countD;
					if (Utilities.round(new_v, PollutantAir.EMISSIONY_DECIMAL) == 0) {
						// если нулевое, то надо сделать минимальное
						new_v = 1;
						for (int cnt = PollutantAir.EMISSIONY_DECIMAL; cnt > 0; cnt--) {
							new_v /= 10;
						}
					}
					poll.setVsv(0, new_v); 
				}
			}					
		}		
	}
	
	
	@Override
	public void toXML(StringBuffer xml) {
		// Dates are written as dd.MM.yyyy, the same pattern fromXML parses, and iddoc is written
		// only when it is non-zero.
		xml.append('<').append("PermissionAir").append(' ');
		xml.append(XMLCoder.field2Xml("id", getId()));
		xml.append(XMLCoder.field2Xml("nuCode", getNuCode()));
		xml.append(XMLCoder.field2Xml("region", getRegionCode()));
		xml.append(XMLCoder.field2Xml("version", getVersion()));		
		xml.append(XMLCoder.field2Xml("creator", getCreator()));
		xml.append(XMLCoder.field2Xml("createTime", getTimeCreation()));
		xml.append(XMLCoder.field2Xml("changer", getLastModifier()));
		xml.append(XMLCoder.field2Xml("changeTime", getTimeChange()));

		xml.append(XMLCoder.field2Xml("number", getNumber()));

		if (getDate()!= null)
			xml.append(XMLCoder.field2Xml("date", String.format("%1$td.%1$tm.%1$tY", getDate())));

		if (getStartDate()!= null)
			xml.append(XMLCoder.field2Xml("startdate", String.format("%1$td.%1$tm.%1$tY", getStartDate())));

		if (getEndDate()!= null)
			xml.append(XMLCoder.field2Xml("enddate", String.format("%1$td.%1$tm.%1$tY", getEndDate())));

		xml.append(XMLCoder.field2Xml("order_num", getOrderNumber()));
		if (getOrderDate() != null) {
			xml.append(XMLCoder.field2Xml("order_date",String.format("%1$td.%1$tm.%1$tY", getOrderDate())));			
		}
		xml.append(XMLCoder.field2Xml("form_num", getBlankNumber()));
		if (getIdDoc() != 0)
			xml.append(XMLCoder.field2Xml("iddoc", getIdDoc()));
		xml.append(XMLCoder.field2Xml("kind", getKind()));
		
		xml.append('>');							
		
		// Sources and norm lists are nested inside the pollutants block, so a permit with no
		// pollutants exports none of them.
		if (pollutants != null  && pollutants.size() > 0) {
			xml.append('<').append("pollutants").append('>');

			for (IPermissionPollutant poll : pollutants)
				poll.toXML(xml);
		
			xml.append("</").append("pollutants").append(">");
			
			if (getSourceList() != null && getSourceList().size() > 0) {
				xml.append('<').append("permission_sources").append('>');
				for (EmissionSource source : getSourceList())
					source.toXML(xml);
				xml.append("</").append("permission_sources").append(">");
			}
			
			if (getNormList() != null && getNormList().size() > 0) {
				xml.append('<').append("permission_pdv").append('>');
				for (NormSP norm : getNormList())
					norm.toXML(xml);
				xml.append("</").append("permission_pdv").append(">");
			}
			if (getVsvNormList() != null && getVsvNormList().size() > 0) {
				xml.append('<').append("permission_vsv").append('>');
				for (NormSP vsv : getVsvNormList())
					vsv.toXML(xml);
				xml.append("</").append("permission_vsv").append(">");
			}
		}
		
		xml.append("</").append("PermissionAir").append('>');

	}	
	
	  @Override
	  public void fromXML(Attributes attributes) throws SAXException {
	    // A new formatter is created on each call because SimpleDateFormat keeps internal state
	    // and is not thread-safe.
	    SimpleDateFormat formatXMLDate = new SimpleDateFormat("dd.MM.yyyy");

	    id = Utilities.parseLong(attributes.getValue("id"));

	    nuCode = attributes.getValue("nuCode");
	    regionCode = attributes.getValue("region");
	    
	    if (attributes.getValue("version") != null) 
	    	setVersion(Utilities.parseInt(attributes.getValue("version")));

	    try {
    		number = attributes.getValue("number");
    		
			if (attributes.getValue("date")!= null) {
				String d = attributes.getValue("date");
				date = formatXMLDate.parse(d);	
			}
			// Dates are assigned straight to the fields, so the setters' rounding and the PDV/VSV
			// recalculation do not run while reading.
			if (attributes.getValue("startdate")!= null) {
				String d = attributes.getValue("startdate");
				startDate =  formatXMLDate.parse(d);
			}
			if (attributes.getValue("enddate")!= null) {
				String d = attributes.getValue("enddate");
				endDate = formatXMLDate.parse(d);
			}
	    	setOrderNumber(attributes.getValue("order_num"));
			if (attributes.getValue("order_date")!=null) {
				String d = attributes.getValue("order_date");
				setOrderDate(formatXMLDate.parse(d));
			}
			blankNumber= attributes.getValue("form_num");

			idDoc = Utilities.parseLong(attributes.getValue("iddoc"));

			// A missing kind attribute resets the kind to 0 instead of keeping the previous value.
			if (attributes.getValue("kind") != null) {
				setKind(Utilities.parseInt(attributes.getValue("kind")));
			} else {
				setKind(0);
			}
	    	
		} catch (ParseException e) {
			throw new SAXException(e);
		}	    
	  }		
	  
	  @Override
	  public List<Integer> getDangerList() {
		  if (dangerList == null) {
			  dangerList = new ArrayList<Integer>();
			  dangerList.add(0);
			  dangerList.add(1);
			  dangerList.add(2);
			  dangerList.add(3);
			  dangerList.add(4);
		  }
		  return dangerList;
	  }
	  
	  /**
	   * Restores any of classes 0–4 that are missing by appending them, so the list order can
	   * differ from the default order.
	   */
	  private void addFullDangerClass() {
		  if (!getDangerList().contains(0)) {
			  getDangerList().add(0);  
		  }
		  if (!getDangerList().contains(1)) {
			  getDangerList().add(1);  
		  }
		  if (!getDangerList().contains(2)) {
			  getDangerList().add(2);  
		  }
		  if (!getDangerList().contains(3)) {
			  getDangerList().add(3);  
		  }
		  if (!getDangerList().contains(4)) {
			  getDangerList().add(4);  
		  } 
	  }

	@Override
	public void setPermissionDocType(PermissionDocType docType) {
		super.setPermissionDocType(docType);
		// Code 3 allows only danger classes 1 and 2; every other code, including 1, restores the
		// full set of 0 to 4.
		switch (docType.getCode()) {
			case 3: {
				getDangerList().clear();
				getDangerList().add(1);  
				getDangerList().add(2); 				
				break;
			}
			case 1: {
				addFullDangerClass();
				break;
			}
			default: {
				addFullDangerClass();
				break;
			}
		}
	}

	@Override	
	public void setFilter() {
	}

}
