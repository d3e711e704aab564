package weldalin.firesafety.reserv;

import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.FoamerNorm;
import weldalin.firesafety.Petroleum;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Модель вычисления по водоснабжению. Резервуары
 */
public class ReservFireCalc extends CalcHead{

	private static final long serialVersionUID = 1L;

	public static final String TAG = "fire-reservoir";
	
	/** Пожарные резервуары */
	private List<Reservoir> fireReservs;
	
	/** Соседние резервуары */
	private List<Reservoir> neighboringReservs;

	public ReservFireCalc() {
		super();
	}

	public ReservFireCalc(long id, String title) {
		super(id, title);
	}

	public List<Reservoir> getFireReservs() {
		if(fireReservs == null)
			fireReservs = new ArrayList<Reservoir>();
		return fireReservs;
	}

	public void setFireReservs(List<Reservoir> fireReservs) {
		this.fireReservs = fireReservs;
	}

	public List<Reservoir> getNeighboringReservs() {
		if(neighboringReservs == null)
			neighboringReservs = new ArrayList<Reservoir>();
		return neighboringReservs;
	}

	public void setNeighboringReservs(List<Reservoir> neighboringReservs) {
		this.neighboringReservs = neighboringReservs;
	}

	/** Технолог. схема подачи пены */
	public enum FoamDevice{
		/** Стационарно установленные устройства 1.0*/
		stationary("Стационарно установленные устройства", 1f),
		/** Пеногенераторы, установленные на пеноподъемниках 0.95*/
		lift("Пеногенераторы, установленные на пеноподъемниках", 0.95f),
		/** УКТП «Пурга», установленные на пеноподъемниках 0.9*/
		purga("УКТП «Пурга», установленные на пеноподъемниках", 0.9f),
		/** вспомогательное средство – водопенные мониторы 0.7*/
		monitor("Водопенные мониторы", 0.7f);
		
		private String descr;
		/** Коэффициент подачи пены */
		private float k;
		
		FoamDevice(String descr, float k){
			this.descr = descr;
			this.k = k;
		}

		public float getK() {
			return k;
		}
		
		@Override
		public String toString(){
			return descr +" к=" + k;
		}
	}
	
	/** Тип выбранного пенообразователя */
	private FoamerNorm foamerNorm = FoamerNorm.lowF1;
	
	/** Технолог. схема подачи пены */
	private FoamDevice foamDevice = FoamDevice.stationary;
	
	/** Расчетная интенс.подачи раствора пенообразователя */
	private double foamCount;

	/** Номинальная производительность, выбранной установки, л/сек */
	private double devicePower;
	
	public double getDevicePower() {
		return devicePower;
	}

	public void setDevicePower(double devicePower) {
		this.devicePower = devicePower;
	}

	/** Расчетное кол-во установок */
	private int deviceCount;
	
	/** Фактический расход пенообразователи */
	private double factFoamCount;
	
	/** Концентрация пено-образователя */
	private double foamConc = 6;
	
	/** Требуемый расход пены/раствора для одного резервуара 
	 * <=> Интенсивность подачи раств)*/
	private double qpo;
	
	/** Нормативное время тушения */
	private int fireTime = 15;
	
	/** Общий расход пены (водного раствора ПО) */
	private double qpoSum;

	/** Потребный запас расчётный */
	private double qpoSum3;
	
	/** Интенсивность подачи воды, влитую из раствора ПО, л/сек */
	private double qwater;
	
	/** Потреб.расход воды по пожар.резервуары, л/сек */
	private double qwaterSum;
	
	/** Интенс.подачи воды на охлаждение стенки, л/сек.Пож.резервуаров */
	private double qcooling;

	/** Интенс.подачи воды на охлаждение стенки, л/сек. Кольца пож.резервуаров */
	private double qcoolingRing;
	
	/** Интенс.подачи воды от пожарн.авто на охлаждение стенки, л/сек. Пож.резервуаров*/
	private double deviceWaterPower = 20;
	
