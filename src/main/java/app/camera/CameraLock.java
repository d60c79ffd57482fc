/*
 * Process-wide lock that records whether the camera is free and queues listeners waiting for it.
 * release() marks it free, then runs and drops every queued listener; requestCamera() claims it
 * only when free, and whenAvailable() runs a listener at once when free or queues it for the next
 * release(). The flag starts false, so requestCamera() fails until release() is first called.
 */
package app.camera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class CameraLock
{
	public interface CameraReleaseListener
	{
		void onReleased();
	}


	private static volatile CameraLock instance;

	private boolean released = false;

	private List callbacks = new ArrayList();

	private CameraLock() {}


	public static CameraLock getInstance()
	{
		if(instance == null)
		{
			synchronized (CameraLock.class)
			{
				if(instance == null)
				{
					instance = new CameraLock();
				}
			}
		}

		return instance;
	}

	private void notifyCallbacks()
	{
		Timber.v("Notify Callbacks");
		// Called only from synchronized release(), so listeners run while this lock is held.
		for (final Iterator iterator = callbacks.iterator(); iterator.hasNext();)
		{
			((CameraReleaseListener)iterator.next()).onReleased();
		}

		callbacks.clear();
	}

	public synchronized boolean isReleased()
	{
		return released;
	}

	public synchronized void release()
	{
		Timber.e("**** Releasing camera usage ****");
		released = true;
		notifyCallbacks();
	}

	public synchronized boolean requestCamera()
	{
		if(isReleased())
		{
			Timber.e("**** Requesting camera usage ****");
			released = false;
			return true;
		}
		else
		{
			return false;
		}
	}

	public synchronized void whenAvailable(CameraReleaseListener listener)
	{
		if(released)
		{
			listener.onReleased();
		}
		else
		{
			callbacks.add(listener);
		}
	}
}
