/*
 * Replaces each occurrence of strSearch in strTarget with strReplace, except occurrences directly
 * followed by a digit, which are copied unchanged. It walks a shrinking remainder string and
 * appends copied and replaced text to a buffer; an empty target skips the loop and returns an
 * empty string. Example: target "A1 A A12", search "A", replacement "B" gives "A1 B A12".
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

/**
 * 
 * 변환 관련 클래스
 * */
public class Replace
{
	/**
	 * strTarget에서 strSearch를 strReplace로 변경
	 * 
	 * */
	public static String replaceNx(String strTarget, String strSearch, String strReplace) throws Throwable
	{
		String strCheck = new String(strTarget);
		StringBuffer strBuf = new StringBuffer();
		int begin = 0;
		int len = 0;
		
		int orign_target_len = strTarget.length();
		
		while(strCheck.length() != 0)
		{
			begin = strCheck.indexOf(strSearch);
			
			int after = begin + strSearch.length();
			// A match followed by a digit is copied through the end of the search text, and
			// scanning resumes right after it, so that occurrence is not examined again.
			boolean digitFollows = begin != -1 && after < strCheck.length() && Character.isDigit(strCheck.charAt(after));
			
			if(begin == -1)
			{	
				strBuf.append(strCheck);
				break;
			}
			if(digitFollows)
			{
				strBuf.append(strCheck.substring(0, after));
				strCheck = strCheck.substring(after);
				continue;
			}
			int end = begin + strSearch.length();
			
			// A match ending exactly at the end of the remainder is replaced and leaves an empty
			// remainder, which ends the loop.
			if(end == strCheck.length())
			{
				strBuf.append(strCheck.substring(0, begin)).append(strReplace);
				len += strCheck.substring(0, begin).length();
				strCheck = strCheck.substring(end);
			}
			else
			{
				char checkdist = strCheck.charAt(end);

				if(!Character.isDigit(checkdist))
				{
					strBuf.append(strCheck.substring(0, begin)).append(strReplace);
					len += strCheck.substring(0, begin).length();
					strCheck = strCheck.substring(end);
				}
				else
				{
					if((strCheck.length() + len + strSearch.length()) > orign_target_len)
					{
						break;
					}
					
					strBuf.append(strCheck);
					len += strCheck.length();
					strCheck = strCheck.substring(end + 1);
				}
			}
		}
		return new String(strBuf);
	}
}
