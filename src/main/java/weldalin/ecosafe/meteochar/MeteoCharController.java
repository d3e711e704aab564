package weldalin.ecosafe.meteochar;

import weldalin.common.WeldalinException;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import java.util.List;

/**
 * Reads and writes meteo characteristics and background concentrations for a client identified by
 * nuCode and region code.
 */
public interface MeteoCharController {
    /**
     * Возвращает фоновые концентрации по постам
     * @param nuCode - код пользователя
     * @param clientregion - код субъекта РФ предприятия
     * @return - Список фоновых концентраций по постам предприятия
     */
	public List<BackConcPost> getBackgroundConc(String nuCode, String clientregion) throws WeldalinException;
	
    /**
     * Устанавливает фоновые концентрации для постов
     * @param nuCode - код пользователя
     * @param clientregion - код субъекта РФ предприятия
     * @param bcPosts - Список фоновых концентраций по постам
     */
	public void setBackgroundConc(String nuCode, String clientregion, List<BackConcPost> bcPosts) throws WeldalinException;
	
	/**
	 * Удаляет значения на посту и заменяет их на заданные
	 */
	public void setBackgroundConc(String nuCode, String clientregion, BackConcPost post) throws WeldalinException;

	/**
	 * Возвращает метеохарактеристики на заданного клиента в заданном регионе
	 * @param nuCode - код пользователя
	 * @param clientregion - код субъекта РФ предприятия
	 * @return - метеохарактеристики
	 */
	public MeteoChar getMeteoChar(String nuCode, String clientregion) throws WeldalinException;
	
    /**
     * Сохраняет метеохарактеристик для заданного клиента в заданном регионе
     * @param nuCode - код пользователя
     * @param clientregion - код субъекта РФ предприятия
     * @param meteoChar - метеохарактеристики для предприятия
     */
	public void setMeteoChar(String nuCode, String clientregion, MeteoChar meteoChar) throws WeldalinException;

	/**
	 * Возвращает климатические характеристики по УТМ по умолчанию
	 * @param utmZone номер зоны УТМ или 0, если предприятие не на УТМ 
	 * @return  класс с данными метеохарактеристик для заданной зоны УТМ 
	 */
	public DefaultMeteo getDefaultMeteo(String utmZone) throws WeldalinException;
    /**
     * Возвращает список регионов по заданном УТМ.
     * @param utm Номер УТМ
     * @return Список регионов
     */
    public List<Region> getRegionsByUTMZone(int utm) throws WeldalinException;
    /**
     * Возвращает PollutantController.
     * @return PollutantController
     */
    public PollutantsController getPollutantsController() throws ServiceLocatorException;
}
