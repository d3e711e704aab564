/*
 * Editor layer whose name is the constant "JZONE", with inherited editing behavior.
 */
package weldalin.map.layer;

public class JZoneLayer extends BaseEditorLayer {
  public static final String LAYER_NAME = "JZONE";
  private static final long serialVersionUID = 1L;

  protected String getLayerName() {
    return LAYER_NAME;
  }
}
