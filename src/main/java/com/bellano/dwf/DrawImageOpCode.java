/*
 * Reads, writes and draws a raster image opcode, either as a parenthesised text token or as a
 * brace-delimited binary record. parse fills the header fields (format, depth, pixel size, corner
 * points) and hands the rest to one per-format reader, which loads an optional palette and the raw
 * image bytes into palette and imageData. write walks the same fields in the same order through
 * matching per-format writers. Format codes 1 to 7 are internal; they are mapped from format names
 * in text and from binary opcodes 2 to 8. Only readJPEGFormat turns the bytes into a drawable
 * Image, and computeBounds and render act only once that image exists.
 */
package com.bellano.dwf;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;

/**
 * <p>The DrawImageOpCode class represents image elements in the W2D
 * format</p>
 *
 * <p>Token description : Image(formatIdentifier imageDepth {
 * imageWidth imageHeight boundaryXmin boundaryYmin boundaryXmax
 * boundaryYmax [imageData]})</p>
 *
 * <p>Extended binary description : { sword4 uword2 uword2 uword2
 * sword4 sword4 sword4 sword4 sword4 [palette] imageData }</p>
 *
 */
public class DrawImageOpCode extends BoundedOpCode {

    //////
    //Private Constants and static fields.
    /////
    private static final String[] formatNames = { "bitonal", "group 3X",
						  "indexed", "mapped",
						  "RGB", "RGBA", "JPEG" };
    //Internal format codes, in the same order as formatNames.
    private static final int[] formatCodes = { 1,
					       2,
					       3,
					       4,
					       5,
					       6,
					       7 };

    //////
    //Private Fields.
    /////

    //The format of the image, one of formatCodes. The values are
    //private to this class. They are not the encoded values of the
    //token and the extended binary version of this opcode.
    private int format = -1;

    //The image colour depth.
    private int depth;

    //The sixe of the image (in "pixels")
    private Dimension size = new Dimension(0, 0);

    //The bounding box of the image
    private DwfRectangle imageBounds = new DwfRectangle(0, 0, 0, 0);

    //The palette of the image.
    private DwfColorMap palette;

    //The pixel data of the image. The value of format indicates
    //how pixel data is coded.
    private byte[] imageData;

    //The Java Image Object used to display this image
    private Image image;

