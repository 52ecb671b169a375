/*
 * Holds one URL entry made of an index, an address and an optional name. It is read from and
 * written as "(index address name)", and the name is left out when absent.
 */
package com.bellano.dwf;

public class DwfUrl {
    private int index;
    private String address;
    private String name;

    public int getIndex() {
        return index;
    }

    public void readFrom(DwfInputStream stream) throws DwfException {
        int value;

        if (stream.readByte() != '(') throw new DwfException("DWFURL : expected '('");
        stream.skipWhitespace();

        index = stream.readInt();
        if (stream.skipWhitespace() == 0) throw new DwfException("DWFURL : expected white space(s)");

        // After the address, a ')' ends the entry. Otherwise the byte is pushed back, and a name
        // must follow after at least one whitespace character. When no name is present, name keeps
        // whatever value it held before.
        address = stream.readString();
        int whitespaceCount = stream.skipWhitespace();
        if ((value = stream.readByte()) != ')') {
            stream.unreadByte(value);
            if (whitespaceCount == 0) throw new DwfException("DWFURL : expected white space(s)");
            name = stream.readString();

            stream.skipWhitespace();
            if (stream.readByte() != ')') throw new DwfException("DWFURL : expected ')'");
        }
    }

    public void writeTo(DwfWriter stream, int format) throws DwfException {
        // An entry without an address writes nothing at all. The format argument is not used.
        if (address == null) return;

        stream.writeByte('(');
        stream.writeIntegerText(index);
        stream.writeByte(' ');
        stream.writeString(address);


        if (name != null) {
            stream.writeByte(' ');
            stream.writeString(name);
        }

        stream.writeByte(')');
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("DWFURL : ");
        buf.append("[");
        buf.append("Index = ").append(index);
        buf.append(" Address = ").append(address);
        buf.append(" Name = ").append(name);
        buf.append(" ]");
        return buf.toString();
    }
}
