package weldalin.ecosafe.air.inventory;

import weldalin.common.ColorSet;
import weldalin.common.DataModification;
import weldalin.common.DirtyListener;
import weldalin.common.DirtyMarker;
import weldalin.common.FilterSet;
import weldalin.common.NatureUser;
import weldalin.common.XMLWriten;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Main inventory model: sources, reclamations, scheme coordinates, filters and version data.
 */
public interface Inventory extends Serializable, DirtyMarker, DataModification, XMLWriten, Cloneable {

	/** Наименование модели. */
	static final String TAG = "Inventory";
	/**
	 * Наименование на русском языке.
	 */
	static final String TITLE = "Инвентаризация источников выбросов";
	
	/*
	 * Периоды инвентаризации выбросов.
	 */

	/** Программный период. */
	public static final int PERIOD_PROJECT = -1;
	/** Базовый период. */
	public static final int PERIOD_BASE = -1;
	/** За год. */
	public static final int PERIOD_YEAR = 0;
	/** 1 квартал. */
	public static final int PERIOD_1_QUARTER = 1;
	/** 2 квартал. */
	public static final int PERIOD_2_QUARTER = 2;
	/** 3 квартал. */
	public static final int PERIOD_3_QUARTER = 3;
	/** 4 квартал. */
	public static final int PERIOD_4_QUARTER = 4;

	/**
	 * Год проведения инвентаризации.
	 * @return
	 */
	int getYear();

	/**
	 * Период проведения инвентаризации (квартал).
	 * @return
	 */
	int getPeriod();

	/**
	 * Пользователь природопользования.
	 * @return объект
	 */
	NatureUser getNatureUser();

	/**
	 * Код НП для навигации по дереву объекта.
	 * @return
	 */
	String getNuCode();
	
	String getRegion();
	
	void setRegion(String regionCode);

	/**
	 * Текущий список источников.
	 * @return
	 */
	List<EmissionSource> getSources();

	/**
	 * Удаление источника по его индексу в списке.
	 * @return удаленный объект
	 */
	EmissionSource deleteSource(int index);

	/**
	 * Separate from deleteSource(int) so that undeleteSource can bring the same object back.
	 */
	void deleteSource(EmissionSource s);

	void undeleteSource(EmissionSource s);

	/**
	 * Добавление источника в список.
	 * @param es
	 */
	boolean addSource(EmissionSource es);

	/**
	 * Список рекламаций по инвентаризации.
	 * @return
	 */
	List<Reclamation> getReclamations();

	void setReclamations(List<Reclamation> list);

	/**
	 * Поиск источника по его номеру.
	 * @param number номер источника
	 * @return объект источника или null
	 */
	EmissionSource getSource(int number);

	/**
	 * Функция добавления источника
	 * @return ссылка на созданный объект
	 */
	EmissionSource addSource();

	/**
	 * Сортировка источников по их номерам
	 */
	void sortSource();

	/**
	 * The argument is either an identifier or a period number, as its name says.
	 */
	List<EmissionSourceKv> getPeriodSources(int idOrPeriod);

	/*
	 * Информация по паспорту инвентаризации.
	 */

	Date getCreateTime();
	Date getChangeTime();
	String getCreator();
	String getLastModifier();

	int getVersion();

	/**
	 * Использовать с осторожностью.
	 * @param newVersion
	 */
	void setVersion(int newVersion);

	// ====================

	/**
	 * Итератор по измененным источникам в инвентаризации.
	 */
	Iterator<EmissionSource> modifiedSources();

	// ======

	/**
	 * Добавление слушателя изменений объекта.
	 * @param dl слушатель
	 */
	void addDirtyListener(DirtyListener dl);
	
	/**
	 * Удаление слушателя.
	 * @param dl слушатель изменений
	 */
	void removeDirtyListener(DirtyListener dl);
	
	/**
	 * Попытка удалить все слушатели.
	 */
	void removeListeners();
	
	/**
	 * Угол поворота схемы на сколько градусов.
	 * @return
	 */
	int getCoordAngle();
	void setCoordAngle(int angle);
	
	int getCoordOffsetX();
	void setCoordOffsetX(int x);
	
	int getCoordOffsetY();
	void setCoordOffsetY(int y);
	/**
	 * Функция преобразования реальных координат в координаты схемы, в
	 * виде, пиксилей.
	 * @param x
	 * @param y
	 * @return
	 */
	Point2D convertPoint(double x, double y);
	/**
	 * Inverse of convertPoint: scheme coordinates back to real ones.
	 */
	Point2D reversePoint(double x, double y);
	/**
	 * Точки границ санитарно-защитной зоны.
	 * @return
	 */
	List<List<Point2D.Float>> getSzzPointList();
	/**
	 * Возвращает данные по выбросам за год.
	 * @return
	 */
	Collection<PollutantES> getSumPollutantList();

	/**
	 * Функция поиска максимальной или средней высоты расположения источников,
	 * необходимо для рассчета сводного параметра ПДВ.
	 * @param type
	 * @return
	 */
	double getAvgHeigh(int type);
	/**
	 * Санитарно-защитная зона.
	 * @return
	 */
	int getSzz();
	void setSzz(int value);

	/**
	 * Returns a text report; InvPackage stores it as its error report.
	 */
	String validate();

	/**
	 * Метод разрыва связи clone-inventory.
	 */
	void generatedNewId();

	/**
	 * Список всех точечных и мобильных источников
	 * @return
	 */
	List<EmissionSource> getHideList();

	/**
	 * Флаг сведения выбросов.
	 * @return
	 */
	boolean isUnion();

	/**
	 * Проверка региона.
	 * @return
	 */
	boolean checkValid();

	/**
	 * Фильтрация источников.
	 * @return
	 */
	FilterSource getFilterSource();

	// ====== операции с версиями

	/**
	 * Проверяет по источникам используются ли многолетние данные.
	 */
	boolean isYearsSourceData();

	/**
	 * Начальный год инвентаризации.
	 * @return
	 */
	int getStartYear();

	/**
	 * Длина инвентаризации в годах
	 * @return
	 */
	int getProjectLength();

	/**
	 * Выбросы на заданную дату.
	 */
	List<PollutantES> getYearPollutants(int idSource, int idPeriod);
	List<PollutantES> getYearPollutants(EmissionSource source, int idPeriod);

	// ====== контрольная сумма для пересчета

	int getRecalcKey();
	/**
	 * Check value compared to decide whether a recalculation is needed.
	 */
	void setRecalcKey(int RecalcKey);

	FilterSet getFilterSet();
	
	void clearFilter();

	ColorSet getColorSet();
}
