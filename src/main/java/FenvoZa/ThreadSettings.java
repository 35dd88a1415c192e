package FenvoZa;

public class ThreadSettings
{
    /** The requested count when above 0, else MaxThreads when above 0, else 5 (as MarketoHelpers.resolveThreads). */
    public static int resolveThreads(DriverSession session, int threads)
    {
        if (threads > 0)
            return threads;
        int configured = session.getIntProperty("MaxThreads", -1);
        return configured > 0 ? configured : 5;
    }
}
