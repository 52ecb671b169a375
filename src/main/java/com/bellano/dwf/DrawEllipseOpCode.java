package com.bellano.dwf;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.RectangularShape;

/**
 * Class for holding the DrawEllipseOpcode object type
 *
 */

public class DrawEllipseOpCode extends BoundedOpCode{

	// ************************************************************
	// Fields
	// ************************************************************

	// Instance fields
	private Point	center;
	private int		hRadius;
	private int		vRadius;
	private int		start = -1;
	private int		end   = -1;
	private int		tilt  = -1;

	// ************************************************************
	// Constructors
	// ************************************************************

	/**
	 *  Creates an empty DrawEllipseOpCode object.
	 */
	public DrawEllipseOpCode(){
	}

	/**
	 *  Creates an the DrawEllipseOpCode object with the basic informations
	 *  
	 *  @param center
	 *         The center of the ellipse.
	 *         
	 *  @param hRadius
	 *         Horizontal radius.
	 *         
	 *  @param vRadius
	 *         Vertical radius.
	 *  
	 */
	public DrawEllipseOpCode(Point center,int hRadius,int vRadius){
		this(center,hRadius,vRadius,-1,-1,-1);
	}

	/**
	 *  Creates an the DrawEllipseOpCode object with all informations
	 * 
	 *  @param  center
	 *          The center of the ellipse.
	 *          
	 *  @param  hRadius
	 *          Horizontal radius.
	 *  
	 *  @param  vRadius
	 *          Vertical radius.
	 *          
	 *  @param  start
	 *          Start angle, in 1/65536 of a full turn.
	 * 
	 *  @param  end
	 *          End angle, in 1/65536 of a full turn.
	 *  
	 *  @param  tilt
	 *          Tilt angle, in 1/65536 of a full turn.
	 *  
	 */

	public DrawEllipseOpCode(Point center,int hRadius,int vRadius,int start,int end,int tilt){
		setCenter(center);
		this.hRadius = hRadius;
		this.vRadius = vRadius;
		this.start	 = start;
		this.end 	 = end;
		this.tilt	 = tilt;
	}

	// ************************************************************
	// Properties
	// ************************************************************


	/**
	 *  Returns the center of the ellipse.
	 * 
	 *  @return center
	 *          Returns the center.
	 */
	public final Point getCenter(){
		return center;
	}

	/**
	 *  Sets the center of the ellipse.
	 * 
	 *  @param  center
	 *          Set the center.
	 *  
	 */
	public final void setCenter(Point center){
		this.center = center;
	}

	/**
	 *  Returns the horizontal radius of the ellipse.
	 * 
	 *  @return hRadius
	 *          Returns horizontal radius.
	 *  
	 */
	public final int getHRadius(){
		return hRadius;
	}

	/**
	 *  Returns the vertical radius of the ellipse.
	 * 
	 *  @return vRadius
	 *          Returns vertical radius.
	 */
	public final int getVRadius(){
		return vRadius;
	}

	// ************************************************************
	// Methods
	// ************************************************************

