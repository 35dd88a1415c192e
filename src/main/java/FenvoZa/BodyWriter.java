package FenvoZa;

/** A SEQUENCE member (see PrimitiveField). */
class BodyWriter extends PrimitiveField
{
}
