package belvevan.persistence;

import java.awt.Dimension;

import belvevan.components.DataTransferMethod;
import belvevan.components.LaFStyle;

/**
 * Persisted application settings: main window size, galaxy view flag, data transfer method and
 * look and feel.
 */
public class ApplicationConfiguration extends DbObject<ApplicationConfiguration>
{
	private Dimension		mainFrameSize;
	private boolean			showGalaxyView;
	private DataTransferMethod	transferMethod;
	private LaFStyle		lafStyle;
	
	/**
	 * Starts with the default look and feel so a new configuration never has a null style.
	 */
	public ApplicationConfiguration()
	{
		lafStyle = LaFStyle.defaultLaF;
	}

	/**
	 * Does nothing: no field is taken over from the given object.
	 */
	@Override
    public void update(ApplicationConfiguration dbObject)
    {
	    
    }

    public Dimension getMainFrameSize()
    {
	    return mainFrameSize;
    }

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
	 * The font is not stored: the name is always null, the size always 11, and both setters
	 * discard their argument.
	 */
	public String getFontName()
	{
		return null;
	}

	public void setFontName(String fontName)
	{
	}

	public int getFontSize()
	{
		return 11;
	}

	public void setFontSize(int fontSize)
	{
	}
}
