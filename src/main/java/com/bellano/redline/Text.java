package com.bellano.redline;

import com.bellano.dwf.CommentOpCode;
import com.bellano.dwf.DrawTextOpCode;
import com.bellano.dwf.SetFontOpCode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/** A shape containing editable text and editable geometry. */
public class Text extends RedLineShape {
    /** Bounding rectangle in layer coordinates. */
    protected com.bellano.dwf.DwfRectangle bounds = new com.bellano.dwf.DwfRectangle(0, 0, 0, 0);
    /** The text string. */
    protected String text = "";
    /** Pre-computed array of line-wrapped text. */
    protected String[] lines;

    /**
     * Unscaled font; the scaled font is derived from it when painting
     * or measuring.
     */
    protected Font font = new Font("SansSerif", Font.PLAIN, 11);

    public Text(final RedlineLayer layer) {
        super(layer);
    }

    public Text(final RedlineLayer layer, final String text) {
        this(layer);
        setText(text);
    }

    /**
     * Any change of text drops the wrapped lines so they are rebuilt on next use.
     */
    public void setText(String text) {
        if (text == null) {
            throw new IllegalArgumentException("text == null");
        }
        this.text = text;
        this.lines = null; // Invalidate the cache.
    }

    /** Returns the font scaled by the layer's current scale. */
    public Font getScaledFont() {
        return createFont(this.layer.getZoom());
    }

    /**
     * Sets the font, dividing its size by the layer's current scale.
     */
    public void setFont(Font font) {
        if (font == null) {
            throw new IllegalArgumentException("renderFont == null");
        }
        // Stores the size divided by the layer scale, so getScaledFont gives back about the given
        // size. Example: size 11 at scale 2 stores round(5.5) = 6, which scales back to 12.
        this.font = new Font(font.getName(),
                                 font.getStyle(),
                                 (int)Math.round((font.getSize() / this.layer.getZoom())));
    }
    
    /** Returns a copy of the current bounding rectangle. */
    public com.bellano.dwf.DwfRectangle getBounds() {
        // Returns a copy, so callers may change it without moving the text.
        // LabeledArrow.updateBounds translates the returned rectangle.
        return new com.bellano.dwf.DwfRectangle(this.bounds);
    }
    
    /** Set the bounding rectangle that will be used directly as-is. */
    public void setBoundsUnchecked(com.bellano.dwf.DwfRectangle bounds) {
        // Stores a copy, with none of the fit checks that setBounds makes.
        this.bounds = new com.bellano.dwf.DwfRectangle(bounds);
    }
    
    /**
     * Resizes the bounding rectangle around its center so that it fits the
     * text, with the text split into lines at newlines.
     */
    public void fitBoundsToText() {
        String[] cachedLines;

        // Use the cached lines if there are any.
        if (this.lines != null) {
            cachedLines = this.lines;
        }
        // Otherwise split the text at newlines.
        else {
            // Delimiters are returned as tokens so that runs of newlines can be counted.
            StringTokenizer st = new StringTokenizer(
                                    this.text, "\n", true);
            ArrayList lineVector = new ArrayList();

            // Count consecutive delimiters to factor out empty lines.
            int delimitersInARow = 0;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // Example: "a\n\nb" gives a, "", b. A run of k newlines adds k-1 empty lines
                // wherever it stands, so a single newline at the start or end adds none. Empty
                // text gives no lines.
                if (token.length() == 1 && token.charAt(0) == '\n') {
                    // Every newline after the first in a row stands
                    // for an empty line.
                    if (delimitersInARow > 0) {
                        lineVector.add("");
                    }
                    ++delimitersInARow;
                }
                else {
                    lineVector.add(token);
                    delimitersInARow = 0;
                }
            }
            cachedLines = new String[lineVector.size()];
            lineVector.toArray(cachedLines);
        }

