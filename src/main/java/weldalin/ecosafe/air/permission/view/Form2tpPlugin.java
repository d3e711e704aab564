/*
 * Fills and saves a 2-TP form from a permission's pollutant list, using an F2tpController obtained
 * from the service locator. Each pollutant's figure is getVsvY when positive, otherwise getPdvY;
 * the second figure kept for some rows is always getPdvY. form2tp sums these into section-1 rows
 * 101 to 109 and fixed section-2 rows for codes 703, 322 and 410. It adds one named section-2 row
 * for each other pollutant, then saves the same details for every year of the permission's range.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR1Details;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionShort;

import java.util.ArrayList;

public class Form2tpPlugin {

	private F2tpController controller;

	public Form2tpPlugin() throws NoClassDefFoundError, ServiceLocatorException
	{
		controller = (F2tpController) ServiceLocatorFactory.getLocator().getService(F2tpController.class.getName());
	}

	public void form2tp(PermissionShort permission) throws WeldalinException
	{
		// A start year of 0 means no period, so nothing is saved.
		int y=permission.getStartYear();
		if(y==0) return;
		int y2=permission.getEndYear();
		
		String nuCode=permission.getNuCode();
		String region=permission.getRegionCode();
		if(region==null || region.length()==0)
			throw new UserException("Не выбран регион для разрешения!");

		
		// An end year earlier than the start collapses the range so exactly one year is saved.
		if(y2<y) y2=y;
		F2tpDetails f2tp=new F2tpDetails(y, region, nuCode);
		f2tp.setR1List(F2tpR1Details.createF2tpR1List());
		f2tp.setR2List(new ArrayList<F2tpR2Details>());
		
		
		double c2t = 0.0;
		double c2g = 0.0;
		double c104 = 0.0;
		double c104v = 0.0;
		double c105 = 0.0;
		double c105v = 0.0;
		double c106 = 0.0;
		double c106v = 0.0;
		double c107 = 0.0;
		double c108 = 0.0;
		double c703 = 0.0;
		double c703v = 0.0;
		double c322 = 0.0;
		double c322v = 0.0;
		double c410 = 0.0;
		double c410v = 0.0;

		// Each pollutant adds to row 102 if isHard, else to row 103. It then adds to at most one
		// of codes 330, 337, 301, 410, or to row 108 when its Pollutant isLos. Separately it may
		// add to the 703, 322 or 410 sums. Code 410 thus feeds both c107 and c410.
		for (IPermissionPollutant pp : permission.getPollutants())
		{
			if (pp.isHard())
			{
				c2t+=pp.getVsvY() > 0.0?pp.getVsvY():pp.getPdvY() ;
			}
			else
			{
				c2g+=pp.getVsvY() > 0.0?pp.getVsvY():pp.getPdvY() ;
			}
			if(pp.getCode()==330)
			{
				c104+=pp.getVsvY() > 0.0?pp.getVsvY():pp.getPdvY();
				c104v+=pp.getPdvY();
			}
			else if(pp.getCode()==337)
			{
				c105+=pp.getVsvY() > 0.0?pp.getVsvY():pp.getPdvY();
				c105v+=pp.getPdvY();
			}
			else if(pp.getCode()==301)
			{
				c106+=pp.getVsvY() > 0.0?pp.getVsvY():pp.getPdvY();
				c106v+=pp.getPdvY();
			}
			else if(pp.getCode()==410)
			{
				c107+=pp.getVsvY() > 0.0?pp.getVsvY():pp.getPdvY();
			}
			else
			{
				// The pollutant catalog is queried once for each pollutant whose code is not 330,
				// 337, 301 or 410.
				Pollutant p = controller.getPollutantsController().getPollutant(pp.getCode());
				if (p.isLos())
					c108+=pp.getVsvY() > 0.0?pp.getVsvY():pp.getPdvY();
			}
			if (pp.getCode()==703)
			{
				c703+=pp.getVsvY() > 0.0?pp.getVsvY():pp.getPdvY();
				c703v+=pp.getPdvY();
			}
			else if (pp.getCode()==322)
			{
				c322+=pp.getVsvY() > 0.0?pp.getVsvY():pp.getPdvY();
				c322v+=pp.getPdvY();
			}
			else if (pp.getCode()==410)
			{
				c410+=pp.getVsvY() > 0.0?pp.getVsvY():pp.getPdvY();
				c410v+=pp.getPdvY();
			}
		}
		f2tp.getR1Details(102).setC2(c2t);
		f2tp.getR1Details(103).setC2(c2g);
		f2tp.getR1Details(101).setC2(c2t+c2g);
		
		F2tpR1Details r1;
		r1=f2tp.getR1Details(104); r1.setC2(c104); r1.setC9(c104v);
		r1=f2tp.getR1Details(105); r1.setC2(c105); r1.setC9(c105v);
		r1=f2tp.getR1Details(106); r1.setC2(c106); r1.setC9(c106v);
		f2tp.getR1Details(107).setC2(c107);
		f2tp.getR1Details(108).setC2(c108);
		
		// Row 109 is the remainder of row 103 after rows 104 to 108. For example, c2g 10, c104 3,
		// c105 1, c106 0, c107 2 and c108 1 give 3.
		f2tp.getR1Details(109).setC2(c2g-c104-c105-c106-c107-c108);
		
		f2tp.getR2List().clear();
		F2tpR2Details r2;
		r2=new F2tpR2Details(703, null); r2.setC2(c703); r2.setC4(c703v);
		f2tp.getR2List().add(r2);
		r2=new F2tpR2Details(322, null); r2.setC2(c322); r2.setC4(c322v);
		f2tp.getR2List().add(r2);
		r2=new F2tpR2Details(410, null); r2.setC2(c410); r2.setC4(c410v);
		f2tp.getR2List().add(r2);
		
		// Codes already placed in rows 104 to 106 or the fixed section-2 rows are skipped. Every
		// other pollutant gets its own row, so repeated codes give repeated rows.
		for(IPermissionPollutant pp:permission.getPollutants())
		{
			if(pp.getCode()==301 || pp.getCode()==322 
				|| pp.getCode()==330 || pp.getCode()==337
				|| pp.getCode()==410 || pp.getCode()==703)
				continue;
			r2=new F2tpR2Details(pp.getCode(), pp.getName());
			r2.setC2(pp.getVsvY() > 0.0?pp.getVsvY():pp.getPdvY());
			r2.setC4(pp.getPdvY());
			f2tp.getR2List().add(r2);
		}
		
		// One F2tpDetails object is saved per year, with only the year changed between calls, so
		// each year gets identical figures. A three-year range makes three update calls.
		while(y<=y2)
		{
			controller.update(f2tp);
			f2tp.setYear(++y);
		}
		
	}

}
