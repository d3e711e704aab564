/*
 * Keeps all parent task behaviour but always returns one fixed title.
 */
package weldalin.map.air.view;

@SuppressWarnings("serial")
public class Ond86_273TaskView extends Ond86TaskView {

    @Override
    public String getTitle() {
        return "Расчет рассеивания по ОНД-86, Приказ МПР от 06.06.2017 N 273";
    }

}
