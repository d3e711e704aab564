package weldalin.map.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.meteochar.DefaultMeteo;
import weldalin.ecosafe.meteochar.MeteoCharController;
import weldalin.map.AiMapPanel;
import weldalin.map.gui.UTMProjectionDlg;
import weldalin.map.proj.LocalProjection;
import weldalin.map.proj.UTMProjection;
import weldalin.map.proj.UTMProjectionLoader;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.proj.coords.UTMPoint;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Панель, представляющая вид для задач моделирования данных о местности
 * на географических подложках.
 * 
 */
public abstract class MapTaskPanel extends TaskPanel {

	/** Уникальный идентификатор версии. */
	private static final long serialVersionUID = 1L;

	/**
	 * Filled on first call to getMeteoController and reused after that.
	 */
	private MeteoCharController meteoController;
	
	/**
	 * Возвращает изменились ли данные на панели.
	 * 
	 * @return В случае изменения данных на панели возвращает <code>true</code>; 
	 * 		иначе возвращает <code>false</code>.
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Флаг редактирования.
	 */
	private boolean dirty;

	/**
	 * Конструктор.
	 * @param taskView - Задача моделирования данных о местности.
	 */
	public MapTaskPanel(TaskView taskView) {
		super(taskView);
	}
	
	/**
	 * Возвращает панель отображения подстилающей поверхности местности.
	 * 
	 * @return Панель отображения подстилающей поверхности местности.
	 */
	public abstract AiMapPanel getMapPanel();
	
	/**
	 * @return the meteoController
	 * @throws ServiceLocatorException 
	 */
	public MeteoCharController getMeteoController() throws ServiceLocatorException {
		// Lazy lookup: the service is fetched from the locator once per panel, so repeated calls
		// don't hit the locator again.
		if (meteoController == null) {
			meteoController = (MeteoCharController) ServiceLocatorFactory.getLocator().getService(MeteoCharController.class.getName());
		}
		return meteoController;
	}

	/**
	 * Создаёт элемент главного меню для вызова диалога системы координат.
	 * 
	 * @return Элемент меню.
	 */
	protected JMenuItem createProjMenuItem() {
		JMenuItem projItem = new JMenuItem("Система координат");
		projItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MapBean mapBean = getMapPanel().getMapBean();
				Window w = SwingUtilities.getWindowAncestor(MapTaskPanel.this); 
				// Captures the map centre in UTM before the projection changes, so the same ground
				// point can be re-centred afterwards in the new projection.
				try {
					Point2D centerP = mapBean.getProjection().getCenter();
					// Assumes the map bean currently holds a UTMProjection; any other projection
					// type throws ClassCastException here.
					UTMPoint up = ((UTMProjection)mapBean.getProjection()).LLtoUTM(
							new LatLonPoint.Double(centerP.getY(), centerP.getX()));
					UTMProjectionDlg dlg;
					// The dialog needs an owner of the right AWT type; any window that is not a
					// Frame is cast to Dialog.
					if (w instanceof Frame) {
						dlg = new UTMProjectionDlg((Frame)w, 
								(UTMProjection)mapBean.getProjection(), getMeteoController());
					} else {
						dlg = new UTMProjectionDlg((Dialog)w, 
								(UTMProjection)mapBean.getProjection(), getMeteoController());
					}
					dlg.setVisible(true);
					// Only an accepted dialog changes anything; cancelling leaves projection,
					// loader settings and dirty flag untouched.
					if (dlg.isOk()) {
						mapBean.setProjection(dlg.getProjection());
						getMapPanel().changeProjection();
						// пересчитываем центр
						centerP = ((UTMProjection)mapBean.getProjection()).UTMtoLL(up.northing, up.easting);
						((UTMProjection)mapBean.getProjection()).setCenter(centerP);
						// устанавливаем новый тип системы координат
						UTMProjectionLoader.zoneNumber = dlg.getProjection().getZoneNumber();
						// The loader's static fields are shared by every panel, so this choice
						// becomes the default for later loads too.
						UTMProjectionLoader.ellp = dlg.getProjection().getEllps(); 
						if (dlg.getProjection() instanceof LocalProjection) {
							// Kind 0 marks a local projection and carries its origin point and
							// angle; kind 1 leaves those fields as they were.
							UTMProjectionLoader.projectionKind = 0;
							UTMProjectionLoader.startLat = ((LocalProjection)dlg.getProjection()).getLatitude();
							UTMProjectionLoader.startLon = ((LocalProjection)dlg.getProjection()).getLongitude();
							UTMProjectionLoader.angle = ((LocalProjection)dlg.getProjection()).getAngle();
						} else {
							UTMProjectionLoader.projectionKind = 1;
						}
						mapBean.repaint();
						// Also enables the save action through setDirty.
						setDirty(true);
					}
				} catch (ServiceLocatorException e1) {
					showError(e1);
				}
			}
		});
		return projItem;
	}

	/**
	 * Устанавливает изменились ли данные на панели.
	 * 
	 * @param dirty В случае изменения данных на панели, <code>true</code>; 
	 * 		иначе <code>false</code>.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		// The save action mirrors the flag, so every change of dirty must go through this setter.
		getSaveAction().setEnabled(isDirty());
	}
	
	/**
	 * Устанавливает тип системы координат по умолчанию
	 * при только созданном проекте.
	 * 
	 * @param properties - Свойства проекта. 
	 */
	protected void setDefaultProjection(Properties properties) {
		// Only projects with property "new" set to true get defaults; a missing property parses as
		// false and nothing is reset.
		if (Boolean.parseBoolean(properties.getProperty("new"))) {
			// Для нового проекта - восстанавливаем координаты 
			// 		опорной точки и параметры по умолчанию.
			try {
				// Получаем параметры метеоданных региона.
				DefaultMeteo dm = getMeteoController().getDefaultMeteo(
						getTaskParams().getRegionCode());
				// Вычисляем зональный параметр системы координат.
				if (dm != null && dm.getUtmZone() > 0) {
					// A missing meteo record or a zone of 0 or less keeps whatever zone the loader
					// already holds, and the origin longitude below follows that zone.
					UTMProjectionLoader.zoneNumber = dm.getUtmZone();
				}
				UTMProjectionLoader.projectionKind = 0; // Локальная
				UTMProjectionLoader.angle = 0;
				UTMProjectionLoader.startLat = 55;
				UTMProjectionLoader.startLon = 
					UTMProjection.getLongOrigin(UTMProjectionLoader.zoneNumber);
				// Errors are only printed; the loader keeps any fields already set before the
				// failure.
				UTMProjectionLoader.utmCenter = new Point2D.Double(0, 0);
			} catch (WeldalinException e) {
				e.printStackTrace();
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
	}
}
