/*
 * Renders a table cell as a row of status icons for one Study, one icon for each status flag the
 * study reports. getTableCellRendererComponent picks colors, font and border from the table,
 * UIManager and any colors set on the renderer, stores the cell's Study and returns this one
 * panel. paintComponent then draws the icons. The icons load once into static fields shared by
 * every instance, and getLegendHtml pairs the same images with localized captions in the order
 * they are painted. Layout, repaint and most property-change calls are dropped because the panel
 * is only used to stamp cells.
 */
package imageviewer.widgets.hierarchy;

import imageviewer.utility.GUIUtil;

import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

import javax.swing.UIManager;

public class StatusIconRenderer extends JPanel implements TableCellRenderer {

    /**
     * Study whose flags paintComponent draws; it is set from the cell value on each render call.
     */
    private Study study = null;
    
    private static final Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
    private static final Border defaultEmptyBorder = new EmptyBorder(1, 1, 1, 1);
    /**
     * Border used by getCellBorder when the look and feel supplies none; while it is still the
     * shared empty border, a UI border takes precedence.
     */
    protected static Border defaultBorder = defaultEmptyBorder;

    /**
     * Colors set explicitly on the renderer; when non-null they override the table's colors for
     * unselected cells.
     */
    private Color foreground;
    private Color background;

    public static final ImageIcon readIcon;
    public static final ImageIcon dictatedIcon;
    public static final ImageIcon repPresentIcon;
    public static final ImageIcon repPresentAltIcon;
    public static final ImageIcon repCompleteIcon;
    public static final ImageIcon verifiedIcon;

    static {
        readIcon = GUIUtil.loadScaledImageIcon("StudyStatusRead.png", 1.0f);
        dictatedIcon = GUIUtil.loadScaledImageIcon("StudyStatusDictated.png", 1.0f);
        repPresentIcon = GUIUtil.loadScaledImageIcon("StudyStatusRepPresent.png", 1.0f);
        repPresentAltIcon = GUIUtil.loadScaledImageIcon("StudyStatusRepPresent.png", 1.0f);
        repCompleteIcon = GUIUtil.loadScaledImageIcon("StudyStatusRepComplete.png", 1.0f);
        verifiedIcon = GUIUtil.loadScaledImageIcon("StudyStatusVerified.png", 1.0f);
    }

    public StatusIconRenderer() {
        setOpaque(true);
        setBorder(getCellBorder());
        setName("Table.cellRenderer");
    }

    /**
     * Builds one legend line per status, each an img tag whose src is the image's class-path URL
     * followed by a caption from the resource bundle. The six lines follow the order of the checks
     * in paintComponent.
     */
    public static String getLegendHtml() {
        URL url1 = StatusIconRenderer.class.getResource("/imageviewer/images/StudyStatusRead.png");
        URL url2 = StatusIconRenderer.class.getResource("/imageviewer/images/StudyStatusDictated.png");
        URL url3 = StatusIconRenderer.class.getResource("/imageviewer/images/StudyStatusRepPresent.png");
        URL url4 = StatusIconRenderer.class.getResource("/imageviewer/images/StudyStatusRepPresent.png");
        URL url5 = StatusIconRenderer.class.getResource("/imageviewer/images/StudyStatusRepComplete.png");
        URL url6 = StatusIconRenderer.class.getResource("/imageviewer/images/StudyStatusVerified.png");
        
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<img src='").append(url1.toString()).append("'/> = ");
        sb.append(ServiceLocator.getResources().getString("findFrame.worklist.readCaption"));
        sb.append("<br/>");
        sb.append("<img src='").append(url2.toString()).append("'/> = ");
        sb.append(ServiceLocator.getResources().getString("findFrame.worklist.dictatedCaption"));
        sb.append("<br/>");
        sb.append("<img src='").append(url3.toString()).append("'/> = ");
        sb.append(ServiceLocator.getResources().getString("findFrame.worklist.transcribedCaption"));
        sb.append("<br/>");
        sb.append("<img src='").append(url4.toString()).append("'/> = ");
        sb.append(ServiceLocator.getResources().getString("findFrame.worklist.repPresentCaption"));
        sb.append("<br/>");
        sb.append("<img src='").append(url5.toString()).append("'/> = ");
        sb.append(ServiceLocator.getResources().getString("findFrame.worklist.repCompleteCaption"));
        sb.append("<br/>");
        sb.append("<img src='").append(url6.toString()).append("'/> = ");
        sb.append(ServiceLocator.getResources().getString("findFrame.worklist.verifiedCaption"));
        sb.append("<br/>");
        sb.append("</html>");
        return sb.toString();
    }

    public void setStudy(Study study) {
        this.study = study;
    }

    /**
     * Returns the default cell border.
     */
    private Border getCellBorder() {
        // The look-and-feel border for unfocused cells; it may be null.
        Border border = UIManager.getBorder("Table.cellNoFocusBorder");

        // With a security manager installed, only the UI border or the private empty border is
        // returned. Otherwise the UI border wins unless defaultBorder was replaced. For example, a
        // non-null UI border with defaultBorder still equal to defaultEmptyBorder returns the UI
        // border.
        if (System.getSecurityManager() != null) {
            if (border != null) return border;
            return emptyBorder;
        } else if (border != null) {
            if (defaultBorder == null || defaultBorder == defaultEmptyBorder) {
                return border;
            }
        }

        return defaultBorder;
    }

    /**
     * Remembers the color as well as applying it, so getTableCellRendererComponent can tell an
     * explicit color from none.
     */
    public void setForeground(Color c) {
        super.setForeground(c);
        foreground = c;
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        background = c;
    }

