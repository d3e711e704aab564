package weldalin.common;

import java.util.Map;

/**
 * A quantity with a unit code; add and sub change the value only when both units share one base
 * unit, otherwise they leave it unchanged.
 */
public class EIValue {
	private Double value;
	private int kod;
	
	private Map<Integer, EI> eiMap;
	
	public EIValue(int kod){
		this.kod = kod;
		value = 0.0;
		// Throws if the code is unknown to EI_KL, since getBaseKod is called on the result.
		EI ei = EI_KL.getEI(kod);
		eiMap = EI_KL.getBaseMap(ei.getBaseKod());		
	}
	
	public EIValue(int kod, double value){
		this(kod);    
		this.value = value;
	}
	
	public String getEI(int kod){
		return EI_KL.getEI(kod).getName();
	}

	public int getEI(){
		return kod;
	}
	
	/**
	 * Изменяет единицу измерения
	 * 
	 * @param kod код новой единицы измерения
	 */  
	public void setEI(int kod){
		// The value is converted before the code changes, because getValueEI scales from the
		// current code.
		value = getValueEI(kod);
		this.kod = kod;
	}
	
	/**
	 * Возвращает значение в текущих единицах измерения
	 * 
	 * @return значение в текущих единицах измерения
	 */  
	public double getValue(){
		return value;
	}
	
	/**
	* Возвращает значение в единицах измерения с кодом kod
	* 
	* @param kod код единиц измерения
	* @return значение
	*/  
	public double getValueEI(int kod){
		double value = getValue();    
		// The scale is looked up from the target code to the current code and multiplied in.
		return value * EI_KL.getScale(kod, getEI());
	}
	
	@Override
	public String toString(){
		return value +" "+ getEI(kod);
	}

	/**
	 * Прибавляет значение, если единицы измерения имеют общую базовую единицу
	 * 
	 * @param b слагаемое  
	 */
	public void add(EIValue b){
	   if (EI_KL.getBaseEi(b.getEI())==EI_KL.getBaseEi(kod)){
	      value += b.getValueEI(kod);
	   }   
	}
    
	/**
	 * Прибавляет значение, заданное в единицах измерения kod
	 * 
	 * @param kod код единиц измерения
	 * @param b слагаемое  
	 */
	public void add(int kod, double b){
		if (EI_KL.getBaseEi(kod)==EI_KL.getBaseEi(this.kod)){
			EIValue n = new EIValue(kod, b);
			value += n.getValueEI(this.kod);
	   }   
	}
    
	/**
	 * Вычитает значение, если единицы измерения имеют общую базовую единицу
	 * 
	 * @param b вычитаемое  
	 */
	public void sub(EIValue b){
	   if (EI_KL.getBaseEi(b.getEI())==EI_KL.getBaseEi(kod)){
	      value -= b.getValueEI(kod);
	   }   
	}

	/**
	 * Вычитает значение, заданное в единицах измерения kod
	 * 
	 * @param kod код единиц измерения
	 * @param b вычитаемое  
	 */
	public void sub(int kod, double b){
		if (EI_KL.getBaseEi(kod)==EI_KL.getBaseEi(this.kod)){
			EIValue n = new EIValue(kod, b);
			value -= n.getValueEI(this.kod);
	   }   
	}
    
	/**
	 * Делит значение в текущих единицах измерения
	 * 
	 * @param b делитель
	 */
	public void div(double b){
		value /= b;
	}

	/**
	 * Делит значение на значение переданного экземпляра
	 * с учётом масштаба единиц измерения; при нулевом делителе возвращает 0
	 * 
	 * @param b делитель
	 */
	public double div(EIValue b){
		// A zero divisor yields 0 rather than infinity or NaN.
		double div = 0;
		if (b.getValue() != 0)
			div = value / b.getValue();

		// Corrects the plain ratio for the two different units.
		div /= EI_KL.getScale(kod, b.getEI()); 
		return div;
	}
    
	/**
	 * Умножает значение в текущих единицах измерения
	 * 
	 * @param b коэффицент
	 */
	public void mul(double b){
		value *= b;
	}
}