    /**
     * <p>Reads the opcode in its ASCII or extended binary form.</p>
     */
    public void parse(DwfInputStream dwfReader) throws DwfException {
	// The first byte picks the encoding: '(' for the text token and '{' for extended binary; any
	// other byte is rejected by the default branch.
	int type = dwfReader.readByte();

	switch (type) {
	case '(':
	    {
		dwfReader.expect(getTokens()[0]);
		// The format name must exactly match one entry of formatNames, e.g. "RGB" maps to internal
		// code 5.
		String formatS = dwfReader.readString();

		if (isValidFormat(formatS)) {
		    format = formatCodeOf(formatS);
		} else {
		    throw new DwfException("DrawImageOpCode : expected valid format token");
		}

		if (dwfReader.skipWhitespace() == 0) {
		    throw new DwfException("DrawImageOpCode : expected white space(s)");
		}
		depth = dwfReader.readInt();

		// Whitespace is counted here but only required when more fields follow, so a token that
		// ends with the close paren right after the depth is accepted.
		int skipped = dwfReader.skipWhitespace();
		int next = dwfReader.readByte();

		//The opcode may end right after the depth
		if (next == ')') {
		    // This early return leaves size, imageBounds, palette and imageData at whatever values
		    // they already held, and no image data is read.
		    return;
		} 
		// The byte is pushed back so readInt sees the first digit of the width.
		dwfReader.unreadByte(next);

		if (skipped == 0) {
		    throw new DwfException("DrawImageOpCode : expected white space(s)");
		}

		size.width = dwfReader.readInt();
		if (dwfReader.readByte() != ',') {
		    throw new DwfException("DrawImageOpCode : expected ','");
		}
		size.height = dwfReader.readInt();

		if (dwfReader.skipWhitespace() == 0) {
		    throw new DwfException("DrawImageOpCode : expected white space(s)");
		}
		imageBounds.x1 = dwfReader.readInt();
		if (dwfReader.readByte() != ',') {
		    throw new DwfException("DrawImageOpCode : expected ','");
		}
		imageBounds.y1 = dwfReader.readInt();

		if (dwfReader.skipWhitespace() == 0) {
		    throw new DwfException("DrawImageOpCode : expected white space(s)");
		}
		imageBounds.x2 = dwfReader.readInt();
		if (dwfReader.readByte() != ',') {
		    throw new DwfException("DrawImageOpCode : expected ','");
		}
		imageBounds.y2 = dwfReader.readInt();

		if (dwfReader.skipWhitespace() == 0) {
		    throw new DwfException("DrawImageOpCode : expected white space(s)");
		}
		// Each reader consumes the format's body up to, but not including, the token's closing
		// paren, which expectCloseParen checks next.
		switch (format) {
		case 1:
		    readBitonalFormat(dwfReader, size, true);
		    break;
		case 2:
		    readGroup3xFormat(dwfReader, size, true);
		    break;
		case 3:
		    readIndexedFormat(dwfReader, size, true);
		    break;
		case 4:
		    readMappedFormat(dwfReader, size, true);
		    break;
		case 5:
		    readRGBFormat(dwfReader, size, true);
		    break;
		case 6:
		    readRGBAFormat(dwfReader, size, true);
		    break;
		case 7:
		    readJPEGFormat(dwfReader, size, true);
		    break;
		}
		dwfReader.expectCloseParen();
	    }
	    break;
	case '{':
	    {
		// The record length and the binary opcode come first; the opcode chooses the format below.
		int length = (int)dwfReader.readSignedInt();
		int opcode = dwfReader.readUnsignedShort();

		size.width = dwfReader.readUnsignedShort();
		size.height = dwfReader.readUnsignedShort();

		// Each stored corner is combined with the reader's current position, and setPosition then
		// moves that position to the corner, so the second corner is read relative to the first;
		// write mirrors this with toRelativePoint and setCurrentPoint.
		Point absolute = dwfReader.offsetPosition(new Point((int)dwfReader.readSignedInt(), (int)dwfReader.readSignedInt()));
		imageBounds.x1 = absolute.x;
		imageBounds.y1 = absolute.y;
		dwfReader.setPosition(absolute);

		absolute = dwfReader.offsetPosition(new Point((int)dwfReader.readSignedInt(), (int)dwfReader.readSignedInt()));
		imageBounds.x2 = absolute.x;
		imageBounds.y2 = absolute.y;
		dwfReader.setPosition(absolute);

		depth = (int)dwfReader.readSignedInt();
		// Binary opcodes 2 to 8 map to internal format codes one lower, e.g. opcode 6 becomes
		// format 5 (RGB); the readers get ascii=false so they read the count and the bytes in
		// binary form.
		switch (opcode) {
		case 2:
		    format = 1;
		    readBitonalFormat(dwfReader, size, false);
		    break;
		case 3:
		    format = 2;
		    readGroup3xFormat(dwfReader, size, false);
		    break;
		case 4:
		    format = 3;
		    readIndexedFormat(dwfReader, size, false);
		    break;
		case 5:
		    format = 4;
		    readMappedFormat(dwfReader, size, false);
		    break;
		case 6:
		    format = 5;
		    readRGBFormat(dwfReader, size, false);
		    break;
		case 7:
		    format = 6;
		    readRGBAFormat(dwfReader, size, false);
		    break;
		case 8:
		    format = 7;
		    readJPEGFormat(dwfReader, size, false);
		    break;
		default:
		    throw new DwfException("DrawImageOpCode : unexected estended binary opcode '"+opcode+"'");
		}
		// The record must end with '}' directly after the image data.
		if (dwfReader.readByte() != '}') {
		    throw new DwfException("DrawImageOpCode : expected '}'");
		}
	    }
	    break;
	default:
	    throw new DwfException("DrawImageOpCode : unexpected token '"+(char)type+"'");
	}
    }

