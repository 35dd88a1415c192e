/*
 * Declares an empty subclass of ComponentBase, adding no members of its own.
 */
package FenvoZa;

class SftpServerBase extends ComponentBase
{

}
