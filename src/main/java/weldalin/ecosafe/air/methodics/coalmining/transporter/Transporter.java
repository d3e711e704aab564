/*
 * Holds the inputs of the belt-conveyor dust calculation (moisture, wind speed, pollutant, closed
 * flag, dust suppression share and a list of Transport rows) and turns them into per-conveyor
 * emissions and totals. Setters clamp or compare values and call setDirty only on a real change,
 * so an unchanged object stays clean. calc builds one TransportForReport row per conveyor, adds
 * its figures to a single PollutantAir for the chosen pollutant, and puts the rows into vars under
 * "transport". toXML writes exactly the element and attribute names that TransporterParser reads,
 * so the two must change together.
 */
package weldalin.ecosafe.air.methodics.coalmining.transporter;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.Consts;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Расчёт выбросов при транспортировании ленточными конвейерами
 */

public class Transporter extends AbstractMethodics {

	private static final long serialVersionUID = 1L;

	/**
	 * Root element name written by toXML; TransporterParser matches the same literal
	 * "transporter".
	 */
	public final static String TAG = "transporter";
    /**
	 * Код методики
	 */
	public final static int CODE_METHODICS = 47;
    private final static String TITLE = "Расчет выбросов ЗВ при транспортировании ленточными конвейерами";
    /**
     * Влажность, %
     */
    private double wetness;

    /**
     * Скорость ветра, м/с
     */
    private double windSpeed;

    /**
     * Загрязняющее вещество
     */
    private IPollutant pollutant = DustPollutants.getPollutant(2909);

    /**
     * Пересыпка в закрытых помещениях
     */
    private boolean closed;

    /**
     * Транспортеры
     */
    private List<Transport> transportList = new ArrayList<Transport>();

    /**
     * Эффективность подавления пыли орошением транспортных средств водой, доля
     */
    private double dustSuppr;

	/**
	 * CreateIdea
	 * @param id идентификатор идеи
	 */
	public Transporter(long id) {
		super(id);
	}
	/**
	 * CreateNew
	 * @param id идентификатор идеи
	 * @param ver версия
	 */
	public Transporter(long id, int ver) {
		super(id, ver);
	}

	/**
	 * Конструктор для парсера
	 */
	Transporter() {
	}

	/**
	 * Код методики
	 */
	@Override
	public int getCode() {
		return CODE_METHODICS;
	}

	/**
	 * Название методики
	 */
	@Override
	public String getTitle() {
		return TITLE;
	}
    /**
     * Влажность, %
     */
    public double getWetness() {
        return this.wetness;
    }
    /**
     * Влажность, %
     * @param wetness
     */
    public void setWetness(double wetness) {
        // Moisture is clamped to 0..100 before the change check, e.g. 120 is stored as 100, and
        // setting 130 afterwards clamps to the same 100 and does not mark the object dirty.
        if (wetness < 0) wetness = 0;
        else if (wetness > 100) wetness = 100;
        if (this.wetness != wetness) {
            this.wetness = wetness;
            this.setDirty();
        }
    }
    /**
     * Скорость ветра, м/с
     */
    public double getWindSpeed() {
        return this.windSpeed;
    }
    /**
     * Скорость ветра, м/с
     * @param windSpeed
     */
    public void setWindSpeed(double windSpeed) {
        // Wind speed is clamped to 0..16 before the change check, e.g. 20 becomes 16, so
        // Consts.getVob and Consts.getKob receive at most 16 from values set here.
        if (windSpeed < 0) windSpeed = 0;
        else if (windSpeed > 16) windSpeed = 16;
        if (this.windSpeed != windSpeed) {
            this.windSpeed = windSpeed;
            this.setDirty();
        }
    }
    /**
     * k1
     */
    public double getK1() {
        // Recomputed from the current moisture on every call, so a later setWetness changes the k1
        // that calc uses.
        return Consts.getK1( wetness );
    }
    /**
     * Загрязняющее вещество
     */
    public IPollutant getPollutant() {
        return pollutant;
    }
    /**
     * Загрязняющее вещество
     * @param poll
     */
    public void setPollutant(IPollutant poll) {
        // When no pollutant is set yet, the new one is always taken; otherwise equals decides
        // whether anything changed.
        if (pollutant == null || !pollutant.equals(poll)) {
            pollutant = poll;
            this.setDirty();
        }
    }
    /**
     * Эффективность подавления пыли орошением транспортных средств водой, доля
     */
    public double getDustSuppr() {
        return this.dustSuppr;
    }
    /**
     * Эффективность подавления пыли орошением транспортных средств водой, доля
     * @param dust
     */
    public void setDustSuppr(double dust) {
        if (dustSuppr != dust) {
            dustSuppr = dust;
            this.setDirty();
        }
    }
    /**
     * Пересыпка в закрытых помещениях?
     */
    public boolean isClosed() {
        return closed;
    }
    /**
     * Пересыпка в закрытых помещениях?
     * @param closed
     */
    public void setClosed(boolean closed) {
        if (this.closed != closed) {
            this.closed = closed;
            this.setDirty();
        }
    }

    /**
     * Текстовое значение пересыпки
     */
	public String getClosedText() {
		return isClosed() ? "В закрытых помещениях" : "В открытой местности ";
	}