    /**
     * <p>Writes the opcode, in ASCII form for 0 and in extended binary
     * form for 1.</p>
     */
    public void write(DwfWriter dwfWriter,
		      int dwfVersion) throws DwfException {

	//We must have something to write.
	if (imageData == null) {
	    // Without pixel data nothing at all is written, not even the header.
	    return;
	}

	switch (dwfVersion) {
	case 0:
	    {
		//Header
		dwfWriter.writeTokenHeader(getTokens()[0]);
		// formatNameOf turns the internal code back into the name that parse accepts.
		dwfWriter.writeStringValue(formatNameOf(format));
		dwfWriter.writeByte(' ');
		dwfWriter.writeIntegerText(depth);
		dwfWriter.writeByte(' ');
		dwfWriter.writeIntegerText(size.width);
		dwfWriter.writeByte(',');
		dwfWriter.writeIntegerText(size.height);
		dwfWriter.writeByte(' ');
		dwfWriter.writeIntegerText(imageBounds.x1);
		dwfWriter.writeByte(',');
		dwfWriter.writeIntegerText(imageBounds.y1);
		dwfWriter.writeByte(' ');
		dwfWriter.writeIntegerText(imageBounds.x2);
		dwfWriter.writeByte(',');
		dwfWriter.writeIntegerText(imageBounds.y2);
		dwfWriter.writeByte(' ');

		//Data
		switch (format) {
		case 1:
		    writeBitonalFormat(dwfWriter,
				       dwfVersion);
		    break;
		case 2:
		    writeGroup3xFormat(dwfWriter,
				       dwfVersion);
		    break;
		case 3:
		    writeIndexedFormat(dwfWriter,
				       dwfVersion);
		    break;
		case 4:
		    writeMappedFormat(dwfWriter,
				      dwfVersion);
		    break;
		case 5:
		    writeRGBFormat(dwfWriter,
				   dwfVersion);
		    break;
		case 6:
		    writeRGBAFormat(dwfWriter,
				    dwfVersion);
		    break;
		case 7:
		    writeJPEGFormat(dwfWriter,
				    dwfVersion);
		    break;
		}
		dwfWriter.writeByte(')');
	    }
	    break;
	case 1:
	    {
		dwfWriter.writeByte('{');

		// length is derived from the data size, and palette formats add four bytes per colour.
		// Example: format 1 with a 2-colour palette and 10 data bytes gives 25+8+4+10+3 = 50;
		// format 5 with 100 data bytes gives 28+100+3 = 131.
		int code = 0;
		int length = 0;

		//Deduce the opcode and length
		switch (format) {
		// Formats 1, 2 and 4 call palette.getColorCount() here, so palette must be set before they
		// are written in binary.
		case 1:
		    code = 2;
		    length = 25+(palette.getColorCount()*4)+4+imageData.length+3;
		    break;
		case 2:
		    code = 3;
		    length = 25+(palette.getColorCount()*4)+4+imageData.length+3;
		    break;
		case 3:
		    code = 4;
		    length = 28+imageData.length+3;
		    break;
		case 4:
		    code = 5;
		    length = 25+(palette.getColorCount()*4)+4+imageData.length+3;
		    break;
		case 5:
		    code = 6;
		    length = 28+imageData.length+3;
		    break;
		case 6:
		    code = 7;
		    length = 28+imageData.length+3;
		    break;
		case 7:
		    code = 8;
		    length = 28+imageData.length+3;
		    break;
		}

		//Header
		dwfWriter.writeInt(length);
		// The internal format is written back as its binary opcode, one higher, matching the
		// mapping in parse.
		dwfWriter.writeUnsignedShort(code);
		dwfWriter.writeUnsignedShort(size.width);
		dwfWriter.writeUnsignedShort(size.height);

		// Corners are written relative to the writer's current point, and setCurrentPoint after
		// each one keeps the writer in step with the reader, which moves its position the same way
		// in parse.
		Point relative = dwfWriter.toRelativePoint(imageBounds.x1, imageBounds.y1);
		dwfWriter.writeInt(relative.x);
		dwfWriter.writeInt(relative.y);
		dwfWriter.setCurrentPoint(imageBounds.x1, imageBounds.y1);

		relative = dwfWriter.toRelativePoint(imageBounds.x2, imageBounds.y2);
		dwfWriter.writeInt(relative.x);
		dwfWriter.writeInt(relative.y);
		dwfWriter.setCurrentPoint(imageBounds.x2, imageBounds.y2);
		dwfWriter.writeInt(depth);
		//Data
		switch (format) {
		case 1:
		    writeBitonalFormat(dwfWriter,
				       dwfVersion);
		    break;
		case 2:
		    writeGroup3xFormat(dwfWriter,
				       dwfVersion);
		    break;
		case 3:
		    writeIndexedFormat(dwfWriter,
				       dwfVersion);
		    break;
		case 4:
		    writeMappedFormat(dwfWriter,
				      dwfVersion);
		    break;
		case 5:
		    writeRGBFormat(dwfWriter,
				   dwfVersion);
		    break;
		case 6:
		    writeRGBAFormat(dwfWriter,
				    dwfVersion);
		    break;
		case 7:
		    writeJPEGFormat(dwfWriter,
				    dwfVersion);
		    break;
		}
		dwfWriter.writeByte('}');
	    }
	    break;
	// Versions other than 0 and 1 produce no output.
	default:
	}
    }

