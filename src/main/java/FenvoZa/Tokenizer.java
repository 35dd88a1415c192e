/*
 * Splits an expression string into tokens, one per nextToken call, resuming at position: digits,
 * letters, '.' and '@' build word or number tokens, other non-space characters start one- or
 * two-character operators, and with flag bit 0x1 quoted text with backslash escapes forms string
 * tokens. The words true and false starting a token come back as "1" and "0".
 */
package FenvoZa;

class Tokenizer
{
  private String input;
  private int position;
  // 1 = operator, 2 = word or number, 3 = quoted string
  private int tokenType;
  /**
   * Only bit 0x1 is read; it turns quote handling on.
   */
  private int flags = 0;
  
  public Tokenizer(String str, int flags)
  {
    input = StringUtil.normalize(str);
    position = 0;
    tokenType = -1;
    this.flags = flags;
  }
  
  public boolean hasMore()
  {
    return (!StringUtil.isEmpty(input)) && (position < input.length());
  }
  
  public String nextToken()
    throws EvaluationException
  {
    if (!hasMore()) {
      return null;
    }
    tokenType = -1;
    StringBuffer currentToken = new StringBuffer();
    
    // 0 = outside quotes, 1/2 = inside single/double quotes, 3/4 = after a backslash inside them
    int state = 0;
    boolean match = false;
    while (position < input.length())
    {
      char c = input.charAt(position);
      match = false;
      if ((flags & 0x1) != 0) {
        if (state != 0)
        {
          // A backslash escapes only when not already escaped; the next character is appended as
          // is, so \' keeps a quote inside the string.
          if ((c == '\\') && ((state != 3) && (state != 4)))
          {
            if (state == 1) {
              state = 3;
            } else {
              state = 4;
            }
            match = true;
          }
          else if (((state != 1) || (c != '\'')) && ((state != 2) || (c != '"')))
          {
            if (state == 3) {
              state = 1;
            } else if (state == 4) {
              state = 2;
            }
            currentToken.append(c);
            match = true;
          }
          else
          {
            // The closing quote is consumed but not kept; 'a b' yields a b, space included, with
            // type 3.
            position += 1;
            if (tokenType == -1) {
              tokenType = 3;
            }
            return currentToken.toString();
          }
        }
        else
        {
          // The opening quote only switches state and is skipped.
          if (c == '\'') {
            state = 1;
          } else if (c == '"') {
            state = 2;
          }
          if (state != 0) {
            match = true;
          }
        }
      }
      if (!match) {
        // Spaces are skipped without ending the token being built, so in the scanned text 1 2
        // becomes the single token 12.
        if (Character.isSpaceChar(c))
        {
          match = true;
        }
        else if ((Character.isDigit(c)) || (c == '.') || (c == '@'))
        {
          if (tokenType == -1) {
            tokenType = 2;
          }
          if (tokenType == 2)
          {
            // A leading dot gets a zero, so .5 becomes 0.5.
            if ((c == '.') && (currentToken.length() == 0)) {
              currentToken.append('0');
            }
            currentToken.append(c);
            match = true;
          }
          else if (tokenType == 1)
          {
            return currentToken.toString();
          }
        }
        else if (Character.isLetter(c))
        {
          if (tokenType == -1) {
            tokenType = 2;
          }
          // Keywords are tried only at the start of a token and compared case-insensitively, so
          // TRUE also returns "1".
          if (currentToken.length() > 0)
          {
            currentToken.append(c);
            match = true;
          }
          else if (matchKeyword("true"))
          {
            return "1";
          }
          else if (matchKeyword("false"))
          {
            return "0";
          }
          else
          {
            currentToken.append(c);
            match = true;
          }
        }
        else
        {
          if (tokenType == -1) {
            tokenType = 1;
          }
          // An operator returns at once, extended by matchNextChar to pairs such as !=, &&, ||,
          // >=, <= or **.
          if (tokenType == 1)
          {
            currentToken.append(c);
            switch (c)
            {
            case '!': 
              matchNextChar(currentToken, '=');
              break;
            case '&': 
              matchNextChar(currentToken, '&');
              break;
            case '|': 
              matchNextChar(currentToken, '|');
              break;
            case '=': 
              // A lone = is rejected; the reported position is 1-based.
              if ((!matchNextChar(currentToken, '=')) && (!matchNextChar(currentToken, '~')) && (!matchNextChar(currentToken, '#'))) {
                throw new EvaluationException(position + 1, "Unknown operator.");
              }
              break;
            case '>': 
              matchNextChar(currentToken, '=');
              break;
            case '<': 
              matchNextChar(currentToken, '=');
              break;
            case '*': 
              matchNextChar(currentToken, '*');
            }
            // matchNextChar already moved onto a pair's second character, so for >= at index 4 the
            // next call starts at 6.
            position += 1;
            return currentToken.toString();
          }
          // An operator character ends a pending word without being consumed, so a+b yields a, +,
          // b over three calls.
          if (tokenType == 2) {
            return currentToken.toString();
          }
        }
      }
      position += 1;
    }
    return currentToken.toString();
  }
  
  public int getPosition()
  {
    return position;
  }
  
  public int getTokenType()
  {
    return tokenType;
  }
  
  private boolean matchKeyword(String keyword)
  {
    int len = keyword.length();
    if ((input.length() >= position + len) && (input.substring(position, position + len).toLowerCase().equals(keyword.toLowerCase())))
    {
      position += len;
      return true;
    }
    return false;
  }
  
  private boolean matchNextChar(StringBuffer buffer, char c)
  {
    if ((position + 1 < input.length()) && (input.charAt(position + 1) == c))
    {
      buffer.append(c);
      position += 1;
      return true;
    }
    return false;
  }
}
