/*
 * Polls an export job's status, using the offline or bulk job depending on the constructor flag,
 * until the status is terminal, then copies that response into the outputs. The delay starts at
 * 5000 ms, doubles while below the interval and is capped by it.
 */
package FenvoZa;

public class JobPollingTask extends StoredProcedure
{
	private final boolean useOfflineMode;
	private final int pollingInterval;

	private int currentDelay = 5000;

	public JobPollingTask(RequestContext context, boolean useOfflineMode) throws HttpException
	{
		super(context);
		this.useOfflineMode = useOfflineMode;
		pollingInterval = Settings.parseInt(getParameter("PollingInterval"),
				connection.getIntProperty("JobPollingInterval", 10000));
	}
	
	@Override
	protected void doExecute() throws HttpException
	{
		while(true)
		{
			PropertyBag response = useOfflineMode ? OfflineExportJob.getJobStatus(request, null)
					: BulkExportJob.getJobStatus(request, null);
			
			if (isFinished(response.get("Status")))
			{
				setOutputs(response);
				break;
			}
			Settings.sleep(this, Math.min(currentDelay, pollingInterval));
			if (currentDelay < pollingInterval)
				currentDelay *= 2;
		}
	}
	
	private static boolean isFinished(String status)
	{
		// A blank status counts as unfinished, as do "processing", "queued" and "importing".
		return !Settings.isBlank(status) && !Settings.safeEquals(status, "processing") && !Settings.safeEquals(status, "queued") && !Settings.safeEquals(status, "importing");
	}

}
