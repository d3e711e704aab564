/*
 * Lets the user pick a picture file and place it on the editor layer as an ImageRect, in place of
 * starting interactive drawing for that class. activateDrawingTool catches the image class name
 * and calls createScalingRaster. That method runs createGraphic, which calls selectFile, reads the
 * file with ImageIO, builds the graphic through createImageRect and sizes it in initGraphic. The
 * result is then added to the layer's list and regenerated, and the map worker is marked dirty.
 * Both the layer and its projection are cast, so they must be an AiEditorLayer and a
 * UTMProjection.
 */
package weldalin.map.layer;

import weldalin.map.omGraphics.ImageRect;
import weldalin.map.proj.UTMProjection;

import and.swing.DefaultErrorHandler;
import and.swing.ImagePreview;
import and.util.Utilities;

import com.bbn.openmap.Environment;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.layer.editor.DrawingEditorTool;
import com.bbn.openmap.layer.editor.EditorLayer;
import com.bbn.openmap.tools.drawing.OMDrawingToolMouseMode;
import com.bbn.openmap.util.FileUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

public class AiDrawingEditorTool extends DrawingEditorTool {

	public AiDrawingEditorTool(EditorLayer layer) {
		super(layer);
	}
	
	/**
	 * Supplies the package's own OMDrawingTool; the return type requires it to be an OpenMap
	 * OMDrawingTool.
	 */
	protected com.bbn.openmap.tools.drawing.OMDrawingTool createDrawingTool() {
        return new OMDrawingTool();
    }

	/**
	 * Detaches from the previous delegator first so property events are not received from two
	 * delegators. A null argument only detaches. Otherwise the layer's mouse mode is registered
	 * with the new delegator.
	 */
	public void setMouseDelegator(MouseDelegator mouseDelegator) {
        if (this.mouseDelegator != null) {
            this.mouseDelegator.removePropertyChangeListener(this);
        }

        this.mouseDelegator = mouseDelegator;

        if (this.mouseDelegator == null) {
            return;
        }

        EditorLayer el = (EditorLayer)getLayer();

        if (el != null) {
            this.mouseDelegator.addMouseMode(el.getMouseMode());
        }

        this.mouseDelegator.addPropertyChangeListener(this);
    }
	
    /**
     * Built once and cached; the cast assumes the superclass face is a JToolBar, and the separator
     * at index 0 goes before its existing buttons.
     */
    public Container getFace() {
        if (face == null) {
        	face = super.getFace();
        	((JToolBar)face).add(new JToolBar.Separator(null), 0 );
        	((JToolBar)face).addSeparator();
        	((JToolBar)face).setBorder(null);
        } 
        return face;
    }
    
  //----------------------------------------------------------
    //растровое изображение с масштабированием
    private void createScalingRaster() {
        //Ищем файл с картинкой
    	ImageRect omg = createGraphic();
        // Null means the user cancelled or loading failed, and a failure has already been
        // reported.
        if (omg != null) {
        	getLayer().getList().add(omg);
        	getLayer().getList().setNeedToRegenerate(true);
        	// The new graphic and then the whole list are regenerated against the current
        	// projection, so the image is drawn without waiting for a projection change.
        	omg.generate( getLayer().getProjection() );
        	getLayer().getList().regenerate( getLayer().getProjection() );
        	((AiEditorLayer)getLayer()).getMapWorker().setDirty();
        }
    }

    private ImageRect createGraphic() {
        String pathToFile = selectFile();             //Запрашиваем выбор файла
        if (pathToFile == null) return null;          //Отмена выбора
        String format = Utilities.getFileExtension(pathToFile);
        try {
    		BufferedImage image = ImageIO.read( new File(pathToFile) );
    		// ImageIO.read returns null when no reader handles the file, so that case joins the
    		// read-error path.
    		if (image == null) throw new IOException(pathToFile);
	        ImageRect g = createImageRect(image, format);
	        initGraphic(g);
            return g;
		} catch (IOException e) {
			e.printStackTrace();
	        DefaultErrorHandler.getInstance().showError("\u041e\u0448\u0438\u0431\u043A\u0430 \u0447\u0442\u0435\u043D\u0438\u044F \u0444\u0430\u0439\u043B\u0430 - " + pathToFile);
	        return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
	        DefaultErrorHandler.getInstance().showError("\u041D\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043F\u0430\u043C\u044F\u0442\u0438 \u0434\u043B\u044F \u0437\u0430\u0433\u0440\u0443\u0437\u043A\u0438 \u0440\u0438\u0441\u0443\u043D\u043A\u0430");
	        return null;
		}
    }

