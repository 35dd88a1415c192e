package FenvoZa;

public interface ProxyDelegate {
   boolean isProxyFor(Class<?> type);

   <T> T getImpl();
}
