/*
 * Static helpers split file paths on the last '\\' or '/' and the last '.', build paths and file
 * names from those pieces, add or strip quote, backslash and percent escapes, and shape strings
 * for display. An instance also works as a tokenizer: init stores the source and resets the
 * cursor, and getTok, getTokEx and getLine each read from that cursor and move it on, so each call
 * after init continues where the previous one stopped. getTag uses getTokS to gather the
 * alphanumeric names that follow each '$' in a string.
 */
package m2soft.base;

import java.util.Vector;


public class JLString
{
	/**
	 * Drops everything from the last '.' via GetPathName, then appends sExt, adding a '.' only
	 * when sExt lacks one; "a/b.txt" with "pdf" gives "a/b.pdf". sExt must be non-empty because
	 * its first char is read.
	 */
	public static String ReplaceExt( String	sSrc,
								String sExt )
	{
		if ( sExt == null )
			return sSrc;
			
		String sName = GetPathName( sSrc );
		String sRet = new String();
		sRet = sName;
		
		if ( sExt == null )
			return	sRet;

		if ( sExt.charAt( 0 ) != '.' )
			sRet = sRet + ".";

		sRet = sRet + sExt;

		return	sRet;
	}

	/**
	 * The '.' is searched over the whole string, directory parts included, so "dir.v/file" gives
	 * "dir"; with no dot the input comes back unchanged.
	 */
	public static String GetPathName( String	sSrc )
	{
		if ( sSrc == null )
			return null;

		String sRet = new String();
		int	nIdx = 0;

		nIdx = sSrc.lastIndexOf( '.' );

		if ( nIdx >= 0 )
		{
			sRet = sSrc.substring( 0, nIdx );
			return sRet;
		}

		if ( sRet.length() <= 0 )
			sRet = sSrc;

		return	sRet;
	}

	/**
	 * A backslash wins over a slash: '/' is only tried when no '\\' exists, so "a/b\\c.txt" gives
	 * "a/b". Returns null when neither separator appears.
	 */
	public static String GetPath( String sFilePath )
	{
		int	nIdx = 0;

		nIdx = sFilePath.lastIndexOf( "\\" );

		if ( nIdx >= 0 )
		{
			String sPath = sFilePath.substring( 0, nIdx );

			return sPath;
		}

		nIdx = sFilePath.lastIndexOf( "/" );

		if ( nIdx >= 0 )
		{
			String sPath = sFilePath.substring( 0, nIdx );

			return sPath;
		}

		return null;
	}

	/**
	 * Returns the text after the last '.', or the whole input when there is none: "x.tar.gz" gives
	 * "gz", "README" gives "README".
	 */
	public static String GetExt( String sFilePath )
	{
		int	nIdx = 0;

		nIdx = sFilePath.lastIndexOf( "." );

		if ( nIdx >= 0 )
		{
			int	nLen = sFilePath.length();

			String sExt = sFilePath.substring( nIdx+1, nLen );

			return sExt;
		}

		return sFilePath;
	}

	/**
	 * Removes the directory with GetFile, then the extension; with no dot the original argument is
	 * returned, directory included.
	 */
	public static String GetName( String sFileExt )
	{
		int	nIdx = 0;
		String sFile = GetFile( sFileExt );

		nIdx = sFile.lastIndexOf( "." );

		if ( nIdx >= 0 )
		{
			String sName = sFile.substring( 0, nIdx );

			return sName;
		}

		return sFileExt;
	}

	/**
	 * Same separator order as GetPath, backslash first; a name with no separator is returned as
	 * is.
	 */
	public static String GetFile( String sFile )
	{
		if ( sFile == null )
			return null;

		int	nIdx = 0;

		nIdx = sFile.lastIndexOf( "\\" );

		if ( nIdx >= 0 )
		{
			int	nLen = sFile.length();
			String sRet = sFile.substring( nIdx+1, nLen );
			return	sRet; 
		}

		nIdx = sFile.lastIndexOf( "/" );

		if ( nIdx >= 0 )
		{
			int	nLen = sFile.length();
			String sRet = sFile.substring( nIdx+1, nLen );
			return	sRet; 
		}

		return sFile;
	}

