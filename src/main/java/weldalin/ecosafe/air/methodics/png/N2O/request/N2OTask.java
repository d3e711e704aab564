/*
 * Describes the N2O emission methodic for nitric acid, caprolactam, glyoxal and glyoxylic acid
 * production to the task framework, as a stateless bean exposed remotely through TaskController.
 * The title, description, task name and sort position are constants, while the methodic number and
 * gas list come from the N2O class. getController looks up the N2OController service by name
 * through the service locator and turns a failed lookup into a WeldalinException.
 */
package weldalin.ecosafe.air.methodics.png.N2O.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.N2O.N2O;
import weldalin.ecosafe.air.methodics.png.N2O.N2OController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Task Bean Класс
 */
@Stateless
@Remote({ TaskController.class })

public class N2OTask
    extends AbstractPNGMethodicsTask {

    private static final String TITLE = "Производство азотной кислоты, капролактама, " +
      "глиоксаля и глиоксиловой кислоты";
    private static final String DESCR = "Расчет выбросов объемов N2O при производстве " +
      "азотной кислоты, капролактама, глиоксаля и глиоксиловой кислоты, образующиеся как побочный продукт при " +
      "каталитическом окислении аммиака и протекании химических реакций с окислами азота и азотной кислотой в процессе " +
      "производства. Выбросы N2O зависят от применяемых технологий очистки и разрушения отходящих газов, " +
      "которые необходимо принимать во внимание при количественном определении выбросов парниковых газов.";

    public N2OTask() {
    }

    @Override
    public Object getController()
      throws WeldalinException {
        try {
            // The lookup key is the interface's fully qualified name, and the lookup runs again on
            // every call because nothing here caches its result.
            return ServiceLocatorFactory.getLocator().getService( N2OController.class.getName() );
        }
        catch( ServiceLocatorException e ) {
            // The stack trace is printed here because the WeldalinException below carries only a
            // message, not the ServiceLocatorException as its cause.
            e.printStackTrace();
            throw new WeldalinException( "Не найден сервис для расчета объемов парниковых газов при производстве азотной кислоты, " +
              "капролактама, глиоксаля и глиоксиловой кислоты" );
        }
    }

    public String getDescr() {
        return DESCR;
    }

    public String getTitle() {
        return TITLE;
    }

    public String getTaskName() {
        return "N2OTask";
    }

    public int getNumber() {
        // Reusing N2O.CODE_METHODICS keeps this task's number equal to the methodic's code.
        return N2O.CODE_METHODICS;
    }

    public float getOrder() {
        return 11f;
    }

    @Override
    public int[] getGasList() {
        // The N2O.GAS_LIST array itself is returned, so a caller that changes its elements changes
        // them for every other caller.
        return N2O.GAS_LIST;
    }
}
