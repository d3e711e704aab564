/*
 * Stateless EJB registered as a TaskController that presents the railroad methodics as a task. It
 * supplies the title, description, sort order and methodics number, and hands out a RailroadDAO as
 * its controller.
 */
package weldalin.ecosafe.air.methodics.png.railroad.request;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.railroad.Railroad;
import weldalin.ecosafe.air.methodics.png.railroad.dao.RailroadDAO;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Методика расчета выбросов ПГ от железнодорожного транспорта
 */
@Remote(TaskController.class)
@Stateless
public class RailroadTask extends AbstractPNGMethodicsTask {

	private static final String TITLE = "Железнодорожный транспорт";
    private static final String DESCR = "Расчет выбросов объемов СО2 , возникающие в результате сжигания дизельного и других видов топлива для осуществления внутрироссийских пассажирских и грузовых перевозок магистральным железнодорожным транспортом, а также вспомогательными установками и тепловозами";


    @Override
	public float getOrder() {
		return 21F;
	}

	@Override
	public Object getController() throws WeldalinException {
		// A new DAO object is created on each call, so callers never share one instance through
		// this method.
		return new RailroadDAO();
	}

	public String getDescr() {
		return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}
    @Override
    public String getTaskName() {

    	return "RailroadTask";
    
    }

	public int getNumber() {
		// The task number equals the methodics code, 94, the same value
		// RailroadDAO.getCodeMethodics returns.
		return Railroad.CODE_METHODICS;
	}


	


	@Override
	public int[] getGasList() {
		return Railroad.GAS_LIST;
	}
}