    /**
     * The inherited bounds is set to the image rectangle only when a decoded image exists;
     * otherwise bounds keeps its prior value, and render skips the opcode while it is null.
     */
    public void computeBounds(RenderContext context) {
	if (image != null) {
	    bounds = imageBounds;
	}
    }

    public void render(RenderContext context) {
	// Drawing happens only when the context and layer are visible, the bounds are known and
	// overlap the view, and an image was decoded.
	if (context.visible && context.layerVisible && 
	    (bounds != null) &&
	    (context.viewBounds.intersects(bounds)) &&
	    (image != null)) {
	    // Drawing units are scaled to device pixels and truncated to int. Example: scale 0.5, x1
	    // 40, y1 100 and height 200 give x 20, y 50 and height 100.
	    int x = (int)(context.scale*imageBounds.x1);
	    int y = (int)(context.scale*imageBounds.y1);
	    int width = (int)(context.scale*imageBounds.getWidth());
	    int height = (int)(context.scale*imageBounds.getHeight());

	    // The y axis is flipped because device y grows downward: the top edge is placed at originY
	    // minus the scaled y1 and height, so with the numbers above the image is drawn at
	    // (originX+20, originY-150).
	    context.graphics.drawImage(image,
				x+context.originX,
				context.originY-y-height,
				width,
				height,
				null);
	}
    }

    /**
     * <p>Returns a String representation of the opcode instance.</p>
     * @return A String representation of the opcode instance.
     */
    public String toString() {
	return "DrawImageOpCode : ";
    }

    //////
    //Private flie reading methods
    /////
    private void readPalette(DwfInputStream reader,
			     boolean ascii) throws DwfException {
	// In text form the palette is a nested colour-map token parsed by SetColorMapOpCode; an empty
	// DwfColorMap replaces a null result so later code can still count its colours.
	if (ascii) {
	    SetColorMapOpCode map = new SetColorMapOpCode();
	    map.parse(reader);
	    palette = map.getColorMap();
	    if (palette == null) {
		palette = new DwfColorMap();
	    }
	} else {
	    // In binary form the colours are read in the compact layout that writePalette emits for
	    // version 1.
	    palette = new DwfColorMap();
	    palette.readColorsCompact(reader);
	}
    }

