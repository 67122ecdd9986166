/*
 * Notified by OutputStreamMonitor after each write reaches the wrapped stream.
 */
package com.midenex.http;

public interface OutputStreamMonitorListener {
	void dataWritten();
}
