/*
 * Callback given each new whole-number upload percentage from StringEntryMonitor.
 */
package com.midenex.http;

public interface StringEntryMonitorListener
{
	public void percentageChaned(int percentage);
}
