package FenvoZa;

/**
 * Process-wide crypto switches: in FIPS mode the PRFs run on BouncyCastle FIPS.
 */
public class GlobalSettings
{
	public static boolean fipsMode;
}