    public void updateUI() {
        super.updateUI();
        // Clearing the stored colors after a look-and-feel change lets the table's and UI's colors
        // apply again.
        setForeground(null);
        setBackground(null);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        Color fg = null;
        Color bg = null;

        // A drop onto this exact cell (not an insert between rows or columns) is painted like a
        // selection, in the drop colors when the UI defines them.
        JTable.DropLocation dropLocation = table.getDropLocation();
        if (dropLocation != null
                && !dropLocation.isInsertRow()
                && !dropLocation.isInsertColumn()
                && dropLocation.getRow() == row
                && dropLocation.getColumn() == column) {

            fg = UIManager.getColor("Table.dropCellForeground");
            bg = UIManager.getColor("Table.dropCellBackground");

            isSelected = true;
        }

        if (isSelected) {
            // Calls super directly so the stored per-renderer colors stay untouched by per-cell
            // choices.
            super.setForeground(fg == null ? table.getSelectionForeground()
                    : fg);
            super.setBackground(bg == null ? table.getSelectionBackground()
                    : bg);
        } else {
            // The alternate color applies only when no explicit background was set, or the table's
            // background came from the look and feel (UIResource). It covers even rows: rows 0, 2,
            // 4 get it and rows 1, 3 keep the base color.
            Color background = this.background != null ? this.background : table.getBackground();
            if (background == null || background instanceof UIResource) {
                Color alternateColor = UIManager.getColor("Table.alternateRowColor");
                if (alternateColor != null && row % 2 == 0) {
                    background = alternateColor;
                }
            }
            super.setForeground(foreground != null ? foreground : table.getForeground());
            super.setBackground(background);
        }

        setFont(table.getFont());

        // A focused cell takes the selected-focus border when selected, otherwise or as fallback
        // the plain focus border. Unselected editable cells may also take the UI's focus colors.
        if (hasFocus) {
            Border border = null;
            if (isSelected) {
                border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
            }
            if (border == null) {
                border = UIManager.getBorder("Table.focusCellHighlightBorder");
            }
            setBorder(border);

            if (!isSelected && table.isCellEditable(row, column)) {
                Color col;
                col = UIManager.getColor("Table.focusCellForeground");
                if (col != null) {
                    super.setForeground(col);
                }
                col = UIManager.getColor("Table.focusCellBackground");
                if (col != null) {
                    super.setBackground(col);
                }
            }
        } else {
            // Restores the normal border, because the same panel is reused for every cell and may
            // still carry a focus border.
            setBorder(getCellBorder());
        }

        // StudyTableModel returns the Study itself for its status column, which is how the
        // renderer receives it.
        if (value instanceof Study) {
            setStudy((Study) value);
        }

        return this;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (study != null) {
            Image image = null;
            // Icons are laid left to right from x = 4 with a 4-pixel gap and centered vertically.
            // For a 20-pixel cell and a 16×16 icon, the icon is drawn at y = (20-16)/2 = 2 and the
            // next one starts at x = 4+16+4 = 24.
            int top = getHeight();
            int x = 4;
            int y = 0;
            if (study.getStatusRead()) {
                image = StatusIconRenderer.readIcon.getImage();
                g.drawImage(image, x, (top-image.getHeight(null)) / 2, (ImageObserver) null);
                x = x + image.getWidth(null) + 4;
            }
            if (study.getStatusDictated()) {
                image = StatusIconRenderer.dictatedIcon.getImage();
                g.drawImage(image, x, (top-image.getHeight(null)) / 2, (ImageObserver) null);
                x = x + image.getWidth(null) + 4;
            }
            if (study.getStatusTranscribed()) {
                image = StatusIconRenderer.repPresentIcon.getImage();
                g.drawImage(image, x, (top-image.getHeight(null)) / 2, (ImageObserver) null);
                x = x + image.getWidth(null) + 4;
            }
            if (study.getStatusRepPresent()) {
                image = StatusIconRenderer.repPresentAltIcon.getImage();
                g.drawImage(image, x, (top-image.getHeight(null)) / 2, (ImageObserver) null);
                x = x + image.getWidth(null) + 4;
            }
            if (study.getStatusRepComplete()) {
                image = StatusIconRenderer.repCompleteIcon.getImage();
                g.drawImage(image, x, (top-image.getHeight(null)) / 2, (ImageObserver) null);
                x = x + image.getWidth(null) + 4;
            }
            if (study.getStatusVerified()) {
                image = StatusIconRenderer.verifiedIcon.getImage();
                g.drawImage(image, x, (top-image.getHeight(null)) / 2, (ImageObserver) null);
                x = x + image.getWidth(null) + 4;
            }
        }
    }

    /**
     * The grandparent is the component behind the stamp, normally the table. If it is opaque and
     * has the same background, the cell reports itself non-opaque and skips filling the
     * background.
     */
    public boolean isOpaque() {
        Color back = getBackground();
        Component p = getParent();
        if (p != null) {
            p = p.getParent();
        }
        boolean colorMatch = (back != null) && (p != null) &&
                back.equals(p.getBackground()) &&
                p.isOpaque();
        return !colorMatch && super.isOpaque();
    }

    /**
     * The panel is only used to paint cells and is not part of a live layout, so these calls have
     * nothing to do.
     */
    public void invalidate() {}
    public void validate() {}
    public void revalidate() {}
    public void repaint(long tm, int x, int y, int width, int height) {}
    public void repaint(Rectangle r) { }
    public void repaint() { }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Only text, labelFor and displayedMnemonic changes are forwarded, plus font or foreground
        // changes that differ while an HTML view is attached as a client property. The boolean
        // overload below forwards nothing.
        if (propertyName == "text" || propertyName == "labelFor" || propertyName == "displayedMnemonic" || ((propertyName == "font" || propertyName == "foreground") && oldValue != newValue && getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey) != null)) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }
}
