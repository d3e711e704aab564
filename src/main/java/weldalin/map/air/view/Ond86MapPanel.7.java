package weldalin.map.air.view;

import weldalin.air.ond86.AbstractCalcOND86;
import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.CalcCell;
import weldalin.air.ond86.CalcOND;
import weldalin.air.ond86.CalcOND86;
import weldalin.air.ond86.CalcOND86SumGroup;
import weldalin.air.ond86.OND86Calculator;
import weldalin.air.ond86.PointSource;
import weldalin.air.ond86.ResultPollutant;
import weldalin.common.WeldalinException;
import weldalin.common.CalcProgress;
import weldalin.common.air.Pollutant;
import weldalin.common.air.SumGroup;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.map.AiMapPanel;
import weldalin.map.House;
import weldalin.map.layer.edit.HousesLayer;
import weldalin.map.layer.ond86.Ond86Layer;
import weldalin.map.layer.ond86.StoredOnd86Struct;
import weldalin.map.layer.sources.EmissionSourceLayer;
import weldalin.map.view.AiGraphicEvent;
import weldalin.map.view.AiGraphicListener;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.util.Utilities;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Панель расчета по ОНД
 */
@SuppressWarnings("serial")
public class Ond86MapPanel extends AiMapPanel
	implements LayerStatusListener, AiGraphicListener,
			OND86Calculator
{
	//Заголовки столбцов таблицы веществ
	private final String[] COLUMN_TITLES = {
			" ", "Рассчитываемые вещества", "ПДК", "Фон"
	};

	//Заголовки столбцов таблицы рассчитанных веществ
	private final String[] RESULT_COLUMN_TITLES = {
			"Вещество", "ПДК, мг/м3"
	};

	//Заголовки столбцов таблицы источников
	private final String[] RESULT_SRC_COLUMN_TITLES = {
			"Источник", "Cm/ПДК", "Xm", "Um"
	};

	private JComboBox layersBox;
	private JSortedTable pollTable;
	
	private Collection<Integer> selected;
	private Collection<Integer> backgrounds;
	
	private ProgressDlg progressDlg;
	
	/**
	 * расчитывать по ветру
	 */
	private boolean byWind;
	
	private List<House> houses;

	private AirMapTaskPanel taskPanel;
	
	/**
	 * Найти рассчитанный слой
	 * @param pollCode код загрязняющего вещества
	 * @param caNumber номер расчетной области
	 * @return найденный слой или null
	 */
	Ond86Layer findLayer(int pollCode, int caNumber) {
		for (Object o : getMapHandler().getAll(Ond86Layer.class)) {
			Ond86Layer layer = (Ond86Layer) o;
			// A layer without a pollutant is skipped; the first layer with a matching pollutant
			// code and area number is returned.
			if (layer.getPollutant() != null && layer.getPollutant().getCode() == pollCode &&
					layer.getCalcArea().getNumber() == caNumber) {
				return layer;
			}
		}
		return null;
	}
	
	/**
	 * Получить массив расчитанных концентраций 
	 * @param areaPollutant вещество в расчетной области
	 * @return массив, расчитанных концентраций
	 */
	public CalcCell[][] getCalcCellList(AreaPollutant areaPollutant) {
		Ond86Layer layer = findLayer(areaPollutant.getPollCode(), 
				areaPollutant.getCalcArea());
		
		if (layer != null) {
			return layer.getConc();
		}
		
		return null;
	}

	

	/**
	 * Удалить слой
	 * @param layer слой
	 */
	private void removeLayer(Ond86Layer layer) {
		layer.removeLayerStatusListener(this); 
		layer.setProgress(null); 
		getLayerHandler().removeLayer(layer);
	}
	
	
	/**
	 * Удалить все слои с расчитанными значениями концентраций
	 */
	private void removeOnd86Layers() {
		// Every calculated layer is detached from this listener and from the progress dialog
		// before it is removed, so removed layers no longer report to the panel.
		for (Layer l : getLayerHandler().getLayers()) {
			if (l instanceof Ond86Layer) {
				removeLayer((Ond86Layer)l);
			}
		}
	}
	
	/**
	 * Скрыть все слои с расчитанными значениями концентраций
	 */
	private void hideOnd86Layers() {
		for (Layer l : getLayerHandler().getLayers()) {
			if (l instanceof Ond86Layer) {
				try {
					if (l.isVisible()) {
						l.setVisible(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Показать расчитанный слой
	 * @param pollutant загрязняющее вещество
	 * @return расчитанный слой
	 */
	private Ond86Layer showLayer(ResultPollutant pollutant) {
		Ond86Layer layer = null;
		try {
			hideOnd86Layers();
			
			// The selected area pollutant is cleared first so that it stays null if no layer or
			// pollutant is shown.
			setAreaPollutant(null);
			
			if (pollutant != null) {
				layer = findLayer(pollutant, pollutant.getCalcArea());

				// When calculating by wind the stored field does not match the current angle and
				// speed, so the layer is recalculated; recreateLayer may remove it and return
				// null.
				if (layer != null && byWind()) {
					layer = recreateLayer(layer);
				}

				if (layer != null) {
					if (layer.getList() != null) {
						try {
							getLayerHandler().turnLayerOn(true, layer);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
				
				setAreaPollutant(new AreaPollutant(pollutant.getCalcArea().getNumber(), pollutant.getCode()));
				
				List<ResultPollutant> polls = getResultPollutants(pollutant.getCalcArea());
				if (polls != null) {
					// If the pollutant is not in the list, indexOf gives -1 and the selection
					// interval becomes (-1, -1).
					int i = polls.indexOf(pollutant);
					getResultPollTable().getSelectionModel()
						.setSelectionInterval(i, i);
				}
			}
		} catch (Exception e) {
			showError(e);
		}
		return layer;
	}

	
	/**
	 * Получить объект отчета о прогрессе вычислений
	 * @return объект отчета о прогрессе
	 */
	private CalcProgress getProgress() {
		return progressDlg;
	}
	
	/**
	 * Пересчитать слой
	 * @param layer слой
	 * @return пересчитанный слой или null
	 * @throws WeldalinException
	 */
	private Ond86Layer recreateLayer(Ond86Layer layer) 
			throws WeldalinException {
		// With byWind off, direction 0 and speed 0 are passed to the calculator.
		int wd = 0;
		double ws = 0;
		
		if (byWind()) {
			wd = getByWindPanel().getAngle();
			ws = getByWindPanel().getSpeed();
		}
		
		CalcOND ond86 = createCalcOND(layer.getPollutant().getPollutant(), 
				layer.getPollutant().getCalcArea(), wd, ws);
		calcConc(ond86, getProgress());
		
		// A calculation that produced no concentration array, including one skipped below E3,
		// removes the layer from the map instead of keeping stale results.
		if (ond86 == null || ond86.getConcArr() == null) {
			removeLayer(layer);
			layer = null;
		} else {
			layer.setCalcOND(ond86);
			layer.setProgress(getProgress()); 
			OMGraphicList list = layer.init();

			if (list != null) {
				layer.setList(list);
				// The new graphic list must be regenerated before it is projected, otherwise old
				// coordinates could be drawn.
				list.setNeedToRegenerate(true);
				getLayerHandler().turnLayerOn(true, layer);
				layer.doPrepare();
				layer.repaint();
			} 
		}

		return layer;
	}

	/**
	 * Создать слой для расчитанных значений концентраций
	 * @param ond86 расчетчик значений концентраций
	 * @return новый расчитанный слой
	 * @throws WeldalinException
	 */
	private Ond86Layer createLayer(CalcOND ond86) 
			throws WeldalinException {

		calcConc(ond86, getProgress());
			
		if (ond86 != null && ond86.getConcArr() != null) {
			Ond86Layer layer = new Ond86Layer(ond86, this);

			layer.addLayerStatusListener(this);

			layer.setProgress(getProgress());

			OMGraphicList list = layer.init();
			
			if (list != null) {
				// A new layer is hidden at first; showLayer decides which single calculated layer
				// becomes visible.
				layer.setVisible(false);
				layer.setList(list);
			}

			if (getProgress() != null) {
				getProgress().finish(ond86.getPollutant().getCode(), "Расчет закончен");
			}

			return layer;
		}
		
		return null;
	}
	
	/**
	 * Загрузить данные слоя
	 * @param struct сохраненные данные слоя
	 * @return новый расчитанный слой
	 * @throws WeldalinException
	 */
	private Ond86Layer loadLayer(StoredOnd86Struct struct) 
			throws WeldalinException {
		
		CalcOND ond86 = struct.getCalcOND86();
		
		if (ond86 != null && ond86.getConcArr() != null) {
			((AbstractCalcOND86) ond86).setCalculator(this);
			
			// Background posts are not restored with the saved layer and are attached again only
			// for pollutants still marked as having a background.
			if (backgrounds != null && backgrounds.contains(ond86.getPollutant().getCode())) {
				ond86.setBackConcPost(getBackConcPosts());
			}
			
			Ond86Layer layer = new Ond86Layer(ond86, this);

			// The isolines come from the saved graphics, so they are not computed again on load.
			layer.calculateIzoLines(false);
			layer.addLayerStatusListener(this);
			layer.setVisible(false);
			
			if (struct.getOmGraphics() != null) {
				layer.setList(new OMGraphicList(struct.getOmGraphics()));
			} else {
				layer.setList(new OMGraphicList());
			}

			return layer;
		}
		
		return null;
	}
	
	/**
	 * Создать расчетчик значений концентраций
	 * @param pollutant загрязняющее вещество
	 * @param calcArea расчетная область
	 * @param windSpeed скорость ветра
	 * @param windDirect направление ветра
	 * @return расчетчик значений концентраций
	 */
	private CalcOND86 createCalcOnd86(Pollutant pollutant, CalcArea calcArea, float windSpeed, int windDirect) 
			throws WeldalinException {
		CalcOND86 ond = new CalcOND86(this, new ResultPollutant(pollutant, calcArea), 
				getInventoryList(), getHouses());

		ond.setWindSpeed(windSpeed);
		ond.setWindDirect(windDirect);

		return ond;
	}

	/**
	 * Создать расчетчик значений концентраций для суммарного вещества 
	 * @param pollutant загрязняющее вещество
	 * @param calcArea расчетная область
	 * @param windSpeed скорость ветра
	 * @param windDirect направление ветра
	 * @return расчетчик значений концентраций
	 */
	private CalcOND86SumGroup createCalcOnd86SumGroup(SumGroup pollutant, CalcArea calcArea, 
			float windSpeed, int windDirect) 
			throws WeldalinException {
		// Each pollutant in the sum group gets its own calculator with the same wind, keyed by
		// pollutant code; a duplicate code in the group would replace the earlier entry.
		HashMap<Integer, CalcOND> childMap = new HashMap<Integer, CalcOND>();
		
		for (Pollutant poll : pollutant.getPollutants()) {
			CalcOND86 ond = new CalcOND86(this, new ResultPollutant(poll, calcArea), 
					getInventoryList(), getHouses());
			ond.setWindSpeed(windSpeed);
			ond.setWindDirect(windDirect);
			childMap.put(poll.getCode(), ond);			
		}
		
		CalcOND86SumGroup ond = new CalcOND86SumGroup(this, new ResultPollutant(pollutant, calcArea), 
				getInventoryList(), childMap, getHouses());
		ond.setWindSpeed(windSpeed);
		ond.setWindDirect(windDirect);
		
		return ond;
	}


	/**
	 * Получить список жилых строений
	 * @return список жилых строений или null
	 */
	private List<House> getHouses() {
		return houses;
	}
	
	/**
	 * Создать список жилых строений
	 */
	private void createHouses() {
		// Houses are rebuilt from scratch; null means "do not account for houses", both when the
		// option is off and when the layer holds no House graphics.
		houses = null;
		
		if (withHouses()) {
			HousesLayer l = (HousesLayer) getMapHandler().get(HousesLayer.class);

			if (l != null) {
				houses = new ArrayList<House>();

				for (int i = 0; i < l.getList().getTargets().size(); i++) {
					OMGraphic omg = (OMGraphic) l.getList().getTargets().get(i);

					if (omg instanceof House) {
						houses.add((House)omg);
					}
				}

				// An empty list is turned into null so calculators see a single "no houses" value.
				if (houses.size() == 0) {
					houses = null;
				}
			} 
		}
		
	}

	private void calcConc(CalcOND ond86, CalcProgress progress) 
			throws WeldalinException {
		if (ond86 == null) {
			return;
		}
		
		ResultPollutant pollutant = ond86.getPollutant();
		
		try {
			// Assumes backgrounds is non-null here, unlike loadLayer, which checks for null first.
			if (backgrounds.contains(pollutant.getCode())) {
				ond86.setBackConcPost(getBackConcPosts());
			}
			
			// The calculation runs only when the estimated Cm/ПДК reaches the E3 threshold;
			// otherwise the pollutant gets an error message and the progress entry is closed, but
			// it is still added to the result list so the user sees why no field was built.
			if (ond86.getCmPdk() >= getE3()) {
				ond86.calc(progress);
			} else {
				String message = "Расчет не целесообразен Cm/ПДК=" + 
						Utilities.round(ond86.getCmPdk(), 5) + " < E3=" + getE3();
				ond86.getPollutant().setErrorMessage(message);
				if (progress != null) {
					progress.finish(pollutant.getCode(), message);
				}
			}
			
			addResultPollutant(ond86.getPollutant());
		} catch (WeldalinException e) {
			if (progress != null) {
				progress.finish(pollutant.getCode(), "Ошибка - " + e.getMessage());
			}
			// The progress entry is closed before rethrowing so the progress dialog does not keep
			// waiting for a pollutant whose calculation failed.
			throw e;
		}

	}

    @Override
	public Collection<BackConcPost> getBackConcPosts() {
    	return taskPanel.getBackConcPosts();
	}

	public void setBackConcPosts(Collection<BackConcPost> backConcPosts) {
		// With no background posts, every background mark is cleared; otherwise a pollutant keeps
		// its mark only if at least one post has a background concentration for its code.
		if (backConcPosts == null || backConcPosts.size() == 0) {
			backgrounds.clear();
		} else {
			for (Iterator<Integer> itr = backgrounds.iterator(); itr.hasNext();) {
				boolean exists = false;
				Integer b = itr.next();

				for (BackConcPost bcp : backConcPosts) {
					if (bcp.getBackConc(b) != null) {
						exists = true;
						break;
					}
				}

				if (!exists) {
					itr.remove();
				}
			}
		}
		
		if (pollTable != null)
			pollTable.repaint();

	}

	@Override
	public void updateLayerStatus(LayerStatusEvent evt) {
		// 8359 - код статуса слоя, после которого обновляются поля области
		if (evt.getStatus() == 8359) {
			if (evt.getLayer() instanceof Ond86Layer) {
				Ond86Layer layer = (Ond86Layer) evt.getLayer();
				ResultPollutant pollutant = getSelectedPollutant();
				
				if (pollutant != null && 
						layer.getPollutant().getCode() == pollutant
						.getCode() && 
						layer.getCalcArea().getNumber() == getCalcArea()
								.getNumber()) {
					
					updateFields(layer);
				}
			} 
		}
	}

	
	private void updateFields(Ond86Layer layer) {
		if (layer != null) {
			CalcArea r = layer.getCalcArea();
	
			updateAreaFields(r);
		}
	}
	
	
	private void updateAreaFields(CalcArea r) {
		if (r != null) {
			// Coordinates and width are truncated to whole numbers for display; the cell size is
			// shown as is.
			getX1Field().setText("" + (int) r.getP1().getX());
			getY1Field().setText("" + (int) r.getP1().getY());
			getX2Field().setText("" + (int) r.getP2().getX());
			getY2Field().setText("" + (int) r.getP2().getY());

			getAreaWidthField().setText("" + (int) r.getWidth());

			getCellSizeField().setText("" + r.getCellSize());
			
			getAutoCalcAreaBox().setSelected(r.isAuto());
		} else {
			getX1Field().setText("");
			getY1Field().setText("");
			getX2Field().setText("");
			getY2Field().setText("");
			
			getAreaWidthField().setText("");
			getCellSizeField().setText("");
			
			getAutoCalcAreaBox().setSelected(false);
			
		}
		
	}

	public Collection<Integer> getSelected() {
		return selected;
	}

	public void setSelected(Collection<Integer> selected) {
		this.selected = selected;
	}

	public Collection<Integer> getBackgrounds() {
		return backgrounds;
	}

	public void setBackgrounds(Collection<Integer> backgrounds) {
		this.backgrounds = backgrounds;
	}


	/**
	 * Таблица загрязяющих веществ
	 *
	 */
	private class PollTableModel extends AbstractSortedModel<Pollutant> {
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_SELECT = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_PDK = 2;
		private static final int COLUMN_BACKGROUND = 3;
		private static final int COLUMN_COUNT = 4;
		
		public List<Pollutant> getList() {
			return getPollutants();
		}
		
		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Pollutant poll = getList().get(rowIndex);

			switch (columnIndex) {
			case COLUMN_SELECT: 
				return selected.contains(poll.getCode()); 
			case COLUMN_NAME: 
				return String.format("%4d %s", poll.getCode(), poll.getName());
			case COLUMN_PDK: 
				double pdk = poll.getMaxPermConc();
				// A non-positive ПДК is shown as an empty cell rather than 0.
				return (pdk > 0) ? pdk : null;
			case COLUMN_BACKGROUND:
				return backgrounds.contains(poll.getCode());
			}
			
			return null;
		}
		
		protected JTable getTable() {
			return pollTable;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_PDK:
				return Double.class;
			case COLUMN_BACKGROUND:
				return Boolean.class;
			case COLUMN_SELECT:
				return Boolean.class;
			}
			
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == COLUMN_SELECT || columnIndex == COLUMN_BACKGROUND;
		}

		
		@Override 
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			Pollutant poll = getList().get(rowIndex);
			
			switch (columnIndex) {
			case COLUMN_SELECT: 
				boolean contains = selected.contains(poll.getCode());
				// Adding is skipped when the code is already selected, so the collection never
				// holds the same code twice.
				if ((Boolean) value) { 
					if (!contains) {
						selected.add(poll.getCode()); 
					}
				} else {
					selected.remove(poll.getCode());
				}
				
				break;
			case COLUMN_BACKGROUND: {
				boolean ind = backgrounds.contains(poll.getCode());
				if ((Boolean) value) { 
					if (!ind) {
						// A background mark is accepted only if selectBackground succeeds;
						// otherwise the user is told and the mark is not added, though the panel
						// is still marked dirty below.
						if (!selectBackground(poll)) {
							JOptionPane.showMessageDialog(Ond86MapPanel.this, 
									"Не определены фоновые концентрации для данного вещества");
							break;
						}
						backgrounds.add(poll.getCode());
					}
				} else {
					if (ind) {
						backgrounds.remove(poll.getCode());
					}
				}
				break;
			}
				
			default: break;
			}

			// Any edit, including a rejected background mark, marks the panel as changed.
			setDirty();
		}
	}

	/**
	 * Таблица рассчитываемых веществ
	 *
	 */
	private class ResultPollTableModel extends AbstractSortedModel<ResultPollutant> {
		private static final long serialVersionUID = 1L;

		private final int COLUMN_NAME = 0;
		private final int COLUMN_PDK = 1;
		private final int COLUMN_COUNT = 2;
		
		public List<ResultPollutant> getList() {
			return getResultPollutants(getCalcArea());
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ResultPollutant poll = getList().get(rowIndex);
			
			switch (columnIndex) {
			case COLUMN_NAME: 
				return String.format("%4d %s", poll.getCode(), poll.getName());
			case COLUMN_PDK: 
				double pdk = poll.getMaxPermConc();
				return (pdk > 0) ? pdk : null;
			}
			
			return null;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_PDK:
				return Double.class;
			}
			
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			return RESULT_COLUMN_TITLES[column];
		}
	}

	/**
	 * Таблица источников для выбранного загрязняющего вещества
	 */
	private class ResultSrcTableModel extends AbstractSortedModel<PointSource> {
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_CM = 1;
		private static final int COLUMN_XM = 2;
		private static final int COLUMN_UM = 3;
		private static final int COLUMN_COUNT = 4;

		public List<PointSource> getList() {
			return getResultSources();
		}
		
		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<PointSource> list = getList();
			
			// A null source list gives empty cells instead of an exception.
			if (list != null) {
				PointSource source = list.get(rowIndex);

				switch (columnIndex) {
				case COLUMN_NAME:
					return String.format("%3d %s", source.getNumber(),
							(source.getName() != null) ? source.getName() : "");
				case COLUMN_CM:
					double cm = source.getCmPdk();
					// Cm/ПДК is rounded to 3 places for display, Xm and Um to 1, for example
					// 0.12345 becomes 0.123.
					return Utilities.round(cm, 3);
				case COLUMN_XM: {
					double xm = source.getXm();
					return Utilities.round(xm, 1);
				}
				case COLUMN_UM: {
					double um = source.getUm();
					return Utilities.round(um, 1);
				}
				}
			}
			
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_CM:
			case COLUMN_XM:
			case COLUMN_UM:
				return Double.class;
			}
			
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			return RESULT_SRC_COLUMN_TITLES[column];
		}

	}

	
	@Override
	public void graphicChange(AiGraphicEvent e) {
		if (e.getSource() instanceof EmissionSourceLayer) {
			getSourcesTable().revalidate();
		} else if (e.getSource() instanceof CalcAreaPanel) {
			if (e.getObject() instanceof Font) {
				setLayersFont((Font) e.getObject());
				getMapBean().revalidate();
			}
		}
		
		fireDirtyChanged();
	}
	
	private void setLayersFont(Font f) {
		if (getLayerHandler() != null) {
			for (Layer l : getLayerHandler().getLayers()) {
				l.setFont(f);
			}
		}
	}

	@Override
	public void graphicRemoved(AiGraphicEvent e) {
		if (e.getSource() instanceof EmissionSourceLayer) {
			getSourcesTable().revalidate();
		}
	
		fireDirtyChanged();
	}

	@Override
	public void graphicSelected(AiGraphicEvent e) {
		// Table selection follows the map only when the first entry of the layer box is selected.
		if (layersBox.getSelectedIndex() == 0) {
			if (e.getSource() instanceof EmissionSourceLayer) {
				int i = getSources().indexOf(e.getObject());
				if (i >= 0) {
					getSourcesTable().changeSelection(i, getSourcesTable()
							.getSelectedColumn(), false, false);
				}
			}
		}
	}

	public void setOnd86Layers(List<StoredOnd86Struct> ond86Layers) {
		for (StoredOnd86Struct ss : ond86Layers) {
			try {
				Ond86Layer layer = loadLayer(ss);
				if (layer != null && layer.getList() != null) {
					getMapHandler().add(layer);
					// Each loaded layer is moved to position 0, so of the saved layers the last
					// one loaded ends up at that position.
					getLayerHandler().moveLayer(layer, 0);
				}
			} catch (WeldalinException e) {
				// A layer that fails to load is skipped so the remaining saved layers still load.
				e.printStackTrace();
			}
		}
	}

}
