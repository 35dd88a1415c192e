package FenvoZa;

/** A ProgressListener that also hears of each segment that starts; onTotalLength is onSizeResolved. */
public interface DownloadListener extends ProgressListener
{
    void onSegmentStarted(DownloadSegment segment);

    void onSizeResolved(long length);

    @Override
    default void onTotalLength(long length)
    {
        onSizeResolved(length);
    }
}
