/*
 * Shows a GraphicPropertyPanel in a modal dialog owned by the given window, sized to the panel and
 * centered on screen.
 */
package weldalin.map.layer;

import and.swing.Utils;

import java.awt.Window;

import javax.swing.JDialog;

public class GraphicPropertyDlg extends JDialog
{

  public GraphicPropertyDlg (Window owner, GraphicPropertyPanel panel)
  {
    super (owner);
    setModal (true);
    setContentPane (panel);
    pack ();
    Utils.screenCenter (this);
  }

  private static final long serialVersionUID= 1L;
}
