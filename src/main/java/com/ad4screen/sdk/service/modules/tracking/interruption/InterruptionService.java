/*
 * Plain holder for one parsed interruption entry: name, frequency and date.
 */
package com.ad4screen.sdk.service.modules.tracking.interruption;

public class InterruptionService {
    public String serviceName;
    public int frequency;
    public long date;
}
