/*
 * Turns mouse input into a compass angle and draws it. Each press or drag computes the pointer's
 * direction from the component centre and passes it to setAngle. setAngle wraps the value, stores
 * it, repaints and notifies listeners. paintComponent reads only the stored angle, so a call to
 * setAngle from code and a mouse choice redraw the same way.
 */
package weldalin.map.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Роза ветров для выбора направления ветра: щелчок или перетаскивание мышью задает угол в
 * градусах от севера по часовой стрелке (0..359), стрелка показывает выбранное направление.
 * Изменение угла сообщается свойством {@link ByWindPanel#ANGLE_PROPERTY}.
 */
public class WindRoseChooser extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final String[] NAMES = { "С", "СВ", "В", "ЮВ", "Ю", "ЮЗ", "З", "СЗ" };

	private int angle;

	public WindRoseChooser() {
		setPreferredSize(new Dimension(110, 110));
		setFont(new Font("Dialog", Font.PLAIN, 10));
		MouseAdapter ma = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				choose(e);
			}

			public void mouseDragged(MouseEvent e) {
				choose(e);
			}
		};
		addMouseListener(ma);
		addMouseMotionListener(ma);
	}

	private void choose(MouseEvent e) {
		double dx = e.getX() - getWidth() / 2.0;
		double dy = e.getY() - getHeight() / 2.0;
		// A press exactly at the centre has no direction; atan2(0, 0) would give 0 and jump the
		// angle to north, so the event is ignored.
		if (dx == 0 && dy == 0) {
			return;
		}
		// The y axis points down on screen, so atan2(dx, -dy) measures clockwise from straight up.
		// A pointer 10 px right gives atan2(10, 0) = 90 (east). A pointer 10 px below gives 180. A
		// pointer 10 px left gives -90, which setAngle turns into 270.
		setAngle((int) Math.round(Math.toDegrees(Math.atan2(dx, -dy))));
	}

	public int getAngle() {
		return angle;
	}

	/** Задает угол; значение приводится к 0..359. */
	public void setAngle(int a) {
		// Java's % keeps the sign of the dividend, so the value is taken modulo 360 twice. For
		// -90: -90 % 360 = -90, plus 360 = 270, and 270 % 360 = 270. For 725 the result is 5.
		a = ((a % 360) + 360) % 360;
		int old = angle;
		angle = a;
		repaint();
		// No event is delivered when old equals the new value.
		firePropertyChange(ByWindPanel.ANGLE_PROPERTY, old, a);
	}

	protected void paintComponent(Graphics g1) {
		// A copy of the Graphics is used so the antialiasing hint and the 2 px stroke do not leak
		// to the caller's context; it is disposed at the end.
		Graphics2D g = (Graphics2D) g1.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth(), h = getHeight();
		double cx = w / 2.0, cy = h / 2.0;
		// A 14 px margin is kept inside the smaller side so the labels, drawn at r + 8, stay
		// inside the component.
		double r = Math.min(w, h) / 2.0 - 14;
		g.setColor(Color.gray);
		g.drawOval((int) (cx - r), (int) (cy - r), (int) (2 * r), (int) (2 * r));
		FontMetrics fm = g.getFontMetrics();
		for (int i = 0; i < 8; i++) {
			double a = Math.toRadians(i * 45);
			double x = cx + Math.sin(a) * r, y = cy - Math.cos(a) * r;
			g.drawLine((int) cx, (int) cy, (int) x, (int) y);
			double tx = cx + Math.sin(a) * (r + 8), ty = cy - Math.cos(a) * (r + 8);
			g.drawString(NAMES[i], (float) (tx - fm.stringWidth(NAMES[i]) / 2.0),
					(float) (ty + fm.getAscent() / 2.0 - 1));
		}
		double a = Math.toRadians(angle);
		g.setColor(Color.red);
		g.setStroke(new BasicStroke(2f));
		g.drawLine((int) cx, (int) cy, (int) (cx + Math.sin(a) * r), (int) (cy - Math.cos(a) * r));
		g.setColor(Color.black);
		g.drawString(angle + "°", (float) (cx + 3), (float) (cy + fm.getAscent() + 2));
		g.dispose();
	}
}
