/*
 * Plain holder of a selection state: a SelectController, a selected code selectedNu and a byOktmo
 * flag, each with a getter and a setter and no logic linking them.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.ecosafe.natureuser.SelectController;

public class F2tpUnion {

    private SelectController selectController;
    private String selectedNu;
    private boolean byOktmo;

    public SelectController getNuList() {
        return selectController;
    }

    /**
     * A null argument clears the stored controller; getNuList returns the same reference that was
     * passed in.
     */
    public void setNuList(SelectController list) {
        if (this.selectController != list) {
            this.selectController = list;
        }
    }

    public String getSelectedNu() {
        return selectedNu;
    }

    public void setSelectedNu(String selectedNu) {
        this.selectedNu = selectedNu;
    }

    public void setByOktmo(final boolean isOktmo) {
        byOktmo = isOktmo;
    }

    public boolean isByOktmo() {
        return byOktmo;
    }

}