	/** Потребное кол-во генераторов для охлаждения пож.резервуаров*/
	private int deviceWaterCount;
	
	/** Фактическая интенс.подачи воды на охлаждение стенки, л/сек*/
	private double factQcooling;

	/** Интенс.подачи воды на охлаждение стенки, л/сек.Соседних резервуаров */
	private double qcoolingOther;

	/** Интенс.подачи воды на охлаждение стенки, л/сек. Кольца соседних резервуаров */
	private double qcoolingRingOther;
	
	/** Потребное кол-во генераторов для охлаждения резервуаров*/
	private int deviceWaterCountOther;
	
	/** Фактическая интенс.подачи воды на охлаждение стенки, л/сек*/
	private double factQcoolingOther;

	/** Суммарный необходимый объём воды */
	protected double waterAll;
	
	/** Потребный запас на 4 часа */
	private double qpo4Hour;
	
	/** Потребный запас на 6 часов */
	private double qpo6Hour;

	/**
	 * @param p Нефтепродукт в резервуаре
	 * @return норматив расхода пенообраз. для нефтепродукта
	 */
	public float getFoamNorm(Petroleum p){
		return getFoamerNorm().getNorms()[p.ordinal()];
	}

	/**
	 * @return Суммарный необходимый объём воды
	 */
	public double getWaterAll() {
		return waterAll;
	}

	public double getQpo4Hour() {
		return qpo4Hour;
	}

	public double getQpo6Hour() {
		return qpo6Hour;
	}

	/**
	 * Вычисление основных показателей
	 */
	public void calc(){
		// All totals are reset before summing, so calling calc() again recomputes from the current
		// lists instead of adding to earlier results.
		foamCount = 0;
		qcooling = 0;
		qcoolingRing = 0;
		
		int countReserv = 0;

		// Производим вычисления
		for(Reservoir r : getFireReservs()){
			// Вычисляем расход пенообразователя
			foamCount +=  getFoamNorm(r.getPetroleum()) * r.getArea() * r.getCount();
			// Вычисляем расход воды для охлаждения
			if(r.isWaterRing()) qcoolingRing += r.getNormWaterFireReserv();
			else qcooling += r.getNormWaterFireReserv();
			// кол-во резервуаров
			countReserv += r.getCount();
		}
		// Sums are rounded only after the loop, so rounding does not pile up per tank.
		foamCount = Utilities.round(foamCount, 2);
		qcooling = Utilities.round(qcooling,2);
		qcoolingRing = Utilities.round(qcoolingRing,2);

		qcoolingRingOther = 0;
		qcoolingOther = 0;
		for(Reservoir r : getNeighboringReservs()){
			if(r.isWaterRing()) qcoolingRingOther += r.getNormWaterReserv();
			else qcoolingOther += r.getNormWaterReserv();
		}
		qcoolingOther = Utilities.round(qcoolingOther,2);
		qcoolingRingOther = Utilities.round(qcoolingRingOther,2);

		// Требуемое число пенообразующих устройств по фактич.подачи пены
		if (devicePower > 0)
			deviceCount = (int) Math.ceil(foamCount / (getFoamDevice().getK() * devicePower));
		else deviceCount = 0;
		
		// Факт.произв-ть по пене
		factFoamCount = Utilities.round(deviceCount * devicePower, 2);
		
		// Совместная подача пены с водой
		// Тре6уемый расход раствора пенообразователя(концентратора пены),вводимый в струю воды
		qpo = Utilities.round(factFoamCount * getFoamConc() /100, 1);
		// Общий расход пены (водного раствора ПО)
		qpoSum = Utilities.round(qpo * getFireTime() * 60 / 1000, 2);
		// Потребный запас расчётный
		qpoSum3 = Utilities.round(qpoSum * 3, 2);
		// Интенс.подачи воды, влитую из раствора ПО
		qwater = Utilities.round(factFoamCount * (1 - getFoamConc() /100), 1);
		// Потреб.расход воды на тушение пожаров по пожар.резервуары
		qwaterSum = Utilities.round(qwater * getFireTime() * 60 / 1000, 2);
		
		// Требуемое число пожарн.авто на охлаждение
		if (deviceWaterPower > 0){
			// Only tanks without a ring main are cooled by fire trucks. Ring-main flows are added
			// to the totals directly, without rounding up to whole trucks.
			deviceWaterCount = (int) Math.ceil(getQcooling() / deviceWaterPower);
			// Example: 45 l/s at 20 l/s per truck gives ceil(2.25) = 3 trucks.
			deviceWaterCountOther = (int) Math.ceil(getQcoolingOther() / deviceWaterPower);
		}else{
			deviceWaterCount = 0;
			deviceWaterCountOther = 0;
		}

		// Фактическая интенс.подачи воды на охлаждение стен, л/сек
		factQcooling = Utilities.round(getDeviceWaterCount() * deviceWaterPower, 2);
		// This is not rounded, unlike factQcooling above.
		factQcoolingOther = getDeviceWaterCountOther() * deviceWaterPower;

		// Суммарный необходимый объём воды
		waterAll = Utilities.round(qwater + qcoolingRing + factQcooling + qcoolingRingOther + factQcoolingOther +27*countReserv, 2);
		
		// Потребный запас в течение 4 часов и 6 часов
		qpo4Hour = Utilities.round((qwater * getFireTime()*60 * 3 +
				(qcoolingRing + factQcooling + qcoolingRingOther + factQcoolingOther
				+ getQwaterArmatur() + getQwaterPodr()) * 4 * 3600) / 1000, 2);

		// This is the same formula with a 6-hour cooling period.
		qpo6Hour = Utilities.round((qwater * getFireTime()*60 * 3 + 
				(qcoolingRing + factQcooling + qcoolingRingOther + factQcoolingOther
				+ getQwaterArmatur() + getQwaterPodr()) * 6 * 3600) / 1000, 2);
	}

