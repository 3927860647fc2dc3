package imageviewer.print;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.settings.UserSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.RenderedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JPanel;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;
import elrono.protocol.scus.PrintSettings;
import elrono.util.StringUtil;

public class PrintLayoutPanel2 extends JPanel implements ComponentListener, Pageable, PrintSettings {

	protected ImageViewer viewer;
	protected PrintComposerPanel context;

	protected AnnotationManager lookup = null;

	protected String jobName = "";
	protected String institutionName = "MED";
	protected String filmType = "BLUE FILM";
	protected String processorType = "PROCESSOR";

	protected int copies = 1;

	// Print settings.
	protected double marginTop = 5.0;
	protected double marginBottom = 5.0;
	protected double marginLeft = 5.0;
	protected double marginRight = 5.0;

	/**
	 * Id 10 matches the default 210 x 297 mm sheet in setPaperSize.
	 */
	protected int paperSize = 10;
	/**
	 * Sheet size and margins are in millimetres.
	 */
	protected double paperWidth = 210.0;
	protected double paperHeight = 297.0;

	protected Color backgroundColor = Color.WHITE;
	protected Color borderColor = Color.WHITE;

	protected int columns = 3;
	protected int rows = 2;
	protected boolean showBorder = false;

	protected Font headerFont = new Font("Dialog", Font.PLAIN, 12);
	protected Color headerColor = Color.BLACK;
	protected String headerText = "Sample sheet header (please modify)";
	protected boolean showHeader = false;
	protected double headerSpacing = 10.0;
	protected String headerSubtitle = "";
	protected boolean showHeaderSubtitle = false;

	protected Font footerFont = new Font("Dialog", Font.PLAIN, 12);
	protected Color footerColor = Color.BLACK;
	protected String footerText = "Sample sheet footer (please modify)";
	protected boolean showFooter = false;
	protected double footerSpacing = 10.0;
	protected String footerSubtitle = "";

	// Pages.
	protected int selectedIndex = -1;
	protected PrintLayoutPanel selectedPage = null;
	protected ArrayList pages = new ArrayList();

	// Listeners.
	private final ArrayList listeners = new ArrayList();

	/**
	 * Constructor
	 */
	public PrintLayoutPanel2(ImageViewer viewer, PrintComposerPanel context) {

		this.viewer = viewer;
		this.context = context;
	}

	/**
	 * stopListening - Called to remove the component listener
	 */
	public void stopListening() {
		this.removeComponentListener(this);
	}

	/**
	 * initialize - Called to initialize the panel
	 */
	public void initialize() {
		this.setLayout(null);
		this.setOpaque(true);
		this.setBackground(Color.DARK_GRAY);
		this.addComponentListener(this);
		this.loadSettings();
		this.addPage();
		// addPage has already selected index 0, so this call changes nothing.
		this.setSelectedIndex(0);
	}

	/**
	 * loadSettings - Called to get saved settings to restore current state
	 */
	public void loadSettings() {
		paperSize = UserSettings.getInstance().getBookletSheetSizeId();
		paperWidth = UserSettings.getInstance().getBookletSheetWidthMm();
		paperHeight = UserSettings.getInstance().getBookletSheetHeightMm();
		backgroundColor = UserSettings.getInstance().getBookletSheetBkgColor();
		columns = UserSettings.getInstance().getBookletImageRows();
		rows = UserSettings.getInstance().getBookletImageCols();
		// Margins and header and footer settings are restored only in mode 0, where the border
		// follows the sheet background. Other modes restore only the empty-image colour into
		// borderColor. saveSettings mirrors this split.
		if (context.getMode() == 0) {
			borderColor = backgroundColor;
			marginLeft = UserSettings.getInstance().getBookletMarginLeftMm();
			marginRight = UserSettings.getInstance().getBookletMarginRightMm();
			marginTop = UserSettings.getInstance().getBookletMarginTopMm();
			marginBottom = UserSettings.getInstance()
					.getBookletMarginBottomMm();
			showBorder = UserSettings.getInstance().isBookletHeaderTextEnabled();
			headerFont = UserSettings.getInstance().getBookletHeaderTextFont();
			headerColor = UserSettings.getInstance()
					.getBookletHeaderTextColor();
			headerText = UserSettings.getInstance().getBookletHeaderText();
			showHeader = UserSettings.getInstance().isBookletHeaderImageEnabled();
			headerSpacing = UserSettings.getInstance()
					.getBookletHeaderImageHeightMm();
			headerSubtitle = UserSettings.getInstance()
					.getBookletHeaderImagePathname();
			showHeaderSubtitle = UserSettings.getInstance().isBookletFooterTextEnabled();
			footerFont = UserSettings.getInstance().getBookletFooterTextFont();
			footerColor = UserSettings.getInstance()
					.getBookletFooterTextColor();
			footerText = UserSettings.getInstance().getBookletFooterText();
			showFooter = UserSettings.getInstance()
					.isBookletFooterImageEnabled();
			footerSpacing = UserSettings.getInstance()
					.getBookletFooterImageHeightMm();
			footerSubtitle = UserSettings.getInstance()
					.getBookletFooterImagePathname();
		} else {
			borderColor = UserSettings.getInstance().getBookletEmptyImgBkgColor();
		}
	}

