/*
 * Defines the view of an air emission permission shared by the package and exchange code. It
 * covers identity and document numbers, dates, the nature user and region, a list of
 * IPermissionPollutant entries, change records, order and pdv document details, creator data and
 * filters. It is serializable, tracks dirtiness, writes itself to XML and reads itself from SAX
 * attributes. PermissionPackage uses validate for its error report and the number, date and region
 * for its caption.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.DirtyMarker;
import weldalin.common.FilterSet;
import weldalin.common.INatureUser;
import weldalin.common.PollutantFilter;
import weldalin.common.Region;
import weldalin.common.XMLWriten;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface PermissionShort extends Serializable, DirtyMarker, XMLWriten {

    /**
     * TAG and TITLE hold the same strings as PermissionPackage.KIND and CAPTION, but they are
     * separate constants.
     */
    public static final String	TAG			= "PermissionAir";
    public static final String	TITLE		= "Разрешение на выброс в атмосферный воздух";
    public static final String	POLLUTANTS	= "pollutants";

    public long getId();

    public String getNumber();

    public void setNumber(String number);

    public Date getDate();

    public void setDate(Date date);

    INatureUser getNatureUser();

    void setNatureUser(INatureUser natureUser);

    /**
     * PermissionPackage.getNuCode passes this value through unchanged.
     */
    public String getNuCode();

    /**
     * @return the region
     */
    public Region getRegion();

    /**
     * @return the regionCode
     */
    public String getRegionCode();

    /**
     * @param regionCode
     *            the regionCode to set
     */
    public void setRegionCode(String regionCode);

    public Date getStartDate();

    public void setStartDate(Date date);

    public Date getEndDate();

    public void setEndDate(Date date);

    public List<IPermissionPollutant> getPollutants();

    public void setPollutants(List<IPermissionPollutant> pollutants);

    public long getIdDoc();

    public void setIdDoc(long value);

    public int getStartYear();

    public int getEndYear();

    public int getYear(int index);

    public String getYearCaption(int index);

    public int getKind();

    public String getBlankNumber();

    public void setBlankNumber(String blankNumber);

    public boolean isEditable();

    public double getSum();


    public String getVsvCaption(int index);

    public String getPdvCaption(int index);

    public int getYearDays(int index);

    /**
     * Проверка заполнения полей
     * @return описание незаполненных полей
     */
    public String validate();

    public List<PermissionChange> getChanges();

    public void setChanges(List<PermissionChange> changes);

    public String getOrderNumber();

    public void setOrderNumber(String value);

    public Date getOrderDate();

    public void setOrderDate(Date value);

    public int getVersion();

    public String getNumPdv();

    public void setNumPdv(String numPdv);

    public Date getDatePdv();


    public void setDatePdv(Date value);

    public String getCreator();

    public void setCreator(String value);

    /**
     * The getter's boxed Long allows null, while the setter takes a primitive long.
     */
    public Long getTimeCreation();

    public void setTimeCreation(long value);

    /**
     * Narrows the return type of clone to PermissionShort, so callers need no cast.
     */
    public PermissionShort clone();

    /**
     * Unlike the pollutant detail classes, this fromXML may throw SAXException.
     */
    public void fromXML(Attributes attributes) throws SAXException;

    public int getMaxPdvYear();
    
    public PollutantFilter getFilter();
    public void setFilter(PollutantFilter filter);
    
    public PermissionDocType getPermissionDocType();
    public void setPermissionDocType(PermissionDocType docType);    

    public FilterSet getFilterSet();
}
