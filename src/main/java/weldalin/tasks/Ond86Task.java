/*
 * Ond86TaskView task whose isAllowed returns true unconditionally, without checking any user.
 */
package weldalin.tasks;

import weldalin.map.air.view.Ond86TaskView;

public class Ond86Task extends Ond86TaskView {

    public boolean isAllowed() {
        return true;
    }
}