	/**
	 * saveSettings - Called to save current state for future restore
	 */
	public void saveSettings() {
		// Every setter calls this, so each change is written to user settings immediately, and
		// some calls write several times.
		UserSettings.getInstance().setBookletSheetSizeId(this.getPaperSize());
		UserSettings.getInstance().setBookletSheetSize(this.getPaperWidth(),
				this.getPaperHeight());
		UserSettings.getInstance().setBookletSheetBkgColor(
				this.getBackgroundColor());
		UserSettings.getInstance().setBookletImageGrid(this.getColumns(),
				this.getRows());
		if (context.getMode() == 0) {
			UserSettings.getInstance().setBookletMargins(this.getMarginLeft(),
					this.getMarginRight(), this.getMarginTop(),
					this.getMarginBottom());
			UserSettings.getInstance().setBookletHeaderTextEnabled(
					this.isShowBorder());
			UserSettings.getInstance().setBookletHeaderTextFont(
					this.getHeaderFont());
			UserSettings.getInstance().setBookletHeaderTextColor(
					this.getHeaderColor());
			UserSettings.getInstance()
					.setBookletHeaderText(this.getHeaderText());
			UserSettings.getInstance().setBookletHeaderImageEnabled(
					this.isShowHeader());
			UserSettings.getInstance().setBookletHeaderImageHeightMm(
					this.getHeaderSpacing());
			UserSettings.getInstance().setBookletHeaderImagePathname(
					this.getHeaderSubtitle());
			UserSettings.getInstance().setBookletFooterTextEnabled(
					this.isShowHeaderSubtitle());
			UserSettings.getInstance().setBookletFooterTextFont(
					this.getFooterFont());
			UserSettings.getInstance().setBookletFooterTextColor(
					this.getFooterColor());
			UserSettings.getInstance()
					.setBookletFooterText(this.getFooterText());
			UserSettings.getInstance().setBookletFooterImageEnabled(
					this.isShowFooter());
			UserSettings.getInstance().setBookletFooterImageHeightMm(
					this.getFooterSpacing());
			UserSettings.getInstance().setBookletFooterImagePathname(
					this.getFooterSubtitle());
		} else {
			UserSettings.getInstance().setBookletEmptyImgBkgColor(
					this.getBorderColor());
		}
	}

	/**
	 * addPage - Called to add a new page to the sheet
	 * 
	 * @return PrintLayoutPanel
	 */
	public PrintLayoutPanel addPage() {
		PrintLayoutPanel page;
		// A new page copies the last page, so it inherits that page's grid and settings. Only the
		// very first page is built from the sheet settings.
		if (this.getPageCount() > 0) {
			PrintLayoutPanel lastpage = (PrintLayoutPanel) pages
					.get(this.getPageCount() - 1);
			page = lastpage.copy();
			page.setupPanel();
		} else {
			page = new PrintLayoutPanel(viewer, this);
			page.setupPanel();
			this.copySettingsTo(page);
		}
		pages.add(page);
		// The first page added to an empty sheet becomes selected.
		if (selectedIndex < 0) {
			this.setSelectedIndex(0);
		}
		this.notifyPageCountChanged(pages.size());
		return page;
	}

	/**
	 * insertPage - Called to insert a copy of the page at a specific index
	 * 
	 * @param index int
	 * @return PrintLayoutPanel
	 */
	public PrintLayoutPanel insertPage(int index) {
		if ((index >= 0) && (index < pages.size())) {
			PrintLayoutPanel page, cur;
			cur = (PrintLayoutPanel) pages.get(index);
			page = cur.copy();
			page.setupPanel();
			pages.add(index, page);
			// The copy now sits at the selected index and pushes the selected page one place on.
			// Resetting to -1 makes setSelectedIndex treat the same index as a change, so the copy
			// is shown and listeners hear of it.
			if (index == selectedIndex) {
				selectedIndex = -1;
				this.setSelectedIndex(index);
			}
			this.notifyPageCountChanged(pages.size());
			return page;
		}
		// An out-of-range index, including -1 when nothing is selected, appends a page instead.
		return this.addPage();
	}

	/**
	 * removePage - Called to remove a specific page
	 * 
	 * @param index int
	 */
	public void removePage(int index) {
		if ((index >= 0) && (index < this.getPageCount())) {
			pages.remove(index);
			// Listeners get the new count before the selection is updated, so during this callback
			// getSelectedPage may still return the removed page.
			this.notifyPageCountChanged(pages.size());
			// Only removing the selected page changes the selected page; removing an earlier page
			// shifts the selected index down by one. If it was the last page, the
			// new last page is chosen. Otherwise the page that slid into the same index is
			// reselected by first resetting to -1. With no pages left, the selection becomes -1.
			if (index == selectedIndex) {
				if (selectedIndex > 0) {
					if (selectedIndex >= this.getPageCount()) {
						this.setSelectedIndex(this.getPageCount() - 1);
					} else {
						selectedIndex = -1;
						this.setSelectedIndex(index);
					}
				} else {
					if (this.getPageCount() > 0) {
						selectedIndex = -1;
						this.setSelectedIndex(0);
					} else {
						this.setSelectedIndex(-1);
					}
				}
			} else if (index < selectedIndex) {
				selectedIndex--;
			}
		}
	}
	
	/**
	 * clearPages - Call to clear all pages
	 */
	public void clearPages() {
		// Nothing is fired when the sheet is already empty.
		if (pages.size() > 0) {
			pages.clear();
			this.notifyPageCountChanged(pages.size());
			this.setSelectedIndex(-1);
		}
	}

	/**
	 * selectPrevious - Can be called to select previous page
	 */
	public void selectPrevious() {
		if (selectedIndex > 0) {
			this.setSelectedIndex(selectedIndex - 1);
		}
	}

	/**
	 * selectNext - Can be called to select next page
	 */
	public void selectNext() {
		if (selectedIndex < (pages.size() - 1)) {
			this.setSelectedIndex(selectedIndex + 1);
		}
	}

	/**
	 * getLookup - Gets the lookup assigned to the pages
	 * 
	 * @return AnnotationManager
	 */
	public AnnotationManager getLookup() {
		return lookup;
	}

