/*
 * Empty JPanel type that GraphicPropertyDlg takes as its content pane.
 */
package weldalin.map.layer;

import javax.swing.JPanel;

public class GraphicPropertyPanel extends JPanel
{

  private static final long serialVersionUID= 1L;

}
