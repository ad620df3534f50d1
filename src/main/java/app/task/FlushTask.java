/*
 * Runnable that, when run, calls flushQueue(0) on the QueueManager it was built with.
 */
package app.task;

final class FlushTask implements Runnable
{
	private final QueueManager owner;

	FlushTask(QueueManager owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
        owner.flushQueue(0);
	}
}
