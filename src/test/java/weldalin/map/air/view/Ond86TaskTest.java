package weldalin.map.air.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.LineSource;
import weldalin.air.ond86.PointSource;
import weldalin.air.ond86.ResultPollutant;
import weldalin.air.ond86.SourceConc;
import weldalin.air.ond86.SquareSource;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.map.MapController;
import weldalin.map.House;
import weldalin.map.MapJobs;
import weldalin.map.layer.AbstractRect;
import weldalin.map.layer.edit.HousesLayer;
import weldalin.map.proj.UTMProjection;
import weldalin.map.view.EditLayerPanel;
import weldalin.map.view.PropertyOmgDlg;
import weldalin.map.view.VariantPanel;

import jdbreport.model.JReportModel;
import jdbreport.view.ReportPane;

import com.bbn.openmap.MapBean;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The folder "ГИС" and its jobs "Расчет рассеивания по ОНД-86" (Ond86Task) and its twin of
 * Приказ МПР N 273 (Ond86_273Task), with Ond86_273Task0 of the folder without a year: the inventory
 * of MAPTEST (a hot stack and a cold vent with NO2) calculated on the automatic area of the map,
 * saved, opened again and calculated again; a summation group and a cold stack calculated.
 */
class Ond86TaskTest {

	private static final String JNDI = "weldalin.ecosafe/Air.context/MapTask.context/Ond86Task";

