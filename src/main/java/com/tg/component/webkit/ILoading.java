package com.tg.component.webkit;

/**
 * A loading state view for use by {@link CommonWebView}.
 */
public interface ILoading {

	/**
	 * Start showing the loading progress.
	 */
	public void start();

	/**
	 * Stop showing the loading progress.
	 */
	public void stop();

	/**
	 * Stop showing the loading progress immediately.
	 */
	public void stopImmediately();

}
