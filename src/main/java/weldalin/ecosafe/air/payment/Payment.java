package weldalin.ecosafe.air.payment;

import weldalin.common.DataModification;
import weldalin.common.DirtyListener;
import weldalin.common.DirtyMarker;
import weldalin.common.XMLWriten;
import weldalin.ecosafe.air.permission.PermissionShort;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 2-тп воздух */
public interface Payment extends Serializable, DirtyMarker, DataModification, XMLWriten {
    /** Мнемо код задачи в XML*/
    String TAG = "PaymentAir";
    /** Наименование формы */
    String TITLE = "Расчет платы за выброс стационарными объектами";
    /** Признак данных при переводе старой версии */
	int KIND_CONVERT = 1;
    /** Признак данных при созданиии нового расчета с нуля */
	int KIND_CREATE = 2;
    /** Признак данных при загрузке из файла */
	int KIND_LOAD = 4;
    /** Признак ПНГ */
	int KIND_PNG = 8;

	/** id */
	public abstract long getId();

	/** Код нормативного документа */
	public abstract String getNuCode();

	/** Регион (местоположение выбросов) */
	public abstract String getRegion();

	/**
	 * Setters here are expected to mark the form dirty for the listeners below.
	 */
	public abstract void setRegion(String region);

	/** Год предоставления отчета (регионального расчета) */
	public abstract int getYear();

	/** Период предоставления отчета (регионального расчета) */
	public abstract int getPeriod();
	
	/** Дата начала действия расчета */
	public abstract Date getStartDate();

	/** Дата начала действия расчета */
	public abstract void setStartDate(Date date);

	/** Дата конца действия расчета */
	public abstract Date getEndDate();

	/** Дата конца действия расчета */
	public abstract void setEndDate(Date date);
	
	/** ИД разрешения */
	public abstract long getPermId();

	/** Номер разрешения */
	public abstract String getPermNumber();

	/** Дата разрешения */
	public abstract Date getPermDate();
	
	/** Разрешение */
	public abstract PermissionShort getPermission();

	public abstract void setPermission(PermissionShort perm);

	/** Понижающие коэффициенты */
	public abstract Factor getFactor();

	/** Понижающие коэффициенты */
	public abstract void setFactor(Factor factor);
	
	/**
	 * Holds a combination of the KIND flags above; the values are powers of two, so several can be
	 * set at once.
	 */
	public abstract int getFormKind();

	public abstract void setFormKind(int formKind);

	/** Загрязняющие вещества */
	public abstract List<? extends PaymentPollutant> getPollutants();
	
	/** Загрязняющие вещества */
	public abstract void setPollutants(List<PaymentPollutant> list);

	/**
	 * Adding or removing a pollutant changes the totals; calcSum recomputes them.
	 */
	public abstract void addPollutant(PaymentPollutant p);

	public abstract void delPollutant(PaymentPollutant p);

	public abstract void setCreator(String login);

	public abstract void setTimeCreation(long time);

	public abstract void setLastModidier(String login);

	public abstract void setTimeChange(long time);

	/** Валидация данных формы */
	public String validate();

	/** Добавить наблюдателя */
	public void addDirtyListener(DirtyListener dirtyListener);

	/** Удалить наблюдателя */
	public void removeDirtyListener(DirtyListener dirtyListener);
	
	/** Возврат итоговой суммы оплат по ПДВ */
	public abstract double getSumPdv();

	/** Возврат итоговой суммы оплат по ВСВ */
	public abstract double getSumVsv();

	/** Возврат итоговой суммы оплат по превышениям в пределах ПДВ/ВСВ */
	public abstract double getSumOverLim();

	/** Возврат итоговой суммы оплат по всем Внепривилегированным выбросам - сумма верхней части*/
	public abstract double getSumAllNPriv();

	/** Возврат итоговой суммы оплат по Привилегированным выбросам */
	public abstract double getSumPriv();

	/** Возврат итоговой суммы оплат по привилегированным выбросам в пределах ПДВ */
	public abstract double getSumPdvPriv();

	/** Возврат итоговом суммы оплат */
	public abstract double getSumAll();
	
	/** Пересчитать данные с учетом изменившихся нормативов используемых в расчете */
	public abstract void recalc(Map<NormPollKey, PaymentNormPollutant> normMap);
	
	/** Пересчитать общие суммы  */
	public abstract void calcSum();
	
    /** Ставка платы */
    public abstract double getProc() ;
    
    /** Ставка платы */
    public abstract void setProc(double proc) ;
    
    /** Признак использования необнаруженных ИЗА в выбросе */
    public abstract boolean isUseZeroEmission() ;

    /** Признак использования необнаруженных ИЗА в выбросе */
    public abstract void setUseZeroEmission(boolean useZeroEmission) ;

    /** Установить категорию ОНВУ **/
    public abstract void setONVCategory(int category);

    /** Получить категорию ОНВУ **/
    public abstract int getONVCategory();

    /** Признак применения коэф увеличения/уменьшения*/
    public abstract void setKIndUse(boolean kIndUse);

    /** Признак применения коэф увеличения/уменьшения*/
    public abstract boolean isKIndUse();
}
