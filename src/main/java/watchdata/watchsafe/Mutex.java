package watchdata.watchsafe;

/**
 * A lock with one holder at a time; release() without a holder does nothing
 */
public class Mutex
{
	private boolean m_bInUse = false;

	public synchronized void acquire() throws InterruptedException
	{
		while (m_bInUse)
			wait();
		m_bInUse = true;
	}

	public synchronized void release()
	{
		m_bInUse = false;
		notify();
	}
}
