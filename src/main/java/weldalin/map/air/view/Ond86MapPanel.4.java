package weldalin.map.air.view;
import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.CalcOND;
import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.OND86Calculator;
import weldalin.air.ond86.ResultPollutant;
import weldalin.common.WeldalinException;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.air.SumGroup;
import weldalin.map.AiMapPanel;
import weldalin.map.layer.IzoLine;
import weldalin.map.layer.calcarea.CalcAreaLayer;
import weldalin.map.layer.ond86.Ond86Layer;
import weldalin.map.layer.points.PointsLayer;
import weldalin.map.layer.sources.EmissionSourceLayer;
import weldalin.map.view.AiGraphicListener;
import weldalin.map.view.ByWindPanel;
import and.swing.section.Section;
import and.util.Utilities;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.LayerStatusListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

public class Ond86MapPanel extends AiMapPanel implements LayerStatusListener, AiGraphicListener, OND86Calculator {

	private JTabbedPane tabPane;

	private JPanel calcPanel;
	private int currentEditLayer;
	private JComboBox areaBox;
	private JCheckBox autoCalcAreaBox;
	private Collection<Integer> selected;
	private JButton calcButton;
	private ProgressDlg progressDlg;
	private JPanel resultSrcpanel;
	private JLabel resultMessageLabel;
	private JCheckBox withHousesBox;

	private JPanel resultPanel;
	private JCheckBox hideSrcBox;
	private Section byWindSection;
	private ByWindPanel byWindPanel;
	private Map<CalcArea, List<ResultPollutant>> resultPollutants;
	private Map<AreaPollutant, List<ControlPoint>> pointsMap = Collections.synchronizedMap(new HashMap<AreaPollutant, List<ControlPoint>>());
	private Map<AreaPollutant, List<ControlPoint>> calcPoints;

	private boolean byWind;

	private int calcType;

	private JButton calcInvButton;

	private Ond86ResultPanel reportPanel;

	private List<RunOnd> threadList;

