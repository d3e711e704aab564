/*
 * Ond86_273TaskView task whose isAllowed returns true unconditionally, without checking any user.
 */
package weldalin.tasks;

import weldalin.map.air.view.Ond86_273TaskView;

public class Ond86_273Task extends Ond86_273TaskView {

    public boolean isAllowed() {
        return true;
    }
}
