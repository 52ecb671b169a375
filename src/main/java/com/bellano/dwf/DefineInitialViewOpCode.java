package com.bellano.dwf;

/**
 * <p>The DefineInitialViewOpCode class represents the initial view in
 * the W2D format.</p>
 *
 * <p>Token description : (View {x1,y1 x2,y2 | 'viewName'})</p>
 *
 */
public class DefineInitialViewOpCode extends OpCode {

    //////
    //Private Fields.
    /////

    //The initial view rectangle.
    private DwfRectangle view = new DwfRectangle();

    //The name of the initial view.
    private String viewName = "";

    //The view name flag
    private boolean named;

    /**
     * <p>Object constructor.</p>
     */
    public DefineInitialViewOpCode() {
    }

    /**
     * <p>Object constructor.</p>
     *
     * @param view The initial view rectangle.
     */
    public DefineInitialViewOpCode(DwfRectangle view) {
	// This goes through setView so the null check and the reset of the named flag apply.
	setView(view);
    }

    /**
     * <p>Returns the initial view rectangle of the opcode instance.</p>
     */
    public final DwfRectangle getView() {
	return view;
    }

    /**
     * <p>Sets the initial view rectangle of the opcode instance.</p>
     *
     * @param view The view used to render an image stream at 1:1
     * scale.
     * @exception IllegalArgumentException Thrown if the view parameter
     * is null.
     */
    public final void setView(DwfRectangle view) throws IllegalArgumentException {
	// viewName itself is kept when a rectangle is set; only the named flag decides what write
	// emits.
	if (view == null) {
	    throw new IllegalArgumentException("view == null");
	}

	//A view rectangle replaces any named view
	named = false;

	//Set the view
	this.view = view;
    }

    /**
     * @see OpCode#parse
     */
    public void parse(DwfInputStream dwfReader) throws DwfException {
	if (dwfReader.readByte() != '(') {
	    throw new DwfException("DefineInitialViewOpCode : expected '('");
	}
	if (!dwfReader.readTextToken().equals(getTokens()[0])) {
	    throw new DwfException("DefineInitialViewOpCode : expected '"+getTokens()[0]+"'");
	}
	// At least one whitespace must separate the token from the view.
	if (dwfReader.skipWhitespace() == 0) {
	    throw new DwfException("DefineInitialViewOpCode : expected white space(s)");
	}
	int next = dwfReader.readByte();

	// A leading quote marks a named view; any other byte starts the x1,y1 x2,y2 rectangle.
	if (next == '\'') {
	    named = true;
	    //The view must be named
	    dwfReader.unreadByte(next);
	    // readString expects to see the opening quote, hence the pushback before it.
	    viewName = dwfReader.readString();
	} else {
	    named = false;
	    
	    //The view is a rectangle
	    dwfReader.unreadByte(next);

	    // No whitespace is allowed around the comma inside a corner; only the gap between the two
	    // corners requires it.
	    int x1 = dwfReader.readInt();
	    if (dwfReader.readByte() != ',') {
		throw new DwfException("DefineInitialViewOpCode : expected ','");
	    }
	    int y1 = dwfReader.readInt();

	    if (dwfReader.skipWhitespace() == 0) {
		throw new DwfException("DefineInitialViewOpCode : expected white space(s)");
	    }
	    int x2 = dwfReader.readInt();
	    if (dwfReader.readByte() != ',') {
		throw new DwfException("DefineInitialViewOpCode : expected ','");
	    }
	    int y2 = dwfReader.readInt();

	    //Build new view
	    view = new DwfRectangle(x1, y1, x2, y2);
	}
	dwfReader.expectCloseParen();
    }

    /**
     * @see OpCode#write
     */
    public void write(DwfWriter dwfWriter,
		      int dwfVersion) throws DwfException {
	dwfWriter.writeTokenHeader(getTokens()[0]);
	// The named flag from the last parse or setView decides the form. Both forms share the token
	// header and the closing ')'.
	if (named) {
	    dwfWriter.writeString(viewName);
	} else {
	    dwfWriter.writeIntegerText(view.x1);
	    dwfWriter.writeByte(',');
	    dwfWriter.writeIntegerText(view.y1);
	    dwfWriter.writeByte(' ');
	    dwfWriter.writeIntegerText(view.x2);
	    dwfWriter.writeByte(',');
	    dwfWriter.writeIntegerText(view.y2);
	}
	dwfWriter.writeByte(')');
    }

    /**
     * <p>Returns a String representation of the opcode instance.</p>
     * @return A String representation of the opcode instance.
     */
    public String toString() {
	StringBuffer out = new StringBuffer();

	out.append("DefineInitalViewOpCode : ");
	out.append("[");
	out.append("View = [");
	// The rectangle and the name are both printed whatever named holds.
	out.append("X1 = ").append(view.x1);
	out.append(" Y1 = ").append(view.y1);
	out.append(" X2 = ").append(view.x2);
	out.append(" Y2 = ").append(view.y2);
	out.append(" ]");
	out.append(", ");
	out.append("Name = ").append(viewName);
	out.append(" ]");

	return out.toString();
    }

    /**
     * @return The token(s) used by this opcode.
     */
    public static String[] getTokens() {
	return new String[] { "View" };
    }

}