	/** 
	 * Расход воды из стационарных устройств тушения - не меньше 20 л/с запорную  
	 * @return расход воды, л/с
	 */
	public int getQwaterArmatur(){
		// This recounts tanks from the list on each call, so it stays consistent even before
		// calc() runs.
		int countReserv = 0;
		for(Reservoir r : getFireReservs())
			countReserv += r.getCount();
		return 20 * countReserv;
	}
	
	/** 
	 * Расход воды из стационарных устройств тушения - не меньше 7 л/с для подразделившихся 
	 * @return расход воды, л/с
	 */
	public int getQwaterPodr(){
		int countReserv = 0;
		for(Reservoir r : getFireReservs())
			countReserv += r.getCount();
		return 7 * countReserv;
	}
	
	/**
	 * @return Расчетная интенс.подачи пены
	 */
	public double getFoamCount() {
		return foamCount;
	}
	
	/**
	 * @return Фактическая интенс.подачи раствора пенообразователя
	 */
	public double getFactFoamCount() {
		return factFoamCount;
	}
	
	/**
	 * @return Расчётная интенс. подачи воды, влитую из раствора В.
	 */
	public double getQwater() {
		return qwater;
	}
	
	public int getDeviceCount() {
		return deviceCount;
	}
	
	public double getDeviceWaterPower() {
		return deviceWaterPower;
	}
	
	public void setDeviceWaterPower(double devicePower) {
		this.deviceWaterPower = devicePower;
	}
	
	public int getDeviceWaterCount() {
		return deviceWaterCount;
	}
	
	public int getDeviceWaterCountOther() {
		return deviceWaterCountOther;
	}
	
	public double getFoamConc() {
		return foamConc;
	}
	
	public void setFoamConc(double foamConc) {
		this.foamConc = foamConc;
	}
	
	public int getFireTime() {
		return fireTime;
	}
	
	public void setFireTime(int fireTime) {
		this.fireTime = fireTime;
	}
	
	public double getQpo() {
		return qpo;
	}
		
