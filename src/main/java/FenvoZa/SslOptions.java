package FenvoZa;

/** Engine options of an SSL connection. */
class SslOptions
{
	/** Cipher suites to enable (JSSE names); null keeps the defaults. */
	String[] cipherSuites;
}
