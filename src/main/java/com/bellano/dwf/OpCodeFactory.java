package com.bellano.dwf;

import com.bellano.dwf.event.DocumentEvent;
import com.bellano.dwf.event.DocumentListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A DWF document: the op codes read from a stream, with the op codes of nested containers
 * (compressed data, drawing information) put in place of the container. The op codes before the
 * first drawn one are the header. The bounds are the union of the drawn op codes' bounds, and
 * every layer number a SetLayerOpCode names has a Layer that carries its visibility.
 */
public class OpCodeFactory {

    protected Vector opCodes = new Vector(1000);
    protected Vector headerOpCodes = new Vector();
    protected DwfRectangle bounds;
    protected Hashtable layers = new Hashtable();
    private Vector documentListeners = new Vector();

    public OpCodeFactory() {
    }

    public OpCodeFactory(InputStream in) throws DwfException {
        load(in);
    }

    /**
     * Reads the next op code. Whitespace before it is skipped; at the end of the stream, and for
     * a byte no op code is registered for (which is skipped), null is returned. Unknown "( )" and
     * "{ }" blocks are read as ExtendedASCIIOpCode and ExtendedBinaryOpCode.
     */
    public static OpCode readOpCode(DwfInputStream in) throws DwfException {
        int b;
        try {
            while (DwfInputStream.isWhitespace(b = in.read()))
                ;
        } catch (IOException e) {
            throw new DwfException("I/O error.");
        }
        if (b == -1)
            return null;
        OpCode opCode;
        if (b == '(') {
            String token = in.readTextToken();
            in.unreadTextToken(token);
            opCode = OpCodeRegistry.createOpCodeByToken(token);
            if (opCode == null)
                opCode = new ExtendedASCIIOpCode();
        } else if (b == '{') {
            long length = in.readSignedInt();
            int extendedOpCode = in.readUnsignedShort();
            in.unreadShort(extendedOpCode);
            in.unreadInt(length);
            opCode = OpCodeRegistry.createExtendedOpCode(extendedOpCode);
            if (opCode == null)
                opCode = new ExtendedBinaryOpCode();
        } else {
            opCode = OpCodeRegistry.createOpCode(b);
            if (opCode == null)
                return null;
        }
        in.unreadByte(b);
        opCode.parse(in);
        return opCode;
    }

    /**
     * Reads op codes up to the end of the stream or the EndOfDWF op code, adds them to this
     * document, computes the bounds and tells the document listeners.
     */
    public void load(InputStream in) throws DwfException {
        DwfInputStream dwfIn = new DwfInputStream(new BufferedInputStream(in));
        OpCode opCode = null;
        try {
            int b;
            while (!(opCode instanceof EndOfDWFOpCode) && (b = dwfIn.read()) != -1) {
                dwfIn.unreadByte(b);
                if ((opCode = readOpCode(dwfIn)) != null)
                    addOpCode(opCode);
            }
        } catch (IOException e) {
            throw new DwfException("I/O error.");
        }
        computeBounds();
        fireChanged();
    }

    /**
     * Adds an op code at the end, or the op codes of a container in its place.
     */
    public void addOpCode(OpCode opCode) {
        Vector nested = null;
        if (opCode instanceof DefineCompressedDataOpCode)
            nested = ((DefineCompressedDataOpCode) opCode).getOpCodes();
        else if (opCode instanceof DefineDrawingInformationBlockOpCode)
            nested = ((DefineDrawingInformationBlockOpCode) opCode).getNestedOpCodes();
        if (nested != null) {
            for (int i = 0; i < nested.size(); i++)
                addOpCode((OpCode) nested.elementAt(i));
            return;
        }
        if (!(opCode instanceof BoundedOpCode) && opCodes.size() == headerOpCodes.size())
            headerOpCodes.addElement(opCode);
        opCodes.addElement(opCode);
        if (opCode instanceof SetLayerOpCode) {
            Integer number = new Integer(((SetLayerOpCode) opCode).getLayer());
            if (!layers.containsKey(number))
                layers.put(number, new Layer());
        }
    }

    /**
     * The bounds pass: runs computeBounds over the op codes in order with a context that has no
     * graphics, and unites the bounds of the drawn op codes.
     */
    public void computeBounds() {
        RenderContext context = new RenderContext();
        DwfRectangle all = null;
        for (int i = 0; i < opCodes.size(); i++) {
            OpCode opCode = (OpCode) opCodes.elementAt(i);
            opCode.computeBounds(context);
            DwfRectangle b = opCode.getBounds();
            if (b == null || b.x1 > b.x2 || b.y1 > b.y2)
                continue;
            if (all == null)
                all = new DwfRectangle(b);
            else
                all.expandTo(b);
        }
        bounds = (all != null) ? all : new DwfRectangle(0, 0, 0, 0);
    }

    public Vector getOpCodes() {
        return opCodes;
    }

    public Vector getHeaderOpCodes() {
        return headerOpCodes;
    }

    public DwfRectangle getBounds() {
        return bounds;
    }

    /**
     * Returns the layer with the given number, or null when no SetLayerOpCode names it.
     */
    public Layer getLayer(int number) {
        return (Layer) layers.get(new Integer(number));
    }

    /**
     * Returns the units of the first DrawingUnitsOpCode, or null when the drawing has none.
     */
    public DrawingUnits getDrawingUnits() {
        for (int i = 0; i < opCodes.size(); i++) {
            if (opCodes.elementAt(i) instanceof DrawingUnitsOpCode)
                return ((DrawingUnitsOpCode) opCodes.elementAt(i)).toDrawingUnits();
        }
        return null;
    }

    public void addDocumentListener(DocumentListener listener) {
        if (!documentListeners.contains(listener))
            documentListeners.addElement(listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        documentListeners.removeElement(listener);
    }

    protected void fireChanged() {
        DocumentEvent event = new DocumentEvent(this);
        Vector listeners = (Vector) documentListeners.clone();
        for (int i = 0; i < listeners.size(); i++)
            ((DocumentListener) listeners.elementAt(i)).changed(event);
    }
}
