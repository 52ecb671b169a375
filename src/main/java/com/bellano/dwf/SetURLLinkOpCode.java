package com.bellano.dwf;

import java.util.Vector;

/**
 * Class for holding the SetURLLinkOpcode object type
 *
 */

public class SetURLLinkOpCode extends OpCode{

	// ************************************************************
	// Fields
	// ************************************************************

	// Instance fields
	private DwfUrl	urls[];
	private int		id = -1;

	// ************************************************************
	// Properties
	// ************************************************************


	/**
	 *  Returns true if the object has no id.
	 *  
	 *  @return True if id is -1.
	 *  
	 */

	public final boolean hasNoId(){
		return id == -1;
	}

	/**
	 *  Returns the URLs.
	 * 
	 *  @return urls
	 *  				The array of DwfUrl objects.
	 * 
	 */

	public final DwfUrl[] getUrls(){
		return urls;
	}

	/**
	 *  Returns the id.
	 * 
	 *  @return id
	 *          The identification of the URLs.
	 * 
	 */
	public final int getId(){
		return id;
	}

	// ************************************************************
	// Methods
	// ************************************************************

	/**
	 * 	Reads the object using the given DwfInputStream.
	 * 
	 *  @param  stream
	 *          The stream to read data from.
	 *  
	 *  @throws DwfException
	 *          Throws exception if the readed ascii isn't valid.
	 *          
	 */

	public void parse(DwfInputStream stream) throws DwfException{
		int rc = stream.readByte();

		switch (rc)
		{
			case '(':
				if (!stream.readTextToken().equals("URL"))
					throw new DwfException("SetURLLinkOpCode : expected 'URL'");
	    
				stream.skipWhitespace();

				rc = stream.readByte();
				if (rc == '(')
				{
					id = -1;
					stream.unreadByte(rc);
					Vector listOfItems = new Vector(2);
					while (true)
					{
						rc = stream.readByte();
						if (rc == ')')
							break;
						stream.unreadByte(rc);
						DwfUrl url = new DwfUrl();
						url.readFrom(stream);
						listOfItems.addElement(url);
						stream.skipWhitespace();
					} 
					urls = new DwfUrl[listOfItems.size()];
					listOfItems.copyInto(urls);
				}
				else if (rc == ')')
				{
					// No URL definitions and no id
					urls = null;
					id = -1;
				}
				else
				{
					urls = null;
					stream.unreadByte(rc);
					id = stream.readInt();
					stream.expectCloseParen();
				}
				break;

			default:
				throw new DwfException("SetURLLinkOpCode : unexpected token '" + (char)rc + "'");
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
		writer.writeByte('(');
		writer.writeAsciiToken("URL");
		if (urls != null)
		{
			for (int i = 0; i < urls.length;i++)
			{
				writer.writeSpace();
				urls[i].writeTo(writer,version);
			}
		}
		else if (id != -1)
		{
			writer.writeSpace();
			writer.writeIntegerText(id);
		}
		else
		{
			writer.writeSpace();
		}
		writer.writeByte(')');
	}

	/**
	 *  Returns a String that represents the value of this object.
	 * 
	 *  @return s
	 *          a String representation of this object.
	 *  
	 */

	public String toString(){
		StringBuffer s = new StringBuffer("SetURLLinkOpCode : [URLs =");
		if (urls == null)
			s.append(" null");
		else
		{
			for (int i = 0; i < urls.length;i++)
			{
				s.append(" ");
				s.append(urls[i].toString());
			}
		}
		s.append(" id = ");
		s.append(id);
		s.append(" ]");
		return s.toString();
	}

	/**
	 *  Returns the token strings handled by this SetURLLinkOpCode object.
	 * 
	 *  @return An array of strings containing the token strings.
	 */
	public static String [] getTokens(){
		return new String[] {"URL"};
	}

}
