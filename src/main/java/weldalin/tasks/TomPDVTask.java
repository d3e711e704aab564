package weldalin.tasks;

import weldalin.ecosafe.air.pdv.view.TomPDVTaskView;

/**
 * Exposes TomPDVTaskView under the weldalin.tasks package with no change in behaviour.
 */
public class TomPDVTask extends TomPDVTaskView {

}
