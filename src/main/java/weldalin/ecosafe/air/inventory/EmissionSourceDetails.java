/*
 * Models one air emission source in the inventory: its plan and geographic coordinates, gas
 * parameters, and the emission units, gas cleaning installations, operating modes and pollutants
 * attached to it. Most setters clamp their input to a fixed range and raise the dirty flag only
 * when the stored value really changes. isDirty also consults the child units and cleanings, so a
 * caller can decide what to save and then call resetDirty. The pollutant list is rebuilt either
 * from emission units, with cleaning efficiency applied through getKpdf, or from modes. The same
 * coordinates feed the sanitary protection zone outline (calcSzz) and its Shape (calcShapeSzz),
 * and toXML/fromXML write and read the scalar parameters as element attributes.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.DirtyMarker;
import weldalin.common.NatureUser;
import weldalin.common.SelectedItem;
import weldalin.common.UserException;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.common.qualifiers.Workarea;
import weldalin.common.qualifiers.Workshop;

import and.util.Debug;
import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

/**
 * подробное описание источника
 * содержит массивы ссылок на загрязняющие вещества и выбросы от всех установок, привязанных к этому ИЗ
 */
public class EmissionSourceDetails extends SelectedItem implements EmissionSource, Comparable {

    private static final long serialVersionUID = 1L;

    /**
     * Gas-air mixture volume; valid() requires it to be positive for the linear kind, and
     * setAmount never stores a negative value.
     */
    private float amount;
    /**
     * setArea keeps this at 1 or more; fromXML assigns it directly without that limit.
     */
    private int area = 1;
    private float areaWidth; // ширина площадного ИЗ
    /**
     * Plan coordinates of the first and second points. The Point objects are final and are updated
     * in place, so a Point returned by getCoord1/getCoord2 reflects later changes. The point-kind
     * zone uses only the first point; linear and area kinds use both as the ends of their axis.
     */
    private final Point coord1 = new Point();
    private final Point coord2 = new Point();
    /**
     * Geographic counterparts of coord1/coord2. They are stored separately and never derived from
     * the plan coordinates in this class.
     */
    private final Point2D.Double gCoord1 = new Point2D.Double();
    private final Point2D.Double gCoord2 = new Point2D.Double();
    private float diameter;
    private float height;
    private int hours;
    private float length;
    private Workshop workshop;
    private String name;
    private int number;
    private float reliefFactor;
    private int sanZone;
    private float temperature;
    private float width;
    private boolean boiler;
    private boolean mobile;
    private float rate;  // скорость выхода газов

    /**
     * Null until setPollutants or one of the rebuild methods supplies a list; several methods
     * iterate it without a null check.
     */
    private List<PollutantES> pollutants = null;  // загрязняющие вещества ИЗ

    private Kind kind = Kind.точечный;    // вид ИЗ

    private boolean volley;


    /**
     * isnew is set by setNew, including through the no-argument constructor, and cleared by
     * resetNew or resetDirty. While it is set, setNumber does not record an old number.
     */
    private boolean deleted, isnew, dirty;   // признаки новой, удаленной, измененной

    /**
     * Emission units of this source; entries flagged deleted stay here until resetDirty purges
     * them.
     */
    private List<EmissionUnit> emissions;
    private List<GasCleaning> gasCleaningList;
    private CalcKind calcKind = CalcKind.NONE; // тип расчета ИЗ
    private int version; // версия данных
    private boolean notNorm;    // признак наличия параметров источника или вредных веществ с нормативами, несоответствующими нормативам из справочника
    /**
     * Holds the number the source had before its first renumbering since the last resetDirty; it
     * is 0 when no renumbering is pending.
     */
    private int oldNumber;   // предыдущий номер для ведения нумерации
    boolean useLgota;

    private long linkId;
    /**
     * Operating modes; pollutantsFromModes requires this list to be set.
     */
    private List<EmissionMode> emissionModes; // режимы источника
    private Workarea workarea;

    private boolean kha; // признак размещения источника в КХА

    private NatureUser natureUser;   // чья собственность

    private Debug debug;

    /**
     * Year that setHours uses to cap operating hours at that year's length, so it needs to be set
     * before setHours is called.
     */
    private int year;


    /**
     * The no-argument constructor marks the source as new and dirty. The numbered constructor
     * leaves both flags false.
     */
    public EmissionSourceDetails() {
        setNew();

        pgCheck = true;
    }

    public EmissionSourceDetails(int number, String name) {
        this.name = name;
        this.number = number;

        pgCheck = true;
    }

    /**
     * @return the amount
     */
    @Override
    public float getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    @Override
    public void setAmount(float amount) {
        // Negative volumes are stored as 0. The dirty flag rises only on a real change, so setting
        // the same value again leaves a clean source clean.
        if (amount < 0) {
            amount = 0;
        }
        if (this.amount != amount) {
            this.amount = amount;
            setDirty();
        }
    }

    @Override
    public int getArea() {
        return area;
    }

    @Override
    public void setArea(int area) {
        // Values below 1 become 1; for example, setArea(0) stores 1.
        if (area < 1) {
            area = 1;
        }
        if (this.area != area) {
            this.area = area;
            setDirty();
        }
    }

    /**
     * @return the areaWidth
     */
    @Override
    public float getAreaWidth() {
        return areaWidth;
    }

    /**
     * @return the coord1
     */
    @Override
    public Point getCoord1() {
        // Returns the live Point, not a copy; changing it directly bypasses setDirty.
        return coord1;
    }

    /**
     * @return the coord2
     */
    @Override
    public Point getCoord2() {
        return coord2;
    }


    /**
     * @return the diameter
     */
    @Override
    public float getDiameter() {
        return diameter;
    }

    /**
     * @return the height
     */
    @Override
    public float getHeight() {
        return height;
    }

    /**
     * @return the hours
     */
    @Override
    public int getHours() {
        return hours;
    }

    @Override
    public float getLength() {
        return length;
    }

    @Override
    public Workshop getWorkshop() {
        return workshop;
    }

