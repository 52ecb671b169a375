/*
 * Reads and writes a URL link opcode in its parenthesized ASCII form, which holds a list of nested
 * URL entries, a numeric id, or nothing. read fills at most one of urls and id and resets the
 * other to null or -1. write builds its output from the same fields and prefers urls over id. The
 * mode argument is passed only to each DWFURL's writeTo.
 */
package com.bellano.dwf;

import java.util.Vector;

public class UrlLinkOpCode extends OpCode {

    private DWFURL[] urls;
    private int id;

    public UrlLinkOpCode() {
        id = -1;
    }

    public static String[] getTokens() {
        String[] tokens = {"URL"};
        return tokens;
    }

    public final boolean isIdUnset() {
        return id == -1;
    }

    public final DWFURL[] getUrls() {
        return urls;
    }

    public final int getId() {
        return id;
    }

    public void read(DwfReader reader) throws OpCodeParseException {
        int b;

        b = reader.readByte();
        switch (b) {
            case '(':
                if (!reader.readTextToken().equals("URL")) {
                    throw new OpCodeParseException(
                        "SetURLLinkOpCode : expected 'URL'");
                }
                reader.skipWhitespace();

                // The byte after the token decides the shape: '(' starts a list of DWFURL entries,
                // ')' an empty link, and anything else a numeric id.
                b = reader.readByte();
                if (b == '(') {
                    id = -1;
                    reader.unreadByte(b);
                    // Read as many links as there still is.
                    Vector u = new Vector(2);
                    // Each lookahead byte is pushed back so that DWFURL.readFrom sees the whole
                    // entry; the loop ends by consuming the closing ')', so no expectClose follows
                    // it.
                    while ((b = reader.readByte()) != ')') {
                        reader.unreadByte(b);
                        DWFURL url = new DWFURL();
                        url.readFrom(reader);
                        u.addElement(url);
                        reader.skipWhitespace();
                    }
                    urls = new DWFURL[u.size()];
                    u.copyInto(urls);

                } else if (b == ')') {
                    urls = null;
                    id   = -1;

                } else {
                    urls = null;
                    reader.unreadByte(b);
                    id = reader.readAsciiInteger();
                    reader.expectClose();
                }
                return; 

            default:
                throw new OpCodeParseException("SetURLLinkOpCode : unexpected token '" + (char)b + "'");
        }
    }

    public void write(DWFOutputWriter writer, int mode) throws OpCodeParseException {
        writer.writeByte('(');
        writer.writeName("URL");
        // A non-null urls array wins even when an id is also set; an empty array writes just
        // "(URL)".
        if (null != urls) {
            for (int i = 0; i < urls.length; i++) {
                writer.writeSpace(); 
                urls[i].writeTo(writer, mode);
            }
        } else if (id != -1) {
            writer.writeSpace(); 
            writer.writeIntText(id); 
        } else {
            // With neither urls nor an id set, the output is "(URL )" with one space, which read
            // skips before taking the empty ')' case.
            writer.writeSpace();                
        }    
        writer.writeByte(')');
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("SetURLLinkOpCode : [URLs =");
        if (urls == null) {
            buf.append(" null");
        } else {
            for (int i = 0; i < urls.length; i++) {
                buf.append(" ");
                buf.append(urls[i].toString());
            }
        }
        buf.append(" id = "); 
        buf.append(id); 
        buf.append(" ]");
        return buf.toString();
    }

}
