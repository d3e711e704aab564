/*
 * Supplies the export view's icon and builds a MeteocharPanel for data of kind "Meteo" holding a
 * Meteo, deferring everything else to the inherited lookup.
 */
package weldalin.ecosafe.meteochar.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.view.ExportTaskView;
import weldalin.ecosafe.meteochar.Meteo;

import javax.swing.Icon;
import javax.swing.JPanel;

public class MeteoCharExportView extends ExportTaskView
{

	@Override
	protected Icon createIcon()
	{
		return EcoResources.getInstance().getIcon("import.gif");
	}

	@Override
	public JPanel getDataPanel(String kind, Object data)
		throws WeldalinException
	{
		// Both the kind and the runtime type must match; otherwise the inherited panel is used.
		if ("Meteo".equals(kind) && (data instanceof Meteo))
		{
			Meteo inv = (Meteo) data;
			return new MeteocharPanel(this.getTaskShell(), inv);
		}

		return super.getDataPanel(kind, data);
	}

	
}