    @Override
    public Workarea getWorkarea() {
        return workarea;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public int getOldNumber() {
        return oldNumber;
    }

    /**
     * @return the rate
     */
    @Override
    public float getRate() {
        return rate;
    }

    /**
     * @return the reliefFactor
     */
    @Override
    public float getReliefFactor() {
        return reliefFactor;
    }

    /**
     * @return размер С33 (санитарно-защитной зоны)
     * @see EmissionSource
     */
    @Override
    public int getSanZone() {
        return sanZone;
    }

    /**
     * @return the temperature
     */
    @Override
    public float getTemperature() {
        return temperature;
    }

    /**
     * @return the width
     */
    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public boolean isBoiler() {
        return boiler;
    }

    @Override
    public boolean isMobile() {
        return mobile;
    }

    /**
     * @param diametr the diameter to set
     */
    @Override
    public void setDiameter(float diametr) {
        // Accepted as given with no range check; valid() later reports a non-positive diameter for
        // the point kinds and for the two area kinds that need it.
        if (diameter != diametr) {
            diameter = diametr;
            setDirty();
        }
    }

    /**
     * @param boiler the boiler to set
     */
    @Override
    public void setBoiler(boolean boiler) {
        if (this.boiler != boiler) {
            this.boiler = boiler;
            setDirty();
        }
    }

    /**
     * @param coarseWidth the areaWidth to set
     */
    @Override
    public void setAreaWidth(float coarseWidth) {
        // Negative widths become 0; valid() then reports a non-positive width for every area kind.
        if (coarseWidth < 0) {
            coarseWidth = 0;
        }
        if (this.areaWidth != coarseWidth) {
            this.areaWidth = coarseWidth;
            setDirty();
        }
    }

    /**
     * Copies the coordinates into the existing Point without raising the dirty flag, unlike
     * setCoord and the setX/setY methods.
     */
    public void setCoord1(Point coord) {
        this.coord1.x = coord.x;
        this.coord1.y = coord.y;
    }

    public void setCoord2(Point coord) {
        this.coord2.x = coord.x;
        this.coord2.y = coord.y;
    }

    /**
     * @param height height to set
     */
    @Override
    public void setHeight(float height) {
        // Clamped to the range 0..999; for example, 1200 is stored as 999.
        if (height < 0) {
            height = 0;
        } else if (height > 999) {
            height = 999;
        }
        if (this.height != height) {
            this.height = height;
            setDirty();
        }
    }

    /**
     * @param hours the hours to set
     */
    @Override
    public void setHours(int hours) {
        // Negative hours become 0. Otherwise the cap is the number of days in the stored year,
        // taken from Calendar, times 24. A 365-day year therefore caps at 8760 hours and a 366-day
        // year at 8784.
        if (hours < 0) {
            hours = 0;
        } else {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            int maxDays = c.getActualMaximum(Calendar.DAY_OF_YEAR);
            if (hours > maxDays * 24) {
                hours = maxDays * 24;
            }
        }
        if (this.hours != hours) {
            this.hours = hours;
            setDirty();
        }
    }

    @Override
    public void setLength(float length) {
        if (length < 0) {
            length = 0;
        }
        if (this.length != length) {
            this.length = length;
            setDirty();
        }
    }

    @Override
    public void setMobile(boolean mobile) {
        if (this.mobile != mobile) {
            this.mobile = mobile;
            setDirty();
        }
    }

    /**
     * @param name the name to set
     */
    @Override
    public void setName(String name) {
        if (this.name != name) {
            this.name = name;
            setDirty();
        }
    }


    @Override
    public void setWorkshop(Workshop ws) {
        if (this.workshop != ws) {
            this.workshop = ws;
            setDirty();
        }
    }

    @Override
    public void setWorkarea(Workarea wa) {
        if (this.workarea != wa) {
            this.workarea = wa;
            setDirty();
        }
    }


    /**
     * @param number the number to set
     */
    @Override
    public void setNumber(int number) {
        if (this.number != number) {
            // Records the previous number only for a source that is not new and has no pending old
            // number. Renumbering a saved source from 5 to 7 and then to 9 therefore keeps
            // oldNumber at 5 until resetDirty clears it.
            if (!isnew && oldNumber == 0) {
                oldNumber = this.number;
            }
            this.number = number;
            setDirty();
        }
    }


    /**
     * @param rate the rate to set
     */
    @Override
    public void setRate(float rate) {
        // Clamped to the range 0..500; for example, -3 becomes 0 and 650 becomes 500.
        if (rate < 0) {
            rate = 0;
        } else if (rate > 500) {
            rate = 500;
        }
        if (this.rate != rate) {
            this.rate = rate;
            setDirty();
        }
    }

    /**
     * @param reliefFactor the reliefFactor to set
     */
    @Override
    public void setReliefFactor(float reliefFactor) {
        // Clamped to the range 1..5. fromXML assigns the field directly and does not apply this
        // range.
        if (reliefFactor < 1) {
            reliefFactor = 1;
        } else if (reliefFactor > 5) {
            reliefFactor = 5;
        }
        if (this.reliefFactor != reliefFactor) {
            this.reliefFactor = reliefFactor;
            setDirty();
        }
    }

    /**
     * @param sanZone размер С33 (санитарно-защитной зоны)
     * @see EmissionSource
     */
    @Override
    public void setSanZone(int sanZone) {
        // Negative sizes become 0, and a size of 0 makes calcSzz return null.
        if (sanZone < 0) {
            sanZone = 0;
        }
        if (this.sanZone != sanZone) {
            this.sanZone = sanZone;
            setDirty();
        }
    }

    /**
     * @param temperature the temperature to set
     */
    @Override
    public void setTemperature(float temperature) {
        if (this.temperature != temperature) {
            this.temperature = temperature;
            setDirty();
        }
    }

    /**
     * @param width the width to set
     */
    @Override
    public void setWidth(float width) {
        if (width < 0) {
            width = 0;
        }
        if (this.width != width) {
            this.width = width;
            setDirty();
        }
    }

    /**
     * @return the x1
     */
    @Override
    public int getX1() {
        return coord1.x;
    }

    /**
     * @param x1 the x1 to set
     */
    @Override
    public void setX1(int x1) {
        if (coord1.x != x1) {
            coord1.x = x1;
            setDirty();
        }
    }

    /**
     * @return the x2
     */
    @Override
    public int getX2() {
        return coord2.x;
    }

    /**
     * @param x2 the x2 to set
     */
    @Override
    public void setX2(int x2) {
        if (coord2.x != x2) {
            coord2.x = x2;
            setDirty();
        }
    }

    /**
     * @return the y1
     */
    @Override
    public int getY1() {
        return coord1.y;
    }

    /**
     * @param y1 the y1 to set
     */
    @Override
    public void setY1(int y1) {
        if (coord1.y != y1) {
            setDirty();
            coord1.y = y1;
        }
    }

    /**
     * @return the y2
     */
    @Override
    public int getY2() {
        return coord2.y;
    }

    /**
     * @param y2 the y2 to set
     */
    @Override
    public void setY2(int y2) {
        if (coord2.y != y2) {
            coord2.y = y2;
            setDirty();
        }
    }

    @Override
    public List<PollutantES> getPollutants() {
        return pollutants;
    }

    @Override
    public void setPollutants(List<? extends PollutantES> polls) {
        // Stores the given list itself rather than a copy, so later edits to the caller's list
        // show here, and it marks pollutants as loaded.
        this.pollutants = (List<PollutantES>) polls;
        pollutantsLoad = true;
    }

    @Override
    public boolean updateSedFactor() {
        return updateSedFactor(false);
    }

    @Override
    public boolean updateSedFactor(boolean all) {
        // Passes the current kind's flare flag to each pollutant. The source is flagged dirty only
        // if at least one pollutant reports a change, and a null pollutant list yields false.
        boolean r = false;
        if (pollutants != null) {
            for (PollutantES poll : pollutants) {
                // Every pollutant is recalculated; the result records whether any of them changed.
                r = poll.calcSedFactor(isFlare(), all) || r;
            }
            if (r) {
                setDirty();
            }
        }
        return r;
    }

    @Override
    public List<EmissionUnit> getEmissions() {
        return emissions;
    }

    @Override
    public void setEmissions(List<EmissionUnit> list) {
        emissions = list;
        emissionsLoad = true;
    }

    @Override
    public boolean isGce() {
        // True when at least one gas cleaning installation is attached; an empty or missing list
        // gives false.
        if (gasCleaningList != null && gasCleaningList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Kind getKind() {
        return kind;
    }

    @Override
    public void setKind(Kind kind) {
        // A new kind can change isFlare, so sedimentation factors are recalculated before the
        // source is flagged dirty.
        if (this.kind != kind) {
            this.kind = kind;
            updateSedFactor();
            setDirty();
        }
    }

    @Override
    public boolean isVolley() {
        return volley;
    }

    @Override
    public void setVolley(boolean b) {
        if (volley != b) {
            volley = b;
            setDirty();
        }
    }

    /**
     * поиск загрязняющего вещества по коду
     */
    @Override
    public PollutantES getPollutant(int pollCode) {
        // Linear search by code that returns the first match, or null if there is none. The
        // pollutant list must already be set, because it is iterated without a null check.
        for (PollutantES poll : getPollutants()) {
            if (poll.getCode() == pollCode) {
                return poll;
            }
        }
        return null;
    }


    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public boolean isDirty() {
        // The source counts as dirty when its own flag is set or any emission unit or gas cleaning
        // reports dirty. Pollutant entries and modes are not consulted.
        boolean p = false;
        if (emissions != null) {
            for (EmissionUnit eu : emissions) {
                p = p || eu.isDirty();
            }
        }
        if (gasCleaningList != null) {
            for (GasCleaning gc : gasCleaningList) {
                p = p || gc.isDirty();
            }
        }
        if (dirty || p) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isNew() {
        return isnew;
    }

    @Override
    public void resetDeleted() {
        // Purges child entries flagged deleted from both lists, then clears this source's own
        // deleted flag.
        clearDeleted(emissions);
        clearDeleted(gasCleaningList);
        deleted = false;
    }

    private void clearDeleted(List<? extends DirtyMarker> list) {
        if (list != null) {
            // Walks backwards so that removing index i does not shift the items still to be
            // visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                DirtyMarker item = list.get(i);
                if (item.isDeleted()) {
                    list.remove(i);
                }
            }
        }
    }

    @Override
    public void resetDirty() {
        // Drops deleted children, clears the pending old number and leaves the source neither new
        // nor dirty. The dirty flags held by the child units and cleanings are not reset here.
        resetDeleted();
        oldNumber = 0;
        dirty = false;
        isnew = false;
    }

    @Override
    public void resetNew() {
        isnew = false;
    }

    @Override
    public void setDeleted() {
        deleted = true;
    }

    @Override
    public void setDirty() {
        dirty = true;
    }

    @Override
    public void setNew() {
        isnew = true;
        dirty = true;
    }

    @Override
    public boolean deleteEmission(EmissionUnit e) {
        // Returns false only when a new unit is missing from the list. A saved unit stays in the
        // list, flagged deleted, until resetDirty removes it.
        boolean result = true;
        if (e.isNew()) { // новый объект удаляется без помещения в список удаленных
            result = getEmissions().remove(e);
        }
        e.setDeleted();
        setDirty();
        return result;
    }

    @Override
    public void addEmission(EmissionUnit e) {
        // Requires a loaded emission list. The unit is appended, linked back to this source and
        // marked new.
        getEmissions().add(e);
        e.setEmissionSource(this);
        e.setNew();
        setDirty();
    }

    @Override
    public List<GasCleaning> getGasCleaningList() {
        return gasCleaningList;
    }

    @Override
    public void setGasCleaningList(List<GasCleaning> list) {
        gasCleaningList = list;
        gasCleaningLoad = true;
    }

    @Override
    public void addGasCleaning(GasCleaning gc) {
        // Requires a loaded cleaning list. The installation is appended and marked new, and no
        // back-reference is set.
        getGasCleaningList().add(gc);
        gc.setNew();
        setDirty();
    }

    @Override
    public boolean deleteGasCleaning(GasCleaning gc) {
        boolean result = true;
        if (gc.isNew()) { // новый объект удаляется без помещения в список удаленных
            result = getGasCleaningList().remove(gc);
        }
        gc.setDeleted();
        setDirty();
        return result;
    }

    @Override
    public void setCoord(Point newP1, Point newP2) {
        // Updates all four coordinates together and marks the source dirty only if at least one of
        // them differs.
        if (newP1.x != coord1.x || newP1.y != coord1.y || newP2.x != coord2.x || newP2.y != coord2.y) {
            coord1.x = newP1.x;
            coord1.y = newP1.y;
            coord2.x = newP2.x;
            coord2.y = newP2.y;
            setDirty();
        }
    }

    @Override
    public float getSize() {
        // Length of the axis between the two plan points, as computed by Utilities.getDistance.
        return (float) Utilities.getDistance(coord1, coord2);
    }

    @Override
    public double[] getRect() {
        return getRect(areaWidth);
    }

    private double[] getRect(double width) {
        // Orders the endpoints so p1 is the leftmost, which lets the corner order below depend
        // only on whether the axis rises or falls.
        Point p1 = coord1.x <= coord2.x ? coord1 : coord2;
        Point p2 = coord1.x <= coord2.x ? coord2 : coord1;
        double dy = Math.abs(p1.y - p2.y);
        double dx = Math.abs(p1.x - p2.x);
        double c = Math.sqrt(dy * dy + dx * dx);
        // a is the axis angle against the horizontal and lies between 0 and π/2, because dx and dy
        // are absolute values. If both points coincide, c is 0 and every offset becomes NaN.
        double a = Math.asin(dy / c);
        c = width / 2;
        // Half-width offsets perpendicular to the axis: a horizontal shift of w/2·sin(a) and a
        // vertical shift of w/2·cos(a). For axis (0,0)-(10,0) and width 4, a is 0, dx is 0 and dy
        // is 2, giving corners (0,2), (10,2), (10,-2), (0,-2).
        dx = c * Math.sin(a);
        dy = c * Math.cos(a);
        // Ten values as x,y pairs: the four corners in order around the rectangle, plus the first
        // corner repeated at indices 8 and 9 to close the ring.
        double[] result = new double[10];
        result[1] = p1.y + dy;
        result[3] = p2.y + dy;
        result[5] = p2.y - dy;
        result[7] = p1.y - dy;
        // The sign of the horizontal shift follows whether the axis rises or falls from left to
        // right, which keeps the offsets perpendicular in both cases.
        if (p1.y < p2.y) {
            result[0] = p1.x - dx;
            result[2] = p2.x - dx;
            result[4] = p2.x + dx;
            result[6] = p1.x + dx;
        } else {
            result[0] = p1.x + dx;
            result[2] = p2.x + dx;
            result[4] = p2.x - dx;
            result[6] = p1.x - dx;
        }
        //первый и последний
        result[8] = result[0];
        result[9] = result[1];
        return result;
    }

    /**
     * расчет C33 (санитарно-защитной зоны)
     * @see EmissionSource
     */
    @Override
    public List<Point> calcSzz() {
        // There is no zone when sanZone is zero or negative. Otherwise area kinds are tested
        // first, then the linear kind, and every other kind is traced as a point.
        if (getSanZone() <= 0) {
            return null;
        }
        if (kind.isArea()) {
            return calcSzz3();
        } else if (kind == Kind.линейный) {
            return calcSzz2();
        } else {
            return calcSzz1();
        }
    }

    /**
     * расчет C33 (санитарно-защитной зоны) для точечного источника
     * @see EmissionSource
     */
    private List<Point> calcSzz1() {
        List<Point> szz = new ArrayList<>();
        // One point per degree on a circle of radius sanZone around the first point, rounded to
        // integers. A point equal to the one just added is skipped, so small radii give fewer than
        // 360 points.
        for (int i = 0; i < 360; i++) {
            int x = (int) (getX1() - Utilities.round(Math.cos(Math.PI / 180 * i) * getSanZone()));
            int y = (int) (getY1() - Utilities.round(Math.sin(Math.PI / 180 * i) * getSanZone()));
            int l = szz.size();
            if (l == 0 || (x != szz.get(l - 1).x || y != szz.get(l - 1).y)) {
                szz.add(new Point(x, y));
                l++;
            }
        }
        return szz;
    }

    /**
     * расчет C33 (санитарно-защитной зоны) для линейного источника
     * @see EmissionSource
     */
    private List<Point> calcSzz2() {
        List<Point> szz = new ArrayList<>();
        double size = getSize();
        // a is the axis angle in 0..π/2. kx and ky mirror the trigonometry so the same loops work
        // for axes pointing left or downward.
        double a = Math.asin(Math.abs(getY1() - getY2()) / size);
        int kx = getX1() <= getX2() ? 1 : -1;
        int ky = getY1() <= getY2() ? 1 : -1;
        // Half circle around the first end from -90 to 90 degrees relative to the axis. For axis
        // (0,0)-(10,0) with sanZone 2, it runs from (0,2) through (-2,0) to (0,-2).
        for (int i = -90; i <= 90; i++) {
            int x = (int) Utilities.round(getX1() - Math.cos(a + Math.PI / 180 * i) * getSanZone() * kx);
            int y = (int) Utilities.round(getY1() - Math.sin(a + Math.PI / 180 * i) * getSanZone() * ky);
            int l = szz.size();
            if (l == 0 || (x != szz.get(l - 1).x || y != szz.get(l - 1).y)) {
                szz.add(new Point(x, y));
            }
        }
        Point p = szz.get(szz.size() - 1);
        Point p1 = p;
        // Straight run of unit steps from the last arc point, parallel to the axis, for the axis
        // length; in the example it goes from (0,-2) to (9,-2).
        for (int n1 = 1; n1 < size; n1++) {
            int x = (int) Utilities.round(p1.x + n1 * Math.cos(a) * kx);
            int y = (int) Utilities.round(p1.y + n1 * Math.sin(a) * ky);
            p = szz.get(szz.size() - 1);
            if (p.x != x || p.y != y) {
                szz.add(new Point(x, y));
            }
        }
        // Half circle around the second end from 90 to 270 degrees; in the example it goes from
        // (10,-2) through (12,0) to (10,2), and the run below returns to (1,2).
        for (int i = 90; i <= 270; i++) {
            int x = (int) Utilities.round(getX2() - Math.cos(a + Math.PI / 180 * i) * getSanZone() * kx);
            int y = (int) Utilities.round(getY2() - Math.sin(a + Math.PI / 180 * i) * getSanZone() * ky);
            int l = szz.size();
            if (l == 0 || (x != szz.get(l - 1).x || y != szz.get(l - 1).y)) {
                szz.add(new Point(x, y));
            }
        }
        p = szz.get(szz.size() - 1);
        p1 = p;
        for (int n1 = 1; n1 < size; n1++) {
            int x = (int) Utilities.round(p1.x - n1 * Math.cos(a) * kx);
            int y = (int) Utilities.round(p1.y - n1 * Math.sin(a) * ky);
            p = szz.get(szz.size() - 1);
            if (p.x != x || p.y != y) {
                szz.add(new Point(x, y));
            }
        }
        return szz;
    }

    /**
     * расчет C33 (санитарно-защитной зоны) для площадного источника
     * @see EmissionSource
     */
    private List<Point> calcSzz3() {
        // Traces four quarter arcs of radius sanZone around the getRect corners (p[0..1], p[2..3],
        // p[4..5], p[6..7]). The arcs are joined by straight runs, two the length of the axis and
        // two the areaWidth.
        List<Point> szz = new ArrayList<>();
        double size = getSize();
        double a = Math.asin(Math.abs(getY1() - getY2()) / size);
        double h = areaWidth;
        double[] p = getRect();
        int kx = getX1() <= getX2() ? 1 : -1;
        int ky = getY1() <= getY2() ? 1 : -1;
        for (int i = 0; i <= 90; i++) {
            int x = (int) Utilities.round(p[0] - Math.cos(a + Math.PI / 180 * i) * getSanZone() * kx);
            int y = (int) Utilities.round(p[1] - Math.sin(a + Math.PI / 180 * i) * getSanZone() * ky);
            int l = szz.size();
            if (l == 0 || (x != szz.get(l - 1).x || y != szz.get(l - 1).y)) {
                szz.add(new Point(x, y));
            }
        }
        Point p1 = szz.get(szz.size() - 1);
        // Runs use n1 <= size, with unit steps, so each run covers the full length.
        for (int n1 = 1; n1 <= size; n1++) {
            int x = (int) Utilities.round(p1.x + n1 * Math.cos(a) * kx);
            int y = (int) Utilities.round(p1.y + n1 * Math.sin(a) * ky);
            Point p2 = szz.get(szz.size() - 1);
            if (p2.x != x || p2.y != y) {
                szz.add(new Point(x, y));
            }
        }
        for (int i = 90; i <= 180; i++) {
            int x = (int) Utilities.round(p[2] - Math.cos(a + Math.PI / 180 * i) * getSanZone() * kx);
            int y = (int) Utilities.round(p[3] - Math.sin(a + Math.PI / 180 * i) * getSanZone() * ky);
            int l = szz.size();
            if (l == 0 || (x != szz.get(l - 1).x || y != szz.get(l - 1).y)) {
                szz.add(new Point(x, y));
            }
        }
        p1 = szz.get(szz.size() - 1);
        for (int n1 = 1; n1 <= h; n1++) {
            int x = (int) Utilities.round(p1.x - Math.sin(a) * n1 * kx);
            int y = (int) Utilities.round(p1.y + Math.cos(a) * n1 * ky);
            Point p2 = szz.get(szz.size() - 1);
            if (p2.x != x || p2.y != y) {
                szz.add(new Point(x, y));
            }
        }
        for (int i = 180; i <= 270; i++) {
            int x = (int) Utilities.round(p[4] - Math.cos(a + Math.PI / 180 * i) * getSanZone() * kx);
            int y = (int) Utilities.round(p[5] - Math.sin(a + Math.PI / 180 * i) * getSanZone() * ky);
            int l = szz.size();
            if (l == 0 || (x != szz.get(l - 1).x || y != szz.get(l - 1).y)) {
                szz.add(new Point(x, y));
            }
        }
        p1 = szz.get(szz.size() - 1);
        for (int n1 = 1; n1 <= size; n1++) {
            int x = (int) Utilities.round(p1.x - Math.cos(a) * n1 * kx);
            int y = (int) Utilities.round(p1.y - Math.sin(a) * n1 * ky);
            Point p2 = szz.get(szz.size() - 1);
            if (p2.x != x || p2.y != y) {
                szz.add(new Point(x, y));
            }
        }
        for (int i = 270; i <= 360; i++) {
            int x = (int) Utilities.round(p[6] - Math.cos(a + Math.PI / 180 * i) * getSanZone() * kx);
            int y = (int) Utilities.round(p[7] - Math.sin(a + Math.PI / 180 * i) * getSanZone() * ky);
            int l = szz.size();
            if (l == 0 || (x != szz.get(l - 1).x || y != szz.get(l - 1).y)) {
                szz.add(new Point(x, y));
            }
        }
        p1 = szz.get(szz.size() - 1);
        for (int n1 = 1; n1 <= h; n1++) {
            int x = (int) Utilities.round(p1.x + Math.sin(a) * n1 * kx);
            int y = (int) Utilities.round(p1.y - Math.cos(a) * n1 * ky);
            Point p2 = szz.get(szz.size() - 1);
            if (p2.x != x || p2.y != y) {
                szz.add(new Point(x, y));
            }
        }
        return szz;
    }

    private Point2D.Double calcOutPoint(Point2D.Double p1, Point2D.Double p2, double d) {
        // Returns the point at distance d beyond p2 on the line from p1 through p2. For p1 (0,0),
        // p2 (10,0) and d 5, the result is (15,0).
        Point2D.Double p = new Point2D.Double();
        double dy = Math.abs(p1.y - p2.y);
        double dx = Math.abs(p1.x - p2.x);
        double c = Math.sqrt(dy * dy + dx * dx);
        double alfa = Math.asin(dy / c);
        double dx1 = Math.cos(alfa) * d;
        double dy1 = Math.sin(alfa) * d;
        if (p1.x > p2.x) {
            p.x = p2.x - dx1;
        } else {
            p.x = p2.x + dx1;
        }
        if (p1.y > p2.y) {
            p.y = p2.y - dy1;
        } else {
            p.y = p2.y + dy1;
        }
        return p;

    }

    @Override
    public Shape calcShapeSzz() {
        int szz = getSanZone();
        // dszz is the bounding-box side of every circle below, giving circles of radius szz.
        int dszz = szz * 2;
        if (kind.isArea()) {
            double[] rect = getRect();

            // For area kinds, each rectangle edge is extended by szz beyond its corners and a
            // polygon is drawn through the eight end points. Circles of radius szz centred on the
            // ring points are then added to the polygon's Area.
            GeneralPath path = new GeneralPath();
            Point2D.Double p1 = new Point2D.Double(rect[0], rect[1]);
            Point2D.Double p2 = new Point2D.Double(rect[2], rect[3]);
            Point2D.Double p3 = new Point2D.Double(rect[4], rect[5]);
            Point2D.Double p4 = new Point2D.Double(rect[6], rect[7]);

            //линии сдвинутые на С33
            Point2D.Double p = calcOutPoint(p2, p1, szz);
            path.moveTo((float) p.x, (float) p.y);
            p = calcOutPoint(p4, p1, szz);
            path.lineTo((float) p.x, (float) p.y);
            p = calcOutPoint(p3, p2, szz);
            path.lineTo((float) p.x, (float) p.y);
            p = calcOutPoint(p1, p2, szz);
            path.lineTo((float) p.x, (float) p.y);

            p = calcOutPoint(p4, p3, szz);
            path.lineTo((float) p.x, (float) p.y);
            p = calcOutPoint(p2, p3, szz);
            path.lineTo((float) p.x, (float) p.y);
            p = calcOutPoint(p1, p4, szz);
            path.lineTo((float) p.x, (float) p.y);
            p = calcOutPoint(p3, p4, szz);
            path.lineTo((float) p.x, (float) p.y);

            Area area = new Area(path);
            // Steps through all five x,y pairs of the ring, including the repeated first corner.
            // Each circle's box starts szz left of and above its centre.
            for (int i = 0; i < rect.length; ) {
                float x = (float) (rect[i++] - szz);
                float y = (float) (rect[i++] - szz);
                area.add(new Area((new java.awt.geom.Ellipse2D.Float(x, y, dszz, dszz))));
            }
            return area;
        } else if (kind.isLineal()) {
            // For lineal kinds, the shape is a rectangle of width 2·szz around the axis united
            // with circles of radius szz at both ends, forming a capsule.
            double[] rect = getRect(dszz);
            GeneralPath path = new GeneralPath();
            path.moveTo((float) rect[0], (float) rect[1]);
            path.lineTo((float) rect[2], (float) rect[3]);
            path.lineTo((float) rect[4], (float) rect[5]);
            path.lineTo((float) rect[6], (float) rect[7]);
            path.lineTo((float) rect[0], (float) rect[1]);

            Area area = new Area(path);

            int x = getX1() - szz;
            int y = getY1() - szz;
            area.add(new Area(new java.awt.geom.Ellipse2D.Float(x, y, dszz, dszz)));

            x = getX2() - szz;
            y = getY2() - szz;
            area.add(new Area(new java.awt.geom.Ellipse2D.Float(x, y, dszz, dszz)));

            return area;
        } else {
            // Every other kind yields a circle of radius szz around the first point.
            int x = getX1() - szz;
            int y = getY1() - szz;
            return new java.awt.geom.Ellipse2D.Float(x, y, dszz, dszz);
        }
    }

    @Override
    public void pollutantsFromUnits() {
        // An existing list is cleared in place, so other holders of that same list see the rebuilt
        // contents. The emission list must be set.
        if (getPollutants() == null) {
            setPollutants(new ArrayList<>());
        } else {
            getPollutants().clear();
        }
        // первый проход - одновременные выбросы
        for (EmissionUnit eu : getEmissions()) {
            // Only units that are not deleted and are in use contribute. Pollutants are matched
            // through indexOf, that is, through the equals of the stored entries. Simultaneous
            // units add concentration and emissionS times the unit count, and every counted unit
            // adds its yearly emission times count.
            if (!eu.isDeleted() && eu.isInUse()) {
                for (IPollutantAir poll : eu.getPollutants()) {
                    int i = getPollutants().indexOf(poll);
                    PollutantES newPoll;
                    if (i < 0) {
                        newPoll = new PollutantESDetails(poll);
                        newPoll.setSedFactor(poll.getSedFactor());
                        getPollutants().add(newPoll);
                    } else {
                        newPoll = getPollutants().get(i);
                    }
                    if (eu.isSimultaneity()) {
                        newPoll.setConc(newPoll.getConc() + poll.getConc());
                        newPoll.setEmissionS(newPoll.getEmissionS() + poll.getEmissionS() * eu.getCount());
                    }
                    newPoll.setEmissionY(newPoll.getEmissionY() + poll.getEmissionY() * eu.getCount());
                }
            }
        }

        // второй проход - не одновременные выбросы. Переписываем только если выброс больше
        for (EmissionUnit eu : getEmissions()) {
            if (!eu.isDeleted() && !eu.isSimultaneity() && eu.isInUse()) {
                for (IPollutantAir poll : eu.getPollutants()) {
                    int i = getPollutants().indexOf(poll);
                    if (i >= 0) {
                        PollutantES newPoll = getPollutants().get(i);
                        // A non-simultaneous unit replaces the totals only when its own emissionS,
                        // not multiplied by count, is larger. For example, simultaneous 0.2 and
                        // 0.3 g/s give 0.5; a 0.7 g/s unit then replaces it, while a 0.4 g/s unit
                        // does not.
                        if (poll.getEmissionS() > newPoll.getEmissionS()) {
                            newPoll.setConc(poll.getConc());
                            newPoll.setEmissionS(poll.getEmissionS());
                        }
                    }
                }
            }
        }

        // Applies the combined cleaning efficiency of the current gas cleaning list to each
        // rebuilt pollutant.
        for (PollutantES poll : getPollutants()) {
            poll.setKpdF(getKpdf(poll.getCode()));
        }
        setDirty();
    }

    @Override
    public void calcYearEmissions() {
        // Each yearly value is replaced, not added to. For example, 2 g/s over 1000 h gives 2 ×
        // 1000 × 0.0036 = 7.2 t, because 3600 s per hour divided by 10^6 g per tonne is 0.0036.
        double t = getHours();
        for (PollutantES poll : getPollutants()) {
            // г/с * ч -> т/год
            poll.setEmissionY(poll.getEmissionS() * t * 0.0036);
        }
        setDirty();
    }

    @Override
    public double sumEmissions() {
        // Sums the yearly tonnes of all pollutants and rounds to PollutantAir.EMISSIONY_DECIMAL
        // places. The pollutant list must be set.
        double result = 0;
        for (PollutantES poll : getPollutants()) {
            result = result + poll.getEmissionY();
        }
        return Utilities.round(result, PollutantAir.EMISSIONY_DECIMAL);
    }

    @Override
    public EmissionSource clone() {
        // The no-argument form clears the ids of the copied emission units.
        return clone(true);
    }

    @Override
    public EmissionSource clone(boolean resetEUId) {
        try {
            // After super.clone, the three child lists are replaced with new lists of cloned
            // items, so edits to the copy's children do not reach the original. Because the lists
            // go through the setters, the copy's load flags for them become true.
            EmissionSource obj = (EmissionSource) super.clone();
            obj.setNatureUser(getNatureUser());
            obj.setPollutants(new ArrayList<>());
            if (getPollutants() != null) {
                for (PollutantES poll : getPollutants()) {
                    obj.getPollutants().add((PollutantES)poll.clone());
                }
            }
            obj.setGasCleaningList(new ArrayList<>());
            if (gasCleaningList != null) {
                for (GasCleaning gc : gasCleaningList) {
                    obj.getGasCleaningList().add((GasCleaning) gc.clone());
                }
            }
            List<EmissionUnit> emissList = new ArrayList<>();
            obj.setEmissions(emissList);
            if (getEmissions() != null) {
                for (EmissionUnit eu : getEmissions()) {
                    EmissionUnit newEu = eu.clone();
                    // Each copied unit optionally loses its id, points to the copy as its source,
                    // and is marked dirty but not new.
                    if (resetEUId) {
                        newEu.setId(0L);
                    }
                    newEu.setEmissionSource(obj);
                    emissList.add(newEu);
                    newEu.resetNew();
                    newEu.setDirty();
                }
            }
            obj.setDirty();
            return obj;
        } catch (CloneNotSupportedException e) {
            // A failed clone prints the stack trace and returns null.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public float getKpdf(int code) {
        // Efficiencies combine multiplicatively: each installation treating the code lets (100 −
        // kpdF)/100 through. With 50% and 20%, 0.5 × 0.8 = 0.4 remains, so 60 is returned. A
        // missing list, or a list with no entry for the code, gives 0.
        if (getGasCleaningList() != null) {
            float kpd = 1;
            for (GasCleaning gc : getGasCleaningList()) {
                CleaningPollutant poll = gc.getPollutant(code);
                if (poll != null) {
                    kpd = kpd * ((100.0F - poll.getKpdF()) / 100.0F);
                }
            }
            return 100 - kpd * 100;
        } else {
            return 0;
        }
    }

    @Override
    public List<? extends PollutantES> getPollutantsWithCleanInfo() {
        // Refreshes kpdF from the current cleaning list on every entry, then returns that same
        // list.
        for (PollutantES p : getPollutants()) {
            p.setKpdF(getKpdf(p.getCode()));
        }
        return getPollutants();
    }

    @Override
    public CalcKind getCalcKind() {
        return calcKind;
    }

    @Override
    public void setCalcKind(CalcKind calcKind) {
        this.calcKind = calcKind;
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void valid() throws UserException {
        // Collects every missing parameter for the current kind into one message and throws a
        // single UserException. A source with no problems returns normally.
        StringBuffer err = new StringBuffer();
        if (getKind() == Kind.точечный || getKind() == Kind.точечный_зонт) {
            if (diameter <= 0) {
                err.append("Не определен диаметр устья источника.\n");
            }
            if (rate <= 0) {
                err.append("Не определена скорость выхода газов из устья источника.\n");
            }
        } else if (getKind() == Kind.линейный) {
            if (amount <= 0) {
                err.append("Не определен объем газовоздушной смеси.\n");
            }
            if (getX1() == getX2() && getY1() == getY2()) {
                err.append("Не определена длина источника.\n");
            }
        } else if (getKind().isArea()) {
            if (getAreaWidth() <= 0) {
                err.append("Не определена ширина площадного источника.\n");
            }
            if (getX1() == getX2() && getY1() == getY2()) {
                err.append("Не определена длина источника.\n");
            }
            // Only the plain and umbrella area kinds also need a diameter and a rate; other area
            // kinds check width and length only.
            if (getKind() == Kind.площадной || getKind() == Kind.площадной_зонт) {
                if (diameter <= 0) {
                    err.append("Не определен диаметр устья источника.\n");
                }
                if (rate <= 0) {
                    err.append("Не определена скорость выхода газов из устья источника.\n");
                }
            }
        }
        if (err.length() > 0) {
            throw new UserException(err.toString());
        }
    }

    private String field2Xml(String nameField, Object value) {
        return XMLCoder.field2Xml(nameField, value);
    }

    @Override
    public void toXML(StringBuffer xml) {
        // Optional numbers are written only when positive, so zero values are omitted. kind and
        // calcKind are stored as ordinals, so the order of enum constants has to stay stable for
        // stored XML to read back. The boolean flags are always written.
        xml.append('<');
        xml.append("emission-source");
        xml.append(' ');
        xml.append(field2Xml("number", number));
        xml.append(field2Xml("name", name));
        if (area > 0) {
            xml.append(field2Xml("area", area));
        }
        xml.append(field2Xml("kind", kind.ordinal()));
        xml.append(field2Xml("x1", coord1.x));
        xml.append(field2Xml("y1", coord1.y));
        xml.append(field2Xml("xg1", gCoord1.x));
        xml.append(field2Xml("yg1", gCoord1.y));
        // The second point, plain and geographic, is written only for lineal kinds.
        if (kind.isLineal()) {
            xml.append(field2Xml("x2", coord2.x));
            xml.append(field2Xml("y2", coord2.y));
            xml.append(field2Xml("xg2", gCoord2.x));
            xml.append(field2Xml("yg2", gCoord2.y));
        }
        if (kind.isArea()) {
            xml.append(field2Xml("areaWidth", areaWidth));
        }
        if (amount > 0) {
            xml.append(field2Xml("amount", amount));
        }
        if (diameter > 0) {
            xml.append(field2Xml("diameter", diameter));
        }
        if (rate > 0) {
            xml.append(field2Xml("rate", rate));
        }
        if (height > 0) {
            xml.append(field2Xml("height", height));
        }
        if (hours > 0) {
            xml.append(field2Xml("hours", hours));
        }
        if (length > 0) {
            xml.append(field2Xml("length", length));
        }
        if (width > 0) {
            xml.append(field2Xml("width", width));
        }
        xml.append(field2Xml("boiler", boiler));
        xml.append(field2Xml("mobile", mobile));
        xml.append(field2Xml("volley", volley));
        xml.append(field2Xml("kha", kha));
        if (calcKind != CalcKind.NONE) {
            xml.append(field2Xml("calcKind", calcKind.ordinal()));
        }
        if (reliefFactor > 0) {
            xml.append(field2Xml("relief", reliefFactor));
        }
        if (sanZone > 0) {
            xml.append(field2Xml("sanZone", sanZone));
        }
        if (temperature > 0) {
            xml.append(field2Xml("temperature", temperature));
        }
        xml.append('>');
        // Child elements follow the attributes: workshop and workarea by number and name, then
        // pollutants, emission units and cleanings, each delegated to the item's own toXML.
        if (workshop != null) {
            xml.append("<workshop ");
            xml.append(field2Xml("number", workshop.getNumber()));
            xml.append(field2Xml("name", workshop.getName()));
            xml.append("/>");
        }
        if (workarea != null) {
            xml.append("<workarea ");
            xml.append(field2Xml("number", workarea.getNumber()));
            xml.append(field2Xml("name", workarea.getName()));
            xml.append("/>");
        }
        if (getPollutants() != null && getPollutants().size() > 0) {
            xml.append("<pollutants>");
            for (PollutantES p : getPollutants()) {
                p.toXML(xml);
            }
            xml.append("</pollutants>");
        }
        if (getEmissions() != null && getEmissions().size() > 0) {
            xml.append("<emission-units>");
            for (EmissionUnit eu : getEmissions()) {
                eu.toXML(xml);
            }
            xml.append("</emission-units>");
        }
        if (getGasCleaningList() != null && getGasCleaningList().size() > 0) {
            xml.append("<cleanings>");
            for (GasCleaning gc : getGasCleaningList()) {
                gc.toXML(xml);
            }
            xml.append("</cleanings>");
        }
        xml.append("</");
        xml.append("emission-source");
        xml.append('>');
    }

    @Override
    public void fromXML(Attributes attributes) {
        // Reads only this element's attributes and assigns the fields directly. No clamping is
        // applied, the dirty flag is not raised and the child lists are not touched.
        number = Utilities.parseInt(attributes.getValue("number"));
        name = attributes.getValue("name");
        area = Utilities.parseInt(attributes.getValue("area"));
        if (attributes.getValue("kind") != null) {
            // The ordinal indexes values(), matching toXML; when the attribute is absent, the
            // current kind is kept.
            kind = Kind.values()[Utilities.parseInt(attributes.getValue("kind"))];
        }
        coord1.x = Utilities.parseInt(attributes.getValue("x1"));
        coord1.y = Utilities.parseInt(attributes.getValue("y1"));
        coord2.x = Utilities.parseInt(attributes.getValue("x2"));
        coord2.y = Utilities.parseInt(attributes.getValue("y2"));
        gCoord1.x = Utilities.parseFloat(attributes.getValue("xg1"));
        gCoord1.y = Utilities.parseFloat(attributes.getValue("yg1"));
        gCoord2.x = Utilities.parseFloat(attributes.getValue("xg2"));
        gCoord2.y = Utilities.parseFloat(attributes.getValue("yg2"));
        areaWidth = Utilities.parseFloat(attributes.getValue("areaWidth"));
        amount = Utilities.parseFloat(attributes.getValue("amount"));
        diameter = Utilities.parseFloat(attributes.getValue("diameter"));
        rate = Utilities.parseFloat(attributes.getValue("rate"));
        height = Utilities.parseFloat(attributes.getValue("height"));
        hours = Utilities.parseInt(attributes.getValue("hours"));
        length = Utilities.parseFloat(attributes.getValue("length"));
        width = Utilities.parseFloat(attributes.getValue("width"));
        boiler = Boolean.parseBoolean(attributes.getValue("boiler"));
        mobile = Boolean.parseBoolean(attributes.getValue("mobile"));
        volley = Boolean.parseBoolean(attributes.getValue("volley"));
        kha = Boolean.parseBoolean(attributes.getValue("kha"));
        if (attributes.getValue("calcKind") != null) {
            calcKind = CalcKind.values()[Utilities.parseInt(attributes.getValue("calcKind"))];
        }
        reliefFactor = Utilities.parseFloat(attributes.getValue("relief"));
        sanZone = Utilities.parseInt(attributes.getValue("sanZone"));
        temperature = Utilities.parseFloat(attributes.getValue("temperature"));
    }

    @Override
    public String toString() {
        // Number, a space and then the name, such as "12 Boiler", or "12 " when the name is null.
        return number + " " + ((name != null) ? name : "");
    }

    @Override
    public boolean isNotNorm() {
        return notNorm;
    }

    public void setNotNorm(boolean notNorm) {
        this.notNorm = notNorm;
    }

    @Override
    public List<EmissionMode> getEmissionModes() {
        return emissionModes;
    }

    @Override
    public void setEmissionModes(List<EmissionMode> emList) {
        emissionModes = emList;
        emissionModeLoad = true;
    }

    @Override
    public void pollutantsFromModes() {
        if (getPollutants() == null) {
            setPollutants(new ArrayList<>());
        } else {
            getPollutants().clear();
        }
        // Merges across all modes: concentration and per-second emission keep the largest value
        // seen, while yearly emission is summed. Modes with 0.3 and 0.5 g/s and 1.2 and 0.8 t give
        // 0.5 g/s and 2.0 t. Unlike pollutantsFromUnits, no cleaning efficiency is applied here.
        for (EmissionMode wm : getEmissionModes()) {
            for (IPollutantAir poll : wm.getPollutants()) {
                int i = getPollutants().indexOf(poll);
                PollutantES newPoll;
                if (i < 0) {
                    newPoll = new PollutantESDetails(poll);
                    newPoll.setSedFactor(poll.getSedFactor());
                    getPollutants().add(newPoll);
                } else {
                    newPoll = getPollutants().get(i);
                }
                newPoll.setConc(Math.max(newPoll.getConc(), poll.getConc()));
                newPoll.setEmissionS(Math.max(newPoll.getEmissionS(), poll.getEmissionS()));
                newPoll.setEmissionY(newPoll.getEmissionY() + poll.getEmissionY());
            }
        }
        setDirty();
    }

    @Override
    public boolean isFlare() {
        return kind.isFlare();
    }

    @Override
    public double getX1G() {
        return gCoord1.getX();
    }

    @Override
    public void setX1G(double x1g) {
        // The geographic setters always mark the source dirty, even when the value is unchanged,
        // unlike the plan-coordinate setters.
        gCoord1.setLocation(x1g, gCoord1.getY());
        setDirty();
    }

    @Override
    public double getY1G() {
        return gCoord1.getY();
    }

    @Override
    public void setY1G(double y1g) {
        gCoord1.setLocation(gCoord1.getX(), y1g);
        setDirty();
    }

    @Override
    public double getX2G() {
        return gCoord2.getX();
    }

    @Override
    public void setX2G(double x2g) {
        gCoord2.setLocation(x2g, gCoord2.getY());
        setDirty();
    }

    @Override
    public double getY2G() {
        return gCoord2.getY();
    }

    @Override
    public void setY2G(double y2g) {
        gCoord2.setLocation(gCoord2.getX(), y2g);
        setDirty();
    }

    @Override
    public void setKHA(boolean aValue) {
        kha = aValue;
        setDirty();
    }

    @Override
    public boolean isKHA() {
        return kha;
    }

    @Override
    public String getNuName() {
        // Returns an empty string when no nature user is assigned.
        if (natureUser != null) {
            return natureUser.getName();
        } else {
            return "";
        }
    }

    @Override
    public void setNatureUser(NatureUser nu) {
        this.natureUser = nu;
    }

    @Override
    public NatureUser getNatureUser() {
        return natureUser;
    }

    /**
     * The load flags are set true by the matching list setters and report whether each list has
     * been supplied.
     */
    private boolean pollutantsLoad = false;
    private boolean emissionsLoad = false;
    private boolean gasCleaningLoad = false;
    private boolean emissionModeLoad = false;
    private RecalcMode recalcMode;
    private String techProcStr;
    private boolean pollutantYearsLoad;
    /**
     * Per-year pollutant lists keyed by year index, created lazily by getYearsPollutants.
     */
    private Map<Integer, List<PollutantES>> yearsPollutantsMap;


    private Object extData;


    private Map<String, EmissionControlPeriods> controlPeriodMap;

    private boolean ispg;
    private boolean pgCheck;


    @Override
    public boolean isNotOrganized() {
        // Any source number above 6000 counts as not organized whatever the kind; below that the
        // kind decides.
        return (number > 6000) ? true : getKind().isNotOrganized();
    }

    @Override
    public long getLinkId() {
        return linkId;
    }

    @Override
    public void setLinkId(long id) {
        linkId = id;
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash code, which keeps it consistent with equals; hashed
        // collections then rely entirely on equals.
        return 0;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public int getYear() {
        return year;
    }

    @Override
    public boolean isPollutantsLoad() {
        return pollutantsLoad;
    }

    public void setPollutantsLoad(boolean value) {
        this.pollutantsLoad = value;
    }

    @Override
    public boolean isEmissionsLoad() {
        return emissionsLoad;
    }

    public void setEmissionsLoad(boolean value) {
        this.emissionsLoad = value;
    }

    @Override
    public boolean isGasCleaningLoad() {
        return gasCleaningLoad;
    }

    public void setGasCleaningLoad(boolean value) {
        this.gasCleaningLoad = value;
    }

    @Override
    public boolean isEmissionModeLoad() {
        return emissionModeLoad;
    }

    public void setEmissionModeLoad(boolean value) {
        this.emissionModeLoad = value;
    }

    @Override
    public void setRecalcMode(RecalcMode m) {
        this.recalcMode = m;
        setDirty();
    }

    @Override
    public RecalcMode getRecalcMode() {
        // Defaults lazily to пересчет the first time it is read.
        if (recalcMode == null) {
            recalcMode = RecalcMode.пересчет;
        }
        return recalcMode;
    }

    @Override
    public String getTechProcStr() {
        return techProcStr;
    }

    @Override
    public void setTechProcStr(String value) {
        techProcStr = value;
        setDirty();
    }

    @Override
    public Map<Integer, List<PollutantES>> getYearsPollutants() {
        if (yearsPollutantsMap == null) {
            yearsPollutantsMap = new HashMap<>();
        }
        return yearsPollutantsMap;
    }

    @Override
    public List<PollutantES> getYearPollutants(int year_index) {
        // An index past the last position is clamped to size − 1; index 5 on a map of three
        // entries reads key 2, and on an empty map the key becomes −1.
        if (year_index > getYearsPollutants().size() - 1) {
            year_index = getYearsPollutants().size() - 1;
        }
        return getYearsPollutants().get(year_index);
    }

    @Override
    public void setYearsPollutants(Map<Integer, List<PollutantES>> pollutantSSMap) {
        yearsPollutantsMap = pollutantSSMap;
    }

    @Override
    public void setYearPollutants(int year_index, List<PollutantES> pollutantSSList) {
        // Has the same effect as a plain put for either branch.
        if (getYearsPollutants().containsKey(year_index)) {
            getYearsPollutants().replace(year_index, pollutantSSList);
        } else {
            getYearsPollutants().put(year_index, pollutantSSList);
        }
    }


    @Override
    public boolean isPollutantsYearsLoad() {
        return pollutantYearsLoad;
    }

    public void setPollutantsYearsLoad(boolean value) {
        this.pollutantYearsLoad = value;
    }

    @Override
    public Object getExtData() {
        return extData;
    }

    @Override
    public void setExtData(Object data) {
        this.extData = data;
    }

    @Override
    public EmissionControlPeriods getControlPeriod(String Emission) {
        // A null key is treated as the empty string. A missing period object is created, stored
        // and returned, so the result is never null, and getControlPeriodMap runs first so the map
        // exists before put.
        if (Emission == null) Emission = "";
        EmissionControlPeriods result=null;
        result=getControlPeriodMap().get(Emission);
        if (result==null){
            result=new EmissionControlPeriods(Emission);
            controlPeriodMap.put(Emission,result);
        }
    return result;
    }

    @Override
    public Map<String, EmissionControlPeriods> getControlPeriodMap() {
        if (controlPeriodMap==null) {
            controlPeriodMap = new TreeMap<>();
        }
        return controlPeriodMap;
    }

    @Override
    public void setControlPeriodMap(Map<String, EmissionControlPeriods> cp) {
        controlPeriodMap = cp;
    }

    @Override
    public int compareTo(Object o) {
        // Anything that is not an EmissionSource compares as −1. Equal numbers are ordered by
        // nature user id, so both sources then need a nature user with an id.
        if (!(o instanceof EmissionSource)) {
            return -1;
        }

        int result = Integer.compare(getNumber(), ((EmissionSource) o).getNumber());
        if (result == 0) {
            result = this.getNatureUser().getId().compareTo(((EmissionSource) o).getNatureUser().getId());
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal exactly when compareTo returns 0, that is, the same number and, on a tie, the same
        // nature user id.
        if (compareTo(obj) == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPG() {

        // Recomputed on every call: true as soon as PG_ZV.getFromCode finds one pollutant code,
        // and false when there is no pollutant list.
        ispg = false;
        if (this.getPollutants() != null) {
            for (PollutantES poll : this.getPollutants()) {
                if (PG_ZV.getFromCode(poll.getCode()) != null) {
                    ispg = true;
                    break;
                }
            }
        }
        return ispg;
    }

}
