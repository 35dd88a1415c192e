package FenvoZa;

/** RequestRunner under the name the download and GetDeletedPolicy call. */
public class RequestExecutor extends RequestRunner
{
}