	private JPanel getCalcPanel() {
		if (calcPanel == null) {
			calcPanel = new JPanel(new BorderLayout());
			JPanel topPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridwidth = 2;
			topPanel.add(createCalcParamPanel(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(6, 4, 2, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 1;
			topPanel.add(new JLabel("Площадка №"), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 1;
			constraints.gridx = 1;
			topPanel.add(getAreaBox(), constraints);

			// calcType 2 is the quota mode. It replaces the wind section with the point-definition
			// button and starts with the calculate button disabled.
			if (calcType != 2) {
				constraints = new GridBagConstraints();
				constraints.insets = new Insets(4, 4, 4, 4);
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.anchor = GridBagConstraints.NORTHWEST;
				constraints.gridy = 2;
				constraints.gridwidth = 2;
				topPanel.add(getByWindSection(), constraints);
			}

			if (calcType == 2) {
				constraints = new GridBagConstraints();
				constraints.insets = new Insets(4, 32, 4, 32);
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.anchor = GridBagConstraints.NORTHWEST;
				constraints.gridy = 3;
				constraints.gridwidth = 2;
				topPanel.add(getCalcInvButton(), constraints);
			}

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 32, 4, 32);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 4;
			constraints.gridwidth = 2;
			constraints.weightx = 0.1;
			constraints.weighty = 0.1;
			topPanel.add(getCalcButton(), constraints);

			calcPanel.add(topPanel, BorderLayout.NORTH);
			calcPanel.add(getResultPanel(), BorderLayout.CENTER);
		}
		return calcPanel;
	}

	private JCheckBox getWithHousesBox() {
		if (withHousesBox == null) {
			withHousesBox = new JCheckBox("С учетом застройки");
			withHousesBox.setSelected(Boolean.parseBoolean(getProperties().getProperty("withHouses")));
		}
		return withHousesBox;
	}

	private boolean withHouses() {
		return getWithHousesBox().isSelected();
	}

	private Section getByWindSection() {
		if (byWindSection == null) {
			byWindSection = new Section();
			byWindSection.setBorder(BorderFactory.createEtchedBorder());
			byWindSection.setTitle("Расчет по направлению и скорости ветра");
			byWindSection.setExpanded(false);

			byWindSection.getClientPanel().add(getByWindPanel(), BorderLayout.CENTER);
		}
		return byWindSection;
	}

	/**
	 * A wind section that was never created counts as not by wind.
	 */
	private boolean byWind() {
		if (byWindSection != null && byWindSection.isExpanded()) {
			return true;
		}
		return false;
	}

	private ByWindPanel getByWindPanel() {
		if (byWindPanel == null) {
			byWindPanel = new ByWindPanel();
			byWindPanel.addWindChangeListener(this);
		}
		return byWindPanel;
	}

	private JPanel getResultPanel() {
		if (resultPanel == null) {
			resultPanel = new JPanel(new BorderLayout());
			resultPanel.setBorder(BorderFactory.createTitledBorder("Рассчитанные вещества"));
			JScrollPane scrollPane = new JScrollPane(getResultPollTable());
			scrollPane.setPreferredSize(new Dimension(200, 100));

			resultPanel.add(scrollPane , BorderLayout.CENTER);

			resultSrcpanel = new JPanel(new BorderLayout());
			resultSrcpanel.add(getResultMessageLabel(), BorderLayout.NORTH);
			JScrollPane scrollPane2 = new JScrollPane(getResultSrcTable());
			scrollPane2.setPreferredSize(new Dimension(200, 100));
			resultSrcpanel.add(scrollPane2, BorderLayout.CENTER);
			resultSrcpanel.add(getHideSrcBox(), BorderLayout.SOUTH);
			resultPanel.add(resultSrcpanel, BorderLayout.SOUTH);
		}
		return resultPanel;
	}

	private JLabel getResultMessageLabel() {
		if (resultMessageLabel == null) {
			resultMessageLabel = new JLabel();
			resultMessageLabel.setVisible(false);
			resultMessageLabel.setFont(resultMessageLabel.getFont().deriveFont(Font.BOLD));
		}
		return resultMessageLabel;
	}

	public Ond86ResultPanel getReportPanel() {
		if (reportPanel == null) {
			reportPanel = new Ond86ResultPanel(this);
			reportPanel.loadProperties(getPropertyHandler().getProperties());
		}
		return reportPanel;
	}

	private JCheckBox getHideSrcBox() {
		if (hideSrcBox == null) {
			hideSrcBox = new JCheckBox("Скрывать источники не участвующие в расчете");
			hideSrcBox.setSelected(Boolean.parseBoolean(getProperties().getProperty("hideUnusedSource")));
			hideSrcBox.setActionCommand("hideSources");
			hideSrcBox.addActionListener(this);
		}
		return hideSrcBox;
	}

	private JButton getCalcInvButton() {
		if (calcInvButton == null) {
			calcInvButton = new JButton("Определение точек");
			Font font = calcInvButton.getFont();
			calcInvButton.setFont(font.deriveFont(Font.BOLD));
			calcInvButton.setActionCommand("startCalcPoint");
			calcInvButton.addActionListener(this);
		}
		return calcInvButton;
	}

	private JButton getCalcButton() {
		if (calcButton == null) {
			if (calcType == 2) {
				calcButton = new JButton("Рассчитать квоту");
				calcButton.setEnabled(false);
			} else {
				calcButton = new JButton("Рассчитать");
			}
			Font font = calcButton.getFont();
			calcButton.setFont(font.deriveFont(Font.BOLD));
			calcButton.setActionCommand("startCalc");
			calcButton.addActionListener(this);
		}
		return calcButton;
	}

	private JCheckBox getAutoCalcAreaBox() {
		if (autoCalcAreaBox == null) {
			autoCalcAreaBox = new JCheckBox("Автоматический расчет");
			autoCalcAreaBox.setEnabled(false);
		}
		return autoCalcAreaBox;
	}

	private JComboBox getAreaBox() {
		if (areaBox == null) {
			areaBox = new JComboBox();
			updateAreaBox();
		}
		return areaBox;
	}

	private Layer getPointsLayer() {
		return (Layer) getMapHandler().get(PointsLayer.class);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Leaving the first tab ends layer editing. On the second tab the area list is refreshed
		// while the previous selection is kept if the area still exists. Any other tab clears the
		// shown area pollutant.
		if (e.getSource() == tabPane) {
			AreaPollutant ap = null;
			changeEditLayer(currentEditLayer, tabPane.getSelectedIndex() == 0);
			if (tabPane.getSelectedIndex() == 1) {
				CalcArea ca = (CalcArea) getAreaBox().getSelectedItem();
				updateAreaBox();
				if (getCalcAreaList().contains(ca)) {
					getAreaBox().setSelectedItem(ca);
				}
				if (ca != null && getSelectedPollutant() != null) {
					ap = new AreaPollutant(ca.getNumber(), getSelectedPollutant().getCode());
				}
			}
			setAreaPollutant(ap);
			updateResultSources();
		} else {
			super.stateChanged(e);
		}
	}

	private void updateResultSources() {
		boolean hide = getHideSrcBox().isSelected();
		EmissionSourceLayer layer = (EmissionSourceLayer) getMapHandler().get(EmissionSourceLayer.class);
		if (layer != null) {
			layer.hideNotCalcSource(hide);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("angle".equals(evt.getPropertyName()) || "SPEED".equals(evt.getPropertyName())) {
			// Wind changes recalculate immediately, but only for calcType 0 and only while the
			// wind section is expanded.
			if (byWind() && calcType == 0) {
				ResultPollutant pollutant = getSelectedPollutant();
				if (pollutant != null) {
					calcByWind(pollutant);
				}
			}
		} else if ("izoLines".equals(evt.getPropertyName())) {
			Map<Float, IzoLine> lines = getSelectedIzoLines();
			for (Layer l : getLayerHandler().getLayers()) {
				if (l instanceof Ond86Layer) {
					try {
						((Ond86Layer) l).setIzoLines(lines);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			setDirty();
		} else if ("izoLineFont".equals(evt.getPropertyName())) {
			final Font font = getIzoLineFont();

			Color color = getIzoLineFontColor();

			setIzoLineFont(font, color);
		} else if ("izoLineMax".equals(evt.getPropertyName())) {
			boolean maxIzoLine = isMaxIzolineVisible();

			for (Layer l : getLayerHandler().getLayers()) {
				if (l instanceof Ond86Layer) {
					try {
						((Ond86Layer) l).setMaxIzoLineVisible(maxIzoLine);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (evt.getPropertyName().equals("invList")) {
			assignSourcesCalcKind();
			changeProjection();
			updateSources();
		} else if (evt.getPropertyName().equals("inventory")) {
			reloadNuLayers();
		} else
			super.propertyChange(evt);
	}

	/**
	 * Drops the ondl layers and empties the source, area and point layers so they rebuild for the
	 * new projection.
	 */
	public void changeProjection() {
		removeOnd86Layers();
		EmissionSourceLayer sourceLayer = (EmissionSourceLayer) getMapHandler().get(EmissionSourceLayer.class);
		if (sourceLayer != null) {
			sourceLayer.setList(null);
		}
		CalcAreaLayer calcAreaLayer = (CalcAreaLayer) getMapHandler().get(CalcAreaLayer.class);
		if (calcAreaLayer != null) {
			calcAreaLayer.setList(null);
		}
		PointsLayer pointsLayer = (PointsLayer) getMapHandler().get(PointsLayer.class);
		if (pointsLayer != null) {
			pointsLayer.setList(null);
		}
		// a scale change forces the map to repaint its layers
		float scale = getMapBean().getScale();
		getMapBean().setScale(scale + 100f);
	}

	/**
	 * Sized as one more than the processor count, for example 9 on an 8-core machine.
	 */
	final static int activeProcesses = Runtime.getRuntime().availableProcessors() + 1;

	/**
	 * Computes per-point quotas for the selected area. It runs two quick calculations: one with
	 * the current inventory removed from the inventory list, then one with it added back.
	 * Pollutants that are sum groups or carry an error message get no quota. Control points must
	 * already be defined, otherwise a UserException is thrown before any state changes.
	 */
	private void calcQuota() throws WeldalinException {
		if (calcPoints == null) {
			throw new UserException("Не определены контрольные точки");
		}
		// Automatic sizing is switched off for the run so that quickCalc does not reset the area
		// width to 0.0. The finally block restores the old flag and re-enables the point button
		// even if a step throws.
		boolean oldAuto = getCalcArea().isAuto();
		getCalcArea().setAuto(false);
		calcInvButton.setEnabled(false);
		try {
			Map<Integer, QuotPollutant> gPoll = new HashMap<Integer, QuotPollutant>();

			List<ResultPollutant> results = getResultPollutants(getCalcArea());
			for (ResultPollutant poll : results) {
				if (poll.isSumGroup() || poll.getErrorMessage() != null) {
					continue;
				}
				QuotPollutant qpoll = new QuotPollutant(poll);
				gPoll.put(poll.getCode(), qpoll);
			}

			// first pass: calculate without the current inventory
			getInventoryList().remove(getInventory());

			// Drops from the selection every pollutant that has no quota entry, and every sum
			// group with no member that has one. This keeps the two quick calculations to the
			// substances that take part in the quota.
			for (Pollutant pollutant : getPollutants()) {
				if (pollutant instanceof SumGroup) {
					boolean exists = false;
					for (Pollutant p : ((SumGroup) pollutant).getPollutants()) {
						if (gPoll.containsKey(p.getCode())) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						selected.remove(pollutant.getCode());
					}
				} else if (!gPoll.containsKey(pollutant.getCode())) {
					selected.remove(pollutant.getCode());
				}
			}

			// Concentrations from this pass are written into the stored control points, so they
			// reflect the other inventories only. The quota points are collected from them below.
			List<CalcOND> ondList = quickCalc();
			for (CalcOND ond : ondList) {
				AreaPollutant ap = ond.getAreaPollutant();
				List<ControlPoint> points = getControlPoints(ap);
				if (points != null) {
					for (ControlPoint p : points) {
						calcPointConc(ond, p);
					}
					setControlPoints(ap, points);
				}
			}

			// Links each quota pollutant to every error-free sum group result that contains its
			// code. Points from those groups are then added alongside the pollutant's own points.
			for (QuotPollutant qpoll : gPoll.values()) {
				for (ResultPollutant poll : results) {
					if (!poll.isSumGroup() || poll.getErrorMessage() != null) {
						continue;
					}
					if (((SumGroup) poll.getPollutant()).containsPoll(qpoll.getPollutant().getCode())) {
						qpoll.getSumGroups().add(poll);
					}
				}
			}

			// Only pollutants that report needing calculation collect points. Points come from the
			// pollutant's own area pollutant and from each linked sum group, tagged with the code
			// they came from.
			for (QuotPollutant quot : gPoll.values()) {
				if (!quot.isNeedCalc()) {
					continue;
				}
				AreaPollutant ap = quot.getPollutant().getAreaPollutant();
				List<ControlPoint> points = getControlPoints(ap);
				if (points != null) {
					for (ControlPoint p : points) {
						quot.addPoint(p, ap.getPollCode());
					}
				}
				for (ResultPollutant sumG : quot.getSumGroups()) {
					ap = sumG.getAreaPollutant();
					points = getControlPoints(ap);
					if (points != null) {
						for (ControlPoint p : points) {
							quot.addPoint(p, ap.getPollCode());
						}
					}
				}
			}

			// second pass: calculate with the current inventory
			getInventoryList().add(getInventory());
			// The same control point lists are recalculated, now with the current inventory
			// included. This overwrites the first-pass concentrations.
			ondList = quickCalc();
			for (CalcOND ond : ondList) {
				AreaPollutant ap = ond.getAreaPollutant();
				List<ControlPoint> points = getControlPoints(ap);
				if (points != null) {
					for (ControlPoint p : points) {
						calcPointConc(ond, p);
					}
					setControlPoints(ap, points);
				}
			}

			// For every quota pollutant, including ones skipped above, each point may map to a
			// code through getGokrCode. The point with the same number in that code's list is
			// stored as the summed concentration before calcQuot runs. The points list is iterated
			// without a null check, unlike the earlier loops.
			for (QuotPollutant quot : gPoll.values()) {
				AreaPollutant ap = quot.getPollutant().getAreaPollutant();
				List<ControlPoint> points = getControlPoints(ap);
				for (ControlPoint p : points) {
					Integer code = quot.getGokrCode(p.getNumber());
					if (code != null) {
						List<ControlPoint> points2 = getControlPoints(new AreaPollutant(ap.getCalcArea(), code.intValue()));
						if (points2 != null) {
							ControlPoint p2 = findPoint(points2, p.getNumber());
							if (p2 != null) {
								quot.getPointSumConc().put(p2.getNumber(), p2);
							}
						}
					}
				}
				quot.calcQuot();
				for (ControlPoint p : points) {
					// The quota is rounded to two decimals, for example 0.12345 becomes 0.12. It
					// is also written into the point comment.
					p.setQuota(Utilities.round((double) quot.getQuota(p.getNumber()), 2));
					p.setComment("Квота - " + p.getQuota());
				}
			}
		} finally {
			calcInvButton.setEnabled(true);
			getCalcArea().setAuto(oldAuto);
		}
	}


	/**
	 * Returns the first point with the given number, or null if there is none.
	 */
	private ControlPoint findPoint(List<ControlPoint> points, int number) {
		for (ControlPoint p : points) {
			if (p.getNumber() == number) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Full calculation for the selected area. It clears earlier results, point maps, the report
	 * and the ondl layers before the progress dialog fills ondList. Wind angle and speed are read
	 * only while the wind section is expanded; otherwise both are 0.
	 */
	private List<CalcOND> calc() {
		calcButton.setEnabled(false);
		resultPollutants = new HashMap<CalcArea, List<ResultPollutant>>();
		pointsMap.clear();
		getReportPanel().setReport(null);
		int wd = 0;
		double ws = 0;
		if (byWind()) {
			wd = getByWindPanel().getAngle();
			ws = getByWindPanel().getSpeed();
		}
		setByWind(byWind(), wd, (float) ws);
		createHouses();
		setDirty();
		getResultPollTable().changeSelection(-1, -1, false, false);
		getResultPollTable().clearSelection();
		setAreaPollutant(null);
		getResultPollTable().revalidate();
		removeOnd86Layers();
		getPointsLayer().setVisible(false);
		threadList = new ArrayList<RunOnd>();
		CalcArea ca = (CalcArea) getAreaBox().getSelectedItem();
		// An automatic area has its width reset to 0.0 before calculating.
		if (ca.isAuto()) {
			ca.setWidth(0.0);
		}
		List<CalcOND> ondList = new ArrayList<CalcOND>();
		createProgressDlg(ondList, ca, wd, ws);
		// An empty list means no substances were selected. The dialog is discarded and the button
		// is re-enabled, since nothing else would do it.
		if (ondList.size() > 0) {
			progressDlg.setVisible(true);
			updateCalcArea(ca);
		} else {
			progressDlg.dispose();
			progressDlg = null;
			calcButton.setEnabled(true);
			JOptionPane.showMessageDialog(this, "Не выбраны вещества для расчета.");
		}
		return ondList;
	}

	/**
	 * Reduced calculation used by the quota pass. It never uses wind and does not reset results or
	 * the report.
	 */
	private List<CalcOND> quickCalc() {
		calcButton.setEnabled(false);
		setByWind(false, 0, 0);
		createHouses();
		setDirty();
		setAreaPollutant(null);
		getPointsLayer().setVisible(false);
		threadList = new ArrayList<RunOnd>();
		CalcArea ca = (CalcArea) getAreaBox().getSelectedItem();
		if (ca.isAuto()) {
			ca.setWidth(0.0);
		}
		List<CalcOND> ondList = new ArrayList<CalcOND>();
		createQuickProgressDlg(ondList, ca, 0, 0.0);
		if (ondList.size() > 0) {
			progressDlg.setVisible(true);
			updateCalcArea(ca);
		} else {
			progressDlg.dispose();
			progressDlg = null;
			calcButton.setEnabled(true);
			JOptionPane.showMessageDialog(this, "Не выбраны вещества для расчета.");
		}
		return ondList;
	}

}
