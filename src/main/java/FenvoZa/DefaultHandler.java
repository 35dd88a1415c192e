/*
 * Package-private subclass of BaseHandler that adds nothing and inherits all behavior.
 */
package FenvoZa;

class DefaultHandler extends BaseHandler {}
