package FenvoZa;

/** ExceptionUtils under the name ExportJobRequest calls. */
public class ExceptionHelper extends ExceptionUtils
{
}
