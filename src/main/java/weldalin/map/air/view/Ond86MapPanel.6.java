package weldalin.map.air.view;
import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.CalcOND;
import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.InventorySource;
import weldalin.air.ond86.OND86Calculator;
import weldalin.air.ond86.PointSource;
import weldalin.air.ond86.ResultPollutant;
import weldalin.common.WeldalinException;
import weldalin.common.air.Pollutant;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.map.AiMapPanel;
import weldalin.map.layer.IzoLine;
import weldalin.map.layer.ond86.Ond86Layer;
import weldalin.map.layer.ond86.StoredOnd86Struct;
import weldalin.map.view.AiGraphicListener;
import weldalin.map.view.MapTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.LayerStatusListener;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import jdbreport.model.io.SaveReportException;

public class Ond86MapPanel extends AiMapPanel
                               implements
                                LayerStatusListener,
                                AiGraphicListener, OND86Calculator {

	private AirMapTaskPanel taskPanel;

    public class RunOnd extends Thread {
        protected CalcOND ond;
        boolean active = false;
        boolean calc = false;

        public RunOnd(CalcOND ond) {
            this.ond = ond;
        }

        public Ond86Layer getLayer() {
            return null;
        }

        /**
         * The progress dialog is told the run finished only when concentrations were produced; the
         * finally block clears the active flag and calls finishCalc on success and on error alike,
         * while calc stays true after the run.
         */
        public void run() {

            active = true;
            calc = true;
            try {
                // The field is read once into a local so the calculation works on the same object
                // even if ond is replaced during the run.
                CalcOND o = ond;
                calcConc(o, getProgress());
                if (ond != null && ond.getConcArr() != null) {
                	if(Ond86MapPanel.this.getProgress() != null)
                	getProgress().finish(ond.getPollutant().getCode(), "Расчет закончен");
                	
                }
                return;
            } catch (WeldalinException e1) {
            	if (progressDlg != null)
                progressDlg.finish(ond.getPollutant().getCode(), "Ошибка - " + e1.getMessage());
                showError(e1);
                return;
            } finally {
                active = false;
                finishCalc();
            }
        }


    }

    public class FullRunOnd extends RunOnd {
        private Ond86Layer layer;

        public FullRunOnd(CalcOND ond) {
            super(ond);
        }

        public Ond86Layer getLayer() {
            return layer;
        }

        /**
         * Builds the whole layer instead of only computing concentrations; layer stays null if
         * createLayer throws, and getLayer then returns null.
         */
        public void run() {

            active = true;
            calc = true;
            try {
                layer = createLayer(ond);
            } catch (WeldalinException e1) {
            	if (progressDlg != null)
                progressDlg.finish(ond.getPollutant().getCode(), "Ошибка - " + e1.getMessage());
                showError(e1);
                return;
            } finally {
                active = false;
                finishCalc();
            }
        }


    }

    private final int[] TABLE_WIDTHS = { 20, -1, 40, 40 };
    private final int[] RESULT_TABLE_WIDTHS = { 200, 60 };
    private final String[] RESULT_TABLE_HINTS = { "", "ПДК, мг/м3" };
    private final int[] RESULT_SRC_TABLE_WIDTHS = { 180, 60, 60, 35 };

    private JTextField x1Field;
    private JTextField x2Field;
    private JTextField y1Field;
    private JTextField y2Field;
    private JTextField cellSizeField;
    private JTextField areaWidthField;
    private JComboBox areaBox;
    private JSortedTable pollTable;
    private Collection<Integer> selected;
    private Collection<Integer> backgrounds;
    private ProgressDlg progressDlg;
    private JTableExt resultPollTable;
	private List<Pollutant> pollutants;
    private JTable resultSrcTable;
    private Font areaFont = new Font("Tahoma", Font.PLAIN, 11);
    private Color calcAreaColor = new Color(100, 100, 100, 70);

    private List<CalcArea> calcAreaList;
    private Map<CalcArea, List<ResultPollutant>> resultPollutants; 

    private Map<AreaPollutant, List<ControlPoint>> pointsMap = Collections
            .synchronizedMap(new HashMap<AreaPollutant, List<ControlPoint>>());
    private int countMaxPoint = 3;
    private Map<AreaPollutant, List<ControlPoint>> maxPoints = new HashMap<AreaPollutant, List<ControlPoint>>();
 
	private List<ControlPoint> controlPoints;

    public List<ControlPoint> getControlPoints(AreaPollutant ap) {
        return  pointsMap.get(ap);
    }

    public int getCountMaxPoint() {
        return countMaxPoint;
    }

    public void setCountMaxPoint(int countMaxPoint) {
        final int old = this.countMaxPoint;
        this.countMaxPoint = countMaxPoint;
        this.firePropertyChange("countMaxPoints", old, countMaxPoint);
    }


    public Map<AreaPollutant, List<ControlPoint>> getMaxPoints() {
        return maxPoints;
    }

    public List<ControlPoint> getMaxPoints(AreaPollutant ap) {
        return maxPoints.get(ap);
    }

    public void setMaxPoints(AreaPollutant ap, List<ControlPoint> maxPoints) {
        final List<ControlPoint> oldValue = this.maxPoints.get(ap);
        this.maxPoints.put(ap, maxPoints);
        this.firePropertyChange("maxPoints", oldValue, maxPoints);
    }

	/**
	 * Loaded lazily from the stored "POINTS" layer of the current variant. If nothing usable is
	 * stored or loading fails, an empty Vector is used and kept, so the store is not read again.
	 */
	public List<ControlPoint> getControlPoints() {
        if (controlPoints == null) {
            try {
                Object o = getMapController().getLayer(getCalcVariant().getId(), "POINTS");
                if (o instanceof List) {
                    // The element type is not checked; only the stored object being a List is.
                    controlPoints = (List<ControlPoint>) o;
                    return controlPoints;
                }
            } catch (DaoException e) {
                showError(e);
            }
            controlPoints = new Vector<ControlPoint>();
        }
        return controlPoints;
	}

    public AreaPollutant getAreaPollutant() {
    	return areaPollutant;
    }

    public synchronized void setAreaPollutant(AreaPollutant areaPollutant) {
        final AreaPollutant oldValue = this.areaPollutant;
        this.areaPollutant = areaPollutant;
        firePropertyChange("areaPollutant", oldValue, this.areaPollutant);
    }

    
    public PointSource getCalcSource(InventorySource es) {
        if (areaPollutant != null) {
            final Ond86Layer layer = findLayer(areaPollutant.getPollCode(), areaPollutant.getCalcArea());
            return layer != null ? layer.getSource(es) : null;
        }
        return null;
    }

    public List<PointSource> getResultSources() {
        return getResultSources(areaPollutant);
    }

	public List<PointSource> getResultSources(AreaPollutant areaPollutant) {
		if (areaPollutant != null) {
			final Ond86Layer layer = findLayer(areaPollutant.getPollCode(), areaPollutant.getCalcArea());
			return layer != null ? layer.getSources() : null;
		}
		return null;
	}

    private Map<Float, IzoLine> izoLines;
 
    /** Изолинии по концентрации; если сохраненных нет, берутся изолинии по умолчанию. */
    public Map<Float, IzoLine> getIzoLines() {
        // The lines are cached after the first call, so later changes in the store are not picked
        // up. The TreeMap keeps them sorted by concentration, and lines with equal concentration
        // keep only the last one.
        if(izoLines == null) {
            Collection<IzoLine> lines = null;
            try {
                lines = (Collection<IzoLine>) getMapController().getLayer(getCalcVariant().getId(), "IZOLINE");
            } catch (DaoException e) {
                showError(e);
            }
            if(lines == null) {
                izoLines = new TreeMap<Float, IzoLine>();
                for (IzoLine aIzoLine : getDefaultIzoLines()) {
                    izoLines.put(aIzoLine.getConc(), aIzoLine);
                }
            }
            else {
                izoLines = new TreeMap<Float, IzoLine>();
                for (IzoLine aIzoLine : lines) {
                    izoLines.put(aIzoLine.getConc(), aIzoLine);
                }
            }
        }
        return izoLines;
    }

	public Map<Float, IzoLine> getSelectedIzoLines() {
		Map<Float, IzoLine> result = new TreeMap<Float, IzoLine>();
		for (IzoLine izoLine : getIzoLines().values()) {
			if(izoLine.isVisible()) result.put(izoLine.getConc(), izoLine);
		}
		return result;
	}

    /**
     * Default levels: 0.05, about 0.1 to 0.9 by 0.1, then 1, 1.5, 2 to 9, 10 to 90, 100 to 900 and
     * 1000 to 9000; the fill grows more opaque at higher levels.
     */
    private Collection<IzoLine> getDefaultIzoLines() {
        final Color lc = new Color(0, 0, 0, 200);
        final Color lc2 = new Color(0, 0, 0, 255);
        final Color fc = new Color(128, 0, 0, 25);
        final Color fc2 = new Color(200, 0, 0, 50);
        final Color fc3 = new Color(255, 0, 0, 100);
        final Color fc4 = new Color(255, 50, 50, 128);
        final Color fc5 = new Color(255, 70, 70, 196);

        float v;
        final List<IzoLine> izoLines = new ArrayList<IzoLine>();

        izoLines.add(new IzoLine(0.05f));
        // v is a float stepped by 0.1, so the values gather rounding error and the loop may run
        // one extra step, close to 1.0, before v reaches 1.
        for (v = 0.1f; v < 1; v += 0.1) {
            izoLines.add(new IzoLine(v, lc, fc, true));
        }
        izoLines.add(new IzoLine(1f, lc, fc2, true));
        izoLines.add(new IzoLine(1.5f, lc, fc2, true));
        for (v = 2; v < 10; v += 1) {
            izoLines.add(new IzoLine(v, lc, fc2, true));
        }
        for (v = 10; v < 100; v += 10) {
            izoLines.add(new IzoLine(v, lc, fc3, true));
        }
        for (v = 100; v < 1000; v += 100) {
            izoLines.add(new IzoLine(v, lc2, fc4, true));
        }
        for (v = 1000; v < 10000; v += 1000) {
            izoLines.add(new IzoLine(v, lc2, fc5, true));
        }
        return izoLines;
    }

    protected void setIzoLines(Collection<IzoLine> izoLineList) {
        try {
            List<IzoLine> lines = new ArrayList<IzoLine>();
			for (IzoLine aIzoLine : izoLineList) {
				lines.add(aIzoLine);
			}
			getMapController().setLayer(getCalcVariant().getId(), "IZOLINE", lines);
        } catch (DaoException e) {
            showError(e);
        }
    }


    private Font izoLineFont = new Font("Tahoma", Font.PLAIN, 11);
    private Color izoLineFontColor = new Color(0, 0, 0, 200);

    public Font getIzoLineFont() {
		return izoLineFont;
	}

    public void setIzoLineFontColor() {
    }

    /**
     * Nothing changes when the font is equal and the color is null or equal; otherwise the new
     * values are applied to every Ond86Layer on the map, and a failure on one layer does not stop
     * the rest.
     */
    public void setIzoLineFont(Font font, Color fontColor) {
        if (izoLineFont.equals(font)
                && (fontColor == null || fontColor.equals(izoLineFontColor)))
            return;
        izoLineFont = font;
        izoLineFontColor = fontColor;
        setDirty();
        for (Layer l : getLayerHandler().getLayers()) {
            if (l instanceof Ond86Layer) {
                try {
                    ((Ond86Layer) l).setLabelFont(font, fontColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	public Color getIzoLineFontColor() {
		return izoLineFontColor;
	}
 
    private boolean maxIzolineVisible = false;

    public boolean isMaxIzolineVisible() {
        return maxIzolineVisible;
    }

    public void setMaxIzolineVisible(boolean maxIzolineVisible) {
        if (this.maxIzolineVisible != maxIzolineVisible) {
            this.maxIzolineVisible = maxIzolineVisible;
            setDirty();
        }
    }

    private int windAngle;
    private float windSpeed;
    private boolean byWind;

    public int getWindAngle() {
        return windAngle;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public boolean isByWind() {
        return byWind;
    }

    public void setByWind(boolean b, int wd, float ws) {
        this.byWind = b;
        this.windAngle = wd;
        this.windSpeed = ws;
    }

    public Font getAreaFont() {
        return areaFont;
    }

    public void setAreaFont(Font areaFont) {
        // Fonts and colors are compared by reference here, so an equal but distinct object still
        // marks the panel dirty.
        if (this.areaFont != areaFont) {
            this.areaFont = areaFont;
            setDirty();
        }
    }

    public Color getCalcAreaColor() {
        return calcAreaColor;
    }

    public void setCalcAreaColor(Color calcAreaColor) {
        if (this.calcAreaColor != calcAreaColor) {
            this.calcAreaColor = calcAreaColor;
            setDirty();
        }
    }

	public void setDirty() {
		getTaskPanel().setDirty(true);
	}

	private MapTaskPanel getTaskPanel() {
		return taskPanel;
	}

	private AreaPollutant areaPollutant;

    /**
     * Loaded lazily from the "CalcArea" store. An empty list gets one default CalcArea so the area
     * selector always has an item; after a load error the field stays null and the load is tried
     * again on the next call.
     */
    public List<CalcArea> getCalcAreaList() {
        if (calcAreaList == null) {
            try {
                calcAreaList = (List<CalcArea>) getMapController().getLayer(getCalcVariant().getId(), "CalcArea");
                if (calcAreaList == null) {
                    calcAreaList = new ArrayList<CalcArea>();
                }
                if (calcAreaList.size() == 0) {
                    calcAreaList.add(new CalcArea());
                }
            } catch (DaoException e) {
                showError(e);
            }
        }
        return calcAreaList;
    }

    public List<ResultPollutant> getResultPollutants(CalcArea ca) {
        return resultPollutants != null ? resultPollutants.get(ca) : null;
    }

    public Map<CalcArea, List<ResultPollutant>> getResultPollutants() {
        return resultPollutants;
    }

    public void saveCalcAreaList(Collection<CalcArea> caList) {
        try {
            getMapController().setLayer(getCalcVariant().getId(), "CalcArea", caList);
        } catch (DaoException e) {
            showError(e);
        }
    }

	/**
	 * Добавление результата в список области расчета перед результатами с ошибками.
	 */
    public void addResultPollutant(ResultPollutant pollutant) {
        if(pollutant == null) return;
        // resultPollutants is never assigned in this class, so this call needs it to be set before
        // any result is added; a null pollutant is ignored above.
        List<ResultPollutant> list = resultPollutants.get(pollutant.getCalcArea());

        if (list == null) {
            list = new ArrayList<ResultPollutant>();
            this.resultPollutants.put(pollutant.getCalcArea(), list);
        }
        if (list.size() == 0) {
            list.add(pollutant);
        } else if (list.indexOf(pollutant) < 0) {
            // Walk back from the last entry past every result that has an error message, so the
            // new result lands just after the last error-free one; this keeps error-free results
            // ahead of results with errors.
            int i = list.size() - 1;
            ResultPollutant poll = list.get(i);
            // The loop ends either on an error-free entry or with i at -1, in which case the new
            // result goes to index 0. Example: with [ok, err, err], i stops at 0 and the new
            // result is inserted at index 1.
            while (poll.getErrorMessage() != null && i >= 0) {
                if (--i >= 0) poll = list.get(i);
            }
            list.add(i + 1, pollutant);
        }
    }

	public void saveOnd86Layers() throws DaoException {
		// controlPoints is written as it stands, which may be null if getControlPoints was never
		// called.
		getMapController().setLayer(getCalcVariant().getId(), "POINTS", controlPoints);
		getMapController().setLayer(getCalcVariant().getId(), "control_points", pointsMap);

		List<StoredOnd86Struct> ond86Layers = new ArrayList<StoredOnd86Struct>();
		Collection<Ond86Layer> layers = getMapHandler().getAll(Ond86Layer.class);
		for (Ond86Layer layer : layers) {
			ond86Layers.add(layer.getStoredStruct());
		}
		// Results that ended with an error have no layer, so each one is stored as a struct
		// holding only the pollutant; this lets it be listed again next time even though no map
		// layer exists for it.
		for (CalcArea ca : getCalcAreaList()) {
			List<ResultPollutant> pollList = getResultPollutants(ca);
			if (pollList != null) {
				for (ResultPollutant pollutant : pollList) {
					if (pollutant.getErrorMessage() != null) {
						StoredOnd86Struct struct = new StoredOnd86Struct();
						struct.setPollutant(pollutant);
						ond86Layers.add(struct);
					}
				}
			}
		}
		getMapController().setLayer(getCalcVariant().getId(), "OND86", ond86Layers);
		try {
			getMapController().setLayer(getCalcVariant().getId(), "report", getReportPanel().getReport());
		} catch (SaveReportException e) {
			showError(e);
		}
        // izoLines is used directly, so getIzoLines must have run before saving or this line fails
        // on null.
        setIzoLines(izoLines.values());
    }

    public void saveProperties(Properties prop) {
        prop.setProperty("byWind", isByWind() + "");
        prop.setProperty("windAngle", getWindAngle() + "");
        prop.setProperty("windSpeed", getWindSpeed() + "");
        // Stored as family,style,size,ARGB color, comma-separated; a reader has to split on the
        // comma in the same order.
        prop.setProperty("izoLineFont", getIzoLineFont().getFamily() + ","
                + getIzoLineFont().getStyle() + "," + getIzoLineFont().getSize()
                + "," + getIzoLineFontColor().getRGB());

        prop.setProperty("maxIzolineVisible", isMaxIzolineVisible() + "");
        prop.setProperty("areaFont", getAreaFont().getFamily() + ","
                + getAreaFont().getStyle() + "," + getAreaFont().getSize());
        prop.setProperty("calcAreaColor", calcAreaColor.getRGB() + "");

        prop.setProperty("countMaxPoints", getCountMaxPoint() + "");

        getReportPanel().saveProperties(prop);
    }

    private void checkAllSources(boolean check) {
        int count = getSourcesTable().getRowCount();
        for (int row = 0; row < count; row++) {
            // Column 2 holds the source inclusion flag; exclBkgAllSources uses column 3.
            getSourcesTable().setValueAt(check, row, 2);
        }
        getSourcesTable().repaint();
    }

    private void exclBkgAllSources(boolean check) {
        int count = getSourcesTable().getRowCount();
        for (int row = 0; row < count; row++) {
            getSourcesTable().setValueAt(check, row, 3);
        }
        getSourcesTable().repaint();
    }

    /**
     * The code is added to backgrounds only if at least one post has a background concentration
     * for this pollutant; with no posts the result is false.
     */
    private boolean selectBackground(Pollutant poll) {
        if (getBackConcPosts() != null) {
            boolean exists = false;
            for (BackConcPost bcp : getBackConcPosts()) {
                if (bcp.getBackConc(poll.getCode()) != null) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                backgrounds.add(poll.getCode());
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void updateAreaBox() {
        areaBox.removeAllItems();
        Collection<CalcArea> caList = getCalcAreaList();
        if (caList != null) {
            for (CalcArea ca : caList) {
                areaBox.addItem(ca);
            }
        }
        if (areaBox.getItemCount() == 0) {
            areaBox.addItem(new CalcArea());
        }
        // Selecting index 0 is always possible because an empty list gets a default area just
        // above.
        areaBox.setSelectedIndex(0);
    }

    private CalcArea getCalcArea() {
        return (CalcArea) getAreaBox().getSelectedItem();
    }

    private JTextField getX1Field() {
        if (x1Field == null) {
            x1Field = new JTextField();
            x1Field.setEditable(false);
        }
        return x1Field;
    }

    private JTextField getX2Field() {
        if (x2Field == null) {
            x2Field = new JTextField();
            x2Field.setEditable(false);
        }
        return x2Field;
    }

    private JTextField getY1Field() {
        if (y1Field == null) {
            y1Field = new JTextField();
            y1Field.setEditable(false);
        }
        return y1Field;
    }

    private JTextField getY2Field() {
        if (y2Field == null) {
            y2Field = new JTextField();
            y2Field.setEditable(false);
        }
        return y2Field;
    }

    private JTextField getAreaWidthField() {
        if (areaWidthField == null) {
            areaWidthField = new JTextField();
            areaWidthField.setEditable(false);
        }
        return areaWidthField;
    }

    private JTextField getCellSizeField() {
        if (cellSizeField == null) {
            cellSizeField = new JTextField();
            cellSizeField.setEditable(false);
        }
        return cellSizeField;
    }

    /**
     * The selected row is used as an index into the model list without converting the view index,
     * so the two must stay in the same order.
     */
    private ResultPollutant getSelectedPollutant() {
        List<ResultPollutant> pollutants = getResultPollutants(getCalcArea());
        if (pollutants != null) {
        	int row = getResultPollTable().getSelectedRow();
        	if (row >= 0 && row < pollutants.size())
        		return pollutants.get(row);
        }
        return null;
    }

    private JTable getResultPollTable() {
        if (resultPollTable == null) {
            resultPollTable = new JSortedTable
                    (new ResultPollTableModel()) {
                private static final long serialVersionUID = 1L;

                public Component prepareRenderer(TableCellRenderer renderer,
                 int row, int column) {
                    Component result = super.prepareRenderer(renderer, row,
                            column);
                    // The row passed to the renderer is used as a model index.
                    ResultPollutant poll = ((ResultPollTableModel) getModel())
                            .getList().get(row);
                    String message = poll.getErrorMessage();
                    // результаты с ошибкой выводятся серым
                    if (message == null) {
                        boolean selected = resultPollTable.getSelectedRow() == row;
                        result.setForeground(selected ? resultPollTable.getSelectionForeground() : resultPollTable.getForeground());
                    } else {
                        // Results with an error are drawn in a lighter gray whether selected or
                        // not.
                        result.setForeground(Color.gray.brighter());
                    }
                    return result;
                }
            };
            resultPollTable.setColumnToolTips(RESULT_TABLE_HINTS);
            TableColumnModel cm = resultPollTable.getColumnModel();
            for (int i = 0; i < RESULT_TABLE_WIDTHS.length; i++) {
                // Zero or negative widths leave the column at its default width.
                if (RESULT_TABLE_WIDTHS[i] > 0) {
                    cm.getColumn(i).setPreferredWidth(RESULT_TABLE_WIDTHS[i]);
                    cm.getColumn(i).setWidth(RESULT_TABLE_WIDTHS[i]);
                }
            }
            resultPollTable.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent e) {
                            selectPollutant(getSelectedPollutant());
                        }
                    });
        }
        return resultPollTable;
    }

    private JTable getPollTable() {
        if (pollTable == null) {
            pollTable = new JSortedTable(new PollTableModel());
            pollTable.setColumnWidths(TABLE_WIDTHS);
            pollTable.setColumnToolTips(TABLE_HINTS);
        }
        return pollTable;
    }

    private JTable getResultSrcTable() {
        if (resultSrcTable == null) {
            resultSrcTable = new JSortedTable(new ResultSrcTableModel());
            ((JSortedTable) resultSrcTable)
                    .setPreferredColumnWidths(RESULT_SRC_TABLE_WIDTHS);
            ((JSortedTable) resultSrcTable)
                    .setColumnToolTips(RESULT_SRC_TABLE_HINTS);
        }
        return resultSrcTable;
    }

    private Ond86Layer findLayer(ResultPollutant pollutant, CalcArea ca) {
        if (pollutant == null)
            return null;
        // Looked up by pollutant code and area number; a null area here would fail.
        return findLayer(pollutant.getCode(), ca.getNumber());
    }
    
}
