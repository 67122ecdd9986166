/*
 * Callbacks that RefreshReceiver invokes, one for each command code it sends.
 */
package com.meltelin.receivers;

public interface RefreshListener {
    public void refresh();
    public void taskShare();
    public void taskDownloaded();
    public void leftControlPressed();
    public void rightControlPressed();

}
