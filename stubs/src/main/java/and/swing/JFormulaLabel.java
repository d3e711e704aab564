// Stand-in for the and library's Swing component JFormulaLabel: a label that shows a TeX-like formula (indices, powers, fractions, sums, Greek letters) as html.
package and.swing;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Understands {@code _x} and {@code _{...}} (index), {@code ^x} and {@code ^{...}} (power),
 * {@code \frac{a}{b}}, {@code \sqrt{x}}, {@code \sum}, {@code \text{...}}, {@code \mathbf{...}},
 * {@code \bigg} before a bracket, {@code \cdot} and the Greek letters; the formula is drawn in
 * italics at the given size.
 */
public class JFormulaLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_SIZE = 14;

	private String formula;
	private int formulaSize;

	public JFormulaLabel(String formula) {
		this(formula, DEFAULT_SIZE);
	}

	public JFormulaLabel(String formula, int size) {
		super();
		this.formulaSize = size;
		setFormula(formula);
	}

	private void setFormula(String formula) {
		this.formula = formula == null ? "" : formula;
		update();
	}

	public void setFormulaSize(int size) {
		this.formulaSize = size;
		update();
	}

	private void update() {
		setFont(getFont() == null ? null : getFont().deriveFont(Font.PLAIN, (float) formulaSize));
		setText(formula.length() == 0 ? "" : "<html><i>" + toHtml(formula) + "</i></html>");
	}

	/** The formula as html (without the html tags around it). */
	public static String toHtml(String formula) {
		return new Parser(formula).parseUntil('\0');
	}

	private static final String[][] SYMBOLS = { { "alpha", "\u03b1" }, { "beta", "\u03b2" }, { "gamma", "\u03b3" },
			{ "delta", "\u03b4" }, { "epsilon", "\u03b5" }, { "zeta", "\u03b6" }, { "eta", "\u03b7" },
			{ "theta", "\u03b8" }, { "iota", "\u03b9" }, { "kappa", "\u03ba" }, { "lambda", "\u03bb" },
			{ "mu", "\u03bc" }, { "nu", "\u03bd" }, { "xi", "\u03be" }, { "pi", "\u03c0" }, { "rho", "\u03c1" },
			{ "sigma", "\u03c3" }, { "tau", "\u03c4" }, { "upsilon", "\u03c5" }, { "phi", "\u03c6" },
			{ "chi", "\u03c7" }, { "psi", "\u03c8" }, { "omega", "\u03c9" }, { "Gamma", "\u0393" },
			{ "Delta", "\u0394" }, { "Theta", "\u0398" }, { "Lambda", "\u039b" }, { "Pi", "\u03a0" },
			{ "Sigma", "\u03a3" }, { "Phi", "\u03a6" }, { "Psi", "\u03a8" }, { "Omega", "\u03a9" },
			{ "cdot", "\u00b7" }, { "times", "\u00d7" }, { "neq", "\u2260" }, { "ne", "\u2260" },
			{ "le", "\u2264" }, { "leq", "\u2264" }, { "ge", "\u2265" }, { "geq", "\u2265" },
			{ "approx", "\u2248" }, { "infty", "\u221e" }, { "pm", "\u00b1" }, { "circ", "\u00b0" },
			{ "sum", "<font size=+1>\u2211</font>" }, { "prod", "<font size=+1>\u220f</font>" } };

	/** A small recursive reader of the formula text. */
	private static class Parser {
		private final String s;
		private int pos;

		Parser(String s) {
			this.s = s;
		}

		/** Reads up to the closing character (not consumed here) or the end. */
		String parseUntil(char end) {
			StringBuilder out = new StringBuilder();
			while (pos < s.length() && s.charAt(pos) != end) {
				out.append(parseItem());
			}
			return out.toString();
		}

		/** A group {...} or a single item. */
		String parseArgument() {
			skipSpaces();
			if (pos < s.length() && s.charAt(pos) == '{') {
				pos++;
				String r = parseUntil('}');
				if (pos < s.length()) {
					pos++;
				}
				return r;
			}
			return pos < s.length() ? parseItem() : "";
		}

		private void skipSpaces() {
			while (pos < s.length() && s.charAt(pos) == ' ') {
				pos++;
			}
		}

		String parseItem() {
			char c = s.charAt(pos++);
			switch (c) {
			case '_':
				return "<sub>" + parseArgument() + "</sub>";
			case '^':
				return "<sup>" + parseArgument() + "</sup>";
			case '{': {
				String r = parseUntil('}');
				if (pos < s.length()) {
					pos++;
				}
				return r;
			}
			case '~':
				return "&nbsp;";
			case '\\':
				return parseCommand();
			default:
				return escape(c);
			}
		}

		String parseCommand() {
			if (pos >= s.length()) {
				return "\\";
			}
			char c = s.charAt(pos);
			if (!Character.isLetter(c)) {
				pos++;
				switch (c) {
				case ',':
				case ';':
				case ':':
				case ' ':
					return "&nbsp;";
				case '\\':
					return "<br>";
				default:
					return escape(c);
				}
			}
			int start = pos;
			while (pos < s.length() && Character.isLetter(s.charAt(pos))) {
				pos++;
			}
			String name = s.substring(start, pos);
			if (name.equals("frac")) {
				String a = parseArgument();
				String b = parseArgument();
				return bracketed(a) + "/" + bracketed(b);
			}
			if (name.equals("sqrt")) {
				return "\u221a(" + parseArgument() + ")";
			}
			if (name.equals("text") || name.equals("mathrm") || name.equals("textrm")) {
				return "<span style='font-style:normal'>" + parseArgument() + "</span>";
			}
			if (name.equals("mathbf") || name.equals("textbf")) {
				return "<b>" + parseArgument() + "</b>";
			}
			if (name.startsWith("big") || name.startsWith("Big") || name.equals("left") || name.equals("right")) {
				// a bigger bracket: the bracket itself follows
				if (pos < s.length()) {
					return "<font size=+1>" + parseItem() + "</font>";
				}
				return "";
			}
			for (String[] sym : SYMBOLS) {
				if (sym[0].equals(name)) {
					return sym[1];
				}
			}
			return escape(name);
		}

		/** Puts brackets round a numerator or denominator of more than one simple item. */
		private static String bracketed(String html) {
			String plain = html.replaceAll("<[^>]*>", "");
			if (plain.matches("[\\p{L}\\p{N}.,']*")) {
				return html;
			}
			return "(" + html + ")";
		}

		private static String escape(char c) {
			switch (c) {
			case '<':
				return "&lt;";
			case '>':
				return "&gt;";
			case '&':
				return "&amp;";
			default:
				return String.valueOf(c);
			}
		}

		private static String escape(String text) {
			StringBuilder b = new StringBuilder();
			for (char c : text.toCharArray()) {
				b.append(escape(c));
			}
			return b.toString();
		}
	}
}
