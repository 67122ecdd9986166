/*
 * Callbacks through which HTTPAsyncTask delivers a status code, body and headers, an exception, or
 * upload progress.
 */
package com.midenex.http;

import ch.boye.httpclientandroidlib.Header;

public interface HTTPAsyncTaskListener {
	public boolean response (String code, String data, Header[] headers);
	public void ioerror (Exception e);
	public void postPercentageChanged (int percentage);
}
