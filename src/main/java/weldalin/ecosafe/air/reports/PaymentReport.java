package weldalin.ecosafe.air.reports;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentDeclController;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.view.ReportEditor;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class PaymentReport extends PrintPlugin
{
	private static final long serialVersionUID = 1L;
	
	private static final int SO2 = 330;
	private static final int CO = 337;
	private static final int NO2 = 301;
	private static final int NO = 304;
	private static final int CHn = 401;
	private static final int CH4 = 410;
	private static final int BENZ = 703;
	private static final int CO2 = 380;
	private static final int N2O = 381;
	private static final int CHF3 = 966;
	private static final int CF4 = 965;
	private static final int C2F6 = 963;
	private static final int SF6 = 369;
	
	/**
	 * Paired by index with CODE_ZV, so CH4 at index 1 goes with 25. The two arrays must keep the
	 * same order and length.
	 */
	private final static int ECO2_KOEF[] =
	{
		1, 25, 298, 14800, 7390, 12200, 22800
	};
	public static final int CODE_ZV[] =
	{
		CO2, CH4, N2O, CHF3, CF4, C2F6, SF6
	};
	
	private PaymentController paymentController;
	private InventoryController inventoryController;
	private PollutantsController pollutantsController;
	private FlambeauDeclController flambeuDeclController;
	
	private ReportEditor reportEditor;

	/**
	 * Row keys that match TITLES. getReportData writes the same strings as literals, so any change
	 * must be made in both places.
	 */
	static final String I_PAY_FULL_SUM = "7.1.3.1";
	static final String I_PAY_SUM = "7.1.3.1.1";
	static final String I_PAY_PDV = "7.1.3.1.1.1";
	static final String I_PAY_VSV = "7.1.3.1.1.2";
	static final String I_PAY_OVERLIM = "7.1.3.1.1.3";
	static final String I_PAY_PNG_SUM = "7.1.3.1.2";
	static final String I_PAY_PNG_PDV = "7.1.3.1.2.1";
	static final String I_PAY_PNG_OVERLIM = "7.1.3.1.2.2";
	
	/**
	 * Despite its name, this looks up the PaymentDeclController service and caches it in
	 * paymentController. getReportData reads that field directly after calling this method, so the
	 * call has to come first.
	 */
	private PaymentController getPermissionController() throws ServiceLocatorException
	{
		if(paymentController == null)
		{
			paymentController = (PaymentController)ServiceLocatorFactory.getLocator().getService(PaymentDeclController.class.getName());
		}
		return paymentController;
	}
	private InventoryController getInventoryController() throws ServiceLocatorException
	{
		if(inventoryController == null)
		{
			inventoryController = (InventoryController)ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
		}
		return inventoryController;
	}
	public PollutantsController getPollutantsController() throws ServiceLocatorException
	{
		if(pollutantsController == null)
		{
			pollutantsController = (PollutantsController)ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantsController;
	}

	public FlambeauDeclController getFlambeauController() throws ServiceLocatorException
	{
		if(flambeuDeclController == null)
		{
			flambeuDeclController = (FlambeauDeclController)ServiceLocatorFactory.getLocator().getService(FlambeauDeclController.class.getName());
		}
		return flambeuDeclController;
	}
	
	/**
	 * Code 703 keeps 11 decimal places and every other code keeps 4. For example, round(301, v)
	 * keeps four places of v.
	 */
	private double round(int code, double value)
	{
		if(code == 703)
			return Utilities.round(value, 11);
		return Utilities.round(value, 4);
	}
	/**
	 * Returns null on any DAO or locator failure, dropping rows already added. An empty nuCodes
	 * list returns an empty report with no rows filled.
	 */
	public ReportData getReportData(List<String> nuCodes)
	{
		ReportData report = new ReportData(TITLES);
		String[] regionsCode = new String[]
		                                  {taskParams.getRegionCode()};


		try
		{
			for(String nuCode: nuCodes)
			{
				// Each code gets its own params that reuse the task's region, year and period.
				TaskParams params = new TaskParams(taskParams.getRegionCode(), taskParams.getYear(), taskParams.getPeriod(), nuCode);
				
				List<Payment> payments = getPermissionController().getPaymentList(params);
				
				Map<Integer, PaymentPollutant> polls = new HashMap<Integer, PaymentPollutant>();
				for(Payment p: payments)
				{
					// Each pollutant sum is added both to the grand total and to the stationary
					// subtotal for the payment's period. The two component rows beneath them
					// follow the same pattern.
					for(PaymentPollutant pp: paymentController.getPollutants(p.getId()))
					{
						report.addValue("7.1.3.1", p.getPeriod(), pp.getSumAll());
						report.addValue("7.1.3.1.1", p.getPeriod(), pp.getSumAll());
						report.addValue("7.1.3.1.1.1", p.getPeriod(), pp.getSumPdv());
						report.addValue("7.1.3.1.1.2", p.getPeriod(), pp.getSumVsv());
						report.addValue("7.1.3.1.1.3", p.getPeriod(), pp.getSumOverLim());
					}
				}

				// payments for associated petroleum gas are requested without a region code
				TaskParams pngParams = new TaskParams("", params.getYear(), params.getPeriod(), params.getNuCode());
				payments = getPermissionController().getPaymentList(pngParams);
				
				polls = new HashMap<Integer, PaymentPollutant>();
				for(Payment p: payments)
				{
					for(PaymentPollutant pp: paymentController.getPollutants(p.getId()))
					{
						report.addValue("7.1.3.1", p.getPeriod(), pp.getSumAll());
						report.addValue("7.1.3.1.2", p.getPeriod(), pp.getSumAll());
						report.addValue("7.1.3.1.2.1", p.getPeriod(), pp.getSumPdv());
						report.addValue("7.1.3.1.2.2", p.getPeriod(), pp.getSumOverLim());
					}
				}
				// The flare declaration payment, if one exists, adds to the same gas rows as the
				// gas payments above. No 7.1.3.1.1.x row is touched here.
				Payment p = getFlambeauController().getPayment(pngParams);
				if(p != null)
				{
					for(PaymentPollutant pp: p.getPollutants())
					{
						report.addValue("7.1.3.1", p.getPeriod(), pp.getSumAll());
						report.addValue("7.1.3.1.2", p.getPeriod(), pp.getSumAll());
						report.addValue("7.1.3.1.2.1", p.getPeriod(), pp.getSumPdv());
						report.addValue("7.1.3.1.2.2", p.getPeriod(), pp.getSumOverLim());
					}
				}
			}
			
			return report;
		} catch (DaoException e)
		{
			e.printStackTrace();
		} catch (ServiceLocatorException e1)
		{
			e1.printStackTrace();
		}
		
		return null;
	}

	@Override
	public ReportEditor getReport(ReportData reportData, boolean show)
	{
		try
		{
    		// A missing template throws LoadReportException, which the catch below turns into a
    		// null return.
    		URL url = getClass().getResource("/weldalin/ecosafe/air/reports/templates/NegativImpact.jdbr");
    		if(url == null)
    			throw new LoadReportException("Не найден шаблон печати - NegativImpact.jdbr");
    		Collection<ReportDataSet> dataSetList = 
    			new ArrayList<ReportDataSet>();
    		Map<Object, Object> vars = new HashMap<Object, Object>();
    		// The year is exposed to the template as the variable "year".
    		vars.put("year", new Integer(taskParams.getYear()));

    		Collection<ReportLine> reportList = reportData.getData();
    		for(ReportLine line: reportList)
    		{
        		// Rounds the first five values of each line in place to 5 places, so the caller's
        		// ReportData is changed. Every line must have at least five value slots.
        		for(int i = 0; i < 5; i++)
        		{
        			if(line.values[i] != null)
        		        line.values[i] = Utilities.round(line.values[i], 5);
        		}
    		}
    		dataSetList.add(new IterableDataSet("data", reportList));
    		// The editor is kept in reportEditor as well as returned. The show flag is passed on
    		// to JDBReport.
    		reportEditor = JDBReport.showReport(shell, url, dataSetList, vars, show);
    		return reportEditor;
    	} catch (LoadReportException e)
    	{
    		e.printStackTrace();
    	} 
    	return null;
	}

	@Override
	public ReportEditor getReport(List<String> nuCodes, boolean show)
	{
		// When the data fetch failed, null is returned without building a report.
		ReportData reportData = getReportData(nuCodes);
		if(reportData == null)
			return null;
		return getReport(reportData, show);
	}
	
	/**
	 * Entry 1 provides this plugin's title and number through getTitle and getNumber.
	 */
	static final MTitles MTITLES[] =
	{
		new MTitles("II", "НЕГАТИВНОЕ ВОЗДЕЙСТВИЕ НА ОКРУЖАЮЩУЮ СРЕДУ"),
		new MTitles("7.1.3.1", "Плата за негативное воздействие"),
	};

	/**
	 * Each row is key, label and unit. getReportData builds its ReportData from this table, and
	 * the keys must match those given to addValue.
	 */
	String TITLES[][] =
	{
			{"7.1.3.1", "Плата за негативное воздействие на окружающую среду", "тыс.руб."},
			{"7.1.3.1.1", "  за выбросы вредных (загрязняющих) веществ в атмосферный воздух от стационарных источников (кроме платы за выбросы продуктов сжигания, рассеивания ПНГ)", "тыс.руб."},
			{"7.1.3.1.1.1", "    в пределах установленных нормативов", "тыс.руб."},
			{"7.1.3.1.1.2", "    в пределах установленных лимитов", "тыс.руб."},
			{"7.1.3.1.1.3", "    сверх лимита", "тыс.руб."},
			{"7.1.3.1.2", "  за выбросы рассеиваемого ПНГ, продуктов сжигания ПНГ на факельных установка, всего\r\nв т.ч.:", "тыс.руб."},
			{"7.1.3.1.2.1", "    при сжигании, рассеивании в  пределах предельно допустимого значения показателя сжигания/рассеивания (включае сжигание в случаях, предусматривающих исключение применения повышающего коэффициента)", "тыс.руб."},
			{"7.1.3.1.2.2", "    при сжигании, рассеивании сверх предельно допустимого значения показателя сжигания/рассеивания", "тыс.руб."},
	};
	
	@Override
	public String getTitle()
	{
		return MTITLES[1].getTitle();
	}
	@Override
	public String getNumber()
	{
		return MTITLES[1].getNumber();
	}
	@Override
	public List<String> getExtModeList() {
		return null;
	}
}
