/*
 * Parses and writes the ASCII "(Embed ...)" and "(EmbedFile ...)" opcodes. Both carry a MIME type,
 * a description and a file name, followed either by a URL ("Embed") or by raw bytes in braces
 * ("EmbedFile"). parse fills either url or data, and write uses whether data is null to choose
 * which token and tail to emit, so that field decides the variant on output.
 */
package com.bellano.dwf;

import java.util.Vector;

public class EmbedSourceFileOpCode extends OpCode {
    private String mimeType;
    private String description;
    private String url;
    private String fileName;
    private int[] data;

    public void parse(DwfInputStream in) throws DwfException {
        if (in.readByte() != 0x28) // '('
        {
            throw new DwfException("EmbedSourceFileOpCode : expected '('");
        }

        String token = in.readTextToken();
        boolean embed = false;

        // The assignment records which token matched: embed is true only for "Embed", so entering
        // the body with it false means "EmbedFile".
        if ((embed = token.equals("Embed")) || token.equals("EmbedFile")) {
            // Each of the four strings must be preceded by at least one whitespace byte.
            if (in.skipWhitespace() == 0) {
                throw new DwfException("EmbedSourceFileOpCode : expected white space(s)");
            }

            mimeType = in.readString();

            if (in.skipWhitespace() == 0) {
                throw new DwfException("EmbedSourceFileOpCode : expected white space(s)");
            }

            description = in.readString();

            if (in.skipWhitespace() == 0) {
                throw new DwfException("EmbedSourceFileOpCode : expected white space(s)");
            }

            fileName = in.readString();

            if (in.skipWhitespace() == 0) {
                throw new DwfException("EmbedSourceFileOpCode : expected white space(s)");
            }

            if (embed) {
                url = in.readString();
            } else {
                if (in.readByte() != 0x7B) // '{'
                {
                    throw new DwfException("EmbedSourceFileOpCode : expected '{'");
                }

                Vector v = new Vector(1000);
                int b;

                // Every byte up to the first '}' is kept verbatim, so the payload itself cannot
                // contain a '}' byte; the Vector only collects the bytes until their count is
                // known.
                while ((b = in.readByte()) != 0x7D) // '}'
                {
                    v.addElement(new Integer(b));
                }

                data = new int[v.size()];

                for (int c = 0; c < data.length; c++) {
                    data[c] = ((Integer) v.elementAt(c)).intValue();
                }
            }

            in.expectCloseParen();
        } else {
            throw new DwfException("EmbedSourceFileOpCode : unexpected token '" + token + "'");
        }
    }

    public void write(DwfWriter out, int format) throws DwfException {
        // Nothing is written while mimeType is null, which holds until parse has read one.
        if (mimeType != null) {
            out.writeTokenHeader(data == null ? "Embed" : "EmbedFile");
            out.writeStringValue(mimeType);
            out.writeByte(0x20);
            out.writeString(description);
            out.writeByte(0x20);
            out.writeString(fileName);

            if (data == null) {
                out.writeByte(0x20);
                out.writeString(url);
            } else {
                out.writeByte(0x20);
                out.writeByte(0x7B);

                // Bytes go out exactly as they were read, between the braces, so parse and write
                // carry the payload through unchanged.
                for (int c = 0; c < data.length; c++) {
                    out.writeByte(data[c]);
                }

                out.writeByte(0x7D);
            }

            out.writeByte(0x29); // ')'
        }
    }

    public String toString() {
        if (data == null) {
            return "EmbedSourceFileOpCode : [MIME type = " + mimeType +
                    " Desc = " + description + " File name = " + fileName +
                    " URL = " + url + " ]";
        } else {
            return "EmbedSourceFileOpCode : [MIME type = " + mimeType +
                    " Desc = " + description + " File name = " + fileName +
                    " ]";
        }
    }

    public static String[] getTokens() {
        return new String[]{
                "Embed", "EmbedFile"
        };
    }
}
