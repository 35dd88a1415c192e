package FenvoZa;

/** A SEQUENCE member (see PrimitiveField). */
class HeaderWriter extends PrimitiveField
{
}
