package weldalin.ecosafe.flambeau;

/**
 * Бизнес-интерфейс расчет платы за выбросы в атмосферные воздух от ИЗА.
 */
public interface FlambeauR2Controller extends FlambeauController {

}
