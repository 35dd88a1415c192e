package FenvoZa;

/** A SEQUENCE member (see PrimitiveField). */
class HeaderValue extends PrimitiveField
{
}
