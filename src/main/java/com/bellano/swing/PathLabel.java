package com.bellano.swing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * <code>PathLabel</code> displays an optional icon followed by path elements
 * joined with a separator, shortening the text with ellipses if it does not
 * fit.
 *
 */
public class PathLabel extends JComponent {
    /**
     * Shared by every PathLabel; getInsets fills this object in place, so its values only hold
     * until the next call.
     */
    private static Insets sharedInsets = new Insets(0, 0, 0, 0);
    /**
     * These rectangles are shared by all instances and rewritten on every paint, so they hold
     * values only within one paintComponent call.
     */
    private static Rectangle contentBounds = new Rectangle(0, 0, 0, 0);
    private static Rectangle iconBounds = new Rectangle(0, 0, 0, 0);
    private static Rectangle textBounds = new Rectangle(0, 0, 0, 0);

    private String separator;

    private Icon icon;
    private Icon disabledIcon;
    private String[] path;

    private Insets padding = new Insets(3, 5, 3, 5);
    private int iconGap = 4;

    private String pathText; 

    /**
     * Creates a new <code>PathLabel</code> instance.
     * 
     * @param separator
     *            path element separator; cannot be <code>null</code>
     * @throws IllegalArgumentException
     *             if invalid arguments
     */
    public PathLabel(String separator) {
        super();

        // An empty separator is rejected as well as null; fitText searches for it with indexOf.
        if (separator == null || separator.length() == 0) {
            throw new IllegalArgumentException("Invalid separator.");
        }

        this.separator = separator;
    }

    /**
     * Sets the icon.
     * 
     * @param newIcon
     *            icon to be set; can be <code>null</code>
     */
    public void setIcon(Icon newIcon) {
        Icon oldIcon = icon;
        this.icon = newIcon;

        firePropertyChange("icon", oldIcon, newIcon);

        // Grayed copy painted in place of the icon while the label is disabled.
        if (newIcon != null && newIcon instanceof ImageIcon) {
            ImageIcon imageIcon = (ImageIcon) newIcon;

            disabledIcon = new ImageIcon(GrayFilter
                    .createDisabledImage(imageIcon.getImage()));
        } else {
            // Other icons have no image to gray, so they are painted as they are.
            disabledIcon = newIcon;
        }

        // Relayout unless both icons are non-null and equal; replacing null with null still
        // relayouts.
        if (icon == null || oldIcon == null || !icon.equals(oldIcon)) {
            revalidate();
            repaint();
        }
    }

    /**
     * Sets the path.
     * 
     * @param path
     *            path to be set; cannot be <code>null</code> and its
     *            elements cannot be <code>null</code> or zero length
     *            string
     * @throws IllegalArgumentException
     *             in case of invalid argument
     */
    public void setPath(String[] path) {

        if (path == null) {
            throw new IllegalArgumentException("Invalid path.");
        }

        // Checked before any field changes, so a rejected path leaves the old path and text in
        // place.
        for (int i = 0; i < path.length; i++) {
            if (path[i] == null || path[i].length() == 0) {
                throw new IllegalArgumentException(
                        "Invalid path: invalid path element.");
            }
        }
        
        String[] oldPath = this.path;
        this.path = path;

        // Listeners run before updateText, so pathText still holds the old text during the event.
        firePropertyChange("path", oldPath, this.path);

        // Rebuilds pathText, which getPreferredSize and paintComponent read.
        updateText();

        // this.path is never null here; arrays compare by identity, so any new array, even with
        // the same elements, relayouts.
        if (this.path == null || oldPath == null || !this.path.equals(oldPath)) {
            revalidate();
            repaint();
        }
    }

