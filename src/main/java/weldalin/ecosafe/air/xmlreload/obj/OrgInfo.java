package weldalin.ecosafe.air.xmlreload.obj;

import java.util.Date;
import java.util.List;

/**
 * Organization record holding its details, addresses and the documents attached to it.
 */
public class OrgInfo {
    /**
     * ИД организации
     */
    String idOrg;
    /**
     * Краткое наименование для структурного подразделения
     */
    String fName;
    /**
     * Полное наименование структурного подразделения
     */
    String sName;
    /** юр. лицо или персона Дочерние org true - персона, false - юр.лицо */
    Boolean findivid;
    /**
     * Kept as strings so leading zeros are preserved.
     */
    String inn;
    String ogrn;
    /**
     * Дата регистрации в ЕГРЮЛ
     */
    Date regDate;
    String kpp;
    /* ========== Адрес юридический ========== */
    /**
     * Код ОКАТО подразделения (в соответствии с ОК 019-95)
     */
    String addjOkato;
    /**
     * Почтовый индекс подразделения (юридический адрес)
     */
    String addjIndex;
    /**
     * Юридический адрес подразделения
     */
    String addrJur;
    /**
     * Название улицы подразделения (юридический адрес)
     */
    String addjStreet;

    /* ========== Адрес фактический ========== */
    /**
     * Код ОКАТО подразделения (в соответствии с ОК 019-95)
     */
    String addfOkato;
    /**
     * Почтовый индекс подразделения (фактический адрес)
     */
    String addfIndex;
    /**
     * Фактический адрес подразделения
     */
    String addrFact;
    /**
     * Название улицы подразделения (фактический адрес)
     */
    String addfStreet;
    
    /* ========== Адрес почтовый ========== */
    /**
     * Код ОКАТО подразделения (в соответствии с ОК 019-95)
     */
    String addpOkato;
    /**
     * Почтовый индекс подразделения (почтовый адрес)
     */    
    String addpIndex;
    /**
     * Почтовый адрес подразделения
     */
    String addrPost;
    /**
     * Название улицы подразделения (почтовый адрес)
     */
    String addpStreet;
    
    /**
     * Телефон
     */
    String phone;
    /**
     * Адрес электронной почты 
     */
    String email;
    /**
     * Факс
     */
    String fax;
    int orgScal;
    /**
     * Руководитель подразделения
     */
    String chief;
    /**
     * Должность руководителя
     */
    String chiefPost;
    /**
     * Телефон руководителя
     */
    String phoneChief;
    /**
     * Главный бухгалтер подразделения
     */
    String acntg;
    /**
     * Телефон главного бухгалтера
     */
    String phoneAcntg;
    /**
     * Предписание органов Госконтроля на предмет
     * превышения норма выбросов в атмосферу
     * (Номер и дата выдачи)
     */
    String chsubDoc;
    /**
     * Плановые мероприятия по снижению выбросов
     * в атмосферу (Номер и дата утверждения)
     */
    String acsubDoc;
    /**
     * Расчетный счет 
     */
    String currAcc;
    /**
     * Bank details are kept as strings so leading zeros are preserved.
     */
    String bank;
    String bic;
    String korrAcc;
    String okpo;
    /**
     * Primitive boolean, so it defaults to false when not set.
     */
    boolean sepDiv;
    /**
     * Код вышестоящей организации
     */
    String id_porg;
    /**
     * Осуществляемые подразделением в рамках
     * основной деятельности предприятия виды
     * экономической деятельности по ОКВЭД
     */
    List<Okved> okveds;
    
    /**
     * Реквизиты государственного Экологического разрешения
     */
    List<EmissionDoc> emissionDocs;
    
    /**
     * Реквизиты государственного Экологического разрешения
     */
    List<WaterDoc> waterDocs;

    /**
     * Объект неогативного воздействия на водные объекты
     */
    List<WaterObject> waterObjects;
        
    /**
     * Реквизиты Лицензии на деятельность в области обращения с отходами
     */
    List<WasteLic> wasteLics;
    
    /**
     * Реквизиты Документа об утверждении технического регламента, 
     * подтверждающего надежность технических устройств, 
     * оборудования и сооружений на опасных производственных объектах
     */
    List<DocTechRpn> docTechRpns;

    /**
     * Объект негативного воздействия на окружающую среду
     */
    List<EmissObject> EmissObjects;
    
    /**
     * Стационарный объект негативного воздействия 
     * на окружающую среду
     */
    List<EmissDepObject> EmissDepObjects;
    
    /**
     * Объект негативного воздействия на недра
    */
    List<WasteObject> wasteObjects;
    
    /**
     * Реквизиты документов, подтверждающих разрешение 
     * на временное (сверхлимитное) размещение отходов
     * (разрешений на временное (сверхлимитное) размещение отходов)
     */
    List<WasteDoc> wasteDocs;
    
    /**
     * Реквизиты расчета взносов и платежей загрязнения окружающей среды
     */
    List<CalcPayment> calcPayments;

    
    /**
     * Inner, non-static class, so each Okved is tied to an enclosing OrgInfo instance.
     */
    public class Okved
    {
        /**
         * Код основной деятельности организации по ОКВЭД
         */
        String okvedCode;
    }
    
}
