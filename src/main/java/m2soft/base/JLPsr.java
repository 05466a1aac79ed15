/*
 * Loads text from a file or a string into a char buffer ending in a 0 char, then reads it either
 * line by line or token by token through a shared JLData cursor. OpenL collects the lines as
 * Strings. OpenB, OpenS and OpenStr parse an INI-like grammar of [name] headers followed by key =
 * value; entries, creating one JLRcd per header. GetLine and Tok share no state beyond the JLData
 * they are given, and each advances its nIdx, so a cursor should be driven by only one reader at a
 * time.
 */
package m2soft.base;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class JLPsr {

	/**
	 * Cursor over a char buffer: szAr must end with a 0 char, which every reader treats as the end
	 * of data, and nIdx is the next char to read.
	 */
	public class JLData {
		char [] szAr;
		int 		nIdx = 0;
		public JLData() {
		}
	}
	
	public JLPsr() {
	}
	
	public Vector OpenL(String sFile) {
		
		JLData d = new JLData();
		
		Vector vRet = new Vector(10, 10);

		try {
			
         	File fSrc = new File(sFile);

         	FileReader in = new FileReader(fSrc);

         	int nLen = (int)fSrc.length();
         	// One extra slot holds the 0 terminator, so a 5-char file gives a 6-char array with
         	// sz[5] = 0; slots left unfilled by read are already 0 as well.
         	char [] sz = new char[nLen+1];

         	in.read(sz);
			sz[nLen] = 0;
			
         	d.szAr = sz;
         	d.nIdx = 0;
         	
         	String sTok;
         	
			// A last line without a line break is still returned; null comes only when the cursor
			// already sits on the terminator.
			while(true) {
				
				sTok = GetLine(d);
				if(sTok == null)											break;
				else { vRet.addElement(sTok); continue; }
			}
			
			in.close();
			
		} catch (IOException e) {
			
		}
		
		return vRet;
	}
	
	/**
	 * Copies chars from nIdx up to a \n, a \r or a \r\n, consumes the break and returns the line
	 * without it. For "ab\r\ncd" the first call returns "ab" and leaves nIdx on 'c', and an empty
	 * line yields "".
	 */
	public String GetLine(JLData d) {

		String sTok;
		char c;

		// End of data...
		//
		c = d.szAr[d.nIdx]; if(c == 0) return null;
		
		sTok = new String();

		while(true) {
			
			c = d.szAr[d.nIdx]; if(c == 0)							return sTok;
			d.nIdx++;
			
			if(c == '\n')												return sTok;
			else if(c == '\r')											break;
			else { sTok = sTok + c; continue; }
		}
		
		// Special case: 0x0D 0x0A counts as one line break
		//
		c = d.szAr[d.nIdx];
		if(c == '\n')													d.nIdx++;

		return sTok;
	}
	
	public Vector OpenB(String sFile) {

		JLData d = new JLData();

		Vector vRet = new Vector(10, 10);

		try {
         	
         	File fSrc = new File(sFile);
         	
         	FileReader in = new FileReader(fSrc);

         	int nLen = (int)fSrc.length();
         	
         	char [] sz = new char[nLen+1];
         	
         	in.read(sz);
			sz[nLen] = 0;
			
         	d.szAr = sz;
         	d.nIdx = 0;
         	
         	JLRcd r = null;
	 		String sTok, sSec, sVal, sEq;
	 		
			while(true) {
				
				sTok = Tok(d);
				if(sTok == null)										break;
				
				if(sTok.charAt(0) == '[') {
					sSec = Tok(d);
					// With "[]", Tok returns "]" straight away, so no record is made and later
					// entries keep going to the previous record.
					if(sSec.charAt(0) == ']')							continue;
					
					r = new JLRcd();
					vRet.addElement(r);
					r.SetName(sSec);
					
					// Discards the closing ']' token.
					Tok(d);
					continue;
				}
							
				// The separator token is only tested for null; its text is not compared with '='.
				sEq = Tok(d);
				if(sEq == null)											break;
				
				sVal = Tok(d);
				if(sVal == null)										break;
				
				int nSize = sVal.length();
				// Tok returns a quoted value with its quotes, so "\"abc\"" becomes abc here.
				if(nSize > 0 && sVal.charAt(0) == '"' && sVal.charAt(nSize-1) == '"') {
					
					String sTmp = sVal.substring(1, nSize-1);
					sVal = sTmp;
				}
				
				// Entries before the first header go into a record that is never added to vRet, so
				// they do not appear in the result.
				if(r == null)											r = new JLRcd();
				
				if ( r.GetName().equals("tag") ) 
					r.SetValue(sTok.trim(), sVal);
				else
					r.Add(sTok.trim(), sVal);
				
				// Consumes the token after the value, expected to be ';', without looking at it.
				sTok = Tok(d);
				if(sTok == null)										break;
			}
			
			in.close();
		
		} catch (IOException e) {
		}
		return vRet;
	}

	/**
	 * Parses the file with the same grammar and steps as OpenB.
	 */
	public Vector OpenS(String sFile) {

		JLData d = new JLData();

		Vector vRet = new Vector(10, 10);

		try {
         	
         	File fSrc = new File(sFile);
         	
         	FileReader in = new FileReader(fSrc);

         	int nLen = (int)fSrc.length();
         	
         	char [] sz = new char[nLen+1];
         	
         	in.read(sz);
			sz[nLen] = 0;
			
         	d.szAr = sz;
         	d.nIdx = 0;
         	
         	JLRcd r = null;
	 		String sTok, sSec, sVal, sEq;
	 		
			while(true) {
				
				sTok = Tok(d);
				if(sTok == null)										break;
				
				if(sTok.charAt(0) == '[') {
					sSec = Tok(d);
					if(sSec.charAt(0) == ']')							continue;
					
					r = new JLRcd();
					vRet.addElement(r);
					r.SetName(sSec);
					
					Tok(d);
					continue;
				}
							
				sEq = Tok(d);
				if(sEq == null)											break;
				
				sVal = Tok(d);
				if(sVal == null)										break;
				
				int nSize = sVal.length();
				if(nSize > 0 && sVal.charAt(0) == '"' && sVal.charAt(nSize-1) == '"') {
					
					String sTmp = sVal.substring(1, nSize-1);
					sVal = sTmp;
				}
				
				if(r == null)											r = new JLRcd();
				
				if ( r.GetName().equals("tag") ) 
					r.SetValue(sTok.trim(), sVal);
				else
					r.Add(sTok.trim(), sVal);
				
				sTok = Tok(d);
				if(sTok == null)										break;
			}
			
			in.close();
		
		} catch (IOException e) {
		}
		return vRet;
	}
	
	/**
	 * Same grammar as OpenB, but read from a string. It returns as soon as any token is null, and
	 * because it adds the record before reading its name, "[]" still produces an unnamed record.
	 */
	public Vector OpenStr(String sSrc) {

		if(sSrc == null)												return null;

		JLData d = new JLData();

		Vector vRet = new Vector(10, 10);
		
		int nLen = sSrc.length();
         	
		CharArrayWriter caw = new CharArrayWriter();
		caw.write(sSrc, 0, nLen);
		// Appends the 0 char that Tok uses as its end marker.
		caw.write(0);																				// Terminator
		
		d.szAr = caw.toCharArray();
		d.nIdx = 0;
         	
		JLRcd r = null;
		
		String sTok, sSec, sVal, sEq;
	 		
		while(true) {
				
			sTok = Tok(d);
			if(sTok == null)											return vRet;
			
			if(sTok.charAt(0) == '[') {
				
				r = new JLRcd();
				vRet.addElement(r);
				
				sSec = Tok(d);
				if(sSec.charAt(0) == ']')							continue;
				
				r.SetName(sSec);
				
				Tok(d);
				continue;
			}
						
			sEq = Tok(d);
			if(sEq == null)												return vRet;
			
			sVal = Tok(d);
			if(sVal == null)											return vRet;
			
			int nSize = sVal.length();
			if(nSize > 0 && sVal.charAt(0) == '"' && sVal.charAt(nSize-1) == '"') {
				
				String sTmp = sVal.substring(1, nSize-1);
				sVal = sTmp;
			}
			
			if(r == null)												r = new JLRcd();
			
			if ( r.GetName().equals("tag") ) 
				r.SetValue(sTok.trim(), sVal);
			else
				r.Add(sTok.trim(), sVal);
			
			sTok = Tok(d);
			if(sTok == null)											break;
		}
		
		return vRet;
	}
	
	/**
	 * Skips chars up to and including space, and '#' comments up to the end of the line. Each of [
	 * ] = ; is returned as a one-char token. A quoted string is returned with its quotes.
	 * Otherwise the chars up to the next ] = ; are returned, so inner and trailing spaces are
	 * kept. For "a = 1 ;" the tokens are "a ", "=", "1 " and ";". It returns null when it reaches
	 * the terminator, which includes a bare word that runs to the end of the data.
	 */
	public String Tok(JLData d) {
		
		String sTok = new String();
		char c, prv;

		int bEsc = 0;

		while(true) {
			
			c = d.szAr[d.nIdx];
			if(c == 0)													return null;
			
			d.nIdx++;								// Skip it
			
			if(c <= 32)													continue;
			else if(c == '[')											return (sTok + c);
			else if(c == ']')											return (sTok + c);
			else if(c == '=')											return (sTok + c);
			else if(c == ';')											return (sTok + c);
			
			// Steps back so the string or word loop below reads this char again.
			d.nIdx--;
			if(c != '#')												break;					// Get next char...
			
			// Skip comment line
			while(true) {
				
				c = d.szAr[d.nIdx];
				if(c == 0)												return null;
				
				d.nIdx++;
				
				if(c == '\n')											break;
			}
		}
		
		c = d.szAr[d.nIdx];
		
		// Get string
		//
		if(c == '"') {
			
			while(true) {
				
				c = d.szAr[d.nIdx];
				if(c == 0)												return null;
				
				d.nIdx++;

				// The length test lets the opening quote through as the first char; only a later,
				// unescaped quote ends the string.
				if(c == '"' && bEsc == 0){
					if(sTok.length() > 0){
						sTok = sTok + c;
						return sTok;
					}
				}
				
				bEsc = 0;
				
				// A backslash is dropped and marks the next char as escaped, so \" adds a literal
				// quote; when the next char is another backslash, this one is kept.
				if(c == '\\') {
					
					bEsc = 1;
					
					prv = d.szAr[d.nIdx];
					if(prv != '\\')										continue;
					
					bEsc = 0;
				}
					
				sTok = sTok + c;
			}
		}
		
		while(true) {
			
			c = d.szAr[d.nIdx];
			if(c == 0)													return null;
			
			d.nIdx++;
			
			// The delimiter is left unread so that the next call returns it as its own token.
			if(c == ']') { d.nIdx--; break; }														// Leave the delimiter for the next call
			else if(c == '=') { d.nIdx--; break; }
			else if(c == ';') { d.nIdx--; break; }
			else { sTok = sTok + c; continue; }
		}
		
		return sTok;
	}
}