    /**
     * @see javax.swing.JComponent#getMinimumSize()
     */
    public Dimension getMinimumSize() {
        Font font = getFont();
        // Fills sharedInsets rather than allocating a new Insets.
        Insets insets = getInsets(sharedInsets);

        int width = insets.left + insets.right + padding.left + padding.right;
        int height = insets.top + insets.bottom + padding.top + padding.bottom;

        if (font == null && icon == null) {
            return new Dimension(width, height);
        } else if (font == null) {
            return new Dimension(width + icon.getIconWidth(), height
                    + icon.getIconHeight());
        } else if (icon == null) {
            FontMetrics metrics = getFontMetrics(font);

            // pathText and path stay null until setPath; an empty path adds nothing to the padding
            // and insets.
            if (path == null || path.length == 0) {
                return new Dimension(width, height);
            } else {
                // The minimum width covers only the last element plus one separator; with
                // separator "/" and path {"a", "bc"} it is the width of "bc/".
                return new Dimension(width
                        + metrics.stringWidth(path[path.length - 1] + separator), height
                        + metrics.getHeight());
            }
        }

        // font != null && icon != null

        FontMetrics metrics = getFontMetrics(font);

        if (path == null || path.length == 0) {
            return new Dimension(width + icon.getIconWidth(), height
                    + icon.getIconHeight());
        } else {
            return new Dimension(width + icon.getIconWidth() + iconGap
                    + metrics.stringWidth(path[path.length - 1] + separator), height
                    + Math.max(icon.getIconHeight(), metrics.getHeight()));
        }
    }

    /**
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        Font font = getFont();
        Insets insets = getInsets(sharedInsets);

        // Insets plus padding; with no border and the default padding this is 10 wide and 6 high
        // before icon and text.
        int width = insets.left + insets.right + padding.left + padding.right;
        int height = insets.top + insets.bottom + padding.top + padding.bottom;

        if (font == null && icon == null) {
            return new Dimension(width, height);
        } else if (font == null) {
            return new Dimension(width + icon.getIconWidth(), height
                    + icon.getIconHeight());
        } else if (icon == null) {
            FontMetrics metrics = getFontMetrics(font);

            // pathText is null until setPath, so no text width is added.
            return new Dimension(width + ( pathText != null ? metrics.stringWidth(pathText) : 0), height
                    + metrics.getHeight());
        } else {
            // font != null && icon != null

            FontMetrics metrics = getFontMetrics(font);

            // Height is the taller of icon and text line, not their sum.
            return new Dimension(width + icon.getIconWidth() + iconGap
                    + (pathText != null ? metrics.stringWidth(pathText) : 0), height
                    + Math.max(icon.getIconHeight(), metrics.getHeight()));
        }
    }

    /**
     * @see javax.swing.JComponent#getMaximumSize()
     */
    public Dimension getMaximumSize() {
        // The label never grows past the width of its full text.
        return getPreferredSize();
    }

