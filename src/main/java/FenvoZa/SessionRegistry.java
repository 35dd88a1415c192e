package FenvoZa;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/// The open sessions of each client, by client key and session id.
class SessionRegistry
{
  private static final Map<String, BaseSession> sessions = new ConcurrentHashMap<>();

  public static void register(Object key, String id, BaseSession session)
  {
    sessions.put(key + "/" + id, session);
  }
}
