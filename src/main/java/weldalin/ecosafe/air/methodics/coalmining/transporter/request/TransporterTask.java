/*
 * Stateless session bean, exposed remotely as a TaskController, that describes one
 * emission-calculation task; its getters return fixed values, while getController looks up the
 * calculation service through the service locator on every call.
 */
package weldalin.ecosafe.air.methodics.coalmining.transporter.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.transporter.TransporterController;
import weldalin.ecosafe.air.methodics.coalmining.transporter.Transporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Session Bean implementation class TransporterTask
 */
@Stateless
@Remote(TaskController.class)
public class TransporterTask extends AbstractMethodicsTask 
{
	private static final String TITLE = "Транспортеры";
	private static final String DESCR = "Расчет выбросов ЗВ в атмосферу при транспортировании горной массы конвейерами";
	
    /**
     * Default constructor. 
     */
    public TransporterTask() 
    {
    }

	public Object getController() throws WeldalinException 
	{
		try
		{
	    	// The key is the fully qualified name of TransporterController, so the service must be
	    	// registered under exactly that string.
	    	return ServiceLocatorFactory.getLocator().getService(TransporterController.class.getName());
		}
		catch (ServiceLocatorException e)
		{
			// The lookup failure is printed, then replaced by an WeldalinException that carries only
			// a message, so callers never see the original cause.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета выбросов от транспортеров");
		}
	}

	public String getDescr() 
	{
		return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}
	public String getTaskName() 
	{
		// A literal rather than getClass().getName(), so moving or renaming the class leaves this
		// value unchanged.
		return "TransporterTask";
	}
	/**
	 * The number is read from Transporter.CODE_METHODICS rather than held in this class.
	 */
	public int getNumber(){return Transporter.CODE_METHODICS;}
}