    /**
     * Subclass hook; format is the file's extension, as returned by Utilities.getFileExtension.
     */
    protected ImageRect createImageRect(BufferedImage image, String format){
    	return new ImageRect(image, format);
    }
	
    /**
     * Must name the class that createImageRect returns, because activateDrawingTool compares
     * against it.
     */
    protected String getImageClassName(){
    	return ImageRect.class.getName();
    }
    
    //обработчик выбора файла
    protected String selectFile() {
        // Extensions are matched case-insensitively, and directories pass so the user can
        // navigate.
        FileFilter fileFilter = new FileFilter(){
        	public boolean accept(File f){
        		String format = Utilities.getFileExtension(f);
                if (format != null) format = format.toLowerCase();
        		if (   f.isDirectory()
        			|| "gif".equals(format)
                    || "jpg".equals(format)
                    || "jpeg".equals(format)
                    || "bmp".equals(format)
                    || "png".equals(format) ) return true;
        		return false;
        	}
			public String getDescription() {return "\u0424\u0430\u0439\u043B\u044B \u0441 \u0440\u0438\u0441\u0443\u043D\u043A\u0430\u043C\u0438";}
        };
        // Opens in the directory stored under "lastchosendirectory", or in the user's home
        // directory when none is stored.
        File startingPoint = new File(Environment.get("lastchosendirectory", System.getProperty("user.home")));
        JFileChooser fileChooser = new JFileChooser( startingPoint );
        fileChooser.setFileFilter(fileFilter);
		fileChooser.setDialogTitle("\u0412\u044B\u0431\u0435\u0440\u0438\u0442\u0435 \u0444\u0430\u0439\u043B \u0441 \u0440\u0438\u0441\u0443\u043D\u043A\u043E\u043C");
        ImagePreview ip = new ImagePreview(fileChooser);
        ip.setPreferredSize(new Dimension(200, 100));
        fileChooser.setAccessory(ip);
        int state = fileChooser.showOpenDialog(null);
        return FileUtils.handleResponse(fileChooser, state);
    }
    
    public void initGraphic(ImageRect g){
		RenderedImage ii = (RenderedImage) g.getImage();
		
        //Четыре угла изображения в координатах карты; ширина не более 800 точек экрана
    	Point p1 = new Point(0,0);
    	// Only the width is capped. A 1600x1200 image gives scale 0.5 and a corner at (800,600). A
    	// 640x480 image keeps scale 1.
    	double scale = (ii.getWidth()>800)?800./ii.getWidth():1;
    	Point2D p2 = new Point2D.Double(ii.getWidth()*scale, ii.getHeight()*scale);
    	
    	// Screen pixels map to map coordinates, where Y is latitude and X is longitude; p1 is the
    	// view's top-left pixel.
    	Point2D lp1 = getLayer().getProjection().inverse(p1);
    	Point2D lp2 = getLayer().getProjection().inverse(p2);
    	
    	UTMProjection proj = (UTMProjection)getLayer().getProjection();
    	// Corners go clockwise from the top-left: 1 top-left, 2 top-right, 3 bottom-right, 4
    	// bottom-left.
    	g.setLatLon1(proj, lp1.getY(), lp1.getX());
    	g.setLatLon2(proj, lp1.getY(), lp2.getX());
    	g.setLatLon3(proj, lp2.getY(), lp2.getX());
    	g.setLatLon4(proj, lp2.getY(), lp1.getX());
    }
    
    protected OMDrawingToolMouseMode activateDrawingTool(String className) {
        if (this.drawingTool == null || className == null) {
            return null;
        }

        // The image class is placed at once rather than drawn; the tool then switches to the
        // "Gestures" mouse mode.
        if (className.equals(getImageClassName())) {
        	
        	createScalingRaster();
	    	drawingTool.getMouseDelegator().setActiveMouseModeWithID("Gestures");

            return this.drawingTool.getMouseMode();
	    }
        
        return super.activateDrawingTool(className);
    }
    
}
