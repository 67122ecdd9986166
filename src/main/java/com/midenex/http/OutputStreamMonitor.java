/*
 * Counts bytes passing through to a wrapped OutputStream and calls its listener after each write,
 * letting a caller track upload progress through getWrittenLength.
 */
package com.midenex.http;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamMonitor extends OutputStream {

	private final OutputStream outstream;
	/**
	 * Volatile so another thread polling getWrittenLength sees the latest count.
	 */
	private volatile long bytesWritten = 0;
	private OutputStreamMonitorListener listener;
	public OutputStreamMonitor(final OutputStream outstream,OutputStreamMonitorListener listener) {
		super();
		this.outstream = outstream;
		this.listener = listener;
	}
	
	@Override
	public void write(int b) throws IOException {
		this.outstream.write(b);
		this.bytesWritten++;
		// The listener must be non-null; every write calls it.
		listener.dataWritten();
	}

	@Override
	public void write(byte[] b) throws IOException {
		// Splits the array into 4 KB pieces so the listener fires at least once per 4 KB; for
		// 10000 bytes the pieces are 4096, 4096 and 10000-8192=1808. An empty array writes nothing
		// and fires no callback.
		int offset = 0;
		final int STEP = 4*1024;
		while(offset<b.length){
			int available = STEP;
			if(offset+available>b.length){
				available -= (offset+available)-b.length;
			}
			this.write(b,offset,available);
			offset+=STEP;
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		this.outstream.write(b, off, len);
		this.bytesWritten+=len;
		listener.dataWritten();
	}

	@Override
	public void flush() throws IOException {
		this.outstream.flush();
	}

	@Override
	public void close() throws IOException {
		this.outstream.close();
	}
	
	public long getWrittenLength(){
		return bytesWritten;
	}
	
}
