package weldalin.common;

import and.util.Utilities;

import java.util.Calendar;
import java.util.Date;

public class YearInterval extends Interval {
	/**
	 * Константа, отвечающая за движение границы назад
	 */
	public static final int pBegin = 0; 
	/**
	 * Константа, отвечающая за движение границы вперед
	 */
	public static final int pEnd = 1;
	/**
	 * Год, в который выбран период
	 */
	private int year;
	/**
	 * Конструктор.
	 */
	public YearInterval(Date begin, Date end){
		super(begin, end);
	}
	/**
	 * Конструктор. Создает интервал для заданного года.
	 * @param year год
	 */
	public YearInterval(int year){
		super(Utilities.getStartDateQuarter(0,year), 
				Utilities.getEndDateQuarter(0, year));
	}
	
	/**
	 * Конструктор. Создает интервал со смещением границы
	 * @param year год
	 * @param days дней, на который сдвигается граница
	 * @param position пазиция переноса
	 * @see #pBegin
	 */
	public YearInterval(int year, int days, int position){
		super(Utilities.getStartDateQuarter(0,year), 
				Utilities.getEndDateQuarter(0, year));
		Calendar c = Calendar.getInstance();
		//Перемещаем границу
		if(position == pBegin){
			//Перемещаем границу периода
			c.setTime(begin.getTime());
			c.add(Calendar.DAY_OF_YEAR, days);
			end = c;
		}else{
			c.setTime(end.getTime());
			c.add(Calendar.DAY_OF_YEAR, -days);
			begin = c;
		}		
	}
	@Override
	public void setBegin(Date begin){
		//проверяем смену базового года границы.
		if(this.begin == null){
			this.begin = Calendar.getInstance();
		}
		if(begin!=null){
			this.begin.setTime(begin);
		}else{
			// The returned date is discarded, so a null begin leaves this.begin unchanged.
			Utilities.getStartDateQuarter(0,year);			
		}
		if((end!=null)&&(this.begin.get(Calendar.YEAR)!=year)){
			if(this.begin.get(Calendar.YEAR)<year){
				this.begin.set(Calendar.YEAR, year);
				this.begin.set(Calendar.DAY_OF_YEAR, 1);
			}else{
				this.begin.setTime(end.getTime());
			}
		}else{
			year = this.begin.get(Calendar.YEAR);
		}
	}
	@Override
	public void setEnd(Date end){
		//проверяем смену базового года границы.
		if(this.end == null){
			this.end = Calendar.getInstance();
		}
		if(end!=null){
			this.end.setTime(end);
		}else{
			Utilities.getEndDateQuarter(0,year);			
		}
		if((begin!=null)&&(this.end.get(Calendar.YEAR)!=year)){
			if(this.end.get(Calendar.YEAR)>year){
				this.end.set(Calendar.YEAR, year+1);
				this.end.set(Calendar.DAY_OF_YEAR, 1);
				this.end.add(Calendar.DAY_OF_YEAR,-1);
			}else{
				this.end.setTime(begin.getTime());
			}
		}else{
			year = this.end.get(Calendar.YEAR);
		}
	}
	/**
	 * Возвращает отношение размера текущего интервала 
	 * к годовому
	 * @return
	 */
	public double yearPart(){
		double result = 0;
		//Ищем общий период
		Interval year = new Interval(Utilities.getStartDateQuarter(0,this.year), 
		Utilities.getEndDateQuarter(0, this.year));
		//вычисляем отношение	
		result = (double)millis()/(double)year.millis();
		return result;
	}
}
