package com.bellano.dwf;

/**   
 * Polygon contour given by its point coordinates.
 */
public class Contour
{
    public int getPointCount()
    {
        // Before any points are read the arrays are null, and the count is 0.
        return xs == null ? 0 : xs.length;
    }
    
	/**
	 * Return true if there is enough room for the contour in the current block. The current point
	 * then moves to the contour's last point, where the next contour is written from.
	 */
	public boolean hasRoomIn(DwfWriter out)
	{
	    // Points must have been read first, because xs is dereferenced without a check.
	    if (!out.fitsDeltaRange(out.getCurrentPoint(), xs.length, xs, ys))
	        return false;
	    if (xs.length > 0)
	        out.setCurrentPoint(xs[xs.length - 1], ys[ys.length - 1]);
	    return true;
	}
	
	/**
	 * Read contour points from text format DWF.
	 */
	public void readPoints(DwfInputStream in, int n)
		throws DwfException
	{  
		xs = new int[n];
		ys = new int[n];
		in.readPointListAscii(n, xs, ys);
	}

	/**
	 * Read contour points from binary DWF.
	 */
	public void readPointsMode(DwfInputStream in, int n, boolean deltaMode)
		throws DwfException
	{
		xs = new int[n];
		ys = new int[n];
		// Delta mode reads short point lists and absolute mode reads long ones.
		if (deltaMode)
	    {
			in.readShortPointList(n, xs, ys);
	    }
	    else
	    {
			in.readLongPointList(n, xs, ys);
	    }
	}

	/**
	 * Rendering a polygon.
	 */
	public void draw(RenderContext context)
	{
	    if (!context.drawContours) return;
	    
		if (xs != null)
		{            
			// Create the point data for rendering.
			int[] rxs = new int[xs.length];
			int[] rys = new int[xs.length];
			for (int j = 0; j < rxs.length; ++j)
			{
				// Y is subtracted because screen y grows downward. For example, originY 500, scale
				// 0.5 and y 100 give 450. The int cast truncates toward zero.
				rxs[j] = context.originX + (int)(context.scale * xs[j]);
				rys[j] = context.originY - (int)(context.scale * ys[j]);
			}
	
			// Draw the polygon
			context.graphics.setColor(context.currentColor);
			context.graphics.drawPolygon(rxs, rys, rxs.length);
		}
	}

	public void writePoints(DwfWriter out, int format)
		throws DwfException
	{
		if (xs != null)
		{
			// Format values other than 0, 1 and 2 write nothing.
			switch (format)
			{
				case 0 :
					out.writePointList(xs.length, xs, ys);
					break;

				case 1 :
				case 2 :
					// In binary format the compact short delta list is used when every delta fits.
					// Otherwise, and always for format 2, the full delta list is written.
					if (format == 1 && out.fitsDeltaRange(out.getCurrentPoint(), xs.length, xs, ys))
					{
						out.writeDeltaPointShortList(xs.length, xs, ys);
					}
					else
					{
						out.writeDeltaPointList(xs.length, xs, ys);
					}
					break;
			}
		}
	}
	
    // helper transformation functions --------------------------------------------------
    
    public DwfRectangle toPath()
    {
        // Returns null when no points have been read.
        return (xs == null) ? null : BoundedOpCode.computeBounds(xs.length, xs, ys);
    }

	public String toString()
	{
		StringBuffer sbuff = new StringBuffer("DWFContour : [Points = ");
		if (xs == null)
	 	{
			sbuff.append("null ]");
	    }
	    else
	    {
			for (int i=0; i<xs.length; ++i)
			{
				sbuff.append("<  X = ");
				sbuff.append(xs[i]);
				sbuff.append(" Y = ");
				sbuff.append(ys[i]);
				sbuff.append(" > ");
			}

			sbuff.append(" ]");
	 	}

	 	return sbuff.toString();
	}

	// instance variables --------------------------------------------------
	
	private int[]   xs, ys;
}