	public static String BuildPath( String	sPath,
									String	sGuid,
									String	sDel)
	{
		if ( sPath == null || sGuid == null )
			return null;

		sPath = GetPath( sPath );
		if ( sPath == null)
			return null;

		String sRet = sPath;

		if ( sDel == null )
			sRet = sRet + "\\";
		else
			sRet = sRet + sDel;

		sRet = sRet + sGuid;
	 
		return sRet;
	}

	/**
	 * Keeps only the source extension: "doc.pdf" with "abc" gives "abc.pdf"; a source with no dot
	 * yields guid, '.', and the whole source.
	 */
	public static String BuildGuidFile( String	sSrc,
										String	sGuid)
	{
		if ( sSrc == null || sGuid == null )
			return null;

		String sExt = GetExt( sSrc );
		String sName = sGuid;
		sName = sName + ".";
		sName = sName + sExt;

		return sName;
	}

	/**
	 * sExt also goes through GetExt, so a full file name may be passed: "dir/a.txt" with "b.pdf"
	 * gives "a.pdf".
	 */
	public static String BuildFileName( String	sFile,
										String	sExt)
	{
		if ( sFile == null || sExt == null )
			return null;

		sFile = GetName( sFile );
		sExt = GetExt( sExt );
		String sName = sFile;
		sName = sName + ".";
		sName = sName + sExt;

		return sName;
	}


	/**
	 * A null or empty path returns sFile alone; the default separator here is '/', not the
	 * backslash BuildPath uses.
	 */
	public static String BuildFilePath( String sPath,
									String sFile,
		    						String sDel )
	{
		if ( sPath == null ) 
			return sFile;

		int	nLen = sPath.length();
		if ( nLen <= 0 ) 
			return sFile;

		// strip trailing path separators
		for ( int i = nLen -1; i >= 0; i-- )
		{
			// The first non-separator from the end fixes the cut, so "a/b//" becomes "a/b"; a path
			// made only of separators never breaks out and stays as it was.
			if ( sPath.charAt( i ) != '\\' &&
				 sPath.charAt( i ) != '/' )
			{
				sPath = sPath.substring( 0, i+1 );
				break;
			}
		}


		String sFilePath = sPath;

		if ( sDel == null )
			sFilePath = sFilePath + "/";
		else
			sFilePath = sFilePath + sDel;

		sFilePath = sFilePath + sFile;
		sFilePath.trim();

		return sFilePath;
	}



	/**
	 * Null and unparsable input both map to 0, so "abc" and "0" give the same result.
	 */
	public static	int	parseInt( String	sVal )
	{
		if ( sVal == null )
			return 0;

		int	nVal = 0;

		try {
			nVal = Integer.parseInt( sVal );
		} catch (NumberFormatException e) 
		{
			nVal = 0;
		}

		return nVal;

	}

	/**
	 * The ".." is added after nMax chars, so output can be nMax+2 long: "abcdef" with 3 gives
	 * "abc..".
	 */
	public static String
		trimRight(	String	sData,
					int nMax )
	{
		if ( sData == null )
			return "";
	
		int	nLen = sData.length();
		String sRet = sData;
		
		if( nLen > nMax ) 
		{
			sRet = sData.substring( 0, nMax );
			sRet = sRet + "..";
		}

		return sRet;
	}

	/**
	 * Strings holding only whitespace count as empty.
	 */
	public static boolean IsEmpty( String	sArg )
	{
		if ( sArg == null ){
			return true;
		}

		if ( sArg.equals( "" ) ){
			return true;
		}

		sArg = sArg.trim();
		if ( sArg.length() <= 0 ){
			return true;
		}

		return	false;
	}

	/**
	 * Counts bytes in the platform default charset, so a character that encodes to several bytes
	 * counts more than once.
	 */
	public static	int	strLen( String	sSrc )
	{
		if ( sSrc == null )
			return 0;

		byte[] btSrc = sSrc.getBytes();
		int nSize = btSrc.length;

		return nSize;
	}

