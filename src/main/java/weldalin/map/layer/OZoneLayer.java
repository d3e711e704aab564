/*
 * Editor layer whose name is the constant "OZONE", with inherited editing behavior.
 */
package weldalin.map.layer;

public class OZoneLayer extends BaseEditorLayer {
  public static final String LAYER_NAME = "OZONE";
  private static final long serialVersionUID = 1L;

  protected String getLayerName() {
    return LAYER_NAME;
  }
}