	/**
	 * setLookup - Assigns the lookup to the sheet and all its pages
	 * 
	 * @param value AnnotationManager
	 */
	public void setLookup(AnnotationManager value) {
		// Pages are updated only when the lookup actually changes.
		if (!StringUtil.areEqual(this.lookup, value)) {
			lookup = value;
			for (int i = 0; i < pages.size(); i++) {
				PrintLayoutPanel cur = (PrintLayoutPanel) pages.get(i);
				cur.setFocusedPanel(lookup);
			}
		}
	}

	/**
	 * copySettingsTo - Set all current printing settings to a new page
	 * 
	 * @param page      PrintLayoutPanel
	 */
	public void copySettingsTo(PrintLayoutPanel page) {
		page.setStandardPaper(this.getPaperSize());
		page.setPageSize(this.getPaperWidth(), this.getPaperHeight());
		page.setMargins(this.getMarginLeft(), this.getMarginRight(),
				this.getMarginTop(), this.getMarginBottom());
		page.setOrientation(this.getOrientation());
		page.setBackgroundColor(this.getBackgroundColor());
		page.setBorderColor(this.getBorderColor());
		page.setGrid(this.getColumns(), this.getRows());
		page.setHeaderVisible(this.isShowBorder());
		page.setHeaderFont(this.getHeaderFont());
		page.setHeaderColor(this.getHeaderColor());
		page.setHeaderText(this.getHeaderText());
		page.setHeaderImageVisible(this.isShowHeader());
		page.setHeaderImageSize(this.getHeaderSpacing());
		page.setHeaderImagePath(this.getHeaderSubtitle());
		page.setFooterVisible(this.isShowHeaderSubtitle());
		page.setFooterFont(this.getFooterFont());
		page.setFooterColor(this.getFooterColor());
		page.setFooterText(this.getFooterText());
		page.setFooterImageVisible(this.isShowFooter());
		page.setFooterImageSize(this.getFooterSpacing());
		page.setFooterImagePath(this.getFooterSubtitle());
	}