	/**
	 * Inserts sBr after every nMax characters: "abcdefg" with 3 gives
	 * "abc<br>&nbsp;def<br>&nbsp;g". nMax must be above zero or sSrc never shrinks.
	 */
	public static	String	breakLine( String	sData,
										int	nMax,
										String	sBr	)
	{
		String sSrc = sData;
		String sRet = new String();

		if ( IsEmpty( sBr ) )
			sBr = "<br>&nbsp;";

		while ( true )
		{
			int	nLen = sSrc.length();
			
			if( nLen > nMax )
			{
				sRet = sRet + sSrc.substring( 0, nMax );
				sRet = sRet + sBr;

				sSrc = sSrc.substring( nMax );
			}
			else
			{
				sRet = sRet + sSrc;
				break;
			}
		}

		return sRet;
	}

	public static String NullCheck( String	sVal )
	{
		if ( JLString.IsEmpty( sVal ) )
			return "";

		return	sVal;
	}

	/**
	 * Zero becomes "" rather than "0".
	 */
	public static String NullCheck( int	nParam )
	{
		if ( nParam == 0 )
			return "";

		return	"" + nParam;
	}

	public static	int	Find(	String	sSrc,	String	sFind )
	{	
		if ( sSrc == null || sFind == null )
			return -1;

		int nRet = sSrc.indexOf( sFind );
		return nRet;
	}



	/**
	 * Source string read by the tokenizer methods; m_nIdx is their shared cursor into it, reset by
	 * init.
	 */
	public	 String m_sAr = null;
	int			 m_nIdx = 0;

	public void init( String sSrc )
	{
		m_sAr = sSrc;
		m_nIdx = 0;
	}

	/**
	 * Skips characters below '0' (space, ',', '-', '.'), then gathers until the next such
	 * character, leaving the cursor on it; "12, 34" yields "12", then "34", then null. A '\0' ends
	 * reading with null.
	 */
	public String getTok()
	{
		if ( m_sAr == null )
			return null;

		if ( m_sAr.length() <= 0 )
			return null;

		if ( m_sAr.length() <= m_nIdx )
			return null;



		String sTok = new String();
		int nLen = m_sAr.length();

		char cNext;

		// skip leading characters below '0'
		while( nLen > m_nIdx )
		{
			char c = m_sAr.charAt( m_nIdx );
			if ( c == '\0' )
				return null; 

			if ( c >= '0' )
				break;

			m_nIdx++;
		}

		while( nLen > m_nIdx )
		{
			cNext = m_sAr.charAt( m_nIdx );
			m_nIdx++;

			if ( cNext == '\0' )
			{
				m_nIdx--;
				return null; 
			}

			if( cNext < '0' )
			{
				m_nIdx--;
				break;
			}

			sTok = sTok + cNext;
		}

		return sTok;
	}

	/**
	 * Same leading skip as getTok, but the token ends only at cDlm, so it may hold spaces; with
	 * ';', "ab c;d" yields "ab c" then "d", since ';' sorts below '0' and is skipped next time.
	 */
	public	String	getTokEx( char cDlm )
	{
		if ( m_sAr == null )
			return null;

		if ( m_sAr.length() <= 0 )
			return null;

		if ( m_sAr.length() <= m_nIdx )
			return null;


		String sTok = new String();

		char cNext;
		int nLen = m_sAr.length();

		while( nLen > m_nIdx )
		{
			char c = m_sAr.charAt( m_nIdx );
			if ( c == '\0' )
				return null; 

			if ( c >= '0' )
				break;

			m_nIdx++;
		}


		while( nLen > m_nIdx )
		{
			cNext = m_sAr.charAt( m_nIdx );
			m_nIdx++;

			if ( cNext == '\0' )
			{
				m_nIdx--;
				return null; 
			}

			if( cNext == cDlm )
			{
				m_nIdx--;
				break;
			}

			sTok = sTok + cNext;
		}

		return sTok;
	}

	/**
	 * The cursor must be inside the string. Reads up to and including the next '\r', drops '\n'
	 * and puts "[TAB]" before each tab, which is kept; "a\tb\r\nc" gives "a[TAB]\tb\r", then "c".
	 */
	public String getLine()
	{
		char c = m_sAr.charAt( m_nIdx );
		if ( c == '\0' )
			return null; 

		String sTok = new String();
		char cChar;

		while( m_nIdx < m_sAr.length() )
		{
			cChar = m_sAr.charAt( m_nIdx );
			
			if ( cChar == '\0' )
				return sTok;

			m_nIdx++;

			if ( cChar == '\n' )
			{
				continue;
			}

			if ( cChar == '\t' )
			{
				sTok = sTok + "[TAB]";
			}

			if ( cChar == '\r' )
			{
				sTok = sTok + cChar;
				break;
			}

			sTok = sTok + cChar;
		}

		return sTok;
	}

