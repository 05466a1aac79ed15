/*
 * Splits a byte array into tokens around a multi-byte delimiter, all at construction time. The
 * constructors store the input and run init, which records where each delimiter match ends and
 * then copies the bytes between matches into new arrays. getTokens and countToken only read those
 * results.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import java.util.ArrayList;
import java.util.Arrays;

public class BytesToken {
  private byte[] bytes;
  private byte[] delim;
  /**
   * Starts at one because n matched delimiters yield n+1 tokens.
   */
  private int tokenCount = 1;
  private byte[][] tokens;
  int off = 0;
  
  public BytesToken(byte[] bytes, byte[] delim) {
    this.bytes = bytes;
    this.delim = delim;
    init();
  }
  
  public BytesToken(byte[] bytes, String delim) {
    // Converts with the platform default charset.
    this(bytes, delim.getBytes());
  }
  
  public byte[][] getTokens() {
    return tokens;
  }
  
  public int countToken() {
    return tokenCount; 
  }
  
  private void init() {
    
    // Without a delimiter, the whole input is the only token, and it is shared rather than copied.
    if (delim == null || delim.length == 0) {
      tokens = new byte[1][];
      tokens[0] = bytes;
    }else {
      int bytesLength = bytes.length;
      // a delimiter at the very end closes the last token (the loop below does not match it)
      int tail = bytesLength >= delim.length && Arrays.equals(Arrays.copyOfRange(bytes, bytesLength - delim.length, bytesLength), delim) ? delim.length : 0;
      boolean isMatch;
      ArrayList mark = new ArrayList();
      
      // Matches are found left to right and never overlap, because after a hit the offset jumps
      // past the matched bytes.
      for (int offset = 0; offset < bytesLength - delim.length; offset++) {
        if (bytes[offset] == delim[0]) {
          isMatch = true;
          for (int i = 1; i < delim.length; i++) {
            if (bytes[offset + i] != delim[i]) {
              isMatch = false;
              break;
            }
          }
          
          if (isMatch == true) {
            tokenCount++;
            // Records the index just after the delimiter, which is where the next token starts.
            mark.add(new Integer(offset + delim.length));
            offset += delim.length - 1;
          }
        }
      }
      
      tokens = new byte[tokenCount][];
      
      if (tokenCount == 1) {
        tokens[0] = Arrays.copyOf(bytes, bytesLength - tail);
      }else {
        
        int start, end, index;
        for (int i = 0; i < tokenCount; i ++) {
          if (i ==0) {
            start = 0;
            end = ((Integer)mark.get(i)).intValue() - delim.length;
          }else if (i == tokenCount - 1) {
            start = ((Integer)mark.get(i-1)).intValue();
            // Example: "a,b," split on "," gives mark [2] and tail 1, so the last token spans
            // bytes 2 to 3, which is "b".
            end = bytesLength - tail;
          }else {
            start = ((Integer)mark.get(i-1)).intValue();
            end = ((Integer)mark.get(i)).intValue() - delim.length;
          }
          
          index = 0;
          tokens[i] = new byte[end - start];
          for (int offset = start; offset < end; offset++) {
            tokens[i][index++] = bytes[offset];
          }
        }
      }
    }
  }
  
}
