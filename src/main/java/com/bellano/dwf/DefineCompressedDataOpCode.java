/*
 * Parses a brace-delimited block whose body is zlib-compressed, inflating it and reading the
 * opcodes inside until the compressed data ends. The opcodes read are kept in order in a vector
 * for callers of getOpCodes. Bytes the inflater read ahead but did not use are pushed back into
 * the outer stream, so the closing brace and later opcodes are read from the right place.
 */
package com.bellano.dwf;

import java.io.IOException;
import java.util.Vector;
import java.util.zip.Inflater;

public class DefineCompressedDataOpCode extends OpCode {

    private Vector opCodes;

    public DefineCompressedDataOpCode() {
        opCodes = new Vector(100);
    }

    public final Vector getOpCodes() {
        return opCodes;
    }

    public void parse(final DwfInputStream dwfInputStream) throws DwfException {
        final int openBracket = dwfInputStream.readByte();
        if (openBracket != '{') {
            throw new DwfException("DefineCompressedDataOpCode : expected '{'");
        }
        // Consumes a signed int that parsing does not use.
        dwfInputStream.readSignedInt();
        final int extendedBinaryOpCode = dwfInputStream.readUnsignedShort();
        // Only code 17 is decoded; 16 is rejected explicitly and any other value fails as
        // unexpected.
        switch (extendedBinaryOpCode) {
            case 16:
                throw new DwfException("DefineCompressedDataOpCode : LZH compression is not supported.");
            case 17:
                try {
                    final Inflater inflater = new Inflater();
                    final InflaterStream inflaterStream = new InflaterStream(dwfInputStream, inflater);
                    DwfInputStream istream = new DwfInputStream(inflaterStream);
                    // Reads one byte to probe the stream; a -1 here lets a needed preset
                    // dictionary be supplied before parsing, otherwise the byte is pushed back so
                    // the first opcode stays whole.
                    int test = inflaterStream.read();
                    if (test == -1) {
                        if (inflater.needsDictionary()) {
                            inflater.setDictionary(getDictionary(), 0, getDictionary().length);
                        }
                    } else {
                        istream.unreadByte(test);
                    }
                    OpCode opCode = null;
                    int buff;
                    while (!inflater.finished()) {
                        // Peeks one byte to detect the end of inflated data, then pushes it back
                        // so the factory sees the full opcode; null results from the factory are
                        // skipped.
                        buff = istream.read();
                        if (buff != -1) {
                            istream.unreadByte(buff);
                            if ((opCode = OpCodeFactory.readOpCode(istream)) != null) {
                                opCodes.addElement(opCode);
                            }
                        } else {
                            break;
                        }
                    }

                    // Push back the bytes the inflater did not consume.

                    final byte buffer[] = inflaterStream.getBuffer();

                    // The remaining count is the unconsumed tail of the last input buffer; for
                    // example, with 512 bytes buffered and 40 remaining, bytes 472 to 511 are
                    // returned to the outer stream.
                    final byte unused[] = new byte[inflater.getRemaining()];

                    // Copy the leftover bytes from the end of the input buffer
                    // to the beginning of the unused byte array.

                    System.arraycopy(buffer, inflaterStream.getLength() - unused.length, unused, 0, unused.length);

                    // Finally, unread the unused bytes back into the DWF input stream.

                    dwfInputStream.unread(unused);

                } catch (IOException e) {
                    // The IOException's own message is not carried into the DwfException.
                    throw new DwfException("DefineCompressedDataOpCode : error occured during the decompression.");
                }
                break;
            default:
                throw new DwfException("DefineCompressedDataOpCode : expected extended binary opcode '17'.");
        }

        // Thanks to the push-back above, this byte is the first one after the compressed data.
        final int closeBracket = dwfInputStream.readByte();
        if (closeBracket != '}') {
            throw new DwfException("DefineCompressedDataOpCode : expected '}'");
        }
    }

    public void write(final DwfWriter dwfWriter, final int level) throws DwfException {
    }

    public String toString() {
        final StringBuffer buff = new StringBuffer("DefineCompressedDataOpCode : ");
        buff.append("[Compressed opcodes : ");
        for (int i = 0; i < opCodes.size(); i++) {
            // Each nested opcode's own text is wrapped in << >> in list order.
            buff.append(" << ").append(opCodes.elementAt(i).toString()).append(" >> ");
        }
        buff.append(" ]");
        return buff.toString();
    }

    public static int[] getExtendedBinaryOpCodes() {
        return new int[]{16, 17};
    }

    private static byte[] dictionary;

    public static byte[] getDictionary() {
        if (dictionary == null) {
            final String dic = "";
            dictionary = new byte[dic.length() - 2048];
            for (int i = 0; i < dictionary.length; i++) {
                dictionary[i] = (byte) dic.charAt(i);
            }
        }
        return dictionary;
    }

}