	/**
	 * Only '%', single and double quotes are percent-encoded: "50%'" gives "50%25%27".
	 */
	public static String insertUrlEsc( String sArg )
	{
		if ( sArg == null )
			return "";

		String sRet = new String();
		int nCount = sArg.length();

		for ( int i = 0; i < nCount; i++ )
		{
			char c = sArg.charAt( i );

			if ( c == '%' )
			{
				sRet = sRet + "%25";
				continue;
			}

			if ( c == '\'' )
			{
				sRet = sRet + "%27";
				continue;
			}

			if ( c == '"' )
			{
				sRet = sRet + "%22";
				continue;
			}

			sRet = sRet + sArg.charAt( i );
		}

		return sRet;
	}

	/**
	 * Doubles each single quote, "it's" becomes "it''s"; null and empty input give null.
	 */
	public static String insertQuoteEsc( String	sSrc )
	{
		if ( sSrc == null )
			return null;

		if ( sSrc.length() <= 0 )
			return null;

		String sTok = new String();

		int nLen = sSrc.length();
		char cChar;

		for( int i = 0; i < nLen; i++ )
		{
			cChar = sSrc.charAt( i );

			if ( cChar == '\'' )
			{
				sTok = sTok + "'";
			}

			sTok = sTok + cChar;

		}

		return sTok;
	}

	/**
	 * Each pair of single quotes collapses to one by skipping the second, so "it''s" gives "it's".
	 */
	public	static String
		removeQuoteEsc( String	sSrc )
	{
		if ( sSrc == null )
			return null;

		if ( sSrc.length() <= 0 )
			return null;

		String sTok = new String();

		int nLen = sSrc.length();
		char cChar,c;

		for( int i = 0; i < nLen; )
		{
			cChar = sSrc.charAt( i );
			i++;

			if ( i >= nLen )
			{
				sTok = sTok + cChar;
				break;
			}

			c = sSrc.charAt( i );

			if ( cChar == '\'' && c == '\'' )
			{
				i++;
			}

			sTok = sTok + cChar;

		}

		return sTok;
	}

	/**
	 * Doubles every cEsc; null or empty input gives "", unlike the one-argument overload, which
	 * gives null.
	 */
	public static String insertEsc( String	sSrc, char cEsc )
	{
		if ( sSrc == null )
			return "";

		if ( sSrc.length() <= 0 )
			return "";

		String sTok = new String();

		int nLen = sSrc.length();
		char cChar;

		for( int i = 0; i < nLen; i++ )
		{
			cChar = sSrc.charAt( i );

			if ( cChar == cEsc )
			{
				sTok = sTok + cEsc;
			}

			sTok = sTok + cChar;

		}

		return sTok;
	}

	public static String insertEsc( String	sSrc )
	{
		if ( sSrc == null )
			return null;

		if ( sSrc.length() <= 0 )
			return null;

		String sTok = new String();
		int nLen = sSrc.length();
		char cChar;

		for( int i = 0; i < nLen; i++ )
		{
			cChar = sSrc.charAt( i );

			if ( cChar == '\\' )
				sTok = sTok + "\\";

			sTok = sTok + cChar;
		}

		return sTok;
	}

	/**
	 * Maps 0 to 15 to one uppercase hex digit; any other value yields "0".
	 */
	public static String getHexa(int nVal)
	{
		if(nVal >= 0 && nVal <= 9)
		{
			String sHexa = "" + nVal;	
			return sHexa; 
		}

		if(nVal == 10) return "A"; 
		if(nVal == 11) return "B"; 
		if(nVal == 12) return "C"; 
		if(nVal == 13) return "D"; 
		if(nVal == 14) return "E"; 
		if(nVal == 15) return "F"; 

		return "0";
	}

	/**
	 * Builds '%' plus two digits from c/16 and c%16, so ' ' (32) gives "%20"; the code is exact
	 * only for chars up to 255.
	 */
	public static String getHexa( char c )
	{

		String sHexa = "%";

		int	nResult = c / 16;
		sHexa += getHexa( nResult );


		int	nRemain = c % 16;
		sHexa += getHexa( nRemain );


		return sHexa;
	}

