/*
 * Holds a run of triangle vertices, each with its own colour, moves it between the binary and text
 * forms of a Gouraud record, and draws it. parse and write both give the record's count as the
 * number of vertices plus two, so the vertices and colors arrays stay the same length and are
 * indexed together. computeBounds must run before render, because render draws nothing while
 * bounds is null or lies outside the view.
 */
package com.bellano.dwf;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * DrawGouraudPolytriangleOpCode - Gouraud
 */
public class DrawGouraudPolytriangleOpCode extends BoundedOpCode
{
	/**
	 * Kept parallel to colors, so colors[i] belongs to vertices[i].
	 */
	public Point[] vertices;
	public DwfColor[] colors;

	public DrawGouraudPolytriangleOpCode()
	{
		vertices = new Point[0];
		colors = new DwfColor[0];
	}

	public void parse( DwfInputStream input ) throws DwfException 
	{
		int b = input.readByte();
		// Byte 7 carries each vertex as a short relative point and 'g' as a long one, and in both
		// forms each colour is a packed unsigned int. A stored count of 5, for example, reads 3
		// vertex and colour pairs, while a count of 2 or less leaves the arrays as they were.
		if (b == 7 || b == 'g')
		{
			int vertCount = input.readOpCode();

			// Arrays grow with the data actually read
			if( vertCount > 2 )
			{
				List<Point> pts = new ArrayList<Point>();
				List<DwfColor> cols = new ArrayList<DwfColor>();
				for( int i = 0; i < vertCount-2; ++i )
				{
					pts.add( b == 7 ? input.readRelativeShortPoint() : input.readRelativeLongPoint() );
					cols.add( new DwfColor( input.readUnsignedInt() ) );
				}
				vertices = pts.toArray( new Point[pts.size()] );
				colors = cols.toArray( new DwfColor[cols.size()] );
			}
		}
		else if( b == '(' )
		{
			input.expect("Gouraud");

			int vertCount = input.readInt();
			
			if( vertCount > 2 )
			{
				List<Point> pts = new ArrayList<Point>();
				List<DwfColor> cols = new ArrayList<DwfColor>();
				for( int i = 0; i < vertCount-2; ++i )
				{
					pts.add( input.readPointAscii() );
					cols.add( DwfColor.readRgba( input ) );
				}
				vertices = pts.toArray( new Point[pts.size()] );
				colors = cols.toArray( new DwfColor[cols.size()] );
			}

			input.expectCloseParen();
		}
		else
		{
			throw( new DwfException( "DrawGouraudPolytriangeOpCode : unexpected token '" + (char)b + "'"));
		}
	}

	public void write( DwfWriter writer, int flags ) throws DwfException
	{
		// Flag 0 writes the text form and flag 1 the binary form; any other flag writes nothing.
		switch( flags )
		{
		case 0:
			writer.writeTokenHeader("Gouraud");		
			writer.writeIntegerText(vertices.length+2);
			for( int i = 0; i < vertices.length; ++i )
			{
				writer.writePoint(vertices[i]);
				DwfColor.writeRgbaAscii( writer, colors[i] );
			}
			writer.writeByte(')');
			break;

		case 1:
		{
			// Check if the short deltas fit in the short range
			boolean fitsShort = true;

			// Each vertex is compared with the one before it
			Point _prevPoint = vertices.length > 0 ? vertices[0] : writer.getCurrentPoint();
			// Starting from vertices[0] makes the first delta zero, so only the steps between
			// neighbouring vertices decide fitsShort.
			for (int i = 0; i < vertices.length; ++i)
			{
				if (!DwfWriter.isShortRange(vertices[i].x - _prevPoint.x) ||
					!DwfWriter.isShortRange(vertices[i].y - _prevPoint.y))
				{
					fitsShort = false;
					break;
				}
				_prevPoint = vertices[i];
			}

            Point _curPoint = writer.getCurrentPoint();

            // When the short form is chosen but the first vertex lies too far from the writer's
            // current point, a current point record is written first so that the first short delta
            // fits.
            if ( fitsShort && vertices.length > 0 &&
                 (!DwfWriter.isShortRange(_curPoint.x - vertices[0].x) ||
                  !DwfWriter.isShortRange(_curPoint.y - vertices[0].y)))
			{
				// Use SetCurrentPoint here
                new SetCurrentPointOpCode(vertices[0]).write(writer, flags);
            }

			writer.writeByte(fitsShort ? 7 : 'g');

			// Counts above 255 are escaped with a 0 byte followed by a 16-bit count less 256, as
			// readOpCode reads them, for example 300 vertices gives 0 then 46.
			if( vertices.length+2 > 255 )
			{
				writer.writeByte(0);
				writer.writeUnsignedShort(vertices.length+2-256);
			} 
			else
			{
				writer.writeByte( vertices.length+2 );
			}

			if( fitsShort )
			{
				for( int i = 0; i < vertices.length; ++i )
				{
					writer.writeDeltaPointShort(vertices[i]);
					writer.writeUnsignedInt(colors[i].getPacked());
				}
			} 
			else
			{
				for( int i = 0; i < vertices.length; ++i )
				{
					writer.writeDeltaPoint(vertices[i]);
					writer.writeUnsignedInt(colors[i].getPacked());
				}
			}
			break;
		}

		default:
			break;
		}
	}

