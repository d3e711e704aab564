/*
 * Stateless task, exposed remotely as TaskController, that describes the ferroalloy CO2 methodics
 * and locates its FerroController service for calculations. Its number and gas list come from
 * Ferro, as FerroDAO's do, so the task and its data service refer to the same methodics.
 */
package weldalin.ecosafe.air.methodics.png.ferro.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.ferro.Ferro;
import weldalin.ecosafe.air.methodics.png.ferro.FerroController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote({TaskController.class})
public class FerroTask extends AbstractPNGMethodicsTask {
  // Title and description are user-facing Russian text, returned unchanged by the getters below.
  private static final String TITLE="Производство ферросплавов";
  private static final String DESCR="Расчет выбросов объемов СО2 при производстве ферросплавов "
      + "(феррохрома, ферромарганца, ферромолибдена, "
      + "ферроникеля, ферросилиция, ферротитана, ферровольфрама, феррованадия, "
      + "силикомарганца и других видов ферросплавов или "
      + "металлического кремния), "
      + "возникающие в результате окисления углерода топлива, сырья, "
      + "восстановителей, "
      + "углеродсодержащих материалов и разложения карбонатов "
      + "с учетом сохранения части углерода в составе ферросплавов "
      + "и сопутствующих продуктах и отходах производства.";

  public float getOrder() {return 15;}

  @Override
  public Object getController() throws WeldalinException {
		try {
			// The lookup key is the fully qualified name of FerroController, so renaming or moving
			// that interface changes the key.
			return ServiceLocatorFactory.getLocator().
					getService(FerroController.class.getName());
		} catch(ServiceLocatorException e) {
			// The trace is printed here because the new WeldalinException does not carry the original
			// cause.
			e.printStackTrace();
			// A failed lookup reaches callers only as this WeldalinException with a Russian
			// message.
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов в производстве ферросплавов");
		}
  }

  public String getDescr() {
    return DESCR;
  }

  public String getTitle() {
    return TITLE;
  }

  public String getTaskName() {
    // The name is a literal, so renaming the class does not change it.
    return "FerroTask";
  }

  public int getNumber() {
    // Shares Ferro.CODE_METHODICS with FerroDAO.getCodeMethodics, which ties this task to that
    // DAO's data.
    return Ferro.CODE_METHODICS;
  }

  @Override
  public int[] getGasList() {
    return Ferro.GAS_LIST;
  }
}