	/**
	 *	Reads the object using the given DwfInputStream.
	 * 
	 *  @param  stream
	 *          The stream to read data from.
	 *  
	 *  @throws DwfException
	 *          Throws exception if the file format is invalid.
	 */
	public void parse(DwfInputStream stream) throws DwfException{
		int rc = stream.readByte();
		String token;

		switch (rc)
		{
			case '(':
				token = stream.readTextToken();

				if (!token.equals("Ellipse"))
					throw new DwfException("DrawEllipseOpCode : expected 'Ellipse'");

				center = stream.readPointAscii();

				if (stream.skipWhitespace() == 0)
					throw new DwfException("DrawEllipseOpCode : expected white space(s)");

				hRadius = stream.readInt();

				if ((rc = stream.readByte()) != ',')
					throw new DwfException("DrawEllipseOpCode : expected ','");

				vRadius = stream.readInt();

				if (stream.skipWhitespace() == 0)
					throw new DwfException("DrawEllipseOpCode : expected white space(s)");

				start = stream.readInt();

				if ((rc = stream.readByte()) != ',')
					throw new DwfException("DrawEllipseOpCode : expected ','");

				end = stream.readInt();

				if (stream.skipWhitespace() == 0)
					throw new DwfException("DrawEllipseOpCode : expected white space(s)");
				tilt = stream.readInt();

				stream.expectCloseParen();
				break;

			case 'E':
				center = stream.readPointAscii();
				if (stream.skipWhitespace() == 0)
					throw new DwfException("DrawEllipseOpCode : expected white space(s)");
				hRadius = stream.readInt();
				if ((rc = stream.readByte()) != ',')
					throw new DwfException("DrawEllipseOpCode : expected ','");
				vRadius = stream.readInt();
				break;

			case 'e':
				center	= stream.readRelativeLongPoint();
				hRadius	= (int)stream.readUnsignedInt();
				vRadius	= (int)stream.readUnsignedInt();
				start 	= stream.readUnsignedShort();
				end 	= stream.readUnsignedShort();
				tilt	= stream.readUnsignedShort();
				break;

			default:
				throw new DwfException("DrawEllipseOpCode : unexpected token '" + (char)rc + "'");
		}
	}

	/**
	 *  Writes the object to a DwfWriter object.
	 *  
	 *  @param  writer
	 *          The stream where we want to write the object to.
	 *  
	 *  @param  version
	 *          The version of the format.
	 *          
	 *  @throws DwfException
	 */

	public void write(DwfWriter writer,int version) throws DwfException{
		switch (version)
		{
			case 0:
				if (start == -1 && end == -1 && tilt == -1)
				{
					writer.writeByte('E');		// Opcode
					writer.writePoint(center);	// Center
					writer.writeByte(' ');		// White space
					writer.writeIntegerText(hRadius);
					writer.writeByte(',');
					writer.writeIntegerText(vRadius);
				}
				else
				{
					writer.writeTokenHeader("Ellipse");
					writer.writePoint(center);	// Center
					writer.writeByte(' ');		// White space
					writer.writeIntegerText(hRadius);
					writer.writeByte(',');
					writer.writeIntegerText(vRadius);
					writer.writeByte(' ');
					writer.writeIntegerText(start);
					writer.writeByte(',');
					writer.writeIntegerText(end);
					writer.writeByte(' ');
					writer.writeIntegerText(tilt);
					writer.writeByte(')');
				}
				break;

			case 1:
				writer.writeByte('e');		// Opcode
				writer.writeDeltaPoint(center);
				writer.writeUnsignedInt( hRadius );
				writer.writeUnsignedInt( vRadius );

				if (start == -1 && end == -1 && tilt == -1)
				{
					writer.writeUnsignedShort( 0 );
					writer.writeUnsignedShort( 0xffff );
					writer.writeUnsignedShort( 0 );
				}
				else
				{
					writer.writeUnsignedShort( start );
					writer.writeUnsignedShort( Math.min(end, 0xffff) );
					writer.writeUnsignedShort( tilt );
				}
				break;
		}
	}

