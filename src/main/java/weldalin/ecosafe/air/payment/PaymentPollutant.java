package weldalin.ecosafe.air.payment;

import weldalin.common.XMLWriten;
import weldalin.common.air.IPollutant;

/** 
 * Оплата за выброс ВВ
 */
public interface PaymentPollutant extends IPollutant, XMLWriten{
	
	int getNumber();

	//фактический выброс
	double getEmissionFact();
	void setEmissionFact(double emissionFact);

	double getEmissionPriv();
	void setEmissionPriv(double emissionPriv);
	
	double getEmissionPdv();
	double getEmissionVsv();
	double getEmissionOverLim();
	double getPdv();
	void setPdv(double pdv);
	double getVsv();
	void setVsv(double vsv);
	/**
	 * Separate from getVsv, which is the VSV limit used for splitting the emission.
	 */
	double getAllVsv();
	//коэффициент индексации
	double getIndexKf();
	//Кэс
	double getKec();

	double getSumPdv();
	double getSumVsv();
	double getSumOverLim();
	double getSumAllNPriv();
	double getSumPdvPriv();
	double getSumAll();
	
	double getSumPriv();
	
	//Дополнительные поля для подсчета сумм
	int getRowNumber();
	void setRowNumber(int rowNumber);
	String getNamePost();
	
	String getNameAny();
	
	//норматив платы в пределах ПДВ
	double getNormPdv();
	//норматив платы в пределах ВСВ
	double getNormVsv();
	//норматив платы свыше лимита
	double getNormOver();
	
	/**
	 * Implementations split the actual emission into PDV, VSV and over-limit parts and recompute
	 * each sum from the given norm and coefficient.
	 */
	void recalc(PaymentNormPollutant normPollutant, double kec);
	
	PaymentNormPollutant getNormPollutant();
}