	/**
	 * getFirstDisplay - Called as easy method to obtain first image
	 * 
	 * @return ImagePanel
	 */
	public ImagePanel getFirstDisplay() {
		// Pages are searched in order, and the first page with an image cell wins. Returns null
		// when no page has one.
		for (int i = 0; i < pages.size(); i++) {
			PrintLayoutPanel page = (PrintLayoutPanel) pages.get(i);
			ImagePanel cell = page.findFirstImageCell();
			if (cell != null) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * buildJobName - Called to build a default job name for printing
	 * 
	 * @return String
	 */
	public String buildJobName() {
		String jobname = "ViewerPrintJob";
		ImagePanel cell = this.getFirstDisplay();
		if (cell != null) {
			DicomImage image = cell.getImage();
			if (image != null) {
				DataSet dataset = image.getDataSet();
				if (dataset != null) {
					// Dots in the study UID become underscores. For example, "1.2.3" gives
					// "ViewerPrintJob@1_2_3". The result is only returned and is not stored in
					// jobName.
					jobname += "@"
							+ dataset.getStudyInstanceUid().replace('.', '_');
				}
			}
		}
		return jobname;
	}

	/**
	 * getJobName - Get the job name for printing
	 * 
	 * @return String
	 */
	public String getJobName() {
		return jobName;
	}

	/**
	 * createPageFormat - Called to obtain a page layout for booklet printing
	 * from user interface
	 * 
	 * @return PageFormat
	 */
	public PageFormat createPageFormat() {
		// Millimetres become points as mm / 25.4 * 72, using the constant 1/25.4. For example, 210
		// x 297 mm gives about 595.3 x 841.9 pt.
		PageFormat pageformat = new PageFormat();
		Paper paper = new Paper();
		// In landscape, paperHeight is less than paperWidth, so passing height first keeps the
		// Paper portrait-shaped. The LANDSCAPE flag does the rotation.
		if (this.getOrientation() == 1) {
			pageformat.setOrientation(PageFormat.LANDSCAPE);
			paper.setSize((this.getPaperHeight() * 0.03937007874015748) * 72.0,
					(this.getPaperWidth() * 0.03937007874015748) * 72.0);
			paper.setImageableArea(
					(this.getMarginTop() * 0.03937007874015748) * 72.0,
					(this.getMarginLeft() * 0.03937007874015748) * 72.0,
					((this.getPaperHeight() - this.getMarginTop() - this
							.getMarginBottom()) * 0.03937007874015748) * 72.0,
					((this.getPaperWidth() - this.getMarginLeft() - this
							.getMarginRight()) * 0.03937007874015748) * 72.0);
		} else {
			pageformat.setOrientation(PageFormat.PORTRAIT);
			paper.setSize((this.getPaperWidth() * 0.03937007874015748) * 72.0,
					(this.getPaperHeight() * 0.03937007874015748) * 72.0);
			paper.setImageableArea(
					(this.getMarginLeft() * 0.03937007874015748) * 72.0,
					(this.getMarginTop() * 0.03937007874015748) * 72.0,
					((this.getPaperWidth() - this.getMarginLeft() - this
							.getMarginRight()) * 0.03937007874015748) * 72.0,
					((this.getPaperHeight() - this.getMarginTop() - this
							.getMarginBottom()) * 0.03937007874015748) * 72.0);
		}
		pageformat.setPaper(paper);
		return pageformat;
	}

	/**
	 * getMarginTop - Get booklet top margin
	 * 
	 * @return 			double
	 */
	public double getMarginTop() {
		return marginTop;
	}

	/**
	 * getMarginBottom - Get booklet bottom margin
	 * 
	 * @return 			double
	 */
	public double getMarginBottom() {
		return marginBottom;
	}

	/**
	 * getMarginLeft - Get booklet left margin
	 * 
	 * @return 			double
	 */
	public double getMarginLeft() {
		return marginLeft;
	}

	/**
	 * getMarginRight - Get booklet right margin
	 * 
	 * @return 			double
	 */
	public double getMarginRight() {
		return marginRight;
	}

	/**
	 * getPaperSize - Gets the current booklet paper size
	 * 
	 * @return 			int
	 */
	public int getPaperSize() {
		return paperSize;
	}

	/**
	 * getPaperWidth - Get the userPage width. If standard size this property
	 * returns the full width, not the width of the imageable area. to get the
	 * actual usable rectangle minus margins you must subtract
	 * 
	 * @return 			double
	 */
	public double getPaperWidth() {
		return paperWidth;
	}

	/**
	 * getPaperHeight - Get the userPage height. If standard size this property
	 * returns the full height, not the height of the imageable area. to get the
	 * actual usable rectangle minus margins you must subtract
	 * 
	 * @return 			double
	 */
	public double getPaperHeight() {
		return paperHeight;
	}

	/**
	 * getOrientation - Get the page orientation: 0 for portrait, 1 for
	 * landscape
	 * 
	 * @return 			int
	 */
	public int getOrientation() {
		// Orientation is not stored; it follows the sheet shape, and a square sheet counts as
		// portrait.
		if (paperHeight >= paperWidth) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * getBackgroundColor - Gets the background color for empty image cells
	 * 
	 * @return Color
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * getBorderColor - Gets the border color for the sheet
	 * 
	 * @return Color
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * getColumns - Gets the number of columns in a page
	 * 
	 * @return 			int
	 */
	public int getColumns() {
		return columns;
	}

	/**
	 * getRows - Gets the number of rows in a page
	 * 
	 * @return 			int
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * isShowBorder - determines is a border should be shown around the page
	 * content
	 * 
	 * @return 			boolean
	 */
	public boolean isShowBorder() {
		return showBorder;
	}

	/**
	 * getHeaderFont - Gets header text font
	 * 
	 * @return Font
	 */
	public Font getHeaderFont() {
		return headerFont;
	}

	/**
	 * getHeaderColor - Gets header text color
	 * 
	 * @return Color
	 */
	public Color getHeaderColor() {
		return headerColor;
	}

	/**
	 * getHeaderText - Gets header text
	 * 
	 * @return String
	 */
	public String getHeaderText() {
		return headerText;
	}

	/**
	 * isShowHeader - Determines if an image should appear in a header for a
	 * page
	 * 
	 * @return 			boolean
	 */
	public boolean isShowHeader() {
		return showHeader;
	}

	/**
	 * getHeaderSpacing - Gets the distance between the end of the sheet
	 * and where the header content such as credits, header and image should
	 * appear
	 * 
	 * @return 			double
	 */
	public double getHeaderSpacing() {
		return headerSpacing;
	}

	/**
	 * getHeaderSubtitle - get logo path image for header
	 * 
	 * @return String
	 */
	public String getHeaderSubtitle() {
		return headerSubtitle;
	}

	/**
	 * isShowHeaderSubtitle - determines if a header image should be printed on
	 * page
	 * 
	 * @return 			boolean
	 */
	public boolean isShowHeaderSubtitle() {
		return showHeaderSubtitle;
	}

	/**
	 * getFooterFont - gets font for footer text
	 * 
	 * @return Font
	 */
	public Font getFooterFont() {
		return footerFont;
	}

	/**
	 * getFooterColor - gets the footer text color
	 * 
	 * @return Color
	 */
	public Color getFooterColor() {
		return footerColor;
	}

	/**
	 * getFooterText - gets the footer text
	 * 
	 * @return String
	 */
	public String getFooterText() {
		return footerText;
	}

	/**
	 * isShowFooter - determines if a footer should be printed
	 * 
	 * @return 			boolean
	 */
	public boolean isShowFooter() {
		return showFooter;
	}

	/**
	 * getFooterSpacing - gets the average space between the end of the sheet and
	 * where footer content such as credits and footer image might appear
	 * 
	 * @return 			double
	 */
	public double getFooterSpacing() {
		return footerSpacing;
	}

	/**
	 * getFooterSubtitle - gets path name for footer image
	 * 
	 * @return String
	 */
	public String getFooterSubtitle() {
		return footerSubtitle;
	}

	/**
	 * setJobName - assigns the job name for the copies
	 * 
	 * @param value     String
	 */
	public void setJobName(String value) {
		jobName = value;
	}

	/**
	 * setPriority - assigns the print priority, which PrintSCU reads through getMediumType
	 * 
	 * @param value     String
	 */
	public void setPriority(String value) {
		institutionName = value;
	}

	/**
	 * setMediumType - assigns the medium type, which PrintSCU reads through getPriority
	 * 
	 * @param value     String
	 */
	public void setMediumType(String value) {
		filmType = value;
	}

	/**
	 * setFilmDestination - assigns the film destination, which PrintSCU reads through getOwnerName
	 * 
	 * @param value     String
	 */
	public void setFilmDestination(String value) {
		processorType = value;
	}

	/**
	 * setNumberOfCopies - assigns the number of copies for printing
	 * 
	 * @param value     int
	 */
	public void setNumberOfCopies(int value) {
		copies = value;
	}

	/**
	 * setPageFormat - assigns page layout based on user interface for booklet
	 * printing
	 * 
	 * @param format    PageFormat
	 */
	public void setPageFormat(PageFormat format) {
		// This is the inverse of createPageFormat: points / 72 * 25.4, so 595.3 pt is about 210
		// mm. The right and bottom margins are whatever is left after the imageable origin and
		// size. For example, 595.3 - 36 - 523.3 = 36 pt, about 12.7 mm.
		this.setPaperDimensions(
				((format.getWidth() / 72.0) * 25.4),
				((format.getHeight() / 72.0) * 25.4));
		this.setMargins(
				((format.getImageableX() / 72.0) * 25.4),
				((format.getWidth() / 72.0) * 25.4)
						- ((format.getImageableX() / 72.0) * 25.4)
						- ((format.getImageableWidth() / 72.0) * 25.4),
				((format.getImageableY() / 72.0) * 25.4),
				((format.getHeight() / 72.0) * 25.4)
						- ((format.getImageableY() / 72.0) * 25.4)
						- ((format.getImageableHeight() / 72.0) * 25.4));
	}

	/**
	 * setMargins - assigns the printable margins for a booklet page
	 * 
	 * @param left      double
	 * @param right     double
	 * @param top       double
	 * @param bottom    double
	 */
	public void setMargins(double left, double right, double top, double bottom) {
		// Exact double comparison. Settings are saved only when at least one margin differs.
		if ((marginLeft != left) || (marginRight != right)
				|| (marginTop != top) || (marginBottom != bottom)) {
			marginLeft = left;
			marginRight = right;
			marginTop = top;
			marginBottom = bottom;
			this.saveSettings();
		}
	}

	/**
	 * setPaperSize - assigns a standard paper size value that will automatically
	 * set the desired width and height, keeping a landscape orientation
	 * 
	 * @param value     int
	 */
	public void setPaperSize(int value) {
		if (paperSize != value) {
			// Orientation is read before the new size is applied. All standard sizes are defined
			// portrait, with width no larger than height, so a landscape sheet is turned back
			// afterwards.
			boolean wasLandscape = (this.getOrientation() == 1);
			paperSize = value;
			switch (paperSize) {
			case 0:
				// Inch sizes are converted at 25.4 mm per inch, so 8.5 x 11 in becomes 215.9 x
				// 279.4 mm.
				this.setPaperSizeInches(8, 10);
				break;
			case 1:
				this.setPaperSizeInches(8.5, 11.0);
				break;
			case 2:
				this.setPaperSizeInches(10.0, 12.0);
				break;
			case 3:
				this.setPaperSizeInches(10.0, 14.0);
				break;
			case 4:
				this.setPaperSizeInches(11.0, 14.0);
				break;
			case 5:
				this.setPaperSizeInches(11.0, 17.0);
				break;
			case 6:
				this.setPaperSizeInches(14.0, 14.0);
				break;
			case 7:
				this.setPaperSizeInches(14.0, 17.0);
				break;
			case 8:
				this.setPaperDimensions(240, 240);
				break;
			case 9:
				this.setPaperDimensions(240, 300);
				break;
			case 10:
				this.setPaperDimensions(210, 297);
				break;
			case 11:
				this.setPaperDimensions(297, 420);
				break;
			// An unknown id keeps its value in paperSize but gets the 210 x 297 mm sheet.
			default:
				this.setPaperDimensions(210, 297);
				break;
			}
			if (wasLandscape) {
				this.setOrientation(1);
			}
		}
		// Saved even when the id did not change.
		this.saveSettings();
	}

	/**
	 * setPaperDimensions - assigns the sheet size in absolute millimeter values
	 * such as 210 x 297 as a regular sheet size
	 * 
	 * @param width     double
	 * @param height    double
	 */
	public void setPaperDimensions(double width, double height) {
		// Always saves, with no change check.
		paperWidth = width;
		paperHeight = height;
		this.saveSettings();
	}

	/**
	 * setPaperSizeInches - assigns paper size in inches
	 * 
	 * @param width     double
	 * @param height    double
	 */
	public void setPaperSizeInches(double width, double height) {
		this.setPaperDimensions(width * 25.4, height * 25.4);
	}

	/**
	 * setBackgroundColor - assigns the background color for empty cells on a
	 * sheet
	 * 
	 * @param color     Color
	 */
	public void setBackgroundColor(Color color) {
		backgroundColor = color;
		this.saveSettings();
	}

	/**
	 * setOrientation - assigns the printing orientation: 0 for portrait, 1 for
	 * landscape
	 * 
	 * @param value     int
	 */
	public void setOrientation(int value) {
		// A swap happens only when the shape disagrees with the request. Square sheets and values
		// other than 0 or 1 leave the size unchanged.
		if (((value == 0) && (paperWidth > paperHeight))
				|| ((value == 1) && (paperWidth < paperHeight))) {
			double temp = paperWidth;
			this.setPaperDimensions(paperHeight, temp);
		}
	}

	/**
	 * setBorderColor - assigns the border color for a sheet
	 * 
	 * @param color     Color
	 */
	public void setBorderColor(Color color) {
		borderColor = color;
		this.saveSettings();
	}

	/**
	 * setColumnsAndRows - assigns the default number of rows and columns in a
	 * page
	 * 
	 * @param colcount  int
	 * @param rowcount  int
	 */
	public void setColumnsAndRows(int colcount, int rowcount) {
		columns = colcount;
		rows = rowcount;
		this.saveSettings();
	}

	/**
	 * setShowBorder - Sets the indication that a border should be drawn around
	 * the content area of a page
	 * 
	 * @param value     boolean
	 */
	public void setShowBorder(boolean value) {
		showBorder = value;
		this.saveSettings();
	}

	/**
	 * setHeaderFont - assigns font for header text
	 * 
	 * @param font      Font
	 */
	public void setHeaderFont(Font font) {
		headerFont = font;
		this.saveSettings();
	}

	/**
	 * setHeaderColor - Sets color for header text
	 * 
	 * @param color     Color
	 */
	public void setHeaderColor(Color color) {
		headerColor = color;
		this.saveSettings();
	}

	/**
	 * setHeaderText - Sets text to be printed in header
	 * 
	 * @param text      String
	 */
	public void setHeaderText(String text) {
		headerText = text;
		this.saveSettings();
	}

	/**
	 * setShowHeader - Sets an indication that the header of a page should be
	 * printed
	 * 
	 * @param value     boolean
	 */
	public void setShowHeader(boolean value) {
		showHeader = value;
		this.saveSettings();
	}

	/**
	 * setHeaderSpacing - Sets the margin height for where the header text and
	 * images should be printed
	 * 
	 * @param value     double
	 */
	public void setHeaderSpacing(double value) {
		headerSpacing = value;
		this.saveSettings();
	}

	/**
	 * setHeaderSubtitle - Used to set the header image
	 * 
	 * @param path      String
	 */
	public void setHeaderSubtitle(String path) {
		headerSubtitle = path;
		this.saveSettings();
	}

	/**
	 * setShowHeaderSubtitle - Determines if a header image should be shown
	 * 
	 * @param value     boolean
	 */
	public void setShowHeaderSubtitle(boolean value) {
		showHeaderSubtitle = value;
		this.saveSettings();
	}

	/**
	 * setFooterFont - Sets font for printing the footer
	 * 
	 * @param font      Font
	 */
	public void setFooterFont(Font font) {
		footerFont = font;
		this.saveSettings();
	}

	/**
	 * setFooterColor - Assigns color for footer content
	 * 
	 * @param color     Color
	 */
	public void setFooterColor(Color color) {
		footerColor = color;
		this.saveSettings();
	}

	/**
	 * setFooterText - Sets the footer text
	 * 
	 * @param text      String
	 */
	public void setFooterText(String text) {
		footerText = text;
		this.saveSettings();
	}

	/**
	 * setShowFooter - determines if footer text and image should be printed
	 * 
	 * @param value     boolean
	 */
	public void setShowFooter(boolean value) {
		showFooter = value;
		this.saveSettings();
	}

	/**
	 * setFooterSpacing - assigns the margin distance for where footer content
	 * can be printed on a sheet
	 * 
	 * @param value     double
	 */
	public void setFooterSpacing(double value) {
		footerSpacing = value;
		this.saveSettings();
	}

	/**
	 * setFooterSubtitle - assigns path of footer image
	 * 
	 * @param path      String
	 */
	public void setFooterSubtitle(String path) {
		footerSubtitle = path;
		this.saveSettings();
	}

	/**
	 * showSelectedPage - Call to show a particular page image
	 */
	public void showSelectedPage() {
		// The panel holds at most one child, the selected page, because the layout manager is
		// null.
		this.removeAll();
		if (selectedPage != null) {
			this.add(selectedPage);
			this.updateSelectedPage();
		}
		this.repaint();
	}

	/**
	 * updateSelectedPage - Forces cell refreshing on current page
	 */
	protected void updateSelectedPage() {
		// selectedPage must not be null here.
		selectedPage.fitToContainer(this);
	}

	/**
	 * getContext - Gets the print composer object referenced by panel
	 * 
	 * @return PrintComposerPanel
	 */
	public PrintComposerPanel getContext() {
		return context;
	}

	/**
	 * getSelectedIndex - Gets the selected page index
	 * 
	 * @return 						int
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * getSelectedPage - Gets the selected page
	 * 
	 * @return PrintLayoutPanel
	 */
	public PrintLayoutPanel getSelectedPage() {
		return selectedPage;
	}

	/**
	 * getPage - Called to access a specific page in the sheet
	 * 
	 * @param index 				int
	 *
	 * @return PrintLayoutPanel
	 */
	public PrintLayoutPanel getPage(int index) {
		// Returns null instead of throwing for indexes outside the page list.
		if ((index >= 0) && (index < pages.size())) {
			return (PrintLayoutPanel) pages.get(index);
		}
		return null;
	}

	/**
	 * getPageCount - Gets the number of pages for the sheet
	 * 
	 * @return 						int
	 */
	public int getPageCount() {
		return pages.size();
	}

	/**
	 * setSelectedIndex - Assigns page at index as the current one to display
	 * 
	 * @param index 		int
	 */
	public void setSelectedIndex(int index) {
		// Runs only when the index really changes, so callers that must force a refresh for the
		// same index first set selectedIndex to -1. An out-of-range index is still stored, but
		// selectedPage becomes null. Listeners receive the previously shown page, captured before
		// the switch.
		if (selectedIndex != index) {
			PrintLayoutPanel prev = selectedPage;
			selectedIndex = index;
			// update selected page too
			if ((selectedIndex >= 0) && (selectedIndex < pages.size())) {
				selectedPage = (PrintLayoutPanel) pages.get(selectedIndex);
			} else {
				selectedPage = null;
			}
			// clear the lookup
			this.setLookup((AnnotationManager) null);
			this.showSelectedPage();
			this.notifySelectionChanged(prev, selectedPage, selectedIndex);
		}
	}

	/**
	 * applyLookup - Called to apply a lookup to the cells of all pages
	 * 
	 * @param value AnnotationManager
	 */
	public void applyLookup(AnnotationManager value) {
		// A null lookup is ignored rather than clearing the pages.
		if (value == null) {
			return;
		}
		for (int i = 0; i < pages.size(); i++) {
			PrintLayoutPanel cur = (PrintLayoutPanel) pages.get(i);
			cur.applyViewState(value);
		}
	}

	/**
	 * componentResized - listener event for resizing of panel
	 * 
	 * @param ce 				ComponentEvent
	 */
	@Override
	public void componentResized(ComponentEvent ce) {
		// Cells are rebuilt on resize so the shown page follows the panel size.
		if (selectedPage != null) {
			this.updateSelectedPage();
		}
	}

	@Override
	public void componentMoved(ComponentEvent ce) {
	}

	@Override
	public void componentShown(ComponentEvent ce) {
	}

	@Override
	public void componentHidden(ComponentEvent ce) {
	}

	/**
	 * addListener - Add a listener
	 * 
	 * @param l PrintLayoutListener
	 */
	public void addListener(PrintLayoutListener l) {
		synchronized (this.listeners) {
			// Listeners are held weakly, so registering does not keep a listener alive. Cleared
			// entries are pruned lazily whenever the list is walked.
			this.listeners.add(new WeakReference(l));
		}
	}

	/**
	 * removeListener - Remove a listener
	 * 
	 * @param l PrintLayoutListener
	 */
	public void removeListener(PrintLayoutListener l) {
		PrintLayoutListener cur;
		boolean any = true;
		int index = 0;
		WeakReference wref = null;
		// Only the first matching entry is removed. Cleared references met on the way are dropped
		// without advancing the index.
		while (any) {
			synchronized (this.listeners) {
				if (index < this.listeners.size()) {
					wref = (WeakReference) this.listeners.get(index);
					cur = (PrintLayoutListener) wref.get();
					if (cur != null) {
						if (cur.equals(l)) {
							this.listeners.remove(index);
							any = false;
						}
						index++;
					} else {
						this.listeners.remove(index);
					}
				} else {
					any = false;
				}
			}
		}
	}

	/**
	 * importCurrentScreen - Called to move a selection of cells into the page
	 * management. Add the selection
	 */
	public void importCurrentScreen() {
		ScreenDisplayPanel screen;
		StudyDisplayPanel study;
		SeriesDisplayPanel group;
		PrintLayoutPanel page;
		screen = context.getScreenDisplayPanel();
		study = screen.getSelectedStudyPanel();
		// With no selected study, the only study panel is used; with several panels nothing is
		// loaded.
		if (study == null) {
			ArrayList list = screen.getStudyPanels();
			if ((list != null) && (list.size() == 1)) {
				study = (StudyDisplayPanel) list.get(0);
			}
		}
		if (study != null) {
			page = this.getSelectedPage();
			// Only an empty selected page is filled in place. Otherwise a copy is inserted at the
			// selected index, or appended when nothing is selected.
			if ((page == null) || (!page.isEmpty())) {
				page = this.insertPage(selectedIndex);
			}
			// A study shown as a single tile takes its grid from its first series panel instead.
			if ((study.getRows() <= 1) && (study.getColumns() <= 1)) {
				group = study.getPanel(0);
				page.setGrid(group.getTileRows(), group.getTileColumns());
			} else {
				page.setGrid(study.getRows(), study.getColumns());
			}
			page.assignSelection(study);
		}
	}

	/**
	 * importCurrentSeries - Called to add pages for the images of the current
	 * series depending on the main screen
	 */
	public void importCurrentSeries() {
		ScreenDisplayPanel screen;
		DicomImage image;
		PrintLayoutPanel page;
		screen = context.getScreenDisplayPanel();
		image = screen.getSelectedImageData();
		// With no selected image and exactly one study on screen, the first image of that study's
		// first group is used instead.
		if (image == null) {
			Study study;
			ArrayList list = screen.getStudyPanels();
			if ((list != null) && (list.size() == 1)) {
				study = ((StudyDisplayPanel) list.get(0)).getHangingProtocol();
				if ((study != null) && (study.getGroupCount() > 0)) {
					Series stack = study.getGroup(0);
					if ((stack != null) && (stack.getImageCount() > 0)) {
						image = stack.getImage(0);
					}
				}
			}
		}
		if (image != null) {
			Series stack = image.getImageStack();
			if (stack != null) {
				int index = this.getSelectedIndex();
				if (index < 0) {
					index = 0;
				}
				ArrayList list = new ArrayList();
				stack.collectImages(list);
				int pos = 0;
				// assignCellsFrom must consume at least one item per call, or this loop never
				// ends. Filling starts at the selected page, or at page 0 when none is selected.
				// An empty page there is reused; otherwise a copy is inserted at that index,
				// pushing the occupied page forward.
				while (pos < list.size()) {
					page = this.getPage(index);
					if ((page == null) || (!page.isEmpty())) {
						page = this.insertPage(index);
						// The fresh copy gets its cells rebuilt before items are assigned to it.
						page.fitToContainer(this);
					}
					pos += page.assignCellsFrom(list, pos);
					index++;
				}
			}
		}
	}

	/**
	 * importCurrentStudy - Called to add pages for the images of the current
	 * study depending on the main screen
	 */
	public void importCurrentStudy() {
		ScreenDisplayPanel screen;
		DicomImage image;
		PrintLayoutPanel page;
		screen = context.getScreenDisplayPanel();
		image = screen.getSelectedImageData();
		if (image == null) {
			Study study;
			ArrayList list = screen.getStudyPanels();
			if ((list != null) && (list.size() == 1)) {
				study = ((StudyDisplayPanel) list.get(0)).getHangingProtocol();
				if ((study != null) && (study.getGroupCount() > 0)) {
					Series stack = study.getGroup(0);
					if ((stack != null) && (stack.getImageCount() > 0)) {
						image = stack.getImage(0);
					}
				}
			}
		}
		if (image != null) {
			Series stack = image.getImageStack();
			if (stack != null) {
				Study study = stack.getStudy();
				int index = this.getSelectedIndex();
				if (index < 0) {
					index = 0;
				}
				ArrayList list = new ArrayList();
				study.collectItems(list);
				int pos = 0;
				while (pos < list.size()) {
					page = this.getPage(index);
					if ((page == null) || (!page.isEmpty())) {
						page = this.insertPage(index);
						page.fitToContainer(this);
					}
					pos += page.assignCellsFrom(list, pos);
					index++;
				}
			}
		}
	}

	/**
	 * importKeyImages - Called to add pages for the key images of the current
	 * study depending on the selected main screen
	 */
	public void importKeyImages() {
		ScreenDisplayPanel screen;
		DicomImage image;
		PrintLayoutPanel page;
		screen = context.getScreenDisplayPanel();
		image = screen.getSelectedImageData();
		if (image == null) {
			Study study;
			ArrayList list = screen.getStudyPanels();
			if ((list != null) && (list.size() == 1)) {
				study = ((StudyDisplayPanel) list.get(0)).getHangingProtocol();
				if ((study != null) && (study.getGroupCount() > 0)) {
					Series stack = study.getGroup(0);
					if ((stack != null) && (stack.getImageCount() > 0)) {
						image = stack.getImage(0);
					}
				}
			}
		}
		if (image != null) {
			Series stack = image.getImageStack();
			if (stack != null) {
				Study study = stack.getStudy();
				int index = this.getSelectedIndex();
				if (index < 0) {
					index = 0;
				}
				ArrayList list = new ArrayList();
				study.collectExtras(list);
				int pos = 0;
				while (pos < list.size()) {
					page = this.getPage(index);
					if ((page == null) || (!page.isEmpty())) {
						page = this.insertPage(index);
						page.fitToContainer(this);
					}
					pos += page.assignCellsFrom(list, pos);
					index++;
				}
			}
		}
	}

	/**
	 * notifyPageCountChanged - Called to fire events when the page count changed
	 * 
	 * @param pageCount int
	 */
	protected void notifyPageCountChanged(int pageCount) {
		boolean any = true;
		int index = 0;
		PrintLayoutListener cur = null;
		// Each listener is read under the lock but called outside it, so a listener may add or
		// remove listeners during the callback without blocking. The index advances only past live
		// entries, because removing a cleared entry shifts the next one into the same slot.
		while (any) {
			cur = null;
			synchronized (this.listeners) {
				if (index < this.listeners.size()) {
					cur = (PrintLayoutListener) ((WeakReference) this.listeners.get(index))
							.get();
					if (cur != null) {
						index++;
					} else {
						this.listeners.remove(index);
					}
				} else {
					any = false;
				}
			}
			if (cur != null) {
				cur.onPageCountChanged(this, pageCount);
			}
		}
	}

	/**
	 * notifySelectionChanged - Called to fire events when the selected page
	 * changed
	 * 
	 * @param prev      PrintLayoutPanel
	 * @param current   PrintLayoutPanel
	 * @param index     int
	 */
	protected void notifySelectionChanged(PrintLayoutPanel prev,
			PrintLayoutPanel current, int index) {
		boolean any = true;
		int i = 0;
		PrintLayoutListener cur = null;
		while (any) {
			cur = null;
			synchronized (this.listeners) {
				if (i < this.listeners.size()) {
					cur = (PrintLayoutListener) ((WeakReference) this.listeners
							.get(i)).get();
					if (cur != null) {
						i++;
					} else {
						this.listeners.remove(i);
					}
				} else {
					any = false;
				}
			}
			if (cur != null) {
				cur.onSelectionChanged(this, prev, current, index);
			}
		}
	}

	@Override
	public String getMediumType() {
		return institutionName;
	}

	@Override
	public String getPriority() {
		return filmType;
	}

	@Override
	public String getOwnerName() {
		return processorType;
	}

	@Override
	public int getCopyCount() {
		return copies;
	}

	@Override
	public int getFilmBoxCount() {
		return pages.size();
	}

	@Override
	public String getImageDisplayFormat(int filmbox) {
		// The filmbox accessors index pages directly. Filmbox must be within 0 to
		// getFilmBoxCount() - 1, or ArrayList throws IndexOutOfBoundsException.
		return ((PrintLayoutPanel) pages.get(filmbox)).getLayoutSpec();
	}

	@Override
	public String getFilmSize(int filmbox) {
		return ((PrintLayoutPanel) pages.get(filmbox)).getPaperName();
	}

	@Override
	public String getMagnificationType(int filmbox) {
		return ((PrintLayoutPanel) pages.get(filmbox)).getOrientationName();
	}

	@Override
	public String getSmoothingType(int filmbox) {
		return ((PrintLayoutPanel) pages.get(filmbox)).getInterpolation();
	}

	@Override
	public String getBorderDensity(int filmbox) {
		return ((PrintLayoutPanel) pages.get(filmbox)).getSmoothing();
	}

	@Override
	public String getOrientation(int filmbox) {
		return ((PrintLayoutPanel) pages.get(filmbox))
				.getBackgroundColorName();
	}

	@Override
	public String getPolarity(int filmbox) {
		return ((PrintLayoutPanel) pages.get(filmbox)).getBorderColorName();
	}

	@Override
	public int getMinDensity(int filmbox) {
		return ((PrintLayoutPanel) pages.get(filmbox)).getRotation();
	}

	@Override
	public int getMaxDensity(int filmbox) {
		return ((PrintLayoutPanel) pages.get(filmbox)).getResolution();
	}

	@Override
	public String getEmptyImageDensity(int filmbox) {
		return ((PrintLayoutPanel) pages.get(filmbox)).getScaleMode();
	}

	@Override
	public String getReferencedImageBox(int filmbox) {
		return ((PrintLayoutPanel) pages.get(filmbox)).getNote();
	}

	@Override
	public RenderedImage getImage(int filmbox, int boxpos) {
		return ((PrintLayoutPanel) pages.get(filmbox)).renderCell(boxpos);
	}

	@Override
	public int getNumberOfPages() {
		return this.getPageCount();
	}

	/**
	 * getPageFormat - Gets layout definition for booklet sheet printing coming
	 * from java printing framework to help decide which page object is best to
	 * print as part of booklet
	 * 
	 * @param pageIndex int
	 * @return PageFormat
	 */
	@Override
	public PageFormat getPageFormat(int pageIndex) {
		// Indexes beyond the last page fall back to a format built from the sheet settings instead
		// of a page's own format.
		if (pageIndex < this.getPageCount()) {
			return this.getPage(pageIndex).getPageFormat();
		}
		return this.createPageFormat();
	}

	@Override
	public Printable getPrintable(int pageIndex) {
		// Each page is its own Printable; indexes past the last page yield null.
		if (pageIndex < this.getPageCount()) {
			return this.getPage(pageIndex);
		}
		return null;
	}

}
