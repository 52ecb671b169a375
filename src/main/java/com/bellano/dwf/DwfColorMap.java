package com.bellano.dwf;

public class DwfColorMap {

    /**
     * The colors in the color map.
     */
    protected DwfColor[] colors;

    /**
     * Gets the number of colors.
     */
    public int getColorCount() {
        return colors == null ? 0 : colors.length;
    }

    /**
     * Gets the colors.
     */
    public DwfColor[] getColors() {
        return colors;
    }

    /**
     * Reads the color map colors into an array prefixed by its size. 
     */
    public void readColorsWithCount(DwfInputStream stream) throws DwfException {
        int count = stream.readInt();
        if (count <= 0) throw new DwfException("The number of colors in a DWFColorMap must be greater then 0.");

        colors = new DwfColor[count];
        for (int i = 0; i < colors.length; ++i) {
            colors[i] = DwfColor.readRgba(stream);
        }
    }

    /**
     * Reads the color map colors into an array; the size is derived from an 8-bit value.
     */
    public void readColorsCompact(DwfInputStream stream) throws DwfException {
        int count = stream.readByte();
        if (count == 0) count = 256;

        colors = new DwfColor[count];
        for (int i = 0; i < colors.length; ++i) {
            int red = stream.readByte();
            int green = stream.readByte();
            int blue = stream.readByte();
            int alpha = stream.readByte();
            colors[i] = new DwfColor(red, green, blue, alpha);
        }
    }

    /**
     * Writes the color map colors into an array prefixed by its size.
     */
    public void writeColors(DwfWriter stream) throws DwfException {
        if (colors != null) {
            stream.writeIntegerText(colors.length);
            for (int i = 0; i < colors.length; ++i) {
                if (i % 4 == 0) {
                    stream.writeNewLine();
                    stream.writeTab();
                }
                colors[i].writeValue(stream);
            }
        }
    }

    /**
     * Writes the color map colors into an array; the size is specified in an 8-bit value.
     */
    public void writeColorsCompact(DwfWriter stream) throws DwfException {
        if (colors != null) {
            if (colors.length == 256) {
                stream.writeByte(0);
            } else {
                stream.writeByte(colors.length);
            }

            for (int i = 0; i < colors.length; ++i) {
                colors[i].writeBinary(stream);
            }
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("DWFColorMap : [ ");
        buf.append("colors = ").append(getColorCount()).append(" : ");
        if (colors != null) {
            for (int i = 0; i < colors.length; ++i) {
                buf.append(colors[i].toString()).append(" ");
            }
        }
        buf.append("]");
        return buf.toString();
    }

}
