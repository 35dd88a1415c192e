package FenvoZa;

/**
 * A signature over keys (direct-key, subkey binding): SignaturePacket under the name its holders use.
 */
public class KeySignature extends SignaturePacket
{
}
