package weldalin.common.bean;

/**
 *
 * Базовый класс контроллера управления данными в юнита
 * 
 */
public class GiasEntityController extends EntityController
{
    /**
     * Имя persistence jar модуля
     */
    public static final String RIASPDB = "riaspdb";

    /*
     * (non-Javadoc)
     * 
     * @see weldalin.common.bean.EntityController#getUnitName()
     */
    @Override
    protected String getUnitName()
    {
        // Unit name used both for the locator lookup and for creating the factory.
        return RIASPDB;
    }
}
