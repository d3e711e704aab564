package weldalin.tasks;

import weldalin.ecosafe.air.f2tp.view.ImportF2tpAirView;

/**
 * Таскер взаимодействия пользователя с окнами приложения при
 * запуске загрузки реестра ФОРМЫ 2-ТП с сервера для клиента.
 */
public class F2tpAirImportTask extends 
		ImportF2tpAirView
{
}
