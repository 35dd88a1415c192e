package FenvoZa;

/**
 * A signature subpacket with a typed value: BlockSettings under the name its later subclasses use.
 */
class ConfigValue extends BlockSettings
{
}
