package weldalin.ecosafe.air.methodics.png.fakel;

import weldalin.ecosafe.air.methodics.png.item.FuelComp;

import and.numeric.ScaleDouble;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------
//  Расчет выбросов  ПГ от сжигания на факелах  
//------------------------------------------------------------------------------

public class FakelFuel {
	
	//Объем отработанного заводкой смеси 
	private ScaleDouble mixVol;
	
	//Состав газовой смеси
	private List<FuelComp> mixList = new ArrayList();
	
	//Плотность газосмеси
	private ScaleDouble dens = new ScaleDouble(1.8393, 4);
	
	//Плотность CH4
	private ScaleDouble densCH4 = new ScaleDouble(0.668, 4);
	
	//Коэффициент выброса CO2
	private ScaleDouble efCO2;
	//Коэффициент выброса CH4
	private ScaleDouble efCH4;
	
	//Тип смеси
	private MixType mixType;
	
	//Коэффициент недожога K, используемый для расчета выбросов CH4
	private KInBurn inBurn;
	
	//Метод расчета коэффициентов выбросов  CO2
	private int calcEFCO2Mode = 0;
	
	//условия измерения параметров/ приведения к стандартным условиям при составлении таблицы 18
	private int meansureConditions; 

}