	/**
	 *  Computes the bounding rectangle of the ellipse using the given RenderContext.
	 *  
	 *  @param  context  
	 *          RenderContext to be used.
	 */
	public void computeBounds(RenderContext context){
		RectangularShape shape;

		if (center != null)
		{
			if (tilt == -1 || tilt == 0 || tilt == 0x10000)
				bounds = new DwfRectangle(center.x - hRadius, center.y - vRadius, center.x + hRadius, center.y + vRadius);
			else
			{
				if (start == -1 && end == -1)
					shape = new Ellipse2D.Float(center.x - hRadius,center.y - vRadius,2 * hRadius,2 * vRadius);
				else
				{
					int	arcStart = 0;
					int	arcEnd = 360;
					if (start != -1)
					{
						if (start == end)
						{
							arcStart	= 0;
							arcEnd 	= 360;
						}
						else
						{
							arcStart = (int)Math.round((start * 360.0) / 0x10000);
							arcEnd 	= ((int)Math.round((end * 360.0) / 0x10000)) - arcStart;
							if (arcEnd < 0)		// An arc crossing angle zero, swept as render sweeps it
								arcEnd += 360;
						}
					}
					shape = new Arc2D.Float(center.x - hRadius,center.y - vRadius,2 * hRadius,2 * vRadius,-arcStart,-arcEnd,(context.fill)?Arc2D.PIE:Arc2D.OPEN);
				}
				GeneralPath path = new GeneralPath(shape);
				path.transform(AffineTransform.getRotateInstance(Math.toRadians(Math.round((tilt * 360.0) / 0x10000)),center.x,center.y));
				bounds = new DwfRectangle(path.getBounds2D());
			}
		}
	}	

	/**
	 *  Renders the ellipse using the given RenderContext.
	 *  
	 *  @param  context
	 *          RenderContext to be used.
	 *  
	 */

	public void render(RenderContext context){
		if (! (context.visible && context.layerVisible))
			return;

		if (bounds == null || !context.viewBounds.intersects(bounds))
			return;

		int	startAngle = 0;
		int	endAngle = 360;
		int	x = (int)(context.scale * (center.x - hRadius));
		int	y = (int)(context.scale * (center.y + vRadius));
		int	width = (int)(context.scale * 2.0 * hRadius);
		int	height = (int)(context.scale * 2.0 * vRadius);

		if (start != -1)
		{
			if (start == end)
			{        
				startAngle = 0;
				endAngle = 360;
			}
			else
			{
				startAngle = (int)Math.round((start * 360.0) / 0x10000);
				if (end > start)        
					endAngle = (int)Math.round(((end - start) * 360.0) / 0x10000);
				else
					endAngle = (int)Math.round(((end + 0x10000 - start) * 360.0) / 0x10000);
			}
		}
		if (tilt == -1 || tilt == 0 || tilt == 0x10000)
		{
			if (context.fill)
				context.graphics.fillArc(context.originX + x, context.originY - y, width, height, startAngle, endAngle);
			else
				context.graphics.drawArc(context.originX + x, context.originY - y, width, height, startAngle, endAngle);
		}
		else 
		{
			if (context.fill)
				context.graphics.fillRotatedArc(context.originX + x, context.originY - y, width, height, startAngle, endAngle,-1*(int)(Math.round((tilt * 360.0) / 0x10000)));
			else
				context.graphics.drawRotatedArc(context.originX + x, context.originY - y, width, height, startAngle, endAngle,-1*(int)(Math.round((tilt * 360.0) / 0x10000)));
		}
	}

	/**
	 *  Returns a String that represents the value of this object.
	 *  
	 *  @return String
	 *          a String representation of this object.
	 *  
	 */

	public String toString(){
		if (start == -1 && end == -1 && tilt == -1)
			return "DrawEllipseOpCode : [Center = " + center + " hRadius = " + hRadius + " vRadius = " + vRadius + " ]";
		else
			return "DrawEllipseOpCode : [Center = " + center + " hRadius = " + hRadius + " vRadius = " + vRadius + " start = " + start + " end = " + end + " tilt = " + tilt + " ]";
	}

	/**
	 *  Returns the token strings handled by this DrawEllipseOpCode object.
	 *  
	 *  @return An array of string containing the ellipse.
	 */

	public static String [] getTokens(){
		return new String[] {"Ellipse"};
	}

	/**
	 *  Returns the opcodes supported by this DrawEllipseOpCode object.
	 * 
	 *  @return An array of integer containing the type values of the ellipse.
	 */
	public static int [] getOpCodes(){
		return new int[] {'E', 'e'};
	}

}
