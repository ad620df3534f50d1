package app.task;

/**
 * Owner of a send queue that FlushTask asks to flush.
 */
interface QueueManager
{
	void flushQueue(int delay);
}
