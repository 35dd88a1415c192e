package FenvoZa;

/** Receives each certificate of a store. */
interface StoreVisitor
{
	void visit(String pem, String subject, String issuer, String serialNumber, boolean hasPrivateKey) throws Exception;
}
