package FenvoZa;

public interface QueryHandler {
   void setCallback(ValueSink callback);

   void connect() throws Exception;

   void disconnect();

   void setProperty(String value, String value1, String extra) throws Exception;

   void removeProperty(String name, String value) throws Exception;

   void putValue(String name, Object value) throws Exception;

   void setIntProperty(String name, String value, int number) throws Exception;

   void setHandler(String name, TokenProvider handler);

   void logEvent(int level, String first, String second, String third);

   void setStatus(int status) throws Exception;

   void setMode(int mode) throws Exception;

   void setLevel(int level) throws Exception;

   void setTimeout(int timeout) throws Exception;

   void setEnabled(boolean enabled) throws Exception;

   void applyOptions(Logger2 config) throws Exception;

   void setAttribute(String name, String value) throws Exception;

   QueryState getState();

   void reset();
}
