package weldalin.tasks;

import weldalin.ecosafe.air.f2tp.view.ExportF2tpAirView;

/**
 * Таскер взаимодействия пользователя с окнами приложения при
 * запуске выгрузки данных ФОРМЫ 2-ТП с клиента.
 */
public class F2tpAirExportTask extends 
		ExportF2tpAirView
{
}
