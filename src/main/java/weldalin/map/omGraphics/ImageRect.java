/*
 * Rectangle that draws an image when one is set and otherwise draws its outline. It adds custom
 * serialization so the image travels as encoded bytes after the default fields. Write and read
 * must keep the same order: default fields first, then the image.
 */
package weldalin.map.omGraphics;

import weldalin.map.layer.AbstractRect;
import weldalin.map.proj.UTMProjection;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

public class ImageRect extends AbstractRect {
	
	private static final long serialVersionUID = 1L;
	
	public ImageRect() {
		super();
	}
	
	public ImageRect(BufferedImage image, String imageFormat) {
		this.image = image;
		this.imageFormat = imageFormat;
	}
	
	public ImageRect(UTMProjection proj, Point2D p1, Point2D p2, double width) {
		super(proj, p1, p2, width);
	}
	
	@Override
	public boolean shouldRenderFill() {
		return true;
	}
	
	@Override
	public void render(Graphics g) {
		if (image != null)
			drawImage(g);
		else if (shouldRenderEdge()) {
			setGraphicsForEdge(g);
			draw(g);
		}
		renderLabel(g);
	}
	
	/**
	 * Chooses a writable format first. A null format, or one not listed by ImageIO's writers,
	 * becomes "png". A RenderedImage is written as is. Any other image is painted into a 3-byte
	 * BGR BufferedImage, written, and kept as the new image.
	 */
	private void writeObject(ObjectOutputStream objectstream) throws IOException {
		if (image != null) {
			if (imageFormat == null || !checkImageWriterFormat(imageFormat))
				imageFormat = "png";
		}
		objectstream.defaultWriteObject();
		if (image != null) {
			if (image instanceof RenderedImage)
				ImageIO.write((RenderedImage) image, imageFormat, objectstream);
			else {
				BufferedImage bufImage = new BufferedImage(image.getWidth(this), image.getHeight(this), BufferedImage.TYPE_3BYTE_BGR);
				Graphics2D g = bufImage.createGraphics();
				g.drawImage(image, 0, 0, this);
				ImageIO.write(bufImage, imageFormat, objectstream);
				image = bufImage;
			}
		}
	}
	
	/**
	 * Reads the default fields, then decodes the image bytes that writeObject appended.
	 */
	private void readObject(ObjectInputStream objectstream) throws IOException, ClassNotFoundException {
		try {
			objectstream.defaultReadObject();
			image = ImageIO.read(objectstream);
		} catch (ClassNotFoundException ce) {
			System.out.println("class not found");
		}
	}
	
	/**
	 * Exact, case-sensitive match against the format names ImageIO can write.
	 */
	private boolean checkImageWriterFormat(String imageFormat) {
		String[] imageWriterFormatNames = ImageIO.getWriterFormatNames();
		for (int i = 0; i < imageWriterFormatNames.length; i++)
			if (imageFormat.equals(imageWriterFormatNames[i]))
				return true;
		return false;
	}
}
