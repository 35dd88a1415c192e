/*
 * Configuration value preset to a fixed type, flag cleared, indent three.
 */
package FenvoZa;

class ConnectionPoolConfig extends ConfigValue {
    public ConnectionPoolConfig() {
        setTypeWithFlag(25, 5, false);
        indent = 3;
    }
}
