/*
 * Settings object stored through DbObject. The constructor presets only the look and feel, so a
 * fresh instance has a null window size, transfer method and font name, a false galaxy flag and a
 * font size of 0. update has an empty body, so passing another instance to it changes nothing
 * here.
 */
package belvevan.persistence;

import java.awt.Dimension;

import belvevan.components.DataTransferMethod;
import belvevan.components.LaFStyle;

/**
 * Persisted application settings: main window size, galaxy view flag, data transfer method,
 * look and feel and font.
 */
public class ApplicationConfiguration extends DbObject<ApplicationConfiguration>
{
	private Dimension		mainFrameSize;
	private boolean			showGalaxyView;
	private DataTransferMethod	transferMethod;
	private LaFStyle		lafStyle;
	private String			fontName;
	private int				fontSize;
	
	public ApplicationConfiguration()
	{
		// Without this default, lafStyle would start as null like the other reference fields.
		lafStyle = LaFStyle.defaultLaF;
	}

	@Override
    public void update(ApplicationConfiguration dbObject)
    {
	    
    }

    public Dimension getMainFrameSize()
    {
	    return mainFrameSize;
    }

    /**
     * The Dimension is kept by reference, not copied, so later changes to the object that was
     * passed in show through here.
     */
    public void setMainFrameSize(Dimension mainFrameSize)
    {
	    this.mainFrameSize = mainFrameSize;
    }

    public boolean isShowGalaxyView()
    {
	    return showGalaxyView;
    }

    public void setShowGalaxyView(boolean showGalaxyView)
    {
	    this.showGalaxyView = showGalaxyView;
    }

    public DataTransferMethod getTransferMethod()
    {
	    return transferMethod;
    }

    public void setTransferMethod(DataTransferMethod transferMethod)
    {
	    this.transferMethod = transferMethod;
    }

    public LaFStyle getLafStyle()
    {
	    return lafStyle;
    }

    public void setLafStyle(LaFStyle lafStyle)
    {
	    this.lafStyle = lafStyle;
    }

	/**
	 * The font chosen in FontBox; a null name means the look and feel's default font.
	 */
	public String getFontName()
	{
		return fontName;
	}

	public void setFontName(String fontName)
	{
		this.fontName = fontName;
	}

	/**
	 * 0 is what an unset size reads as, and no range check is done on it here.
	 */
	public int getFontSize()
	{
		return fontSize;
	}

	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}
}
