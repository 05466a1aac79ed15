package m2soft.rdsystem.server.core.rddbagent.jdbc;

/**
* Utility class to brutally parse the MAC address
*/
class MACAddressParser {
  private MACAddressParser() {} 

  /**
   * Algorithm: 1. Replace '-' by ':' 2. Walk the ':' delimiters backwards, counting chunks of
   * one or two characters 3. After five delimiters, return the address with its last chunk.
   * 
   * @param in Input String to parse
   * @return Parsed string or null
   */
  static String parse(final String in)
  {
    // hex form marked with ETHER
    final int hexStart = in.indexOf("0x");
    // The "0x" form is used only when the text also has "ETHER". It ends at the next space, and
    // without a following space or hex digits it falls through.
    if (hexStart != -1 && in.indexOf("ETHER") != -1)
    {
      final int hexEnd = in.indexOf(' ', hexStart);
      if (hexEnd > hexStart + 2)
      {
        return in.substring(hexStart, hexEnd);
      }
    }

    // hard work: split into chunks delimited by ':'
    int octets = 0;
    String source = in;
    if (in.indexOf('-') > -1)
    {
      source = in.replace('-', ':');
    }
    int lastIndex = source.lastIndexOf(':');
    // A trailing ':' leaves no final octet.
    if (lastIndex > source.length() - 2)
    {
      return null;
    }
    final int end = Math.min(source.length(), lastIndex + 3);
    ++octets;
    int old = lastIndex;
    // Only gaps of 2 or 3 between colons count as octets. For "aa:bb:cc:dd:ee:ff" the fifth
    // counted colon gives the full address.
    while (octets != 5 && lastIndex != -1 && lastIndex > 1)
    {
      --lastIndex;
      lastIndex = source.lastIndexOf(':', lastIndex);
      final int diff = old - lastIndex;
      if (diff == 3 || diff == 2)
      {
        ++octets;
        old = lastIndex;
      } else
      {
        continue;
      }
    }
    if (octets == 5 && lastIndex > 1)
    {
      return source.substring(lastIndex - 2, end).trim();
    }
    return null;
  }
}
