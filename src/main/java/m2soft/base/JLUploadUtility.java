/*
 * Reads a multipart request body into memory and extracts the uploaded files. The body's first
 * line is taken as the boundary; each part's header, ending at a blank line, is decoded as KSC5601
 * and parsed by JLDataHeader. For file parts the bytes up to the next boundary are copied into a
 * JLFile, and files with a non-empty name are returned in order. An unknown content length (-1)
 * yields an empty Vector.
 */
package m2soft.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class JLUploadUtility
{
	public static Vector getFileList( HttpServletRequest request )
		throws JLFileExcept
	{
		Vector	vFile = new Vector();

		int len = request.getContentLength();
		if ( len < 0 )
			return	vFile;

		byte[] binaryTemp = new byte[ len ];

		InputStream is = null;

		try
		{
			int totalBytes = 0;
			// A single read may return fewer bytes than asked, so reading repeats until the whole
			// length is in.
			while( totalBytes < len )
			{
				is = request.getInputStream();
				int readBytes = is.read( binaryTemp, totalBytes,
					len - totalBytes );
				if ( readBytes < 0 )
					throw new JLFileExcept();
				totalBytes += readBytes;
			}
		}
		catch ( IOException ioe )
		{ ioe.printStackTrace(); throw new JLFileExcept(); }

		String	sSrc = new String();

		try { 
			sSrc = new String( binaryTemp, "KSC5601" ); }
		catch (Exception e) {}

		int currentIndex = 0;
		String boundary = new String();

		// the first line of the body is the multipart boundary
		while( currentIndex < len && binaryTemp[currentIndex] != 0x0D )
		{
			boundary += (char)binaryTemp[ currentIndex ];
			++currentIndex;
		}

		if( currentIndex == 0 )
		{
			throw new JLFileExcept();
		}



		while( currentIndex < len )
		{
			// The index sits just past a boundary; a '-' one byte later marks the closing "--"
			// boundary, so parsing stops.
			if( (char)binaryTemp[ currentIndex+1 ] == '-' )
				break;

			// Skips the CR LF after the boundary.
			currentIndex += 2;
			int dataHeaderStartingPosition = currentIndex;
			int dataHeaderEndingPosition = currentIndex;

			String dataHeaderStr = new String();

			// part header ends at the blank line (CR LF CR LF)
			while(!((binaryTemp[ currentIndex ] == 0x0D) &&
				(binaryTemp[ currentIndex + 2] == 0x0D)))
			{
				dataHeaderEndingPosition = currentIndex;
				++currentIndex;
			}


			try {
				dataHeaderStr = new String( binaryTemp,
					dataHeaderStartingPosition,
					dataHeaderEndingPosition - dataHeaderStartingPosition + 1,
					"KSC5601" ); }
			catch (Exception e) {}


			// Skips the CR LF CR LF blank line to the first content byte.
			currentIndex += 4;

			JLDataHeader dataHeader = new JLDataHeader( dataHeaderStr );


			JLFile	file = null;

			if( dataHeader.isFile() )
			{
				file = new JLFile( dataHeader );
				System.out.println( "Mime Type : " + file.getMimeType() );
			}


			int binaryStartPosition = currentIndex;
			int binaryEndPosition = currentIndex;
			int boundaryKeyPosition = 0;
			boolean binaryEndFound = false;

			while( currentIndex < len && !binaryEndFound )
			{
				if( binaryTemp[ currentIndex ] == boundary.charAt( boundaryKeyPosition ) )
				{
					if( boundaryKeyPosition == ( boundary.length() - 1 ) )
					{
						// Boundary start minus 3 skips the CR LF before it: content at 10..11, CR
						// 12, LF 13, a 5-char boundary at 14..18 gives 18-5+1-3 = 11.
						binaryEndPosition = currentIndex - boundary.length() + 1 - 3;
						binaryEndFound = true;
					}
					else
					{
						++boundaryKeyPosition;
					}
				}
				else
				{
					boundaryKeyPosition = 0;
				}

				++currentIndex;
			}

			// Both positions are inclusive, hence +1: 11-10+1 = 2 bytes.
			int totalBinarySize = binaryEndPosition - binaryStartPosition + 1;

			if( file != null && dataHeader.isFile() )
			{
				file.setSize( totalBinarySize );

				// File parts with an empty name get a size but are not returned.
				if( file.getName() != null && !file.getName().equals( "" ) )
				{
					byte[] binaryArray = new byte[ totalBinarySize ];
					for( int i=0; i < totalBinarySize; i++ )
					{
						binaryArray[i] = binaryTemp[ binaryStartPosition + i ];
					}

					file.setContents( binaryArray );


					vFile.addElement( file );
				}
			}
		}

		return vFile;
	}

}
