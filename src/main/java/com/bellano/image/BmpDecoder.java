package com.bellano.image;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * Loads Windows Bitmap images (.bmp) from an input stream.
 */
public class BmpDecoder {

    /** 
     * Loads an image from an input stream. Handles uncompressed paletted, 16-bit,
     * 24-bit and 32-bit images as well as RLE8 and RLE4 compressed images.
     * The stream is closed afterwards.
     * @param in InputStream to load from.
     * @return The Image that was loaded or null if the image could not be loaded.
     */
    public static Image loadImage(InputStream in) {
        try {
            return Toolkit.getDefaultToolkit().createImage(decodeBmp(in));
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    private static ImageProducer decodeBmp(InputStream in) throws IOException {
        // Buffer input
        DataInputStream dis = new DataInputStream(in);
        // Always "BM"
        if (!(dis.read() == 'B' && dis.read() == 'M')) {
            throw new IOException("Not a .BMP file");
        }

        /* ####### HEADER (54 bytes) ####### */
        swapInt(dis.readInt()); // File size in bytes
        dis.readUnsignedShort(); // Reserved
        dis.readUnsignedShort(); // Reserved
        int offBits = swapInt(dis.readInt()); // Bitmap data offset

        // BITMAPINFOHEADER
        int headerSize = swapInt(dis.readInt()); // Header size
        int width = swapInt(dis.readInt()); // Image width
        int height = swapInt(dis.readInt()); // Image height
        dis.readUnsignedShort(); // Planes
        int bitCount = swapShort(dis.readUnsignedShort()); // Bits per pixel
        int biCompression = swapInt(dis.readInt()); // Compression
        int biSizeImage = swapInt(dis.readInt()); // Size of image in bytes (compression != RAW)
        dis.readInt();
        dis.readInt();
        int biClrUsed = swapInt(dis.readInt()); // Colours used (bitCount <= 8)
        swapInt(dis.readInt()); // Important colours
        dis.skipBytes(headerSize - 40); // Rest of a larger header (BITMAPV4HEADER, BITMAPV5HEADER)

        /* ####### END OF HEADER ####### */

        if (width < 0 || height < 0 || (long) width * height > Integer.MAX_VALUE) {
            throw new IOException("Invalid image dimensions");
        }

        if (biClrUsed == 0 && bitCount < 16) {
            // 2 ^ bitCount
            biClrUsed = 1 << bitCount;
        }

        // Pixel values index at most 256 palette entries; further entries are skipped
        int[] palette = new int[256];
        for (int i = 0; i < biClrUsed; i++) {
            int colour = (swapInt(dis.readInt()) & 0xffffff) - 0x1000000;
            if (i < palette.length) {
                palette[i] = colour;
            }
        }

        // Bit masks
        int redMask = 0;
        int greenMask = 0;
        int blueMask = 0;

        if ((bitCount == 16 || bitCount == 32) && offBits > 14 + headerSize) {
            redMask = swapInt(dis.readInt());
            greenMask = swapInt(dis.readInt());
            blueMask = swapInt(dis.readInt());
        } else if (bitCount == 16) {
            redMask = 0x7C00;
            greenMask = 0x3e0;
            blueMask = 0x1F;
        } else if (bitCount == 32) {
            redMask = 0xFF0000;
            greenMask = 0x00FF00;
            blueMask = 0x0000FF;
        }

        int[] data = new int[width * height];

        // Other compression types leave the image blank
        if (biCompression == 0) { // BI_RGB
            if (bitCount == 16) {
                readRgb16(width, height, data, redMask, greenMask, blueMask, dis);
            } else if (bitCount == 24) {
                readRgb24(width, height, data, dis);
            } else if (bitCount == 32) {
                // The 4th byte (transparency) is ignored
                readRgb32(width, height, data, redMask, greenMask, blueMask, dis);
            } else if (bitCount == 1 || bitCount == 2 || bitCount == 4 || bitCount == 8) {
                readPackedPixels(width, height, palette, bitCount, data, dis);
            }
        } else if (biCompression == 1) { // BI_RLE8, similar encoding
            readRlePixels(width, height, palette, bitCount, data, dis, biSizeImage, 8);
        } else if (biCompression == 2) { // BI_RLE4, similar encoding
            readRlePixels(width, height, palette, bitCount, data, dis, biSizeImage, 4);
        }

        return new MemoryImageSource(width, height, data, 0, width);
    }

    /*
     Reads 16-bit RGB images 
    
     Uses bit shifts to set colour components (odd color depths, e.g., 5-5-5 or 4-4-4) (Java
     uses 8-8-8 with alpha).
    
     */
    private static void readRgb16(int width, int height, int[] data, int R, int G, int B,
            DataInputStream dis) throws IOException {
        // How many times the bit mask must be shifted right to get the "first" bit!
        int Rshift = 0;
        int Gshift = 0;
        int Bshift = 0;

        while (Rshift < 32 && ((R >> Rshift) & 1) == 0) {
            Rshift++;
        }
        while (Gshift < 32 && ((G >> Gshift) & 1) == 0) {
            Gshift++;
        }
        while (Bshift < 32 && ((B >> Bshift) & 1) == 0) {
            Bshift++;
        }

        // Color depths, eg: 5-5-5, 4-4-4
        int Rdepth = 0;
        int Gdepth = 0;
        int Bdepth = 0;

        for (int i = 0; i < 32; i++) {
            if ((R & (1 << i)) == (1 << i)) {
                Rdepth++;
            }
        }
        for (int i = 0; i < 32; i++) {
            if ((G & (1 << i)) == (1 << i)) {
                Gdepth++;
            }
        }
        for (int i = 0; i < 32; i++) {
            if ((B & (1 << i)) == (1 << i)) {
                Bdepth++;
            }
        }

        // Scale factors that expand each component to 8 bits
        int Rmult = (int) Math.round(Math.pow(2.0, 8 - Rdepth));
        int Gmult = (int) Math.round(Math.pow(2.0, 8 - Gdepth));
        int Bmult = (int) Math.round(Math.pow(2.0, 8 - Bdepth));

        int yIndex, xIndex;

        // Start at bottom (height - 1) and read BMP images towards (0, 0)
        for (int y = height - 1; y >= 0; y--) {
            yIndex = y * width;

            for (int x = 0; x < width; x++) {
                // 16-bit images
                int val = swapShort(dis.readUnsignedShort());
                xIndex = x;
                data[yIndex + xIndex++] = (0xff000000) + (((val & R) >> Rshift) * Rmult << 16)
                        + (((val & G) >> Gshift) * Gmult << 8)
                        + (((val & B) >> Bshift) * Bmult);
            }
            // Rows are padded to a multiple of 4 bytes
            dis.skipBytes(width * 2 % 4);
        }
    }

    /** readRgb24() (read 24-bit image data) */
    private static void readRgb24(int width, int height, int[] data, DataInputStream in)
            throws IOException {
        int yIndex, xIndex;
        int B, G, R;

        for (int y = height - 1; y >= 0; y--) {
            yIndex = y * width;
            for (int x = 0; x < width; x++) {
                // 24-bit images, one byte per component
                B = in.read();
                G = in.read();
                R = in.read();

                xIndex = x;
                data[yIndex + xIndex++] = 0xff000000 + (R << 16) + (G << 8) + B;
            }
            // Rows are padded to a multiple of 4 bytes
            in.skipBytes((4 - width * 3 % 4) % 4);
        }
    }

    /**
     readRgb32() (read 32-bit image data)
     Bitshifting is used to set the colours. (4th byte is transparency channel but Java
     doesn't know)
     */
    private static void readRgb32(int width, int height, int[] data, int R, int G, int B,
            DataInputStream in) throws IOException {
        // How many times the bit mask must be shifted right to get the "first" bit!
        int Rshift = 0;
        int Gshift = 0;
        int Bshift = 0;

        while (Rshift < 32 && ((R >> Rshift) & 1) == 0) {
            Rshift++;
        }
        while (Gshift < 32 && ((G >> Gshift) & 1) == 0) {
            Gshift++;
        }
        while (Bshift < 32 && ((B >> Bshift) & 1) == 0) {
            Bshift++;
        }

        int yIndex, xIndex;

        // Start at bottom (height - 1) and read BMP images towards (0, 0)
        for (int y = height - 1; y >= 0; y--) {
            yIndex = y * width;

            for (int x = 0; x < width; x++) {
                int val = swapInt(in.readInt());
                xIndex = x;

                data[yIndex + xIndex++] = (0xff000000) // always opaque
                        + ((val & R) >> Rshift << 16) + ((val & G) >> Gshift << 8)
                        + ((val & B) >> Bshift);
            }
        }
    }

    /**
       Used for reading uncompressed paletted images.
    */
    private static void readPackedPixels(int width, int height, int[] palette, int bitsPerPixel,
            int[] data, DataInputStream in) throws IOException {
        int Mask = (1 << bitsPerPixel) - 1;
        int PixelsPerByte = 8 / bitsPerPixel;
        int ShiftBits[] = new int[PixelsPerByte];

        // Pixels are stored from the most significant bits downwards
        for (int i = 0; i < PixelsPerByte; i++) {
            ShiftBits[i] = 8 - (i + 1) * bitsPerPixel;
        }

        // 0 - PixelsPerByte
        int xByte = 0;

        int yIndex, xIndex;
        int p = 0;

        for (int y = height - 1; y >= 0; y--) {
            yIndex = y * width;

            for (int x = 0; x < width; x++) {
                xIndex = x;

                // Read next byte ("p")
                if (xByte == 0) {
                    p = in.read();
                }

                data[yIndex + xIndex] = palette[(p >> ShiftBits[xByte]) & Mask];

                xByte++;

                if (xByte >= PixelsPerByte) {
                    // Reset pixel count ("xByte")
                    xByte = 0;
                }
            }
            // Each row begins at a new byte and is padded to a multiple of 4 bytes
            xByte = 0;
            in.skipBytes((4 - (width * bitsPerPixel + 7) / 8 % 4) % 4);
        }
    }

    /** 
     * readRlePixels(), used to read RLE compressed images.
     * "rleBitsPerPixel" is 8 for RLE8 and 4 for RLE4.
     * Reading stops at the end-of-bitmap record or after "bitmapDataSize" bytes.
     * A row ends at its end-of-line record.
     */
    private static void readRlePixels(int width, int height, int[] palette, int bitsPerPixel,
            int[] data, DataInputStream in, int bitmapDataSize, int rleBitsPerPixel)
            throws IOException {
        long yIndex;
        // Current position in image
        int x = 0;
        int y = height - 1;

        // Count byte (or escape byte) and value byte (or command) of a record
        int countByte;
        int valueByte;

        for (int offset = 0; offset < bitmapDataSize;) {
            countByte = in.read();
            valueByte = in.read();

            // Two bytes read
            offset += 2;

            // Command?
            if (countByte == 0) { // Escape byte
                // End of line record
                if (valueByte == 0) {
                    // Move down one row in the bitmap
                    y--;
                    // and start from the beginning
                    x = 0;
                    // End of bitmap record
                } else if (valueByte == 1) {
                    return; // Exit!
                    // Delta record (offset to the next pixel in two bytes)
                } else if (valueByte == 2) {
                    char dx = (char) in.read();
                    offset++;

                    char dy = (char) in.read();
                    offset++;

                    y -= dy;
                    x += dx;
                    // Absolute mode
                } else { // valueByte >= 3
                    // Nibble selector for RLE4
                    int lit = 0;

                    int i = 0;

                    for (int k = 0; k < valueByte; k++) {
                        yIndex = (long) y * width;

                        if (rleBitsPerPixel == 4) {
                            if (lit == 0) {
                                i = in.read();
                                offset++;
                                putPixel(data, yIndex, x, width, palette[(i >> 4) & 0x0f]);
                            } else {
                                putPixel(data, yIndex, x, width, palette[i & 0x0f]);
                            }
                            lit ^= 1;
                        } else {
                            i = in.read();
                            offset++;
                            putPixel(data, yIndex, x, width, palette[i & 0xff]);
                        }

                        x++;
                    }

                    // Must end at even alignment!
                    if ((offset & 1) == 1) {
                        in.read();
                        offset++;
                    }
                }
            } else {
                // Encoded mode: repeat the value byte
                {
                    int value = valueByte;

                    for (int i = 0; i < countByte; i++) {
                        yIndex = (long) y * width;
                        if (rleBitsPerPixel == 4) {
                            if ((i & 1) == 0) {
                                putPixel(data, yIndex, x, width, palette[(value >> 4) & 0x0f]);
                            } else {
                                putPixel(data, yIndex, x, width, palette[value & 0x0f]);
                            }
                        } else
                        // Standard RLE8
                        {
                            putPixel(data, yIndex, x, width, palette[value & 0xff]);
                        }

                        x++;
                    }
                }
            }
        }
    }

    // Stores a pixel if the position lies within its row and the image data
    private static void putPixel(int[] data, long yIndex, int x, int width, int value) {
        if (x < width && yIndex + x >= 0 && yIndex + x < data.length) {
            data[(int) (yIndex + x)] = value;
        }
    }

    // Swaps bytes in a short
    private static final int swapShort(int value) {
        return ((value >> 8) & 0xff) + (value << 8 & 0xff00);
    }

    // Swaps bytes in an int
    private static final int swapInt(int value) {
        return ((value & 0xff) << 24) + ((value & 0xff00) << 8) + ((value & 0xff0000) >> 8)
                + ((value >> 24) & 0xff);
    }
}