    private void readImageData(DwfInputStream reader,
			       boolean ascii) throws DwfException {
	if (ascii) {
	    // Text data is a decimal byte count followed by that many hex-coded bytes.
	    int length = reader.readInt();
	    if (length < 0) {
		throw new DwfException("readImageData : invalid image data length");
	    }

	    // The initial buffer is capped at 4096 bytes so a large declared length allocates nothing
	    // up front; the stream grows as bytes actually arrive.
	    ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, 4096));
	    if (reader.skipWhitespace() == 0) {
		throw new DwfException("readImageData : expected white space(s)");
	    }

	    for (int i = 0; i < length; ++i) {
		// Whitespace is skipped before every 30th byte, matching the newline and tab that
		// writeImageData puts there; e.g. 65 bytes are read as runs of 30, 30 and 5.
		if ((i%30) == 0) {
		    reader.skipWhitespace();
		}
		data.write(reader.readHexByte());
	    }
	    imageData = data.toByteArray();
	} else {
	    // Binary data is a signed 4-byte count followed by that many raw bytes; a negative count
	    // is rejected, as in the text branch.
	    int length = (int)reader.readSignedInt();
	    if (length < 0) {
		throw new DwfException("readImageData : invalid image data length");
	    }

	    ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, 4096));
	    for (int i = 0; i < length; ++i) {
		data.write(reader.readByte());
	    }
	    imageData = data.toByteArray();
	}
    }

    //////
    //Private flie writing methods
    /////
    private void writePalette(DwfWriter out,
			      int flags) throws DwfException {
	// A null palette writes nothing; flag 0 emits a colour-map token and flag 1 the compact binary
	// list that readPalette reads back.
	if (palette != null) {
	    switch (flags) {
	    case 0:
		(new SetColorMapOpCode(palette)).write(out, flags);
		break;
	    case 1:
		palette.writeColorsCompact(out);
	    }
	}
    }

    private void writeImageData(DwfWriter out,
				int flags) throws DwfException {
	if (imageData != null) {
	    switch (flags) {
	    case 0:
		// The count and hex bytes get their own parentheses, which the per-format readers check
		// around readImageData.
		out.writeByte('(');
		out.writeIntegerText(imageData.length);
		out.writeByte(' ');

		for (int i = 0; i < imageData.length; ++i) {
		    // A newline and tab precede bytes 0, 30, 60 and so on, so each line holds at most 30
		    // hex bytes.
		    if ((i%30) == 0) {
			out.writeNewLine();
			out.writeTab();
		    }
		    out.writeByteAsHex(imageData[i]);
		}
		out.writeByte(')');
		break;
	    case 1:
		// The binary layout is the 4-byte count, then the raw bytes, read back by readImageData's
		// binary branch.
		out.writeInt(imageData.length);
		out.writeBytes(imageData);
		break;
	    }
	}
    }

    //////
    //Private flie reading methods
    /////
    private void readBitonalFormat(DwfInputStream reader,
				   Dimension size,
				   boolean ascii) throws DwfException {
	// The palette precedes the data, in the same order writeBitonalFormat writes them, with the
	// newline it puts between them.
	readPalette(reader, ascii);
	if (ascii) {
	    reader.skipWhitespace();
	    if (reader.readByte() != '(') {
		throw new DwfException("readBitonalFormat : expected '('");
	    }
	    reader.skipWhitespace();
	    readImageData(reader, ascii);
	    reader.skipWhitespace();
	    if (reader.readByte() != ')') {
		throw new DwfException("readBitonalFormat : expected ')'");
	    }
	} else {
	    // In binary form the data follows the palette immediately, with no delimiters.
	    readImageData(reader, ascii);
	}
    }

    private void readGroup3xFormat(DwfInputStream reader,
				   Dimension size,
				   boolean ascii) throws DwfException {
	// Unlike the bitonal reader, '(' is expected right after the palette with no whitespace
	// skipped, which matches writeGroup3xFormat writing no newline between them.
	readPalette(reader, ascii);
	if (ascii) {
	    if (reader.readByte() != '(') {
		throw new DwfException("readGroup3xFormat : expected '('");
	    }
	    reader.skipWhitespace();
	    readImageData(reader, ascii);
	    reader.skipWhitespace();
	    if (reader.readByte() != ')') {
		throw new DwfException("readGroup3xFormat : expected ')'");
	    }
	} else {
	    readImageData(reader, ascii);
	}
    }

    private void readIndexedFormat(DwfInputStream reader,
				   Dimension size,
				   boolean ascii) throws DwfException {
	// Indexed data has no palette of its own; only the parenthesised data block is read.
	if (ascii) {
	    if (reader.readByte() != '(') {
		throw new DwfException("readIndexedFormat : expected '('");
	    }
	    reader.skipWhitespace();
	    readImageData(reader, ascii);
	    reader.skipWhitespace();
	    if (reader.readByte() != ')') {
		throw new DwfException("readIndexedFormat : expected ')'");
	    }
	} else {
	    readImageData(reader, ascii);
	}
    }

    private void readMappedFormat(DwfInputStream reader,
				  Dimension size,
				  boolean ascii) throws DwfException {
	// Mapped images carry a palette first, then whitespace (the newline writeMappedFormat adds),
	// then the data block.
	readPalette(reader, ascii);
	if (ascii) {
	    reader.skipWhitespace();
	    if (reader.readByte() != '(') {
		throw new DwfException("readMappedFormat : expected '('");
	    }
	    reader.skipWhitespace();
	    readImageData(reader, ascii);
	    reader.skipWhitespace();
	    if (reader.readByte() != ')') {
		throw new DwfException("readMappedFormat : expected ')'");
	    }
	} else {
	    readImageData(reader, ascii);
	}
    }

    private void readRGBFormat(DwfInputStream reader,
			       Dimension size,
			       boolean ascii) throws DwfException {
	// RGB and RGBA bodies are only the data block; their pixel layout is not interpreted here.
	if (ascii) {
	    if (reader.readByte() != '(') {
		throw new DwfException("readRGBFormat : expected '('");
	    }
	    reader.skipWhitespace();
	    readImageData(reader, ascii);
	    reader.skipWhitespace();
	    if (reader.readByte() != ')') {
		throw new DwfException("readRGBFormat : expected ')'");
	    }
	} else {
	    readImageData(reader, ascii);
	}
    }

    private void readRGBAFormat(DwfInputStream reader,
				Dimension size,
				boolean ascii) throws DwfException {
	if (ascii) {
	    if (reader.readByte() != '(') {
		throw new DwfException("readRGBAFormat : expected '('");
	    }
	    reader.skipWhitespace();
	    readImageData(reader, ascii);
	    reader.skipWhitespace();
	    if (reader.readByte() != ')') {
		throw new DwfException("readRGBAFormat : expected ')'");
	    }
	} else {
	    readImageData(reader, ascii);
	}
    }

    private void readJPEGFormat(DwfInputStream reader,
				Dimension size,
				boolean ascii) throws DwfException {
	if (ascii) {
	    if (reader.readByte() != '(') {
		throw new DwfException("readJPEGFormat : expected '('");
	    }
	    reader.skipWhitespace();
	    readImageData(reader, ascii);
	    reader.skipWhitespace();
	    if (reader.readByte() != ')') {
		throw new DwfException("readJPEGFormat : expected ')'");
	    }
	} else {
	    readImageData(reader, ascii);
	}
	
	// JPEG bytes are decoded with the AWT toolkit; any failure is swallowed and leaves image null,
	// which keeps computeBounds and render from using this opcode.
	if (imageData != null) {
	    try {
		image = Toolkit.getDefaultToolkit().createImage(imageData);
	    } catch (Throwable x) {
	    }

	    if (image != null) {
		try {
		    // MediaTracker blocks until the image has loaded, so it is complete before it is
		    // drawn; an interrupt ends the wait early and is ignored.
		    MediaTracker tracker = new MediaTracker(new Label());
		    tracker.addImage(image, 0);
		    tracker.waitForAll();
		} catch (InterruptedException x) {
		}
	    }
	}
    }

    //////
    //Private flie writing methods
    /////
    private void writeBitonalFormat(DwfWriter out,
				    int flags) throws DwfException {
	// Nothing is written unless both palette and data exist; flag 0 separates them with a newline,
	// which readBitonalFormat skips.
	if ((palette != null) && (imageData != null)) {
	    switch (flags) {
	    case 0:
		writePalette(out, flags);
		out.writeNewLine();
		writeImageData(out, flags);
		break;
	    case 1:
		writePalette(out, flags);
		writeImageData(out, flags);
		break;
	    }
	}
    }

    private void writeGroup3xFormat(DwfWriter out,
				    int flags) throws DwfException {
	if ((palette != null) && (imageData != null)) {
	    switch (flags) {
	    case 0:
		writePalette(out, flags);
		writeImageData(out, flags);
		break;
	    case 1:
		writePalette(out, flags);
		writeImageData(out, flags);
		break;
	    }
	}
    }

    private void writeIndexedFormat(DwfWriter out,
				    int flags) throws DwfException {
	// Indexed, RGB, RGBA and JPEG bodies are written as the data block alone, with no palette.
	writeImageData(out, flags);
    }

    private void writeMappedFormat(DwfWriter out,
				   int flags) throws DwfException {
	if ((palette != null) && (imageData != null)) {
	    switch (flags) {
	    case 0:
		writePalette(out, flags);
		out.writeNewLine();
		writeImageData(out, flags);
		break;
	    case 1:
		writePalette(out, flags);
		writeImageData(out, flags);
		break;
	    }
	}
    }

    private void writeRGBFormat(DwfWriter out,
				int flags) throws DwfException {
	writeImageData(out, flags);
    }

    private void writeRGBAFormat(DwfWriter out,
				 int flags) throws DwfException {
	writeImageData(out, flags);
    }

    private void writeJPEGFormat(DwfWriter out,
				 int flags) throws DwfException {
	writeImageData(out, flags);
    }

    /**
     * This is a linear, case-sensitive match against formatNames.
     */
    private static boolean isValidFormat(String name) { 
	for (int i = 0; i < formatNames.length; ++i) {
	    if (name.equals(formatNames[i])) {
		return true;
	    }
	}
	return false;
    }

    /**
     * It returns the code at the same index in formatCodes, or -1 when the name is unknown.
     */
    private static int formatCodeOf(String name) { 
	for (int i = 0; i < formatNames.length; ++i) {
	    if (name.equals(formatNames[i])) {
		return formatCodes[i];
	    }
	}
	return -1;
    }

    /**
     * This is the reverse lookup of formatCodeOf; an unknown code yields the empty string.
     */
    private static String formatNameOf(int code) { 
	for (int i = 0; i < formatCodes.length; ++i) {
	    if (formatCodes[i] == code) {
		return formatNames[i];
	    }
	}
	return "";
    }

    /**
     * @return The tokens used by this opcode.
     */
    public static String[] getTokens() {
	return new String[] { "Image" };
    }

    /**
     * These are the binary opcodes that parse accepts inside '{', in the order of internal formats
     * 1 to 7.
     */
    public static int[] getExtendedBinaryOpCodes() {
	return new int[] { 2, 3, 4, 5, 6, 7, 8 };
    }

}
