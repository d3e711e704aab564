/*
 * A label styled as a hyperlink: blue text and a hand cursor, underlined while the pointer is over
 * it. Mouse events are forwarded to protected hooks, and doMouseClicked is left empty for
 * subclasses to override.
 */
package weldalin.shell;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.JLabel;

public class LinkLabel extends JLabel{
  private static final long serialVersionUID = 1L;
  private Color linkedColor = Color.blue;
  private Font oldFont;

  public LinkLabel() {
    super();
    init();
  }
  
  public LinkLabel(String text) {
    super(text);
    init();
  }

  private void init() {
    setForeground(linkedColor);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter(){
      @Override
      public void mouseClicked(MouseEvent e) {
        doMouseClicked();
      }
      @Override
      public void mouseEntered(MouseEvent e) {
        doMouseEntered();
      }
      @Override
      public void mouseExited(MouseEvent e) {
        doMouseExited();
      }
    });
  }

  protected void doMouseExited() {
    if (oldFont != null) setFont(oldFont);
  }

  @SuppressWarnings("unchecked")
  protected void doMouseEntered() {
    // The plain font is saved before underlining so that doMouseExited can restore it. An exit
    // that comes before any enter finds no saved font and changes nothing.
    oldFont = getFont();
    Map map = oldFont.getAttributes();
    map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    setFont(oldFont.deriveFont(map));
  }

  protected void doMouseClicked() {
  }
  
  
}
