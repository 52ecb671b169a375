package com.bellano.redline;

import com.bellano.dwf.CommentOpCode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/** A labeled arrow made of a tail, a head, a body and a label. */
public class LabeledArrow extends RedLineShape {

    // Contained shapes.
    protected RedlineArrow tail;
    protected LineShape head;
    protected RedlineRectangle body;
    protected Text label;
    
    /**
     * Each part starts as an empty shape on the same layer; fromElements replaces whichever parts
     * it finds in the stream.
     */
    public LabeledArrow(final RedlineLayer layer) {
        super(layer);
        this.tail = new RedlineArrow(layer);
        this.head = new LineShape(layer);
        this.body = new RedlineRectangle(layer);
        this.label = new Text(layer);
    }
    
    public RedlineArrow getTail() {
        return this.tail;
    }
    public LineShape getHead() {
        return this.head;
    }
    public RedlineRectangle getBody() {
        return this.body;
    }
    public Text getLabel() {
        return this.label;
    }
    
    /**
     * Sets the stroke color for every component of the arrow.
     * @param strokeColor the color to use for outlines
     */
    public void setStrokeColor(Color strokeColor) {
        if (strokeColor == null) {
            throw new IllegalArgumentException("color == null");
        }
        // Every part paints itself with its own stroke color, so the color is passed to each part
        // as well as set on the arrow.
        RedLineShape[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].setStrokeColor(strokeColor);
        }
        super.setStrokeColor(strokeColor);
    }
    
    /**
     * @return true
     */
    public boolean isResizable() {
        return true;
    }
    
    public void setHighlighted(boolean highlighted) {
        // The arrow's hitTestHandle and resizeHandle branch on this flag; the parts get the same
        // flag so each one switches with it.
        this.highlighted = highlighted;
        RedLineShape[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].setHighlighted(highlighted);
        }
    }
    
    /**
     * Refits the label's bounds to its text. If the new bounds reach further
     * left than the old ones, they are shifted back so that the left edge
     * stays in place. The body takes the label's new bounds.
     */
    public void updateBounds() {
        // fitBoundsToText keeps the label's center, so a wider text grows both ways. The shift
        // below pins the left edge instead. Example: old 100..200, text needing 160 units gives
        // 70..230, shifted by 30 to 100..260.
        com.bellano.dwf.DwfRectangle oldbounds = this.label.getBounds();
        this.label.fitBoundsToText();
        com.bellano.dwf.DwfRectangle newbounds = this.label.getBounds();
        // Unchanged bounds leave both the label and the body untouched.
        if (!oldbounds.equals(newbounds)) {
            if (newbounds.x1 < oldbounds.x1) {
                newbounds.translate(oldbounds.x1 - newbounds.x1, 0);
                this.label.setBoundsUnchecked(new com.bellano.dwf.DwfRectangle(newbounds));
            }
            // The body takes the refit bounds whenever they changed, shifted or not, so it always
            // frames the label.
            this.body.setBounds(new com.bellano.dwf.DwfRectangle(newbounds));
        }
    }
    
    /**
     * @return the smallest rectangle that bounds all of the arrow's
     * contained shapes
     */
    public com.bellano.dwf.DwfRectangle getBounds() {
        RedLineShape[] children = getChildren();
        // Starts inverted (minimum at MAX_VALUE, maximum at MIN_VALUE) so that expanding by the
        // first child gives that child's bounds.
        com.bellano.dwf.DwfRectangle rect = new com.bellano.dwf.DwfRectangle(
                                       Integer.MAX_VALUE,  // x1
                                       Integer.MAX_VALUE,  // y1
                                       Integer.MIN_VALUE, // x2
                                       Integer.MIN_VALUE); // y2
        for (int i = 0; i < children.length; i++) {
            rect.expandTo(children[i].getBounds());
        }
        return rect;
    }
    
    /**
     * @return true if any of the arrow's contained shapes are hit
     */
    public boolean containsPoint(Point pointInLayer) {
        RedLineShape[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i].containsPoint(pointInLayer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hit-tests the handles of the tail, head and body. The index of a hit
     * handle is offset by 100 times the child's position.
     * @param pointInLayer in layer coordinates
     */
    public Handle hitTestHandle(Point pointInLayer) {
        // While highlighted, the parts' own handles are tested; while only selected, the arrow's
        // overall handles are used.
        if (this.highlighted) {
            RedLineShape[] children = getChildren();
            Handle handle = null;
            // The last child, the label, is skipped. The offsets give tail handles 0..99, head
            // 100..199 and body 200..299. resizeHandle sends the 200 range to the label, so
            // dragging a body handle resizes the label and the body follows.
            for (int i = 0; i < children.length-1; i++) {
                if ((handle = children[i].hitTestHandle(pointInLayer)) != null) {
                    // The handle returned by the child is changed in place before it is passed on.
                    handle.index += i * 100;
                    return handle;
                }
            }
            return null;
        }
        else if (selected) {
            return super.hitTestHandle(pointInLayer);
        }
        else {
            return null;
        }
    }
    
    /**
     * Move all child shapes by the specified offset amount.
     */
    public void moveBy(Point offsetInLayer) {
        // Every part gets the same offset, so the parts keep their layout relative to each other.
        RedLineShape[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].moveBy(offsetInLayer);
        }
    }
    
    /**
     * Move the arrow around by a given handle. Handles below 100 belong to
     * the tail; moving the tail's end also moves the head's start. Handles
     * 100 and 101 belong to the head; moving the head's start also moves the
     * tail's end. In these cases the body and label are placed beside the
     * head's end. Handles from 200 on resize the label; the body follows it
     * and the head's end is attached to the nearer side of the body.
     */
    public void resizeHandle(int handle, Point pointInLayer) {
        if (this.highlighted) {
            // Handle 0 moves only the tail's start. Other tail handles besides 0 and 1 are
            // ignored.
            if (handle < 100) {
                if (handle == 0) {
                    this.tail.resizeHandle(handle, pointInLayer);
                }
                else if (handle == 1) {
                    this.tail.resizeHandle(handle, pointInLayer);
                    // The head starts where the tail ends, so the two stay joined.
                    this.head.setStart(this.tail.getEndPoint());
                    com.bellano.dwf.DwfRectangle newbounds = this.body.getBounds();
                    // If the head points right, the body's left edge sits at the head's end;
                    // otherwise its right edge does. Either way the body is centered vertically on
                    // the end. Example: end (500,300), body 80x40 gives x 500 or 420, and y 280.
                    if (this.head.getStart().x < this.head.getEnd().x) {
                        newbounds.moveTo(this.head.getEnd().x,
                                this.head.getEnd().y - (int)(newbounds.getHeight() / 2));
                    }
                    else {
                        newbounds.moveTo(this.head.getEnd().x - (int)newbounds.getWidth(),
                                this.head.getEnd().y - (int)(newbounds.getHeight() / 2));
                    }
                    this.body.setBounds(new com.bellano.dwf.DwfRectangle(newbounds));
                    // The label gets the same rectangle as the body.
                    this.label.setBoundsUnchecked(new com.bellano.dwf.DwfRectangle(newbounds));
                }
            }
            else if (handle < 200) {
                if (handle - 100 == 0) {
                    this.head.resizeHandle(handle - 100, pointInLayer);
                    // Reverse of handle 1: the tail's end follows the head's start, passed as a
                    // copy of the point.
                    this.tail.setEndPoint(new Point(this.head.getStart()));
                    com.bellano.dwf.DwfRectangle newbounds = this.body.getBounds();
                    if (this.head.getStart().x < this.head.getEnd().x) {
                        newbounds.moveTo(this.head.getEnd().x,
                                this.head.getEnd().y - (int)(newbounds.getHeight() / 2));
                    }
                    else {
                        newbounds.moveTo(this.head.getEnd().x - (int)newbounds.getWidth(),
                                this.head.getEnd().y - (int)(newbounds.getHeight() / 2));
                    }
                    this.body.setBounds(new com.bellano.dwf.DwfRectangle(newbounds));
                    this.label.setBoundsUnchecked(new com.bellano.dwf.DwfRectangle(newbounds));
                }
                else if (handle - 100 == 1) {
                    // Moving the head's end only relocates the body and label; the tail stays.
                    this.head.resizeHandle(handle - 100, pointInLayer);
                    com.bellano.dwf.DwfRectangle newbounds = this.body.getBounds();
                    if (this.head.getStart().x < this.head.getEnd().x) {
                        newbounds.moveTo(this.head.getEnd().x,
                                this.head.getEnd().y - (int)(newbounds.getHeight() / 2));
                    }
                    else {
                        newbounds.moveTo(this.head.getEnd().x - (int)newbounds.getWidth(),
                                this.head.getEnd().y - (int)(newbounds.getHeight() / 2));
                    }
                    this.body.setBounds(new com.bellano.dwf.DwfRectangle(newbounds));
                    this.label.setBoundsUnchecked(new com.bellano.dwf.DwfRectangle(newbounds));
                }
            }
            else if (handle < 300) {
                // The label is selected only for this call and is left unselected afterwards,
                // whatever its state was before.
                this.label.setSelected(true);
                this.label.resizeHandle(handle - 200, pointInLayer);
                this.label.setSelected(false);
                // The body copies whatever bounds the label ended up with.
                this.body.setBounds(this.label.getBounds());
                com.bellano.dwf.DwfRectangle newbounds = this.body.getBounds();
                // Attach the head's end to the side of the body that is
                // nearer to the head's start.
                if (Math.abs(this.head.getStart().x - newbounds.x1) <
                                Math.abs(this.head.getStart().x - newbounds.x2)) {
                    // Example: head start x 50, body 100..300: 50 is nearer x1, so the end goes to
                    // (100, middle y).
                    this.head.setEnd(new Point(newbounds.x1,
                                                (newbounds.y1 + newbounds.y2) / 2));
                }
                else {
                    this.head.setEnd(new Point(newbounds.x2,
                                                (newbounds.y1 + newbounds.y2) / 2));
                }
            }
        }
        else if (selected) {
            // When only selected, the superclass handles the drag.
            super.resizeHandle(handle, pointInLayer);
        }
    }
    
    /**
     * Set the size of the labeled arrow by matching the horizontal and
     * vertical sizes of the subshape rectangles to the given rectangle.
     */
    public void setBounds(com.bellano.dwf.DwfRectangle bounds) {
        // Each child keeps its offset and size relative to the overall bounds. Example: overall
        // width 100 becomes 200, so a child at offset 50 with width 20 moves to offset 100 with
        // width 40.
        com.bellano.dwf.DwfRectangle oldBounds = getBounds();
        RedLineShape[] children = getChildren();
        com.bellano.dwf.DwfRectangle oldChildBounds = null;
        com.bellano.dwf.DwfRectangle newChildBounds = null;
        // Compute the x and y size ratios.
        double sizeRatioX = (double)bounds.getWidth() / (double)oldBounds.getWidth();
        double sizeRatioY = (double)bounds.getHeight() / (double)oldBounds.getHeight();
        // Runs backwards so the label, index 3, goes first. getChildren must keep the label last.
        for (int i = children.length - 1; i >= 0; --i) {
            oldChildBounds = children[i].getBounds();
            double leftRatio = (double)(oldChildBounds.x1 - oldBounds.x1) /
                                    (double)oldBounds.getWidth();
            double topRatio = (double)(oldChildBounds.y1 - oldBounds.y1) /
                                    (double)oldBounds.getHeight();
            if (i == 3) { // The label
                // Remembers the label's bounds before the change, to tell whether Text.setBounds
                // took the new ones.
                newChildBounds = children[i].getBounds();
            }
            children[i].setBounds(new com.bellano.dwf.DwfRectangle(
                        bounds.x1 + (int)(leftRatio * bounds.getWidth()), // x1
                        bounds.y1 + (int)(topRatio * bounds.getHeight()), // y1
                        bounds.x1 + (int)(leftRatio * bounds.getWidth()) +
                        (int)(sizeRatioX * oldChildBounds.getWidth()),  // x2
                        bounds.y1 + (int)(topRatio * bounds.getHeight()) +
                        (int)(sizeRatioY * oldChildBounds.getHeight()))); // y2
            
            // Text.setBounds ignores bounds its wrapped text cannot fit in. In that case the
            // resize stops here and no part changes.
            if (i == 3 && newChildBounds.equals(children[i].getBounds())) {
                // The label kept its old bounds, so the other children
                // are left as they are.
                break;
            }
        }
    }

    /**
     * Draw all contained shapes.
     */
    public void paint(Graphics offscreen, com.bellano.dwf.DwfRectangle redlineBounds,
                            Rectangle imageBounds, double pixelsPerLayerUnit) {                    
        // Parts paint in getChildren order, so later parts draw over earlier ones, with the label
        // over the body.
        RedLineShape[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].paint(offscreen, redlineBounds, imageBounds, pixelsPerLayerUnit);
        }
        if (this.selected) {
            paintHandles(offscreen, redlineBounds, imageBounds, pixelsPerLayerUnit);
        }
    }
    
    /**
     * Output this arrow as a sequence of markers and component shape elements.
     */
    public Vector toElements() {
        Vector elements = new Vector();
        // Layout: the markers, then each part's elements in getChildren order, then the closing
        // comment. fromElements reads this layout back.
        writeMarkers(elements, "bellano.dwf.RLLabeledArrow");
        RedLineShape[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            Vector childelms = children[i].toElements();
            for (int j = 0; j < childelms.size(); j++) {
                elements.addElement(childelms.elementAt(j));
            }
        }
        elements.addElement(new CommentOpCode("bellano.dwf.RLLabeledArrow_END"));
        return elements;
    }
    
    /**
     * Read the arrow back from a sequence of opcodes. Exactly four component
     * shapes (tail, head, body and label) must follow the markers.
     */
    public void fromElements(Vector elements) throws ShapeParseException {
        validate(elements, 2 + 1, "bellano.dwf.RLLabeledArrow");

        // Parts are parsed from index 3, after the markers, leaving out the closing comment.
        // Exactly four must come back.
        Vector components = RedlineLayer.parseShapes(elements, 3, elements.size() - 1 - 3, layer);
        if (components == null || components.size() != 4) {
            throw new ShapeParseException();
        }
        // Parts are matched by type, not by position. A type seen twice overwrites the earlier
        // one, and a type not seen keeps the part made by the constructor.
        for (int i = 0; i < components.size(); i++) {
            if (components.elementAt(i) instanceof RedlineArrow) {
                this.tail = (RedlineArrow)components.elementAt(i);
            }
            else if (components.elementAt(i) instanceof LineShape) {
                this.head = (LineShape)components.elementAt(i);
            }
            else if (components.elementAt(i) instanceof RedlineRectangle) {
                this.body = (RedlineRectangle)components.elementAt(i);
            }
            else if (components.elementAt(i) instanceof Text) {
                this.label = (Text)components.elementAt(i);
            }
            else {
                throw new ShapeParseException();
            }
        }
    }
    
    /**
     * Builds a new array on each call, always in this order. hitTestHandle's offsets and
     * setBounds's label index 3 depend on it.
     */
    protected RedLineShape[] getChildren() {
        return new RedLineShape[] {
                this.tail, this.head, this.body, this.label
        };
    }
}
