/*
 * Runs server calls off the main thread and posts each result back to the main thread, where the
 * listener receives it unless the call's id was cancelled first. A subclass takes an id from
 * nextId, does its work through runInBackground and finishes with deliver. deliver checks for
 * cancellation only on the main thread, just before it calls the listener, so cancelling never
 * stops the background work itself. The id counter is static and shared by every instance. Each
 * instance keeps its own cancelled set and its own lazily created main-thread Handler.
 */
package com.brivara.digitalprint.network;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a server call on a background thread and hands the result to the listener on the main
 * thread. Every call gets an id that is unique in the process; cancelCallService(id) drops the
 * delivery of that call.
 */
public class CallService {

	public interface CallServiceListener {
		void callFinish(CallData callData);
	}

	/**
	 * Result of one call. responseCode is the HTTP status, or -1 when no answer arrived;
	 * responseBody is never null (empty on failure); errorMsg is "" on HTTP 200.
	 */
	public static class CallData {
		public int id;
		public int responseCode;
		public byte[] responseBody;
		public String errorMsg;
	}

	// Starts at 1: the screens keep their ids in fields that start at 0 or -1.
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	protected final CallServiceListener listener;
	/**
	 * Holds the ids of cancelled calls. It is locked on itself because cancelCallService may run
	 * on any thread, while deliver's runnable reads the set on the main thread.
	 */
	private final Set<Integer> cancelledIds = new HashSet<Integer>();
	private Handler mainHandler;

	public CallService(CallServiceListener listener) {
		this.listener = listener;
	}

	/**
	 * getAndIncrement returns the value before the increment, so the first id is 1 and ids stay
	 * unique across all instances. Past Integer.MAX_VALUE the counter wraps around to negative
	 * values.
	 */
	protected static int nextId() {
		return NEXT_ID.getAndIncrement();
	}

	public void cancelCallService(int id) {
		synchronized (cancelledIds) {
			cancelledIds.add(id);
		}
	}

	protected boolean isCancelled(int id) {
		synchronized (cancelledIds) {
			return cancelledIds.contains(id);
		}
	}

	/**
	 * Synchronized so that two threads asking at the same moment share one Handler. The Handler is
	 * bound to the main Looper, so what it posts runs on the UI thread whatever thread posts it.
	 */
	protected synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/** Posts the result to the main thread; a cancelled call is dropped there. */
	protected void deliver(final CallData callData) {
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// The check happens here, when the runnable runs, and not before posting. So a
				// cancel that arrives after the post but before the main thread runs it still
				// drops the result.
				if (isCancelled(callData.id) || listener == null) {
					return;
				}
				listener.callFinish(callData);
			}
		});
	}

	/** Runs the work on a new background (daemon) thread. */
	protected void runInBackground(Runnable work, String name) {
		Thread thread = new Thread(work, name);
		// A daemon thread does not keep the JVM from exiting while a call is still pending.
		thread.setDaemon(true);
		thread.start();
	}
}
