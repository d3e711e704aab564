/*
 * An empty panel type that adds no members to JPanel.
 */
package weldalin.common.view;

import javax.swing.JPanel;

public class RegNuPanel extends JPanel {
}