        if (cachedLines != null) {
            // Measured with the font at the layer scale, so widths are in pixels and are divided
            // by the scale below.
            FontMetrics fontMetrics = Toolkit.getDefaultToolkit()
                                            .getFontMetrics(getScaledFont());

            // Width of the widest line.
            int stringWidth = 0;
            for (int i = 0; i < cachedLines.length; i++) {
                stringWidth = Math.max(stringWidth,
                                        fontMetrics.stringWidth(cachedLines[i]));
            }

            // Obtain the center of the old bounds.
            int center_x = 0;
            int center_y = 0;
            if (this.bounds != null) {
                // The new box is centered on the old box's center.
                center_x = (this.bounds.x1 + this.bounds.x2) / 2;
                center_y = (this.bounds.y1 + this.bounds.y2) / 2;
            }
            // New bounds get a 1.1 factor in both directions.
            int width = (int)(stringWidth * 1.1 / this.layer.getZoom());
            int height = (int)(cachedLines.length *
                            fontMetrics.getHeight() * 1.1 / this.layer.getZoom());
            this.bounds = new com.bellano.dwf.DwfRectangle(center_x - width / 2,
                                        center_y - height / 2,
                                        center_x + width / 2,
                                        center_y + height / 2);
        }

        // Invalidate the cached lines.
        this.lines = null;
    }

    /**
     * Perform a hit test against the bounding rectangle.
     * @param pointInLayer in layer coordinates
     */
    public boolean containsPoint(Point pointInLayer) {
        return this.bounds.contains(pointInLayer);
    }
    
    /**
     * Moves the bounding rectangle.
     * @param offsetInLayer change in position in layer coordinates
     */
    public void moveBy(Point offsetInLayer) {
        // Moves the box in place. The width is unchanged, so the wrapped lines stay as they are.
        this.bounds.translate(offsetInLayer.x, offsetInLayer.y);
    }

    /**
     * Takes the new bounds only if the text can be wrapped to their width
     * and the wrapped lines fit in their height.
     */
    public void setBounds(com.bellano.dwf.DwfRectangle boundsInLayer) {
        // Wraps at the layer scale. Null means a word is wider than the box or there is no text,
        // and the bounds are then refused.
        String[] tryLines = wrapLines(boundsInLayer);
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit()
                                        .getFontMetrics(getScaledFont());
        
        // The height test is strict and in pixels: box height times scale must exceed line count
        // times font height. Otherwise the old bounds stay, which LabeledArrow.setBounds detects
        // by comparing.
        if (tryLines != null &&
            (int)(this.layer.getZoom() * boundsInLayer.getHeight()) >
             tryLines.length * fontMetrics.getHeight()) { 
            this.bounds = new com.bellano.dwf.DwfRectangle(boundsInLayer);

            // New lines may be needed.
            this.lines = null;
        }
    }

    /**
     * Draw the text and, if selected, its geometry handles.
     * @param offscreen graphics to paint to
     * @param redlineBounds bounds in redline coordinates
     * @param imageBounds bounds in the screen or paper image
     * @param pixelsPerLayerUnit how many screen pixels to draw per redline unit
     */
    public void paint(Graphics offscreen, com.bellano.dwf.DwfRectangle redlineBounds,
                            Rectangle imageBounds, double pixelsPerLayerUnit) {
        // The font is built for the paint scale, so all metrics below are in image pixels.
        Font renderFont = createFont(pixelsPerLayerUnit);
        FontMetrics fontMetrics = offscreen.getFontMetrics(renderFont);
        
        // Lines are wrapped at the paint scale and kept until setText, setBounds or
        // fitBoundsToText clears them.
        if (this.lines == null) {
            this.lines = breakLines(this.bounds, pixelsPerLayerUnit);
        }
        String[] breakLines = this.lines;
        int fontHeight = fontMetrics.getHeight();
        int stringWidth = fontMetrics.stringWidth(this.text);
        int descent = fontMetrics.getDescent();
        int scaledHeight = (int)(fontHeight / pixelsPerLayerUnit);
        int scaledWidth = (int)(stringWidth / pixelsPerLayerUnit);
        int scaledDescent = (int)(descent / pixelsPerLayerUnit);
        offscreen.setColor(this.strokeColor);
        offscreen.setFont(renderFont);
        // With no wrapped lines, the whole text is drawn on one line, centered in the box. Image y
        // grows downward while layer y grows upward, so positions are subtracted from the image's
        // bottom edge.
        if (breakLines == null) {
            offscreen.drawString(this.text,
                              imageBounds.x + (int)(pixelsPerLayerUnit *
                                 (this.bounds.x1 + (this.bounds.getWidth() - scaledWidth) / 2
                                  - redlineBounds.x1)),
                              imageBounds.y + imageBounds.height -
                                 (int)(pixelsPerLayerUnit * (this.bounds.y1 + (
                                 (this.bounds.getHeight() - scaledHeight) / 2)
                                   - scaledDescent - redlineBounds.y1)));
        }
        else {
            // Center the lines within the bounds.
            int widestLine = 0;
            for (int i = 0; i < breakLines.length; i++) {
                widestLine = Math.max(widestLine, fontMetrics.stringWidth(breakLines[i]));
            }
            int horizontalFree = (int)(pixelsPerLayerUnit * this.bounds.getWidth()) -
                                 widestLine;
            int verticalFree = (int)(pixelsPerLayerUnit * this.bounds.getHeight()) -
                               (breakLines.length * fontMetrics.getHeight());
            // Keeps at least 2 px on the left and 1 px at the top, even when the text overflows
            // the box.
            int horizontalPadding = Math.max(2, horizontalFree / 2);
            int verticalPadding = Math.max(1, verticalFree / 2);
            for (int i = 0; i < breakLines.length; i++) {
                // Lines are laid out from the box's top (layer y2) downward. The baseline of line
                // i lies (i+1) font heights below the top plus padding, less the descent.
                offscreen.drawString(breakLines[i],
                        imageBounds.x + (int)(pixelsPerLayerUnit *
                                            (this.bounds.x1 - redlineBounds.x1)) + horizontalPadding,
                        imageBounds.y + imageBounds.height -
                           (int)(pixelsPerLayerUnit * (this.bounds.y1 - redlineBounds.y1)) -
                           (int)(pixelsPerLayerUnit * this.bounds.getHeight()) +
                           verticalPadding +
                           (i + 1) * fontMetrics.getHeight() - fontMetrics.getDescent());
            }
        }
        if (this.selected) {
            paintHandles(offscreen, redlineBounds, imageBounds, pixelsPerLayerUnit);
        }
    }

    public Vector toElements() {
        Vector elements = new Vector();
        // fromElements reads the text, bounds and font from indices 3, 4 and 5.
        writeMarkers(elements, "bellano.dwf.RLText");
        // fromElements looks for this fixed prefix to find the text.
        elements.addElement(new CommentOpCode("Text = " + this.text));
        elements.addElement(new CommentOpCode("Bounds = " +
                                                "(" + 
                                                this.bounds.x1 +
                                                "," +
                                                this.bounds.y1 +
                                                "," +
                                                this.bounds.x2 +
                                                "," +
                                                this.bounds.y2 +
                                                ")"));
        // Map the Java font style to the opcode's flags.
        int flags = 0;
        // Flag bit 0x01 means bold and 0x02 italic, as fromElements reads them back. Font.BOLD is
        // 1, so the first test matches its own bit.
        if ((this.font.getStyle() & Font.BOLD) == 1) {
            flags |= 0x01;
        }
        if ((this.font.getStyle() & Font.ITALIC) == Font.ITALIC) {
            flags |= 0x02;
        }
        // Writes the stored, unscaled size.
        elements.addElement(new SetFontOpCode(this.font.getName(),
                                               flags,
                                               this.font.getSize(),
                                               0));
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit()
                                        .getFontMetrics(getScaledFont());
        // The inverse of the scale, which turns pixel widths of the scaled font back into layer
        // units.
        double pixelsPerLayerUnit = 1 / this.layer.getZoom();
        if (this.lines == null) {
            // Lines are wrapped at the layer scale only when no cached lines exist.
            this.lines = wrapLines(this.bounds);
        }
        // Text that cannot be wrapped, or none, is written on one line, as paint draws it.
        String[] breakLines = (this.lines != null) ? this.lines : new String[] { this.text };
        // Width of the widest line in layer units.
        int stringWidth = 0;
        for (int i = 0; i < breakLines.length; i++) {
            stringWidth = Math.max(stringWidth, (int)Math.round(
                                        fontMetrics.stringWidth(breakLines[i]) * pixelsPerLayerUnit));
        }
        int fontHeight = (int)Math.round(fontMetrics.getHeight() * pixelsPerLayerUnit);
        int descent = (int)Math.round(fontMetrics.getDescent() * pixelsPerLayerUnit);
        
        // Center the lines within the bounds.
        int horizontalPadding = Math.max(0, (int)(bounds.getWidth() - stringWidth - 2) / 2); 
        int verticalPadding = Math.max(0, (int)(bounds.getHeight() - breakLines.length * fontHeight) / 2); 
        for (int i = 0; i < breakLines.length; i++) {
            // Layer y grows upward. Example: y2 1000, padding 5, font height 12, descent 3 puts
            // the first baseline at 986.
            elements.addElement(new DrawTextOpCode(
                                    new Point(
                                        bounds.x1 + horizontalPadding,
                                        bounds.y2 - verticalPadding - (i + 1) * fontHeight + descent),
                                    breakLines[i]));
        }
        elements.addElement(new CommentOpCode("bellano.dwf.RLText_END"));
        return elements;
    }

    public void fromElements(Vector elements) throws ShapeParseException {
        validate(elements, 4 + 4, "bellano.dwf.RLText");
        String textComment;
        String boundsComment;
        
        if (elements.elementAt(3) instanceof CommentOpCode) {
            textComment = ((CommentOpCode)elements.elementAt(3)).getComment();
        }
        else {
            throw new ShapeParseException();
        }
        int textIndex;
        // The text is everything after the first "Text = ", so the content itself may contain that
        // prefix.
        if ((textIndex = textComment.indexOf("Text = ")) != -1) {
            this.text = textComment.substring(textIndex + "Text = ".length());
        }
        else {
            throw new ShapeParseException();
        }
        if (elements.elementAt(4) instanceof CommentOpCode) {
            boundsComment = ((CommentOpCode)elements.elementAt(4)).getComment();
        }
        else {
            throw new ShapeParseException();
        }
        int boundsIndex;
        if ((boundsIndex = boundsComment.indexOf("Bounds = ")) != -1) {
            // Parentheses, comma and space all split tokens, so "(10,20,30,40)" yields four
            // numbers. Anything other than exactly four tokens is rejected.
            StringTokenizer st = new StringTokenizer(
                    boundsComment.substring(boundsIndex + "Bounds = ".length()),
                    "(), ");
            if (st.countTokens() != 4) {
                throw new ShapeParseException();
            }
            try {
                this.bounds.x1 = Integer.parseInt(st.nextToken());
                this.bounds.y1 = Integer.parseInt(st.nextToken());
                this.bounds.x2 = Integer.parseInt(st.nextToken());
                this.bounds.y2 = Integer.parseInt(st.nextToken());
            }
            catch (NumberFormatException nfe) {
                throw new ShapeParseException();
            }
        }
        else {
            throw new ShapeParseException();
        }
        
        if (elements.elementAt(5) instanceof SetFontOpCode) {
            SetFontOpCode fontOp = (SetFontOpCode)elements.elementAt(5);
            // Map the opcode's flags to a Java font style.
            int fontStyle = 0;
            // Reverses the flag mapping of toElements. The opcode's height becomes the stored,
            // unscaled font size.
            if ((fontOp.getStyle() & 0x01) == 1) {
                fontStyle |= Font.BOLD;
            }
            if ((fontOp.getStyle() & 0x02) == 2) {
                fontStyle |= Font.ITALIC;
            }
            if (fontStyle == 0) {
                fontStyle = Font.PLAIN;
            }
            this.font = new Font(fontOp.getName(), fontStyle, fontOp.getHeight());
        }
        else {
            throw new ShapeParseException();
        }
    }

    private Font createFont(double pixelsPerLayerUnit) {
        // Example: a stored size of 6 at 1.5 pixels per unit gives 9.
        return new Font(this.font.getName(),
                           this.font.getStyle(),
                           (int)Math.round(pixelsPerLayerUnit * this.font.getSize()));
    }

    protected String[] wrapLines(com.bellano.dwf.DwfRectangle boundsInLayer) {
        // The layer scale serves as pixels per layer unit.
        return breakLines(boundsInLayer, this.layer.getZoom());
    }

    /**
     * Wraps the text to the width of the given bounds at the given scale,
     * also breaking lines at newlines.
     * @param pixelsPerLayerUnit scaling factor necessary for text rendering
     * @return the array of line-chopped strings, or null if a word is wider
     * than the bounds or there is no text
     */
    protected String[] breakLines(com.bellano.dwf.DwfRectangle boundsInLayer,
                                      double pixelsPerLayerUnit) {
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(
                                                createFont(pixelsPerLayerUnit));
        // Available line width in pixels.
        int maximumLineLength = (int)(pixelsPerLayerUnit *
                                boundsInLayer.getWidth());
        // The line iterator yields words with their trailing whitespace, including any newlines.
        BreakIterator lineBreaker = BreakIterator.getLineInstance();
        lineBreaker.setText(this.text);
        int previouscaretpos = lineBreaker.first();
        int caretpos;
        // Empty text has no segment and yields null.
        if ((caretpos = lineBreaker.next()) == BreakIterator.DONE) {
            return null;
        }
        int lineLength = 0;
        Vector linesOfText = new Vector();
        StringBuffer lineOfText = new StringBuffer();
        
        do {
            String word = this.text.substring(previouscaretpos, caretpos);
            int stringWidth = fontMetrics.stringWidth(word);
            // A segment wider than the whole line cannot be placed anywhere.
            if (stringWidth > maximumLineLength) {
                return null;
            }

            if (word.endsWith("\n")) {
                // The word ends the line; the newlines beyond the first
                // add empty lines.
                int lineBreaks = countChar(word, '\n');
                String bit = this.text.substring(previouscaretpos,
                                                caretpos - lineBreaks);

                // If the word doesn't fit on the current line, it gets a
                // line of its own.
                if (lineLength + stringWidth >= maximumLineLength) {
                    // Lines must be strictly narrower than the limit. With an empty current line,
                    // a segment of exactly the full width also yields null.
                    if (lineOfText.length() == 0) {
                        return null;
                    }
                    linesOfText.addElement(lineOfText.toString());
                    linesOfText.addElement(bit);
                    if (lineBreaks > 1) {
                        for (int i = 0; i < lineBreaks - 1; i++) {
                            linesOfText.addElement("");
                        }
                    }
                }
                else {
                    lineOfText.append(bit);
                    linesOfText.addElement(lineOfText.toString());
                    if (lineBreaks > 1) {
                        for (int i = 0; i < lineBreaks - 1; i++) {
                            linesOfText.addElement("");
                        }
                    }
                }

                // Start a new line.
                lineOfText = new StringBuffer();
                lineLength = 0;
                previouscaretpos = caretpos;
                caretpos = lineBreaker.next();
                continue;
            }

            // Test current line length against constraints.
            lineLength += stringWidth;
            // Ordinary segments get the same strict limit. On overflow the current line is stored
            // and the segment starts the next one, counting its width.
            if (lineLength >= maximumLineLength) {
                if (lineOfText.length() == 0) {
                    return null;
                }
                linesOfText.addElement(lineOfText.toString());
                
                // Start a new line with the current word.
                lineOfText = new StringBuffer();
                lineLength = stringWidth;
            }
            // Trailing spaces stay part of the line.
            lineOfText.append(word);
            previouscaretpos = caretpos;
            caretpos = lineBreaker.next();
        } while (caretpos != BreakIterator.DONE);
        
        // Add the final line.
        if (lineOfText.length() > 0) {
            linesOfText.addElement(lineOfText.toString());
        }

        // Return strings from Vector.
        if (linesOfText.isEmpty()) {
            return null;
        }
        else {
            String[] stringLines = new String[linesOfText.size()];
            linesOfText.copyInto(stringLines);
            return stringLines;
        }
    }

    /**
     * Counts the occurrences of a character in a string.
     */
    private static final int countChar(String container, char a) {
        int count = 0;
        for (int i = 0; i < container.length(); i++) {
            if (container.charAt(i) == a) {
                count++;
            }
        }
        return count;
    }        
}
