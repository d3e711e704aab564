package weldalin.map.air.view;
import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.CalcCell;
import weldalin.air.ond86.CalcOND;
import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.InventorySource;
import weldalin.air.ond86.OND86Calculator;
import weldalin.air.ond86.PointSource;
import weldalin.air.ond86.ResultPollutant;
import weldalin.common.WeldalinException;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.air.SumGroup;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.ecosafe.meteochar.MeteoChar;
import weldalin.map.AiMapPanel;
import weldalin.map.layer.PZoneLayer;
import weldalin.map.layer.calcarea.CalcAreaLayer;
import weldalin.map.layer.ond86.Ond86Layer;
import weldalin.map.layer.sources.EmissionSourceLayer;
import weldalin.map.view.AiGraphicListener;
import weldalin.map.view.ErrDialog;
import and.util.Utilities;
import com.bbn.openmap.event.LayerStatusListener;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ond86MapPanel extends AiMapPanel implements LayerStatusListener, AiGraphicListener, OND86Calculator {

	protected static final Logger log = LoggerFactory.getLogger(Ond86MapPanel.class);

	private Collection<Integer> selected; 
	private Collection<Integer> backgrounds; // коды фоновых веществ
	private JButton calcButton;
	private weldalin.map.air.view.ProgressDlg progressDlg;
	private ErrDialog errDialog;
	private List<InventorySource> sources;
	private Map<CalcArea, List<ResultPollutant>> resultPollutants;
	// map areaPollutant -> ControlPoints
	private Map<AreaPollutant, List<ControlPoint>> pointsMap = Collections.synchronizedMap(new HashMap<AreaPollutant, List<ControlPoint>>());
	private Map<AreaPollutant, List<ControlPoint>> calcPoints;
	private int calcType;
	private JCheckBox showLabelBox;
	private JButton calcInvButton;
	private List<RunOnd> threadList;

	static final int activeProcesses = Runtime.getRuntime().availableProcessors() + 1;

	public class FullRunOnd extends RunOnd {
		private Ond86Layer layer;

		public FullRunOnd(CalcOND ond) {
			super(ond);
		}
		
		@Override
		public Ond86Layer getLayer() {
			return layer;
		}
		
		
		@Override
		public void run() {
			// The active and calc flags are set before the work so that finishCalc counts this
			// thread as running and never starts it a second time.
			active = true;
			calc = true;
			try {
				layer = createLayer(ond);
			} catch (WeldalinException e1) {
				if (progressDlg != null) {
					progressDlg.finish(ond.getPollutant().getCode(), "Ошибка - "+e1.getMessage());
				}
				showError(e1);
				return;
			} finally {
				active = false;
				finishCalc();
			}
		}

	}
	
	private void updateCalcArea(CalcArea ca) {
		if (ca.isAuto()) {
			getCalcAreaPanel().updateFields();
			getCalcAreaPanel().fireCalcAreaChanged();
			CalcAreaLayer l = (CalcAreaLayer) getMapHandler().get(CalcAreaLayer.class);
			if (l != null) {
				l.regenerate();
				// Toggling visibility forces the layer to redraw with the regenerated area.
				l.setVisible(false);
				l.setVisible(true);
				l.repaint();
			}
		}
	}

	private void calcNormInventory() throws WeldalinException {
		calcInvButton.setEnabled(false);
		calcButton.setEnabled(false);
		resultPollutants = new HashMap<CalcArea, List<ResultPollutant>>();
		pointsMap.clear();
		getReportPanel().setReport(null);

		List<CalcOND> ondList = new ArrayList<CalcOND>();
		setInventoryList(getInventory());
		
		try {
			sources = null;
			String err = valid();
			if (err != null) {
				throw new UserException(err);
			}
	
			revalidatePollutants();
			setByWind(false, 0, 0);
			createHouses();
			setDirty();
	
			getResultPollTable().changeSelection(-1, -1, false, false);
			getResultPollTable().clearSelection();
			setAreaPollutant(null);
			getResultPollTable().revalidate();
			removeOnd86Layers();
			getPointsLayer().setVisible(false);
	
			threadList = new ArrayList<Ond86MapPanel.RunOnd>();
	
			CalcArea ca = (CalcArea) getAreaBox().getSelectedItem();
			// For an automatic area, the width is reset to 0 and the cell size to 100 before the
			// calculations are built. updateCalcArea later refreshes the panel and the layer.
			if (ca.isAuto()) {
				ca.setWidth((0.0));
				ca.setCellSize(100);
			}
			
			// This fills ondList from the selected pollutants and queues and starts the worker
			// threads. An empty list means nothing was selected.
			createProgressDlg(ondList, ca, 0, 0);

			// The progress dialog is shown only when there is work. Otherwise the dialog is
			// disposed, the buttons are re-enabled, and a user error is raised.
			if (ondList.size() > 0) {
				progressDlg.setVisible(true);
	
				updateCalcArea(ca);
				calcPoints = new HashMap<AreaPollutant, List<ControlPoint>>();
				// ОПР
				findControlPoints(ondList);

				// Подготовить слои
				for (CalcOND ond : ondList) {
					Ond86Layer layer = findLayer(ond.getPollutant().getCode(), ond.getCalcArea().getNumber());
					if (layer != null) {
						layer.setProjection(getMapBean().getProjection().makeClone());
						layer.setCalcPoints(true);
						layer.setList(layer.prepare());
					}
				}
				
				// Собрать непустые списки контрольных точек
				for (CalcOND ond : ondList) {
					AreaPollutant ap = new AreaPollutant(ond.getCalcArea().getNumber(), ond.getPollutant().getCode());
					List<ControlPoint> points = getControlPoints(ap);
					// Only non-empty point lists are kept in calcPoints.
					if (points != null && points.size() > 0) {
						calcPoints.put(ap, points);
					}
				}
				
			} else {
				progressDlg.dispose();
				progressDlg = null;
				calcButton.setEnabled(true);
				calcInvButton.setEnabled(true);
				throw new UserException("Не выбраны вещества для расчета.");
			}
		} finally {
			setInventoryList(null);
			sources = null;
			revalidatePollutants();
			calcInvButton.setEnabled(true);
		}
	}

	private void createProgressDlg(List<CalcOND> ondList, CalcArea ca, int wd, double ws) {
		int countPoll = 0;
		int countGroup = 0;
		for (Pollutant pollutant: getPollutants()) {
			if (selected.contains(pollutant.getCode())) {
				CalcOND ond = createCalcOND(pollutant, ca, wd, ws);
				if (ond != null) {
					ondList.add(ond);
					if (pollutant instanceof SumGroup) {
						countGroup++;
					} else {
						countPoll++;
					}
				}
			}
		}
		
		progressDlg = new ProgressDlg(SwingUtilities.getWindowAncestor(this), getCalcTitle(countPoll, countGroup));
		progressDlg.addPropertyChangeListener("close", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// On closing, every layer that has a computed list is added to the map on top,
				// before the threads are interrupted. Threads still running get an interrupt and
				// the list is discarded, so finishCalc starts nothing more.
				for (RunOnd t: threadList) {
					if (t.getLayer() != null) {
						if (t.getLayer().getList() != null) {
							try {
								getMapHandler().add(t.getLayer());
								getLayerHandler().moveLayer(t.getLayer(), 0);
							} catch (Exception e) {
								log.debug("Error for layer "+t.getLayer().getPollutant().getCode(), e);
							}
						}
					}
					if (t.isAlive()) {
						t.interrupt();
					}
				}
				threadList.clear();
				threadList = null;
				if (progressDlg != null) {
					progressDlg.dispose();
					progressDlg = null;
				}
				getPointsLayer().setVisible(true);
				calcButton.setEnabled(true);
				if (calcInvButton != null) {
					calcInvButton.setEnabled(true);
				}
				getResultPollTable().revalidate();
				
			}
		});
		
		for (CalcOND ond: ondList) {
			String s = (ond.getPollutant().getPollutant() instanceof SumGroup) ? "Группа суммации " : "Вещество ";
			// The step total is the grid row count plus one.
			progressDlg.addProgress(ond .getPollutant().getCode(),
					s + ond.getPollutant().getCode()
					+ " " + ond.getPollutant().getName(),
					ond.getCalcArea().getRowCount() + 1);
			RunOnd t = new FullRunOnd(ond);
			threadList.add(t);
		}
		finishCalc();
	}

	private void createQuickProgressDlg(List<CalcOND> ondList, CalcArea ca, int wd, double ws) {
		int countPoll = 0;
		int countGroup = 0;
		for (Pollutant pollutant: getPollutants()) {
			if (selected.contains(pollutant.getCode())) {
				CalcOND ond = createCalcOND(pollutant, ca, wd, ws);
				if (ond != null) {
					ondList.add(ond);
					if (pollutant instanceof SumGroup) {
						countGroup++;
					} else {
						countPoll++;
					}
				}
			}
		}
		
		progressDlg = new ProgressDlg(SwingUtilities.getWindowAncestor(this), getCalcTitle(countPoll, countGroup));
		progressDlg.addPropertyChangeListener("close", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// In this quick variant, closing only stops the threads; no layers are attached to
				// the map.
				for (RunOnd t: threadList) {
					if (t.isAlive()) {
						t.interrupt();
					}
				}
				threadList.clear();
				threadList = null;
				if (progressDlg != null) {
					progressDlg.dispose();
					progressDlg = null;
				}
				getPointsLayer().setVisible(true);
				calcButton.setEnabled(true);
				if (calcInvButton != null) {
					calcInvButton.setEnabled(true);
				}
				
			}
		});
		
		for (CalcOND ond: ondList) {
			String s = (ond.getPollutant().getPollutant() instanceof SumGroup) ? "Группа суммации " : "Вещество ";
			progressDlg.addProgress(ond .getPollutant().getCode(),
					s + ond.getPollutant().getCode()
					+ " " + ond.getPollutant().getName(),
					ond.getCalcArea().getRowCount() + 1);
			RunOnd t = new RunOnd(ond);
			threadList.add(t);
		}
		finishCalc();
	}

	private String getCalcTitle(int countPoll, int countGroup) {
		StringBuilder title = new StringBuilder("Рассчитывается");
		if (countPoll > 0) {
			title.append(" ").append(countPoll);
			// 11-14 склоняются как 5-9
			switch (countPoll%100 >= 11 && countPoll%100 <= 14 ? 0 : countPoll%10) {
			case 1:
				title.append(" вещество");
				break;
			case 2:
			case 3:
			case 4:
				title.append(" вещества");
				break;
			default:
				title.append(" веществ");
			}
		}
		if (countGroup > 0) {
			if (countPoll > 0) {
				title.append(" и");
			}
			title.append(" ").append(countGroup);
			// Same plural rule as for the pollutant count.
			switch (countGroup%100 >= 11 && countGroup%100 <= 14 ? 0 : countGroup%10) {
			case 1:
				title.append(" группа суммации");
				break;
			case 2:
			case 3:
			case 4:
				title.append(" группы суммации");
				break;
			default:
				title.append(" групп суммаций");
			}
		}
		return title.toString();
	}

	private void findControlPoints(List<CalcOND> ondList) {
		// Определение центра сосредоточения выбросов
		String nuCode = getInventory().getNuCode();
		
		// Centre of emissions is the Cm-weighted mean of source coordinates, counting only sources
		// of the inventory's own enterprise (nuCode). Example: Cm 1 at x=0 and Cm 3 at x=100 gives
		// x = 300/4 = 75. If no source matches, cm stays 0 and the division gives NaN.
		double xcm = 0;
		double ycm = 0;
		double cm = 0;
		for (CalcOND ond: ondList) {
			for (PointSource source : ond.getSources()) {
				if (nuCode.equals(source.getNuCode())) {
					xcm += source.getCm() * source.getP().getX();
					ycm += source.getCm() * source.getP().getY();
					cm += source.getCm();
				}
			}
		}
		ControlPoint centerP = new ControlPoint(PointKind.Calc_Point);
		centerP.setLocation(((float)Utilities.round(xcm / cm)), (float)Utilities.round(ycm / cm));
		setCenterPoint(centerP);
		centerP.setNumber(0);

		// калькуляция ОПЗ
		List<ControlPoint> points = new Vector<ControlPoint>();
		points.add(centerP);
		PZoneLayer pLayer = ((PZoneLayer) getMapHandler().get(PZoneLayer.class));
		if (pLayer != null) {
			List<ControlPoint> p = pLayer.findControlPoints(centerP);
			points.addAll(p);
		}

		// Отдать найденные точки в массив
		for (CalcOND ond: ondList) {
			// Для каждого вещества создаем отдельный список точек
			List<ControlPoint> plist = new Vector<ControlPoint>();
			// Each pollutant gets its own clones, so later per-pollutant values (concentration,
			// angle, contributions) are not shared between lists.
			for (ControlPoint p : points) {
				plist.add((ControlPoint)p.clone());
			}
			AreaPollutant key = new AreaPollutant(ond.getCalcArea().getNumber(), ond.getPollutant().getCode());
			List<ControlPoint> cp = getControlPoints(key);
			if (cp == null) {
				setControlPoints(key, plist);
			} else {
				// Walks backwards so removals do not shift the indices still to visit. Points
				// numbered 24 or below are replaced by the newly found set, and points with higher
				// numbers are kept.
				for (int i = cp.size() - 1; i >= 0; i--) {
					if (cp.get(i).getNumber() <= 24) {
						cp.remove(i);
					}
				}
				cp.addAll(plist);
			}
		}
	}

	private void calcPointConc(CalcOND ond, ControlPoint p) {
		CalcCell v = ond.calcCell(p.getX(), p.getY(), p.getHeight());
		p.setAngle(v.getAngle());
		p.setU(v.getU());
		p.setBackAfter(v.getBackAfter());
		p.setBackBefore(v.getBackBefore());
		p.setConc(v.getConc());
		// Concentration in limit-value units is rounded to 2 decimals; the raw concentration is
		// stored unrounded.
		p.setConcPdk(Utilities.round(v.getConcPdk(), 2));
		ond.fillCSources(p);
	}
	
	/**
	 * Starts queued RunOnd threads until the count of active ones reaches activeProcesses
	 * (processors + 1). It is synchronized because each worker calls it from its finally block,
	 * and the dialog builders call it once after queuing. A thread is started only if it has not
	 * started its calculation and is not alive, so finished runs are never restarted.
	 */
	private synchronized void finishCalc() {
		if (threadList != null) {
			int count = 0;
			for (RunOnd run: threadList) {
				if (run.active) {
					count++;
				}
			}
			if (count < activeProcesses) {
				for (RunOnd run: threadList) {
					if (!run.calc && !run.isAlive()) {
						run.start();
						count++;
						if (count >= activeProcesses) {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null after showing the error when the calculation cannot be built; callers skip
	 * null.
	 */
	private CalcOND createCalcOND(Pollutant pollutant, CalcArea ca, int wd, double ws) {
		try {
			CalcOND ond;
			if (pollutant instanceof SumGroup) {
				ond = createCalcOnd86SumGroup((SumGroup) pollutant, ca, (float) ws, wd);
			} else {
				ond = createCalcOnd86(pollutant, ca, (float) ws, wd);
			}
			return ond;
		} catch (WeldalinException e) {
			showError(e);
		}
		return null;
	}

	private void calcByWind(ResultPollutant pollutant) {
		showLayer(pollutant);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("startCalc".equals(e.getActionCommand())) {
			String err = valid();
			if (err == null) {
				try {
					// calcType 2 selects the quota calculation; any other value runs the normal
					// one.
					if (calcType == 2) {
						calcQuota();
					} else {
						calc();
					}
				} catch (WeldalinException e1) {
					showError(e1);
				}
			} else {
				showError(err);
			}
		}
		// This check is not in the else-branch of "startCalc", so a "startCalc" command also falls
		// through to the chain below and reaches super.actionPerformed.
		if ("startCalcPoint".equals(e.getActionCommand())) {
			try {
				calcNormInventory();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		} else {
			if ("select_all".equals(e.getActionCommand())) {
				selected.clear();
				for (Pollutant pollutant: getPollutants()) {
					selected.add(pollutant.getCode());
				}
				getPollTable().repaint();
			} else if ("unselect_all".equals(e.getActionCommand())) {
				selected.clear();
				getPollTable().repaint();
			} else if ("select_all_bkg".equals(e.getActionCommand())) {
				backgrounds.clear();
				for (Pollutant pollutant: getPollutants()) {
					selectBackground(pollutant);
				}
				getPollTable().repaint();
			} else if ("unselect_all_bkg".equals(e.getActionCommand())) {
				backgrounds.clear();
				getPollTable().repaint();
			} else if ("select_all_sources".equals(e.getActionCommand())) {
				checkAllSources(true);
			} else if ("unselect_all_sources".equals(e.getActionCommand())) {
				checkAllSources(false);
			} else if ("exclbkg_all_sources".equals(e.getActionCommand())) {
				exclBkgAllSources(true);
			} else if ("unexclbkg_all_sources".equals(e.getActionCommand())) {
				exclBkgAllSources(false);
			} else if ("hideSources".equals(e.getActionCommand())) {
				updateResultSources();
			} else if ("showLabel".equals(e.getActionCommand())) {
				EmissionSourceLayer l = (EmissionSourceLayer) getMapHandler().get(
						EmissionSourceLayer.class);
				l.setLabelVisible(showLabelBox.isSelected());
			} else if ("szzToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "p74.htm");
			} else if ("sourcesToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "metod_posob_2005.htm");
			} else if ("calcAreaToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "ond86/ond86_2.htm");
			} else if ("pointsToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "ond86/ond86_2.htm");
			} else if ("jzoneToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "metod_posob_2005.htm");
			} else if ("pzoneToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "metod_posob_2005.htm");
			} else if ("ozoneToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "metod_posob_2005.htm");
			} else if ("housesToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "ond86/ond86_p2.htm");
			} else {
				super.actionPerformed(e);
			}
		}
		// Every action marks the panel dirty, including the help and selection commands.
		setDirty();
	}

	private void showError(WeldalinException e1) {
		getTaskView().getTaskShell().showError(e1);
	}

	/**
	 * Only one error dialog is kept; a visible previous one is disposed before the new one opens.
	 */
	private void showError(String err) {
		if (errDialog != null) {
			if (errDialog.isVisible()) {
				errDialog.dispose();
			}
			errDialog = null;
		}
		errDialog = new ErrDialog(SwingUtilities.getWindowAncestor(this), err);
		errDialog.setVisible(true);
	}

	/**
	 * Returns an HTML message that lists all problems, or null when everything passes. A
	 * stratification coefficient of 0, or both temperatures equal to 0, counts as not set. Sources
	 * with calc kind NONE are skipped.
	 */
	private String valid() {
		StringBuffer s = new StringBuffer();

		MeteoChar meteoChar = getMeteoChar();
		if (meteoChar.getKfStrat() == 0) {
			s.append("Не установлен коэффициент стратификации<br>");
		}
		if (meteoChar.getTemperatureMax() == 0 && meteoChar.getTemperatureMin() == 0) {
			s.append("Не установлены температуры в метеорологических параметрах<br>");
		}

		for (InventorySource es : getSources()) {
			if (es.getCalcKind() != EmissionSource.CalcKind.NONE) {
				String err = getErrorReport(es.getEs());
				if (err != null) {
					s.append("<b>");
					s.append("Источник №").append(es.getNumber());
					if (es.getName() != null) {
						s.append(" ").append(es.getName());
					}
					// The enterprise code is shown only when calcType is not 0.
					if (calcType != 0) {
						s.append(" Предприятие: ").append(es.getNuCode());
					}
					s.append("</b><br>");
					s.append(err.replaceAll("\n", "<br>"));
					s.append("<br>");
				}
			}
		}
		if (s.length() > 0) {
			s.insert(0, "<html>");
			s.append("</html>");
			return s.toString();
		}
		return null;
	}


	public synchronized void setControlPoints(AreaPollutant ap,	List<ControlPoint> cpList) {
		pointsMap.put(ap, cpList);
	}
	
}
