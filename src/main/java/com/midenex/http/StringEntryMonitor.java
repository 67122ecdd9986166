/*
 * Sends a string as an HTTP request body while reporting upload progress. writeTo wraps the target
 * stream in an OutputStreamMonitor that calls dataWritten back; dataWritten turns the written byte
 * count into a percentage of the content length and tells the listener only when that whole number
 * changes.
 */
package com.midenex.http;

import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.StringEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringEntryMonitor
	extends StringEntity
	implements OutputStreamMonitorListener
{
	private StringEntryMonitorListener	listener;
	/**
	 * Starts at -1 so the first callback always notifies, since progress is always between 0 and
	 * 100.
	 */
	private int							percentage		= -1;
	private OutputStreamMonitor			outputMonitor;

	public StringEntryMonitor(String content) throws UnsupportedEncodingException
	{
		super(content);
	}

	public StringEntryMonitor(String content, ContentType contentType)
	{
		super(content, contentType);
	}

	public StringEntryMonitor(String content, String mimeType) throws UnsupportedEncodingException
	{
		super(content, mimeType);
	}

	public StringEntryMonitor(String content, Charset charset)
	{
		super(content, charset);
	}

	public int getPercentage()
	{
		return percentage;
	}

	public void setPercentage(int percentage)
	{
		this.percentage = percentage;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException
	{
		OutputStreamMonitor monitor = new OutputStreamMonitor(outstream, this);

		// Kept so getProgress can ask the monitor how many bytes have been written so far.
		outputMonitor = monitor;

		super.writeTo(monitor);
	}

	public StringEntryMonitorListener getListener()
	{
		return listener;
	}

	public void setListener(StringEntryMonitorListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void dataWritten()
	{
		int progress = getProgress();

		// Skips the listener when the rounded percentage is unchanged, so many small writes give
		// at most one call per percent.
		if ((listener != null) && (percentage != progress))
		{
			listener.percentageChaned(progress);
		}

		percentage = progress;
	}

	private int getProgress()
	{
		if (outputMonitor == null)
		{
			return 0;
		}

		long length = getContentLength();

		// A zero or unknown content length gives 0 and avoids dividing by zero.
		if (length <= 0)
		{
			return 0;
		}

		// For example, 512 of 2048 bytes written gives 0.25 × 100 = 25; the cast truncates, and
		// anything above 100 is clamped.
		int progress = (int) (((double) outputMonitor.getWrittenLength() / (double) length) * 100);

		return progress > 100 ? 100 : progress;
	}
}
