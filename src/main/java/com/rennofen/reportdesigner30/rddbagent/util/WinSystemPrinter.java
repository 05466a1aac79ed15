/*
 * Loads the native rdprn library at class initialization and exposes a native call returning
 * bytes, which the test entry point decodes, prints whole and then prints split on commas.
 */
package com.rennofen.reportdesigner30.rddbagent.util;

import java.util.StringTokenizer;

/**
 * Windows system printer list through the native rdprn library.
 *
*/
public class WinSystemPrinter
{
  static
  {
    try	{
	  // Load failures are swallowed, so a missing library surfaces only later as an
	  // UnsatisfiedLinkError from getSystemPrinters.
	  System.loadLibrary("rdprn");
	}catch( Throwable e ){}
  }


public native byte[] getSystemPrinters();


	/**
	* TEST
	*/
	public static void main( String[] v)
	{
		String s = "";

		try {
			s = new String( (new WinSystemPrinter()).getSystemPrinters() );
			System.out.println( new String( (new WinSystemPrinter()).getSystemPrinters() ) );
		} catch( Throwable e) {
			e.printStackTrace();
		}

		StringTokenizer st = new StringTokenizer( s, ",");

		while( st.hasMoreTokens() ) {
			System.out.println( st.nextToken() );
		}
	}
}
