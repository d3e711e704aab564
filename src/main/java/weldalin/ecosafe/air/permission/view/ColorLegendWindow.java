/*
 * Shows a 350×180 frame whose panel has one row per legend entry: a bordered color swatch, then
 * its caption rendered as HTML.
 */
package weldalin.ecosafe.air.permission.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Legend colors
 * 
 */
public class ColorLegendWindow extends JFrame
{
	private JPanel legendZVPanel;
	/**
	 * Read by index together with lTitle; both stay null for the no-argument and title-only
	 * constructors, which leaves the legend panel empty.
	 */
	private Color[] lColor;
	private String[] lTitle;

	/**
	 * Generate window.
	 */
	public ColorLegendWindow()
	{
		this("Легенда цветов ЗВ");
	}
			
	/**
	 * Generate window.
	 */
	public ColorLegendWindow(String title)
	{
		super(title);
		initialize();
	}
	/**
	 * Generate window.
	 */
	public ColorLegendWindow(String title, String[] lTitle, Color[] lColor)
	{
		super(title);
		this.lTitle=lTitle;
		this.lColor=lColor;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize()
	{
		setSize(350, 180);
		add(getZVLegendPanel());
	}

	/**
	 * Builds the panel on first call and caches it. Rows stop at the shorter of the two arrays, so
	 * three titles with two colors give two rows. Column 0, 50 px wide, holds the swatch; column
	 * 1, 250 px wide, holds the label.
	 */
	private JPanel getZVLegendPanel()
	{
		if(legendZVPanel==null)
		{
			GridBagLayout layout;
			
			layout= new GridBagLayout();
			legendZVPanel = new JPanel(layout);
			layout.columnWidths=new int[] {50,250}; 
			GridBagConstraints c= new GridBagConstraints();
			c.insets = new Insets(2, 2, 2, 2);
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			if(lTitle!=null && lColor!=null)
				for(int i=0;i<lTitle.length && i<lColor.length; i++)
				{
					JPanel cPanel = new JPanel();
					cPanel.setBorder(new LineBorder(Color.BLACK));
					cPanel.setBackground(lColor[i]);
					cPanel.setPreferredSize(new Dimension(20,50));
					cPanel.setMaximumSize(new Dimension(20,50	));
					c.gridx = 0;
					c.gridy = i;
					legendZVPanel.add(cPanel,c);
					c.gridx = 1;
					// The html tags make the JLabel render the caption as HTML rather than plain
					// text.
					legendZVPanel.add(new JLabel("<html>"+lTitle[i]+"</html>"),c);
				}
		}
		return legendZVPanel;
	}
}
