/*
 * Import view that shows a form-2tp air data panel, not editable (false flag), for the
 * "Form2tpAir" kind and passes every other kind to the base class.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.WeldalinException;
import weldalin.common.view.ImportTaskView;
import weldalin.ecosafe.air.f2tp.F2tpDetails;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ImportF2tpAirView extends ImportTaskView {

    protected Icon createIcon() {
	return new ImageIcon(this.getClass().getResource(
		"/weldalin/resources/import_file.gif")); //$NON-NLS-1$
    }

    public JPanel getDataPanel(String kind, Object data) throws WeldalinException {
	if ("Form2tpAir".equals(kind)) {
	    return new F2tpDataPanel(this, (F2tpDetails) data, false);
	} else {
	    return super.getDataPanel(kind, data);
	}
    }

}