	public double getQpoSum() {
		return qpoSum;
	}
	
	public double getQpoSum3() {
		return qpoSum3;
	}
	
	public double getQwaterSum() {
		return qwaterSum;
	}
	
	public double getQcooling() {
		return qcooling;
	}

	public double getQcoolingRing() {
		return qcoolingRing;
	}

	public double getQcoolingOther() {
		return qcoolingOther;
	}

	public double getQcoolingRingOther() {
		return qcoolingRingOther;
	}

	public double getFactQcooling() {
		return factQcooling;
	}
	
	public double getFactQcoolingOther() {
		return factQcoolingOther;
	}

	public FoamDevice getFoamDevice() {
		return foamDevice;
	}
	
	public void setFoamDevice(FoamDevice foamDevice) {
		// Null is ignored, so foamDevice is never null and calc() can always read getK().
		if(foamDevice != null)
			this.foamDevice = foamDevice;
	}
	
	public FoamerNorm getFoamerNorm() {
		return foamerNorm;
	}

	public void setFoamerNorm(FoamerNorm foamer) {
		// Null is ignored so getFoamNorm and toXML never hit a null norm.
		if(foamer != null){
			this.foamerNorm = foamer;
		}
	}
	
	@Override
	public String toXML() {
        // создаем строковый билдер
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>"); 
        // создаем верхний узел
        xml.append('<').append(TAG).append(' ');
        // пишем свои поля
        toXML(xml);
        // Own fields are written as attributes of the root tag before it is closed with '>'.
        // Nested tank lists follow as child elements.
        xml.append('>');
        // A null list is skipped entirely, while an empty one still writes an empty wrapper
        // element.
        if(fireReservs != null){
        	xml.append("<fire-reservs>");
	        for(Reservoir r : fireReservs)
	        	xml.append(r.toXML());
	        xml.append("</fire-reservs>");
        }
        if(neighboringReservs != null){
        	xml.append("<reservs>");
	        for(Reservoir r : neighboringReservs)
	        	xml.append(r.toXML());
	        xml.append("</reservs>");
        }
        xml.append("</").append(TAG).append(">");
        return xml.toString();
	}
	
	public void toXML(StringBuilder xml) {
        xml.append(XMLCoder.field2Xml("title", getTitle()));
        // Enums are stored by ordinal. Reordering FoamerNorm or FoamDevice constants changes the
        // meaning of saved data.
        xml.append(XMLCoder.field2Xml("foamer", getFoamerNorm().ordinal()));
        xml.append(XMLCoder.field2Xml("foamDevice", getFoamDevice().ordinal()));
        xml.append(XMLCoder.field2Xml("devicePower", getDevicePower()));
        xml.append(XMLCoder.field2Xml("foamConc", getFoamConc()));
        xml.append(XMLCoder.field2Xml("deviceWaterPower", getDeviceWaterPower()));
        xml.append(XMLCoder.field2Xml("fireTime", getFireTime()));
	}

	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		setTitle(attributes.getValue("title"));
		// Absent attributes keep the current values. The lists are not restored here and must be
		// filled by the caller's parser.
		if(attributes.getValue("foamer") != null)
			foamerNorm = FoamerNorm.values()[Integer.parseInt(attributes.getValue("foamer"))];
		if(attributes.getValue("foamDevice") != null)
			foamDevice = FoamDevice.values()[Integer.parseInt(attributes.getValue("foamDevice"))];
		if(attributes.getValue("devicePower") != null)
			devicePower = Utilities.parseDouble(attributes.getValue("devicePower"));
		if(attributes.getValue("foamConc") != null)
			foamConc = Utilities.parseDouble(attributes.getValue("foamConc"));
		if(attributes.getValue("deviceWaterPower") != null)
			deviceWaterPower = Utilities.parseDouble(attributes.getValue("deviceWaterPower"));
		if(attributes.getValue("fireTime") != null)
			fireTime = Integer.parseInt(attributes.getValue("fireTime"));
	}

}
