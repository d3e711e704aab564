/*
 * Builds the map's "Вид" menu from three sources. The first is one "Показать" item for each
 * DataBoundsProvider found through findAndInit. The second is saved views read by setProperties or
 * added by the user. The last is a "Добавить вид..." item. Any change to providers or views
 * rebuilds the whole menu. Choosing a view re-centres and rescales the MapBean's projection.
 * getProperties writes the current views back under this component's prefix.
 */
package weldalin.map.gui;

import weldalin.map.AiMapPanel;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.gui.AbstractOpenMapMenu;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.util.DataBoundsProvider;
import com.bbn.openmap.util.PropUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Меню "Вид": показ карты по данным слоев (источники, площадки и т.п.) и сохраненные виды
 * (центр и масштаб). Виды хранятся в свойствах карты: prefix.views - их список, у каждого
 * name, latitude, longitude, scale. При addDefaults = false видов по умолчанию нет.
 */
public class GoToMenu extends AbstractOpenMapMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * A saved view: its menu label, the centre latitude and longitude, and the scale.
	 */
	private static class View {
		String name;
		double lat, lon;
		float scale;
	}

	private final List<View> views = new ArrayList<View>();
	/**
	 * Kept in the order they were found, which is also their order in the menu.
	 */
	private final List<DataBoundsProvider> providers = new ArrayList<DataBoundsProvider>();
	/**
	 * Set and cleared through findAndInit and findAndUndo. Until it is set, the view and provider
	 * items do nothing.
	 */
	private transient MapBean mapBean;

	public GoToMenu() {
		setText("Вид");
		// Builds the menu right away so the "Добавить вид..." item exists even if no properties
		// are ever loaded.
		rebuild();
	}

	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		String p = PropUtils.getScopedPropertyPrefix(prefix);
		// Clearing first means loading properties again replaces the earlier views instead of
		// adding to them.
		views.clear();
		// The markers are separated by spaces. For each marker, a missing name falls back to the
		// marker itself, missing coordinates to 0, and a missing scale to 50000.
		for (String marker : PropUtils.stringArrayFromProperty(props.getProperty(p + "views"), " ")) {
			View v = new View();
			v.name = props.getProperty(p + marker + ".name", marker);
			v.lat = PropUtils.doubleFromProperties(props, p + marker + ".latitude", 0);
			v.lon = PropUtils.doubleFromProperties(props, p + marker + ".longitude", 0);
			v.scale = (float) PropUtils.doubleFromProperties(props, p + marker + ".scale", 50000);
			views.add(v);
		}
		rebuild();
	}

	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		// The prefix comes from this component's own property prefix, not from a prefix argument.
		String p = PropUtils.getScopedPropertyPrefix(this);
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			// On write the views are renumbered view0, view1 and so on, so marker names read from
			// the properties are not kept.
			String marker = "view" + i;
			list.append(list.length() > 0 ? " " : "").append(marker);
			props.put(p + marker + ".name", v.name);
			props.put(p + marker + ".latitude", String.valueOf(v.lat));
			props.put(p + marker + ".longitude", String.valueOf(v.lon));
			props.put(p + marker + ".scale", String.valueOf(v.scale));
		}
		// With no views, the views key is not written at all.
		if (list.length() > 0) {
			props.put(p + "views", list.toString());
		}
		return props;
	}

	private void rebuild() {
		// Every rebuild clears the menu and re-creates all items, so none survive from an earlier
		// build.
		removeAll();
		for (final DataBoundsProvider dbp : providers) {
			JMenuItem mi = new JMenuItem("Показать: " + dbp.getName());
			mi.addActionListener(e -> {
				// Bounds are applied only when the MapBean sits inside an AiMapPanel; otherwise
				// the item does nothing.
				AiMapPanel panel = mapBean == null ? null
						: (AiMapPanel) SwingUtilities.getAncestorOfClass(AiMapPanel.class, mapBean);
				if (panel != null) {
					panel.setDataBounds(dbp.getDataBounds());
				}
			});
			add(mi);
		}
		if (!providers.isEmpty()) {
			addSeparator();
		}
		for (final View v : views) {
			JMenuItem mi = new JMenuItem(v.name);
			mi.addActionListener(e -> show(v));
			add(mi);
		}
		if (!views.isEmpty()) {
			addSeparator();
		}
		JMenuItem add = new JMenuItem("Добавить вид...");
		add.addActionListener(e -> addView());
		add(add);
	}

	private void show(View v) {
		// Only a Proj projection is changed. It is cloned and the clone is set on the bean, so the
		// current projection is not altered in place.
		if (mapBean != null && mapBean.getProjection() instanceof Proj) {
			Proj p = (Proj) mapBean.getProjection().makeClone();
			p.setCenter(v.lat, v.lon);
			p.setScale(v.scale);
			mapBean.setProjection(p);
		}
	}

	private void addView() {
		if (mapBean == null || mapBean.getProjection() == null) {
			return;
		}
		// The suggested name counts the existing views, so with two views it offers "Вид 3".
		String name = JOptionPane.showInputDialog(mapBean, "Название вида", "Вид " + (views.size() + 1));
		// Cancelling the dialog returns null, and a blank name is ignored. Either way no view is
		// added.
		if (name != null && name.trim().length() > 0) {
			View v = new View();
			v.name = name.trim();
			// The centre point's Y holds the latitude and its X the longitude.
			v.lat = mapBean.getProjection().getCenter().getY();
			v.lon = mapBean.getProjection().getCenter().getX();
			v.scale = mapBean.getScale();
			views.add(v);
			rebuild();
		}
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof MapBean) {
			mapBean = (MapBean) someObj;
		} else if (someObj instanceof DataBoundsProvider && !providers.contains(someObj)) {
			providers.add((DataBoundsProvider) someObj);
			rebuild();
		}
	}

	public void findAndUndo(Object someObj) {
		// Compared by identity, so only the very MapBean held here is released.
		if (someObj == mapBean) {
			mapBean = null;
		} else if (providers.remove(someObj)) {
			rebuild();
		}
	}
}
