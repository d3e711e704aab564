/*
 * Shows an image under a bold, centred heading, with a centred line of text below it, in an
 * 800x600 dialog. The constructor copies strings from the array by position before calling
 * initialize, because the window title and labels read those fields when they are built.
 */
package weldalin.common.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class NomoView extends javax.swing.JDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These indexes match the array positions the constructor reads: 0 is the window caption, 1
	 * the heading, 2 the bottom text.
	 */
	public final int TEXT_INDEX_CAPTION = 0;
	public final int TEXT_INDEX_TITLE   = 1;
	public final int TEXT_INDEX_TEXT   = 2;
	public final int TEXT_INDEX_REM     = 3;
		
	private javax.swing.JPanel viewPanel;
	private javax.swing.JPanel imagePanel;
	
	BufferedImage image;
	
	private String caption;
	private String title;
	private String text;
	private String rem;
	/**
	 * text must not be null. Entries beyond the array's length leave their fields null; for
	 * example, a length-2 array sets only caption and title, so the bottom label is created with
	 * null text.
	 */
	public NomoView(BufferedImage image, String [] text) {
		this.image = image;
		if (text.length>0)
			this.caption = text[0];
		if (text.length>1)
			this.title = text[1];
		if (text.length>2)
			this.text = text[2];
		if (text.length>3)
			this.rem = text[3];
		initialize();
	}

	private void initialize() {
		this.setSize(800, 600);
		this.setTitle(caption);
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setContentPane(getViewPanel());
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				NomoView.this.setVisible(false);
			}
		});
		
		and.swing.Utils.screenCenter(this);
	}

	private javax.swing.JPanel getViewPanel() {
		if (viewPanel ==null){
			viewPanel = new JPanel(new BorderLayout());
			JPanel titlePanel = new JPanel(new BorderLayout());
			JLabel titleLabel = new JLabel(title); 
			// Keeps the dialog's font face but forces bold at 14 points for the heading.
			titleLabel.setFont(new Font(getFont().getFontName(),java.awt.Font.BOLD, 14));
			titleLabel.setHorizontalAlignment(JLabel.CENTER);
			titlePanel.add(titleLabel,BorderLayout.CENTER);
			titlePanel.setSize(new Dimension(80,0));
			viewPanel.add(titlePanel,BorderLayout.NORTH);
			viewPanel.add(getImagePanel(),BorderLayout.CENTER);
			JPanel textPanel = new JPanel(new BorderLayout());
			JLabel textLabel = new JLabel(text);
			textLabel.setHorizontalAlignment(JLabel.CENTER);
			textPanel.add(textLabel,BorderLayout.CENTER);
			
			viewPanel.add(textPanel,BorderLayout.SOUTH);
		}
		return viewPanel;
	}

	private javax.swing.JPanel getImagePanel() {
		if (imagePanel == null){
			imagePanel = new JPanel()
			{
				@Override
				public void paintComponent(Graphics g)
				{
					// Draws the image at its natural size from the panel's top-left corner,
					// without scaling; any part larger than the centre area is clipped.
					g.drawImage(image,  0,0, null);
				}
			};
		}
		return imagePanel;
	}

}