    /**
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    protected void paintComponent(Graphics g) {
        Insets insets = getInsets(sharedInsets);
        // Text is measured with the Graphics font; getPreferredSize measures with getFont().
        FontMetrics metrics = g.getFontMetrics();

        // background

        g.setColor(getBackground());
        g.fillRect(insets.left, insets.top, getWidth()
                - (insets.left + insets.right), getHeight()
                - (insets.top + insets.bottom));

        // content

        contentBounds.x = insets.left + padding.left;
        contentBounds.y = insets.top + padding.top;
        contentBounds.width = getWidth() - (insets.left + insets.right)
                - (padding.left + padding.right);
        contentBounds.height = getHeight() - (insets.top + insets.bottom)
                - (padding.top + padding.bottom);

        // icon

        if (icon != null) {
            iconBounds.x = contentBounds.x;
            iconBounds.y = contentBounds.y
                    + (contentBounds.height - icon.getIconHeight()) / 2;
            iconBounds.width = icon.getIconWidth();
            iconBounds.height = icon.getIconHeight();
        } else {
            // With no icon the text starts at the content edge: with no border, at 5.
            iconBounds.x = contentBounds.x;
            iconBounds.y = contentBounds.y;
            iconBounds.width = 0;
            iconBounds.height = contentBounds.height;
        }

        // text

        textBounds.x = iconBounds.x + iconBounds.width + (icon != null ? iconGap : 0);
        textBounds.y = contentBounds.y
                + (contentBounds.height - metrics.getHeight()) / 2;
        // Subtracts iconGap only with an icon, as getPreferredSize adds it; 100 wide content with a
        // 16 wide icon leaves 100 - 16 - 4 = 80.
        textBounds.width = contentBounds.width - iconBounds.width - (icon != null ? iconGap : 0);
        textBounds.height = metrics.getHeight();

        // fitText never returns null, so text is null only when no path was set.
        String text = pathText != null ? fitText(metrics, pathText, textBounds) : null;

        // paint icon

        if (icon != null) {
            ((isEnabled()) ? icon : disabledIcon).paintIcon(this, g,
                    iconBounds.x, iconBounds.y);
        }

        // paint text

        if (text != null) {
            int x = textBounds.x;
            // drawString takes the baseline, so the ascent is added to the top of the text box.
            int y = textBounds.y + metrics.getAscent();

            // The offset copy is drawn first so the main text covers it, giving a one pixel
            // shadow; disabled text uses background shades instead.
            if (isEnabled()) {
                g.setColor(getForeground().darker());
                g.drawString(text, x + 1, y + 1);
                g.setColor(getForeground().brighter());
                g.drawString(text, x, y);
            } else {
                g.setColor(getBackground().brighter());
                g.drawString(text, x + 1, y + 1);
                g.setColor(getBackground().darker());
                g.drawString(text, x, y);
            }
        }
    }

    /**
     * Update the path text.
     */
    private void updateText() {
        // An empty path gives "" rather than null; {"a", "b", "c"} with "/" gives "a/b/c".
        StringBuffer buffer = new StringBuffer();

        if (path.length > 0) {
            buffer.append(path[0]);

            for (int i = 1; i < path.length; i++) {
                buffer.append(separator);
                buffer.append(path[i]);
            }
        }

        pathText = buffer.toString();
    }

    /**
     * Fit the text so it can be drawn.
     * 
     * @param metrics
     *            font metrics; cannot be <code>null</code>
     * @param text
     *            text to fit; cannot be <code>null</code>
     * @param bounds
     *            bounds; cannot be <code>null</code>
     * @return the fitted text; never <code>null</code>
     */
    private String fitText(FontMetrics metrics, String text,
            Rectangle bounds) {
        // Text that already fits is returned unchanged.
        if (metrics.stringWidth(text) <= bounds.width) {
            return text;
        }

        String fittedText = text;
        int start = 0, end = 0;

        // replace inner path elements with ellipses, left to right
        while (metrics.stringWidth(fittedText) > bounds.width) {
            // Each pass replaces the element after the separator at start; first and last elements
            // are kept. With "/", "a/bb/cc/d" becomes "a/.../cc/d", then "a/.../.../d", then stops
            // when no separator follows.
            start = fittedText.indexOf(separator, start);

            if (start == -1) {
                break;
            }

            end = fittedText.indexOf(separator, start + 1);

            if (end == -1) {
                break;
            }

            fittedText = new StringBuffer().append(
                    fittedText.substring(0, start + separator.length()))
                    .append("...").append(
                            fittedText.substring(end)).toString();

            // Moves to the separator after the one just used, which now precedes the next inner
            // element.
            start = fittedText.indexOf(separator, start + 1);
        }

        // still too wide: cut characters from the front
        if (metrics.stringWidth(fittedText) > bounds.width) {
            String localText = fittedText;

            fittedText = new StringBuffer().append("...").append(fittedText).toString();

            // Drops one leading character per pass, so the end of the path stays visible behind
            // the "..." prefix; where not even the prefix fits, it is left alone.
            while (localText.length() > 0 && metrics.stringWidth(fittedText) > bounds.width) {
                localText = localText.substring(1);

                fittedText = new StringBuffer().append("...").append(localText).toString();
            }
        }

        return fittedText;
    }
}