	/** The folder "ГИС" (MapFolderTask) in the air folder: its map jobs. */
	@Test
	void mapFolderListsTheMapJobs() throws Exception {
		TaskView view = MapJobs.view("weldalin.ecosafe/Air.context/MapTask", MapJobs.YEAR, -1);
		assertTrue(ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "Air.context").contains(TestShell.service("weldalin.ecosafe/Air.context/MapTask")));
		assertEquals("weldalin.tasks.MapFolderTask", view.getClass().getName());
		assertTrue(view.isAllowed());
		List<String> names = view.getChilds().stream().map(v -> v.getClass().getSimpleName()).sorted().collect(Collectors.toList());
		assertEquals(List.of("MeteoCharTask", "Ond86Task", "Ond86_273Task"), names);
	}

	@Test
	void dispersionOfNo2OnTheMapIsCalculatedAndKept() throws Exception {
		MapJobs.inventory();
		int shown = TestShell.DIALOGS.size();
		// the shell on the year ("год"); the inventory of MapJobs is the project data, chosen in
		// the panel's own period box
		TaskView view = MapJobs.view(JNDI, MapJobs.YEAR, 0);
		assertEquals("weldalin.tasks.Ond86Task", view.getClass().getName());
		Ond86Panel panel = (Ond86Panel) MapJobs.show(view);
		MapJobs.edt(() -> MapJobs.find(panel, JComboBox.class, "Выбор периода").setSelectedItem("проектные"));
		calculate(panel, 301);
		checkResult(panel.getMapPanel());
		MapJobs.edt(() -> assertTrue(panel.save()));
		MapJobs.close(panel);

		// opened again from the same shell: the variant's period, the result from its stored
		// layers, and it calculates again as before
		Ond86Panel panel2 = (Ond86Panel) MapJobs.show(MapJobs.view(JNDI, MapJobs.YEAR, 0));
		checkResult(panel2.getMapPanel());
		calculate(panel2, 301);
		checkResult(panel2.getMapPanel());
		MapJobs.close(panel2);
		assertEquals(List.of(), TestShell.DIALOGS.subList(shown, TestShell.DIALOGS.size()));
	}

	/** Ond86_273Task: the inventory of MAPTEST calculated as by Ond86Task, with the same Cm, Xm and maximum. */
	@Test
	void dispersionByOrder273IsCalculated() throws Exception {
		MapJobs.inventory();
		TaskView view = MapJobs.view("weldalin.ecosafe/Air.context/MapTask.context/Ond86_273Task", MapJobs.YEAR, -1);
		assertEquals("weldalin.tasks.Ond86_273Task", view.getClass().getName());
		assertTrue(view.getTitle().endsWith("N 273"));
		Ond86Panel panel = (Ond86Panel) MapJobs.show(view);
		calculate(panel, 301);
		checkResult(panel.getMapPanel());
		MapJobs.close(panel);
	}

	/**
	 * Ond86_273Task0: the parameters turn to year 0, and the inventory of MAPSUM without a year,
	 * the stack alone with NO2 20 g/s and SO2 10 g/s, is calculated for NO2 and summation group
	 * 6204: the area of 13.2 km has cells of 200 m (at most 500 in the automatic mode), so the maxima
	 * are 200√2 = 282.8 m off the stack, x/Xm = 282.8/299.6 = 0.944, s1 = 3·0.944⁴ − 8·0.944³ +
	 * 6·0.944² = 0.9993, NO2 0.420·0.9993/0.2 = 2.099 ПДК and SO2 0.210·0.9993/0.5 = 0.420 ПДК add up
	 * to 2.52.
	 */
	@Test
	void yearlessInventoryIsCalculatedWithItsSummationGroup() throws Exception {
		MapJobs.inventory("MAPSUM", 0, 0, inv -> MapJobs.stack(inv, new PollutantESDetails(301, "Азота диоксид", 20.0, 500.0),
				new PollutantESDetails(330, "Сера диоксид", 10.0, 250.0)));
		TaskView view = MapJobs.view("weldalin.ecosafe/Air.context/Year0.context/Ond86_273Task0", "MAPSUM", MapJobs.YEAR, 0);
		assertEquals("weldalin.tasks.Ond86_273Task0", view.getClass().getName());
		assertEquals(0, view.getTaskParams().getYear());
		Ond86Panel panel = (Ond86Panel) MapJobs.show(view);
		calculate(panel, 301, 6204);
		Ond86MapPanel map = panel.getMapPanel();
		CalcArea ca = map.getResultPollutants().keySet().iterator().next();
		List<ResultPollutant> polls = map.getResultPollutants(ca);
		assertEquals(2, polls.size());
		assertTrue(polls.stream().anyMatch(p -> p.getCode() == 6204 && p.isSumGroup()));
		List<PointSource> sources = map.getResultSources(new AreaPollutant(ca.getNumber(), 301));
		assertEquals(1, sources.size());
		assertEquals(0.420, sources.get(0).getCm(), 0.001);
		List<ControlPoint> points = map.getControlPoints(new AreaPollutant(ca.getNumber(), 6204));
		assertEquals(3, points.size());
		for (ControlPoint cp : points) {
			assertEquals(282.8, Math.hypot(cp.getX() - 1000, cp.getY() - 1000), 1);
			assertEquals(2.52, cp.getConcPdk(), 0.006);
		}
		MapJobs.close(panel);
	}

	/**
	 * A new variant of Ond86Task0 taken straight to "Расчет", not through the inventory: the stack
	 * alone with NO2 20 g/s is offered, chosen and calculated, Cm = 0.420 and Xm = 299.6 as above.
	 */
	@Test
	void newVariantCalculatesStraightFromTheCalcTab() throws Exception {
		MapJobs.inventory("MAPNEW", 0, 0, inv -> MapJobs.stack(inv, new PollutantESDetails(301, "Азота диоксид", 20.0, 500.0)));
		int shown = TestShell.DIALOGS.size();
		Ond86Panel panel = (Ond86Panel) MapJobs.show(MapJobs.view("weldalin.ecosafe/Air.context/Year0.context/Ond86Task0", "MAPNEW", MapJobs.YEAR, 0));
		Ond86MapPanel map = panel.getMapPanel();
		MapJobs.edt(() -> {
			MapJobs.find(panel, JTabbedPane.class, null).setSelectedIndex(2);
			MapJobs.find(map, JButton.class, "Рассчитать").doClick();
		});
		assertEquals(List.of(), TestShell.DIALOGS.subList(shown, TestShell.DIALOGS.size()));
		CalcArea ca = map.getResultPollutants().keySet().iterator().next();
		assertEquals(301, map.getResultPollutants(ca).get(0).getCode());
		PointSource stack = map.getResultSources(new AreaPollutant(ca.getNumber(), 301)).get(0);
		assertEquals(0.4200, stack.getCm(), 0.0005);
		assertEquals(299.6, stack.getXm(), 0.05);
		MapJobs.close(panel);
	}

	/**
	 * A cold stack with vm' ≥ 0.5 (п. 2.4), a branch the inventory does not reach, with the map as
	 * the calculator: Cm = A·M·F·n·η·D/(8·V1·H^(4/3)), n from vm'. H = 20, D = 1, w0 = 10: V1 =
	 * 7.854, vm' = 1.3·10·1/20 = 0.65, n = 0.532·0.4225 − 2.13·0.65 + 3.13 = 1.9702, Cm =
	 * 140·5·1.9702·1/20^(4/3)·1/(8·7.854) = 1379.1/54.288/62.832 = 0.4043; Xm = 11.4·vm'·H = 148.2,
	 * Um = vm' = 0.65.
	 */
	@Test
	void coldStackWithFastExit() throws Exception {
		Ond86Panel panel = (Ond86Panel) MapJobs.show(MapJobs.view(JNDI, MapJobs.YEAR, -1));
		EmissionSourceDetails es = new EmissionSourceDetails(1, "Источник");
		es.setKind(EmissionSource.Kind.точечный);
		es.setHeight(20);
		es.setDiameter(1f);
		es.setRate(10f);
		es.setTemperature(20);
		PointSource ps = new PointSource(panel.getMapPanel(), "NU", es, 5, 1f, new Point2D.Double(0, 0));
		ps.calc();
		MapJobs.close(panel);
		assertEquals(0.4043, ps.getCm(), 0.0005);
		assertEquals(148.2, ps.getXm(), 0.05);
		assertEquals(0.65, ps.getUm(), 1e-5);
	}

	/**
	 * A low cold vent (п. 2.14: H ≤ 10 and x < Xm): on the axis s1 gives way to s1H = 0.125(10 − H)
	 * + 0.125(H − 2)·s1. H = 5, D = 0.5, w0 = 2: vm' = 1.3·2·0.5/5 = 0.26 < 0.5, so Cm = A·M·F·0.9/H^(7/3)
	 * = 140·5·0.9/42.75 = 14.74 and Xm = 5.7·H = 28.5. At x = 14.25, x/Xm = 0.5: s1 = 3·0.0625 −
	 * 8·0.125 + 6·0.25 = 0.6875, s1H = 0.625 + 0.375·0.6875 = 0.8828, Cx = 0.8828·Cm = 13.01 (not
	 * 0.6875·Cm = 10.13).
	 */
	@Test
	void lowSourceNearThePipeTakesTheLowSourceProfile() throws Exception {
		Ond86Panel panel = (Ond86Panel) MapJobs.show(MapJobs.view(JNDI, MapJobs.YEAR, -1));
		EmissionSourceDetails es = new EmissionSourceDetails(1, "Вентиляция");
		es.setKind(EmissionSource.Kind.точечный);
		es.setHeight(5);
		es.setDiameter(0.5f);
		es.setRate(2f);
		es.setTemperature(20);
		PointSource ps = new PointSource(panel.getMapPanel(), "NU", es, 5, 1f, new Point2D.Double(0, 0));
		ps.calc();
		MapJobs.close(panel);
		assertEquals(14.74, ps.getCm(), 0.01);
		assertEquals(28.5, ps.getXm(), 0.05);
		assertEquals(0.8828 * ps.getCm(), ps.getCx(14.25), 0.001);
		assertEquals(13.01, ps.getCx(14.25), 0.01);
	}

	/**
	 * A low vent (H = 5) 20 m upwind of a house 10 m high, 40 m across the wind and 4 m along it:
	 * l = min(10, 40) = 10, the vent stands beyond l3 = l, so its shadow reaches from xn = 20 − 10 =
	 * 10 to xv = l1 + 4 + 20 = 40 + 24 = 64. With the wind from the vent to the house the point 25 m
	 * downwind, just past the house, has one value whether the vent is taken fresh or after the
	 * opposite wind, where it stands to the lee with xv = |l1 − 20| = 20.
	 */
	@Test
	void windwardShadowDoesNotDependOnThePreviousWind() throws Exception {
		Ond86Panel panel = (Ond86Panel) MapJobs.show(MapJobs.view(JNDI, MapJobs.YEAR, -1));
		EmissionSourceDetails es = new EmissionSourceDetails(1, "Вентиляция");
		es.setKind(EmissionSource.Kind.точечный);
		es.setHeight(5);
		es.setDiameter(0.5f);
		es.setRate(2f);
		es.setTemperature(20);
		double[] c = new double[2];
		for (int i = 0; i < 2; i++) {
			PointSource ps = new PointSource(panel.getMapPanel(), "NU", es, 5, 1f, new Point2D.Double(0, 20));
			ps.calc();
			ps.setHouses(List.of(house()));
			if (i == 1)
				assertTrue(ps.getCHouses(0, 45, ps.getUm(), Math.PI, 2f) > 0);
			c[i] = ps.getCHouses(0, -5, ps.getUm(), 0, 2f);
		}
		MapJobs.close(panel);
		assertTrue(c[0] > 0);
		assertEquals(c[0], c[1], c[0] * 1e-9);
	}

	/** A house 10 m high across the y axis: x from −20 to 20, y from −4 to 0. */
	private static House house() {
		return new House() {
			public double getLength() { return 40; }
			public double getWidth() { return 4; }
			public double getAngle() { return 0; }
			public Point2D getP1() { return new Point2D.Double(-20, -2); }
			public Point2D getP2() { return new Point2D.Double(20, -2); }
			public double[] getCoords() { return new double[] {-20, 0, 20, 0, 20, -4, -20, -4}; }
			public double getHeight() { return 10; }
			public boolean contains(Point2D p) { return Math.abs(p.getX()) <= 20 && p.getY() <= 0 && p.getY() >= -4; }
			public String getName() { return "Дом"; }
			public double getLat() { return 0; }
			public double getLon() { return 0; }
		};
	}

	/**
	 * A line source and an area source (width 20) whose left end lies higher than the right, (0, 100)
	 * to (100, 0), give on their extension at (150, -50) the same maximum over the wind directions
	 * as their mirror images, (0, 0) to (100, 100), at (150, 150): the line is split along itself.
	 */
	@Test
	void descendingSourcesAreSplitAlongTheirLine() throws Exception {
		Ond86Panel panel = (Ond86Panel) MapJobs.show(MapJobs.view(JNDI, MapJobs.YEAR, -1));
		for (EmissionSource.Kind kind : List.of(EmissionSource.Kind.линейный, EmissionSource.Kind.площадной)) {
			EmissionSourceDetails es = new EmissionSourceDetails(1, "Источник");
			es.setKind(kind);
			es.setHeight(10);
			es.setDiameter(1f);
			es.setRate(5f);
			es.setAmount(3.93f);
			es.setAreaWidth(20);
			es.setTemperature(20);
			Point2D down1 = new Point2D.Double(0, 100), down2 = new Point2D.Double(100, 0);
			Point2D up1 = new Point2D.Double(0, 0), up2 = new Point2D.Double(100, 100);
			PointSource down = kind == EmissionSource.Kind.линейный ? new LineSource(panel.getMapPanel(), "NU", es, 5, 1f, down1, down2)
					: new SquareSource(panel.getMapPanel(), "NU", es, 5, 1f, down1, down2);
			PointSource up = kind == EmissionSource.Kind.линейный ? new LineSource(panel.getMapPanel(), "NU", es, 5, 1f, up1, up2)
					: new SquareSource(panel.getMapPanel(), "NU", es, 5, 1f, up1, up2);
			down.calc();
			up.calc();
			double cDown = 0, cUp = 0;
			for (int a = 0; a < 360; a++) {
				cDown = Math.max(cDown, down.getC(150, -50, up.getUm(), Math.toRadians(a), 2f));
				cUp = Math.max(cUp, up.getC(150, 150, up.getUm(), Math.toRadians(a), 2f));
			}
			assertTrue(cUp > 0, kind.name());
			assertEquals(cUp, cDown, cUp * 1e-3, kind.name());
		}
		MapJobs.close(panel);
	}

	/**
	 * A second variant of MAPVAR chosen in the variant box: the panel is built again for it, and
	 * the calc tab holds the new map, not the one of the first variant.
	 */
	@Test
	void anotherVariantIsCalculatedOnItsOwnMap() throws Exception {
		MapJobs.inventory("MAPVAR", 0, 0, inv -> MapJobs.stack(inv, new PollutantESDetails(301, "Азота диоксид", 20.0, 500.0)));
		String jndi = "weldalin.ecosafe/Air.context/Year0.context/Ond86Task0";
		TaskView view = MapJobs.view(jndi, "MAPVAR", MapJobs.YEAR, 0);
		MapController mc = (MapController) view.getController();
		while (mc.getVariants(view.getTaskParams()).size() < 2)
			mc.createVariant(view.getTaskParams());
		MapJobs.close(MapJobs.show(view));
		Ond86Panel panel = (Ond86Panel) MapJobs.show(MapJobs.view(jndi, "MAPVAR", MapJobs.YEAR, 0));
		Ond86MapPanel first = panel.getMapPanel();
		JComboBox<?> box = MapJobs.find(TestShell.all(panel, VariantPanel.class).get(0), JComboBox.class, null);
		MapJobs.edt(() -> box.setSelectedIndex(box.getSelectedIndex() == 0 ? 1 : 0));
		MapJobs.settle();
		Ond86MapPanel map = panel.getMapPanel();
		assertNotSame(first, map);
		MapJobs.edt(() -> {
			JTabbedPane tabs = MapJobs.find(panel, JTabbedPane.class, null);
			assertSame(map, ((MapContainer) tabs.getComponentAt(2)).getMapPanel());
		});
		calculate(panel, 301);
		CalcArea ca = map.getResultPollutants().keySet().iterator().next();
		assertEquals(0.4200, map.getResultSources(new AreaPollutant(ca.getNumber(), 301)).get(0).getCm(), 0.0005);
		MapJobs.close(panel);
	}

	/**
	 * A house drawn with "Здание" on the layer "Топооснова", its far corner then dragged in and on
	 * past the near one, where the house refuses it: its properties give the width it keeps (from
	 * its corners) and its height.
	 */
	@Test
	void houseKeepsItsWidthWhenItsCornerIsDraggedPastTheOther() throws Exception {
		Ond86Panel panel = (Ond86Panel) MapJobs.show(MapJobs.view(JNDI, MapJobs.YEAR, -1));
		Ond86MapPanel map = panel.getMapPanel();
		MapBean bean = map.getMapBean();
		MapJobs.edt(() -> {
			MapJobs.find(panel, JTabbedPane.class, null).setSelectedIndex(2);
			TestShell.all(map, JComboBox.class).stream().filter(c -> c.getItemCount() > 7 && "Топооснова".equals(c.getItemAt(7))).findFirst().get().setSelectedIndex(7);
		});
		MapJobs.settle();
		MapJobs.edt(() -> {
			MapJobs.find(panel, JToggleButton.class, "Здание").doClick();
			drag(bean, 100, 100, 300, 200);
			drag(bean, 300, 200, 150, 120);
			mouse(bean, MouseEvent.MOUSE_PRESSED, 550, 450); // beside the house: drawn
		});
		List<?> houses = ((HousesLayer) map.getMapHandler().get(HousesLayer.class)).getList().getTargets();
		AbstractRect house = (AbstractRect) houses.get(houses.size() - 1);
		double[] ll = house.getLatLonArray();
		UTMProjection proj = (UTMProjection) bean.getProjection();
		double width = proj.radtoUTM(ll[0], ll[1]).distance(proj.radtoUTM(ll[6], ll[7]));
		EditLayerPanel layer = TestShell.all(map, EditLayerPanel.class).stream().filter(EditLayerPanel::isShowing).findFirst().get();
		MapJobs.edt(() -> TestShell.all(layer, JTable.class).get(0).changeSelection(houses.size() - 1, 0, false, false));
		SwingUtilities.invokeLater(MapJobs.find(layer, JButton.class, "Свойства")::doClick); // its dialog is modal
		PropertyOmgDlg dlg = TestShell.window(PropertyOmgDlg.class);
		List<String> labels = TestShell.all(dlg, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
		Component widthLabel = TestShell.all(dlg, JLabel.class).get(labels.indexOf("Ширина"));
		List<Component> row = Arrays.asList(widthLabel.getParent().getComponents());
		JTextField widthField = (JTextField) row.get(row.indexOf(widthLabel) + 1);
		MapJobs.edt(dlg::dispose);
		MapJobs.close(panel);
		assertTrue(labels.contains("Высота"), labels.toString());
		assertEquals(width, Double.parseDouble(widthField.getText()), 0.05);
	}

	private static void drag(MapBean bean, int x1, int y1, int x2, int y2) {
		mouse(bean, MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(bean, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2);
		mouse(bean, MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(bean, MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	private static void mouse(MapBean bean, int id, int x, int y) {
		bean.dispatchEvent(new MouseEvent(bean, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * The inventory tab of MAPLIN: the line source (2, diameter 0.8 m) chosen after the stack (1,
	 * 1.2 m) shows its own diameter, read-only.
	 */
	@Test
	void lineSourceShowsItsOwnDiameter() throws Exception {
		lineInventory();
		Ond86Panel panel = (Ond86Panel) MapJobs.show(MapJobs.view("weldalin.ecosafe/Air.context/Year0.context/Ond86Task0", "MAPLIN", MapJobs.YEAR, 0));
		EmissionSourceMapPanel sources = TestShell.all(panel, EmissionSourceMapPanel.class).get(0);
		JTextField diameter = MapJobs.find(sources, JTextField.class, "Диаметр устья источника, м");
		MapJobs.edt(() -> {
			JTable table = sources.getSourcesTable();
			table.changeSelection(0, 0, false, false);
			assertEquals("1.2", diameter.getText());
			table.changeSelection(1, 0, false, false);
			assertEquals("0.8", diameter.getText());
			assertFalse(diameter.isEditable());
		});
		MapJobs.close(panel);
	}

	/**
	 * MAPLIN calculated, and its sources report ("Параметры источников") printed: the line source
	 * gives both of its ends, (900, 900) and (1000, 900).
	 */
	@Test
	void lineSourceIsReportedWithBothEnds() throws Exception {
		lineInventory();
		Ond86Panel panel = (Ond86Panel) MapJobs.show(MapJobs.view("weldalin.ecosafe/Air.context/Year0.context/Ond86Task0", "MAPLIN", MapJobs.YEAR, 0));
		calculate(panel, 301);
		MapJobs.edt(() -> {
			MapJobs.find(panel, JTabbedPane.class, null).setSelectedIndex(3);
			MapJobs.find(panel, JCheckBox.class, "Параметры источников").setSelected(true);
			MapJobs.find(panel, JButton.class, "Отчет").doClick();
		});
		ReportPane report = TestShell.all(panel, ReportPane.class).get(0);
		List<String> cells = new ArrayList<>();
		for (JReportModel sheet : report.getReportBook())
			for (int r = 0; r < sheet.getRowCount(); r++)
				for (int c = 0; c < sheet.getColumnCount(); c++)
					cells.add(sheet.getReportCell(r, c).getText());
		assertTrue(cells.contains("900.0\n1000.0"), cells.toString());
		assertTrue(cells.contains("900.0\n900.0"), cells.toString());
		MapJobs.close(panel);
	}

	/**
	 * The inventory of MAPLIN without a year: the stack (1) and a line source (2) from (900, 900)
	 * to (1000, 900), diameter 0.8 m, both with NO2.
	 */
	private static void lineInventory() throws Exception {
		MapJobs.inventory("MAPLIN", 0, 0, inv -> {
			MapJobs.stack(inv, new PollutantESDetails(301, "Азота диоксид", 20.0, 500.0));
			EmissionSource line = inv.addSource();
			line.setNumber(2);
			line.setName("Галерея");
			line.setKind(EmissionSource.Kind.линейный);
			line.setHeight(10f);
			line.setDiameter(0.8f);
			line.setAmount(3.93f);
			line.setRate(5f);
			line.setTemperature(20f);
			line.setHours(8760);
			line.setX1(900);
			line.setY1(900);
			line.setX2(1000);
			line.setY2(900);
			line.setPollutants(Arrays.asList(new PollutantESDetails(301, "Азота диоксид", 1.0, 30.0)));
		});
	}

	/** As the user: the inventory, then the map with the pollutants checked, then "Рассчитать". */
	private static void calculate(Ond86Panel panel, Integer... codes) throws Exception {
		Ond86MapPanel map = panel.getMapPanel();
		JTabbedPane tabs = MapJobs.find(panel, JTabbedPane.class, null);
		MapJobs.edt(() -> tabs.setSelectedIndex(0));
		MapJobs.settle();
		MapJobs.edt(() -> tabs.setSelectedIndex(2));
		MapJobs.settle();
		MapJobs.edt(() -> {
			// the check column (0) of the pollutant table, by the code that opens its name (column 1)
			JTable polls = TestShell.all(map, JTable.class).stream().filter(t -> "Рассчитываемые вещества".equals(t.getColumnName(1))).findFirst().get();
			for (int row = 0; row < polls.getRowCount(); row++)
				polls.setValueAt(Arrays.asList(codes).contains(Integer.valueOf(polls.getValueAt(row, 1).toString().trim().split(" ")[0])), row, 0);
			MapJobs.find(map, JButton.class, "Рассчитать").doClick();
		});
	}

	/**
	 * Cm, Xm, Um of the two sources by OND-86 (п. 2.1-2.5, 4.1; A = 140 and the air 23.6 °C of the
	 * summer of region 45, F = 1, η = 1) and the maximum on the area, where the two shares add up.
	 * Hot stack H = 30, D = 1.2, w0 = 4.863 (V1 = 5.5), ΔT = 96, M = 20 g/s: f = 1000·w0²·D/(H²·ΔT)
	 * = 0.3285, m = 1/(0.67 + 0.1√f + 0.34∛f) = 1.0396, vm = 0.65∛(V1·ΔT/H) = 1.6908, n = 0.532vm²
	 * − 2.13vm + 3.13 = 1.0495, Cm = A·M·F·m·n·η/(H²∛(V1·ΔT)) = 0.4200; d = 4.95vm(1 + 0.28∛f) =
	 * 9.986, Xm = (5 − F)/4·d·H = 299.6; Um = vm. Cold vent H = 15, D = 0.5, w0 = 5.093, 20 °C (ΔT
	 * < 0 counts as 0), M = 1 g/s: vm' = 1.3·w0·D/H = 0.2207 < 0.5, so Cm = A·M·F·m'·η/H^(7/3) with
	 * m' = 0.9: 126/555.0 = 0.2270; Xm = 5.7·H = 85.5, Um = 0.5.
	 */
	private static void checkResult(Ond86MapPanel map) {
		CalcArea ca = map.getResultPollutants().keySet().iterator().next();
		List<ResultPollutant> polls = map.getResultPollutants(ca);
		assertEquals(1, polls.size());
		assertEquals(301, polls.get(0).getCode());
		AreaPollutant ap = new AreaPollutant(ca.getNumber(), 301);
		List<PointSource> sources = map.getResultSources(ap);
		assertEquals(2, sources.size());
		PointSource stack = sources.get(0).getNumber() == 1 ? sources.get(0) : sources.get(1);
		PointSource vent = sources.get(0).getNumber() == 2 ? sources.get(0) : sources.get(1);
		assertEquals(0.4200, stack.getCm(), 0.0005);
		assertEquals(299.6, stack.getXm(), 0.05);
		assertEquals(1.691, stack.getUm(), 0.001);
		assertEquals(0.2270, vent.getCm(), 0.0005);
		assertEquals(85.5, vent.getXm(), 0.05);
		assertEquals(0.5, vent.getUm(), 1e-6);
		List<ControlPoint> points = map.getControlPoints(ap);
		ControlPoint max = null;
		for (ControlPoint cp : points) {
			if (cp.getKind() == PointKind.Max_Point && (max == null || cp.getConcPdk() > max.getConcPdk()))
				max = cp;
		}
		assertNotNull(max);
		// at the maximum of the area the shares of both sources add up (the stack alone gives at
		// most 2.1 ПДК, the vent 1.135)
		assertEquals(2, max.getSources().size());
		float sum = 0;
		for (SourceConc sc : max.getSources())
			sum += sc.getCpdk();
		assertEquals(max.getConcPdk(), sum, 0.011);
		assertTrue(max.getConcPdk() > 1.5f && max.getConcPdk() < 2.1f + 1.135f, "max " + max.getConcPdk());
	}
}
