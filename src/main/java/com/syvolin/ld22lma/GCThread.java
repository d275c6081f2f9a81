/*
 * Starts a daemon thread, unless one is already registered, that requests garbage collection and
 * then sleeps a set number of milliseconds, 5000 by default, in a loop; stopping clears the flag
 * the loop checks under a shared static lock.
 */
package com.syvolin.ld22lma;

public class GCThread extends Thread
{
	private int time;
	private static GCThread inst;
	private boolean running;
	private static final Object lock = new Object();

	public static void startGCThread()
	{
		startGCThread(5000);
	}

	public static void startGCThread(int time)
	{
		synchronized (lock)
		{
			if (inst == null)
				inst = new GCThread(time);
		}
	}

	public static void stopGCThread()
	{
		synchronized (lock)
		{
			if (inst != null)
			{
				inst.running = false;
				inst = null;
			}
		}
	}

	private GCThread(int time)
	{
		this.time = time;
		this.running = true;
		this.setName("GC Thread");
		this.setDaemon(true);
		this.start();
	}

	@Override
	public void run()
	{
		while (true)
		{
			synchronized (lock)
			{
				if(!running)
					break;
			}
			Runtime.getRuntime().gc();
			Misc.sleep(time);
		}
	}
}
