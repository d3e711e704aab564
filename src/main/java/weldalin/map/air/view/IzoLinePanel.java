/*
 * Presents the concentration isolines held by the map panel as an editable table. The user can
 * add, delete and recolor isolines, toggle their visibility, pick the label font and switch the
 * maximum-concentration isolines. The constructor copies the isoline map's values into a list that
 * backs the table rows, and the add and delete actions keep that list and the map in step. Every
 * edit is written straight into the IzoLine objects or the map panel and is then announced with a
 * property change (IZO_LINES, IZO_LINE_FONT or IZO_LINE_MAX). The event's false-to-true values
 * carry no data, so listeners must reread state from the map panel.
 */
package weldalin.map.air.view;

import weldalin.map.layer.IzoLine;

import and.swing.DefaultErrorHandler;
import and.swing.JFontChooser;
import and.swing.JTableExt;
import and.util.Utilities;

import com.bbn.openmap.omGraphics.OMColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class IzoLinePanel extends JPanel implements ActionListener {
  
  /**
   * Property names fired by this panel; being package-private, they let classes in this package
   * subscribe to a single kind of change.
   */
  static final String IZO_LINES = "izoLines";
  static final String IZO_LINE_FONT = "izoLineFont";
  static final String IZO_LINE_MAX = "izoLineMax";
  
 private static final long serialVersionUID = 1L;
 /**
  * Widths of the visibility, color and concentration columns, in column order.
  */
 private final static int[] COLUMN_WIDTHS = new int[]{20, 40, 100};
 private JTable linesTable;
 /**
  * Isolines keyed by concentration, obtained from the map panel; add and delete change this map
  * directly, and its key is what makes a concentration unique.
  */
 private Map<Float, IzoLine> map;
 /**
  * Table rows: the same IzoLine objects as the map's values, in the map's iteration order; table
  * row indices index this list.
  */
 private List<IzoLine> lines;
 private JPanel bottomPanel;
 
 private Font labelFont;
 private Color labelColor;
 private JButton labelButton;
 
private Ond86MapPanel ond86;

private JCheckBox maxConcBox;

/**
 * Action command of the maximum-concentration checkbox.
 */
private final String MAX_LINE_VISIBLE = "maxLineVisible";

 /**
  * The order matters: the map, the list, the font and the color must be set before getLinesTable
  * and getBottomPanel run, because the table model reads lines and createLabelPanel dereferences
  * labelFont and labelColor at once.
  */
 public IzoLinePanel(Ond86MapPanel ond86) {
  super();
  this.ond86 = ond86;
  map = ond86.getIzoLines();
  lines = new ArrayList<IzoLine>();
  lines.addAll(map.values());
  labelFont = ond86.getIzoLineFont();
  labelColor = ond86.getIzoLineFontColor();
  setLayout(new BorderLayout());
  setPreferredSize(new Dimension(250, 100));
  JLabel label = new JLabel("Изолинии концентраций в долях ПДК");
  add(label, BorderLayout.NORTH);
  add(new JScrollPane(getLinesTable()), BorderLayout.CENTER);
  add(getBottomPanel(), BorderLayout.SOUTH);
 }
 
 private JPanel getBottomPanel() {
  if (bottomPanel == null) {
   GridBagLayout layout = new GridBagLayout();
   layout.columnWidths = new int[]{110, 110, 20};
   bottomPanel = new JPanel(layout);
   bottomPanel.setBorder(BorderFactory.createEtchedBorder());
   GridBagConstraints constraints = new GridBagConstraints();
   constraints.insets = new Insets(4, 4, 4, 4);
   constraints.anchor = GridBagConstraints.NORTHWEST;
   constraints.fill = GridBagConstraints.HORIZONTAL;
   // Row 0: the checkbox spans both button columns.
   constraints.gridwidth = 2;
   maxConcBox = new JCheckBox("Показывать изолинии максимальных концентраций");
   maxConcBox.setSelected(ond86.isMaxIzolineVisible());
   maxConcBox.setActionCommand(MAX_LINE_VISIBLE);
   maxConcBox.addActionListener(this);
   bottomPanel.add(maxConcBox, constraints);
   constraints = new GridBagConstraints();
   constraints.insets = new Insets(4, 4, 4, 4);
   constraints.anchor = GridBagConstraints.NORTHWEST;
   constraints.fill = GridBagConstraints.HORIZONTAL;
   // Row 1 holds the line color button and, at gridx 1, the fill color button; row 2 below holds
   // add and delete the same way.
   constraints.gridy = 1;
   JButton button = new JButton("Цвет линии");
   button.setActionCommand("lineColor");
   button.addActionListener(this);
   bottomPanel.add(button, constraints);
   constraints = new GridBagConstraints();
   constraints.insets = new Insets(4, 4, 4, 4);
   constraints.anchor = GridBagConstraints.NORTHWEST;
   constraints.fill = GridBagConstraints.HORIZONTAL;
   constraints.gridy = 1;
   constraints.gridx = 1;
   JButton fillButton = new JButton("Цвет заливки");
   fillButton.setActionCommand("fillColor");
   fillButton.addActionListener(this);
   bottomPanel.add(fillButton, constraints);
   constraints = new GridBagConstraints();
   constraints.insets = new Insets(4, 4, 4, 4);
   constraints.anchor = GridBagConstraints.NORTHWEST;
   constraints.fill = GridBagConstraints.HORIZONTAL;
   constraints.gridy = 2;
   JButton addButton = new JButton("Добавить");
   addButton.setActionCommand("addLine");
   addButton.addActionListener(this);
   bottomPanel.add(addButton, constraints);
   constraints = new GridBagConstraints();
   constraints.insets = new Insets(4, 4, 4, 4);
   constraints.anchor = GridBagConstraints.NORTHWEST;
   constraints.fill = GridBagConstraints.HORIZONTAL;
   constraints.gridy = 2;
   constraints.gridx = 1;
   JButton delButton = new JButton("Удалить");
   delButton.setActionCommand("delLine");
   delButton.addActionListener(this);
   bottomPanel.add(delButton, constraints);
   
   constraints = new GridBagConstraints();
   constraints.insets = new Insets(4, 4, 4, 4);
   constraints.anchor = GridBagConstraints.NORTHWEST;
   constraints.fill = GridBagConstraints.HORIZONTAL;
   // Row 3: the font panel spans both columns and takes spare space through its weights.
   constraints.gridy = 3;
   constraints.gridwidth = 2;
   constraints.weightx = 0.1;
   constraints.weighty = 0.1;
   bottomPanel.add(createLabelPanel(), constraints);
  }
  return bottomPanel;
 }
 
 /**
  * Builds the titled box whose single button previews the label font: its text shows the font name
  * and size, and it is drawn in that font and color, so a 12-point font shows as its name followed
  * by " ,   12".
  */
 private Component createLabelPanel() {
  JPanel panel = new JPanel(new GridBagLayout());
  panel.setBorder(BorderFactory.createTitledBorder("Шрифт для надписей:"));
  GridBagConstraints constraints = new GridBagConstraints();
  constraints.insets = new Insets(4, 4, 4, 4);
  constraints.anchor = GridBagConstraints.NORTHWEST;
  constraints.weightx = 0.1;
  constraints.weighty = 0.1;
  labelButton = new JButton(labelFont.getFontName() + " ,   " + labelFont.getSize());
  labelButton.setToolTipText("Шрифт для надписей на изолиниях");
  labelButton.setForeground(labelColor);
  labelButton.setFont(labelFont);
  labelButton.setActionCommand("font");
  labelButton.addActionListener(this);
  panel.add(labelButton, constraints);
  return panel;
 }
 
 /**
  * Created once; the header is removed, and cells of class IzoLine, which means the color column,
  * are drawn by ColorRenderer.
  */
 private JTable getLinesTable() {
  if (linesTable == null) {
   linesTable = new JTableExt(new LinesTableModel());
   linesTable.setTableHeader(null);
   ((JTableExt) linesTable).setColumnWidths(COLUMN_WIDTHS);
   linesTable.setDefaultRenderer(IzoLine.class, new ColorRenderer());
  }
  return linesTable;
 }
 
 /**
  * Returns the IzoLine of the selected row, or null when nothing is selected (getSelectedRow gives
  * -1) or the row lies past the end of the list.
  */
 private IzoLine getSelectedIzoLine() {
  int row = getLinesTable().getSelectedRow();
  if (row >= 0 && row < lines.size()) {
   return lines.get(row);
  }
  return null;
 }

 @Override
 public void actionPerformed(ActionEvent e) {
  if ("lineColor".equals(e.getActionCommand())) {
   IzoLine line = getSelectedIzoLine();
   if (line != null) {
    // OMColorChooser returns null on cancel; choosing the unchanged color also skips the update
    // and the event.
    Color newPaint = OMColorChooser.showDialog(this, "Цвет линии", line.getLineColor());
    if (newPaint != null && !newPaint.equals(line.getLineColor())) {
     line.setLineColor(newPaint);
     getLinesTable().repaint();
     firePropertyChange(IZO_LINES, false, true);
    }
   }
  } else if ("fillColor".equals(e.getActionCommand())) {
   IzoLine line = getSelectedIzoLine();
   if (line != null) {
    Color newPaint = OMColorChooser.showDialog(this, "Цвет заливки", line.getFillColor());
    if (newPaint != null && !newPaint.equals(line.getFillColor())) {
     line.setFillColor(newPaint);
     getLinesTable().repaint();
     firePropertyChange(IZO_LINES, false, true);
    }
   }
  } else if ("addLine".equals(e.getActionCommand())) {
   String s = JOptionPane.showInputDialog(this, "Концентрация, доли ПДК", "Новая изолиния", JOptionPane.QUESTION_MESSAGE);
   // Cancel returns null and an empty string is ignored, so neither touches the lines.
   if (s != null && s.length() > 0) {
    try {
     float conc = Utilities.parseFloat(s);
     IzoLine line = new IzoLine(conc);
     // Duplicates are detected through the map key line.getConc(); when that key already exists
     // the user gets a message and nothing changes.
     if (map.get(line.getConc()) == null) {
      map.put(line.getConc(), line);
      // Rebuilding the list from the map places the new line where the map's iteration order puts
      // it, not necessarily at the end.
      lines.clear();
      lines.addAll(map.values());
      getLinesTable().revalidate();
      firePropertyChange(IZO_LINES, false, true);
     } else {
      JOptionPane.showMessageDialog(this, "Изолиния с такой концентрацией уже есть.");
     }
    } catch (NumberFormatException e1) {
     System.err.println(e1.getMessage());
     DefaultErrorHandler.getInstance().showError(new StringBuilder("Неверное число - ").append(s).toString());
    }
   }
  } else if ("delLine".equals(e.getActionCommand())) {
   IzoLine line = getSelectedIzoLine();
   if (line != null) {
    int res = JOptionPane.showConfirmDialog(this, 
      "Удалить изолинию с концентрацией - " + line.getConc() + "?", "Удаление изолинии", 
      JOptionPane.YES_NO_OPTION);
    if (res == JOptionPane.YES_OPTION) {
     // Removed from both the row list and the map so the two stay in step.
     lines.remove(line);
     map.remove(line.getConc());
     getLinesTable().revalidate();
     firePropertyChange(IZO_LINES, false, true);
    }
   }
  } else if ("font".equals(e.getActionCommand())) {
   // The chosen font and color replace the current ones, restyle the preview button and are pushed
   // to the map panel before IZO_LINE_FONT fires.
   JFontChooser fontChooser = JFontChooser.showDialog(this, "Шрифт для изолиний", labelFont, labelColor);
   labelFont = fontChooser.getFontValue();
   labelColor = fontChooser.getFontColor();
   labelButton.setFont(labelFont);
   labelButton.setForeground(labelColor);
   labelButton.setText(new StringBuilder(labelFont.getFontName()).append(" ,  ").append(labelFont.getSize()).toString());
   ond86.setIzoLineFont(labelFont, labelColor);
   firePropertyChange(IZO_LINE_FONT, false, true);
  } else if (MAX_LINE_VISIBLE.equals(e.getActionCommand())){
   // maxConcBox exists only after getBottomPanel has run, which the constructor ensures.
   ond86.setMaxIzolineVisible(maxConcBox.isSelected());
   firePropertyChange(IZO_LINE_MAX, false, true);
  }
 }
 
 /**
  * Maps each element of lines to a row with three columns: a visibility checkbox, a color swatch
  * and the concentration.
  */
 private class LinesTableModel extends AbstractTableModel {
  
  private final static int COLUMN_VISIBLE = 0;
  private final static int COLUMN_COLOR = 1;
  private final static int COLUMN_CONC = 2;
  private final static int COLUMN_COUNT = 3;
  private static final long serialVersionUID = 1L;

  @Override
  public int getColumnCount() {
   return COLUMN_COUNT;
  }

  @Override
  public int getRowCount() {
   return lines.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
   IzoLine line = lines.get(rowIndex);
   // The color column returns the IzoLine itself so ColorRenderer can read both of its colors.
   switch(columnIndex) {
   case COLUMN_VISIBLE:
    return line.isVisible();
   case COLUMN_COLOR:
    return line;
   case COLUMN_CONC:
    // The concentration is passed as a double through Utilities.round with 2, in line with the
    // column's Double class.
    return Utilities.round((double) line.getConc(), 2);
   }
   return null;
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
   switch(columnIndex) {
   case COLUMN_VISIBLE:
    return Boolean.class;
   case COLUMN_COLOR:
    return IzoLine.class;
   case COLUMN_CONC:
    return Double.class;
   }
   // Any other index falls back to the default column class.
   return super.getColumnClass(columnIndex);
  }
  
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
   // Only the visibility checkbox is editable; colors change through the buttons.
   if (columnIndex == COLUMN_VISIBLE) {
    return true;
   }
   return false;
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
   // Only edits of the visibility column reach here, and the new Boolean is written into the line.
   IzoLine line = lines.get(rowIndex);
   switch(columnIndex) {
   case COLUMN_VISIBLE:
    line.setVisible(((Boolean) value).booleanValue());
    // This resolves to the enclosing panel's firePropertyChange, because AbstractTableModel has no
    // such method, so the panel's listeners hear of visibility edits.
    firePropertyChange(IZO_LINES, false, true);
    break;
   }
  }
 }
 
 /**
  * Draws the color column as a swatch instead of text.
  */
 private class ColorRenderer extends DefaultTableCellRenderer {
  
  private static final long serialVersionUID = 1L;
  /**
   * The line of the cell being rendered; because one renderer serves every row,
   * getTableCellRendererComponent sets it just before paint.
   */
  private IzoLine line;
  
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
    int row, int column) {
   line = (IzoLine) value;
   // Passes null as the value so the superclass shows no text.
   return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
  }
  
  @Override
  public void paint(Graphics g) {
   Color fillColor = line.getFillColor();
   Color lineColor = line.getLineColor();
   g.setColor(lineColor);
   // The outline is drawn in the line color and the fill sits just inside it: for a 40×16 cell,
   // drawRect covers x 2..37 and y 2..13, while fillRect covers x 3..36 and y 3..12.
   g.drawRect(2, 2, getWidth() - 5, getHeight() - 5);
   // A null fill color leaves the swatch as an outline only.
   if (fillColor != null) {
    g.setColor(fillColor);
    g.fillRect(3, 3, getWidth() - 6, getHeight() - 6);
   }
  }
  
 }

}
