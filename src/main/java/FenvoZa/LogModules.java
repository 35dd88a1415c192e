package FenvoZa;

public enum LogModules
{
    HTTP
}
