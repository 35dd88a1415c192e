/*
 * Presets a BlockSettings with fixed type arguments and an indent of three.
 */
package FenvoZa;

class DefaultBlockSettings extends BlockSettings
{

    public DefaultBlockSettings()
    {
        setTypeWithFlag(9, 6, false);
        indent = 3;
    }
}