    /**
     * Вob, коэффициент по скорости ленты и скорости ветра
     */
    public double getVob(double speed) {
        return Consts.getVob( speed, windSpeed);
    }
    /**
     * Kob, коэффициент по скорости ленты и скорости ветра; в закрытых помещениях равен 1
     */
    public double getKob(double speed) {
        // Indoors the speed/wind factor is ignored; calc then also applies kos = 0.4, so an indoor
        // conveyor yields 0.4 of an outdoor one whose Kob is 1.
        if  ( isClosed() ) return 1;
        return Consts.getKob( speed, windSpeed );
    }




    /**
     * XML представление расчета
     */
    @Override
    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append('<').append(TAG).append(' ');
        xml.append( field2Xml( "wetness", getWetness() ) );
        xml.append( field2Xml( "windspeed", getWindSpeed() ) );
        xml.append( field2Xml( "pollcode", getPollutant().getCode() ) );
        xml.append( field2Xml( "dustSuppr", getDustSuppr() ) );
        xml.append( field2Xml( "closed", isClosed() ) );
        xml.append('>');
        xml.append("<transportlist>");
        for ( Transport transport : getTransportList() ) {
            xml.append("<transport ");
            // A null kind is left out entirely, so the parser keeps the Transport default for it.
            if ( transport.getKind() != null ) {
                xml.append( field2Xml( "kind", transport.getKind() ) );
            }
            xml.append( field2Xml( "hoursAll", transport.getHoursAll() ) );
            xml.append( field2Xml( "count", transport.getCount() ) );
            xml.append( field2Xml( "width", transport.getWidth() ) );
            xml.append( field2Xml( "length", transport.getLength() ) );
            // Protection is stored by ordinal here, in the parser and in the database, so
            // reordering the Protection constants changes the meaning of saved data.
            xml.append( field2Xml( "protection", transport.getProtection().ordinal() ) );
            xml.append( field2Xml( "speed", transport.getSpeed() ) );
            xml.append("/>");
        }
        xml.append("</transportlist>");
        xml.append("</").append(TAG).append(">");
        return xml.toString();
    }


	/**
	 * Транспортеры
	 */
    public List<Transport> getTransportList() {
        // Returns the live list rather than a copy; calc, toXML, saving and the parser (which
        // clears and refills it) all work on this same list.
        return transportList;
    }
	/**
     * Для сохранения в БД
     */
    public List<Transport> getSecondDAOList() {
        // Same list object as getTransportList, exposed for saving the conveyor rows.
        return transportList;
    }


    /**
     * Запуск расчета
     * @param vars
     */
	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		List<TransportForReport> transportList = new ArrayList<TransportForReport>();
        // A single PollutantAir collects the sums for every conveyor in the list.
        IPollutantAir dustPoll = new PollutantAir(getPollutant().getCode(),getPollutant().getName());
        getPollutants().add(dustPoll);
		for (Transport transport: getTransportList()) {
			TransportForReport t = new TransportForReport();
			transportList.add(t);
			t.kind = transport.getKind();
			t.width = transport.getWidth();
			t.length = transport.getLength();
			t.hoursAll = transport.getHoursAll();
			t.count = transport.getCount();
			t.speed = transport.getSpeed();
			t.k4 = transport.getK4();
			// vob is copied into the row only for the report; the dust formulas below use kob.
			t.vob = getVob( transport.getSpeed() );
			t.kob = getKob( transport.getSpeed() );
			t.protection = transport.getProtection().toString();
			// Enclosure factor: 0.4 for indoor transfer, 1 in the open.
			t.kos =  isClosed() ? 0.4 : 1;
			// Per-period amount from working hours, e.g. width 1, length 100, hoursAll 1000, k1 =
			// kob = k4 = kos = 1, no suppression: 0.0108·1·100·1000/1000 = 1.08; a suppression
			// share of 0.5 halves it to 0.54.
			t.dustM = Utilities.round(0.0108 * transport.getWidth() * transport.getLength() * transport.getHoursAll() *
               getK1() * getKob( transport.getSpeed() ) * transport.getK4() * t.kos * (1-getDustSuppr()) / 1000, getPrecision());
            // Same factors but with count instead of hours and no division by 1000, e.g. width 1,
            // length 100, count 1: 0.003·100 = 0.3.
            t.dustG = Utilities.round(0.003 * transport.getWidth() * transport.getLength() * transport.getCount() *
                getK1() * getKob( transport.getSpeed() ) * transport.getK4() * t.kos * (1-getDustSuppr()), getPrecision());
            // Totals are rounded after every addition, so the sum can differ slightly from
            // rounding the exact total once; with no conveyors the totals are never touched.
            dustPoll.setEmissionY( Utilities.round( dustPoll.getEmissionY() + t.dustM, getPrecision() ));
            dustPoll.setEmissionS( Utilities.round( dustPoll.getEmissionS() + t.dustG, getPrecision() ));
		}
		vars.put("transport", transportList);
	}

	/**
	 * Flat public-field copy of one conveyor with its coefficients and results, handed to the
	 * report through vars.
	 */
	public static class TransportForReport {
		public double length;
		public double width;
		public double kos;
		public String protection;
		public double k4;
		public double vob;
		public double kob;
		public double speed;
		public double qDust;
		public int count;
		public int hoursAll;
		public String kind;
		public double dustM;
		public double dustG;
	}

}