	public void computeBounds( RenderContext ctx )
	{
		if (vertices != null)
		{
			// Bounds start inverted so that the first includePoint sets both corners; with no
			// vertices they stay inverted.
			bounds = new DwfRectangle( Integer.MAX_VALUE, Integer.MAX_VALUE, 
									   Integer.MIN_VALUE, Integer.MIN_VALUE );
			for( int i = 0; i < vertices.length; ++i ) 
			{
				bounds.includePoint(vertices[i]);
			}
		}
	}

	public void render( RenderContext ctx )
	{
		int offx, offy;
		offx = ctx.originX;
		offy = ctx.originY;

		// Coordinates are scaled and truncated to int, then shifted by the origin with y
		// subtracted, so larger y values draw higher up. Edges run from vertex 0 to 1 and from 0
		// to 2, then from each vertex to the one two places after it, each coloured by the colour
		// of the vertex between them. With 4 vertices the lines are 0-1, 0-2 and 1-3.
		if( ctx.visible && ctx.layerVisible && bounds != null && ctx.viewBounds.intersects(bounds) && vertices != null && vertices.length > 2 )
		{
			int x1 = (int)(vertices[0].x * ctx.scale);
			int y1 = (int)(vertices[0].y * ctx.scale);
			int x2 = (int)(vertices[1].x * ctx.scale);
			int y2 = (int)(vertices[1].y * ctx.scale);
			ctx.graphics.setColor(colors[0].toColor());
			ctx.graphics.drawLine(offx+x1, offy-y1, offx+x2, offy-y2);

            x2 = (int)(vertices[2].x * ctx.scale);
            y2 = (int)(vertices[2].y * ctx.scale);
            ctx.graphics.setColor(colors[1].toColor());
            ctx.graphics.drawLine(offx+x1, offy-y1, offx+x2, offy-y2);

            for( int i = 3; i < vertices.length; ++i )
			{
				x1 = (int)(vertices[i-2].x * ctx.scale);
				y1 = (int)(vertices[i-2].y * ctx.scale);
				x2 = (int)(vertices[i].x * ctx.scale);
				y2 = (int)(vertices[i].y * ctx.scale);
				ctx.graphics.setColor(colors[i-1].toColor());
				ctx.graphics.drawLine(offx+x1, offy-y1, offx+x2, offy-y2);
			}

            // The current colour is restored so later drawing is not tinted by the last vertex
            // colour.
            ctx.graphics.setColor(ctx.currentColor);
		}
	}

	public String toString()
	{
		String buf = "DrawGouraudPolytriangleOpCode : [vertex count = " + vertices.length + "vertices = ";
		for( int i = 0; i < vertices.length; ++i )
		{
			buf = buf + " {coordinates : " + vertices[i] + " color: " + colors[i] + " }";
		}
		buf = buf + " ]";
		return buf;
	}

	public static String[] getTokens()
	{
		String[] tokens = {  "Gouraud" };
		return tokens;
	}
    
	/**
	 * Lists the two lead bytes that parse accepts for the binary form.
	 */
	public static int[] getOpCodes()
    {
        int[] opcodes = { 'g', 7 };
        return opcodes;
    }
}
