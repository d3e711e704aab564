package weldalin.ecosafe.air.methodics.coalmining.portage;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Интерфейс контроллера типов транспортных средст при расчёте методикм по
 * перегрузке угля
 */
public interface TransportKindController {

    /**
     * Поиск вида транспорта
     *
     * @param pk первичный ключ
     * @return вид транспорта
     * @throws and.dbcomp.dao.DaoException при ошибке
     */
    AutoTransportKind find(Object pk) throws DaoException;

    /**
     * Возвращает список видов транспорта в текущей базе данных.
     *
     * @return список видов транспорта
     * @throws and.dbcomp.dao.DaoException при ошибке
     */
    List<AutoTransportKind> list() throws DaoException;

    /**
     * Метод создания вида транспорта. Код получается как максимальный код +1,
     * потом вид транспрта вставляется в базу данных.
     *
     * @return новый вид транспорта
     * @throws and.dbcomp.dao.DaoException при ошибке
     */
    AutoTransportKind createTransportKind() throws DaoException;

    /**
     * Метод удаления вида транспорта
     *
     * @param transportKind вид транспрта
     * @throws and.dbcomp.dao.DaoException при ошибке
     */
    void delete(AutoTransportKind transportKind) throws DaoException;

    /**
     * Метод изменения вида транспорта
     *
     * @param transportKind вид транспорта
     * @throws and.dbcomp.dao.DaoException при ошибке
     */
    void update(AutoTransportKind transportKind) throws DaoException;

}