	/**
	 * Encodes every char below 'A' (digits, space, punctuation) and leaves the rest, lowercase
	 * included: "a 1" gives "a%20%31".
	 */
	public static String insertUrlEscEx( String sArg )
	{
		if ( sArg == null )
			return "";

		String sRet = new String();
		int nCount = sArg.length();

		for ( int i = 0; i < nCount; i++ )
		{
			char c = sArg.charAt( i );

			if ( c < 'A' )
			{
				sRet = sRet + getHexa( c );
			}
			else
			{
				sRet = sRet + sArg.charAt( i );
			}
		}

		return sRet;
	}
	
	/**
	 * Case-insensitive; any non-hex character yields 0.
	 */
	public static int parseHexa( char c )
	{
		if ( c >= '0' && c <= '9' )
			return c - '0';

		if ( c == 'a' || c == 'A' )
			return 10;

		if ( c == 'b' || c == 'B' )
			return 11;

		if ( c == 'c' || c == 'C' )
			return 12;

		if ( c == 'd' || c == 'D' )
			return 13;

		if ( c == 'e' || c == 'E' )
			return 14;

		if ( c == 'f' || c == 'F' )
			return 15;

		return 0;
	}

	/**
	 * Each '%' consumes the next two chars as hex, so "%41b" gives "Ab"; a '%' with fewer than two
	 * chars after it runs past the end.
	 */
	String removeEsc( String sArg )
	{
		if ( sArg == null )
			return "";

		String sRet = new String();
		int nLen = sArg.length();

		for ( int i = 0; i < nLen; i++ )
		{
			char c = sArg.charAt( i );

			if ( c == '%' )
			{
				// decode the two hex digits following '%'
				int		nVal = 0;

				c = sArg.charAt( ++i );

				nVal += parseHexa( c );
				nVal *= 16;

				c = sArg.charAt( ++i );

				nVal += parseHexa( c );

				c = (char)nVal;

				sRet = sRet + c; 
				continue;
			}

			sRet = sRet + c; 
		}

		return sRet;
	}

	/**
	 * Reads from the start while chars are digits or in 'A'..'z', a range that also holds '[',
	 * '\\', ']', '^', '_' and '`'; "name_1 x" gives "name_1".
	 */
	public	String	getTokS( String	sAr )
	{
		if ( sAr == null )
			return null;


		String sTok = new String();
		int nIdx = 0;

		char c;
		int nLen = sAr.length();

		for( int i = 0; i < nLen; i++ )
		{
			c = sAr.charAt( nIdx );

			if ( c == '\0' )
				break;

			nIdx++;

			if ( c >= '0' && c <= '9' || c >= 'A' && c <= 'z' )
				sTok = sTok + c;
			else
				break;
		}

		return sTok;
	}

	// collects the names following each '$' in the source
	public Vector getTag(String sSrc)
	{
		// Each pass finds the next '$', reads the name after it and cuts the source past that
		// name; "a $x and $y" gives [x, y]. A '$' with no name after it ends the scan.
		if ( sSrc == null )
			return null;

		Vector	vTag = new Vector();

		int	nLen = 0;
		int	nIndex = 0;
		int	nTok = 0;
		String	sMid = null;
		String	sTok = null;

		while ( true )
		{
			if ( IsEmpty( sSrc ) )
				return	vTag;


			nIndex = sSrc.indexOf( "$" );
			nLen = sSrc.length();

			if ( nIndex < 0 )
				return	vTag;


			sMid = sSrc.substring( nIndex+1, nLen );
			sTok = getTokS( sMid );

			if ( IsEmpty(sTok))
				return	vTag;

			vTag.addElement( sTok );


			nTok = sTok.length();
			// Skips the '$' and the name, so the next indexOf starts after this tag.
			sSrc = sSrc.substring( nIndex+nTok+1, nLen );
		}
	}

	/**
	 * Returns 0 on equal strings and -1 otherwise, never a positive value.
	 */
	public static int Compare(String sSrc,String sTar)
	{
		if ( sSrc.equals( sTar ) )
			return 0;

		return -1;
	}

}
