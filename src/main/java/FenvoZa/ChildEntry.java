package FenvoZa;

/**
 * A child trust entry of a TemplateBundle: a PositionValue packet.
 */
public class ChildEntry extends PositionValue
{
}
