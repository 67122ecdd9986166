/*
 * Holds a single time zone string behind a plain getter and setter.
 */
package com.meltelin;

public class BTTimeZone {


    String timeZone;

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
