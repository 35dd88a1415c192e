package FenvoZa;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class UtcTime extends ValueBase
{
   String value = "";
   
   public UtcTime() {
      super();
      tag = 23;
      setConstructed(false);
   }
   
   public UtcTime(String gmt) {
      super();
      tag = 23;
      value = gmt;
      setConstructed(false);
   }
   
   // 13 characters is the UTCTime form (tag 23), anything else GeneralizedTime (tag 24)
   public void refresh() {
      value = currentUtcTimestamp();
      if (value.length() == 13)
         tag = 23;
      else
         tag = 24;
   }
   
   // UTCTime covers the years before 2050; later years use the four-digit year form
   private static String currentUtcTimestamp() {
      DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
      df.setTimeZone(TimeZone.getTimeZone("GMT"));
      String time = df.format(new java.util.Date()) + "Z";
      DateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss");
      df2.setTimeZone(TimeZone.getTimeZone("GMT"));
      String fullTime = df2.format(new java.util.Date()) + "Z";
      if (fullTime.substring(0, 4).compareTo("2050") < 0) {
         return time;
      }
      return fullTime;
   }
   
   /** detects tag type and adjusts the returned time by inserting 20 or 19 prefix */
   public String getFullYearTime() {
      
      String tmp = "";
      if (tag == 23 && value.length() == 13) {
         // This is the short form time yyMMddHHmmssZ
         int year = Integer.parseInt(StringUtil.substring(value, 0, 2));
         if (year < 50)
            tmp = "20" + value;
         else
            tmp = "19" + value;
      } else if (tag == 24) {
         // Full date and time with a four-digit year
         tmp = value;
      } else {
         throw new ProtocolException("Could not parse the ASN.1 Date.");
      }
      
      // Remove Z that is at the end of the string
      if (tmp.endsWith("Z"))
         tmp = StringUtil.trimEnd(tmp, new char[] { 'Z' });
      
      return tmp;
   }
   
   @Override
   public void encode(AsnOutputStream os) throws ProtocolException {
      os.writeValue(StringUtil.toBytes(value), tag);
   }
   
   @Override
   protected void decode() {
      value = StringUtil.fromBytes(contents);
      tag = readTag;
   }
}
