/*
 * Holds one pollutant's payment norm and the multipliers that turn it into the limits for the
 * within-limit band (ВСВ) and the over-limit band. getPdv is the base that every derived value
 * builds on. When useKfInd is set, the indexation factor is folded into the norm and getKfInd
 * reports 1.0, so a caller that multiplies the norm by the factor applies it only once. kVsv
 * defaults to 5 and kOver to 25, and both are replaced together from a two-element array.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.air.PollutantBase;

import and.util.Utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Экологические нормативы загрязняющих веществ для расчета платы за выбросы
 */
public class PaymentNormPollutant extends PollutantBase{

	
	private static final long serialVersionUID = 1L;
	/*
	 * номер
	 */
	private int number;
	//коэффициент
	private double kfInd = 1.0;
	//коэффициент платы в пределах ПДВ
	private double pdv;
	
	private long id;
	//коэффициент платы в пределах ВСВ
	private int kVsv = 5;
	//коэффициент платы свыше лимита
	private int kOver = 25;
	
	private String namePost;
	
	private boolean useKfInd;
	
	/**
	 * Список кодов веществ с РНДТ
	 */
	private List<ExtNormCode> extCodeList;
	
	/**
	 * Создание по коду и наименованию
	 * @param code
	 */
	public PaymentNormPollutant(int code, String name) {
		super(code,name);
	}
	
	/**
	 * k must have at least two elements: k[0] becomes kVsv and k[1] becomes kOver, and a shorter
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public PaymentNormPollutant(int code, String name, int number, String namePost, double pdv, long id, int[] k) {
		super(code,name);
		this.namePost = namePost;
		this.number = number;
		this.pdv = pdv;
		this.id = id;
		kVsv = k[0];
		kOver = k[1];
	}
	
	public int getNumber() {
		return number;
	}
	
	public double getKfInd() {
		if(useKfInd) return 1.0;
		return kfInd;
	}
	public double getFactKfInd() {
		return kfInd;
	}
	public void setKfInd(double kfInd) {
		this.kfInd = kfInd;
	}
	public double getPdv() {
		// Example: pdv 10, kfInd 1.2 and useKfInd set give 12.0, while getKfInd then returns 1.0.
		if(useKfInd) return pdv * kfInd;
		return pdv;
	}
	public double getRPdv() {
		// BigDecimal is built from the exact double value, then rounded half-up to 3 decimals, so
		// 1.23456 becomes 1.235.
		return new BigDecimal(getPdv()).setScale(3, RoundingMode.HALF_UP).doubleValue();
	}
	public double getVsv() {
		// Builds on the indexed norm, so with getPdv 12 and kVsv 5 the result is 60.
		return getPdv() * getKVsv();
	}
	public double getRVsv() {
		return new BigDecimal(getPdv() * getKVsv()).setScale(3, RoundingMode.HALF_UP).doubleValue();
	}

	public double getOver() {
		// With getPdv 12 and kOver 25 the result is 300.
		return getPdv() * getKOver();
	}
	public double getROver() {
		return Utilities.round(getOver(),1);
	}

	public long getId() {
		return id;
	}

	public String getNamePost() {
		return namePost;
	}

	public int getKVsv() {
		return kVsv;
	}
	public int getKOver() {
		return kOver;
	}
	public void setKPay(int[] k) {
		kVsv = k[0];
		kOver = k[1];
	}

	/**
	 * Коэффициент индексации уже учтен в нормативе (getPdv), поэтому getKfInd возвращает 1
	 * @return
	 */
	public boolean isUseKfInd() {
		return useKfInd;
	}
	
	public void setUseKfInd(boolean useKfInd) {
		this.useKfInd = useKfInd;
	}
	@Override
	public String toString() {
		return code+"  "+name+" vsv-"+kVsv+" over-"+kOver+" kfInd-"+kfInd;
	}

	public List<ExtNormCode> getExtCodeList() {
		// The list is created on first access and kept, so items a caller adds to the returned
		// list stay on this object.
		if(extCodeList == null) extCodeList = new ArrayList<ExtNormCode>();
		return extCodeList;
	}
}
