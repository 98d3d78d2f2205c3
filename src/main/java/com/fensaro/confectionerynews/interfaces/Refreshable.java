package com.fensaro.confectionerynews.interfaces;

/** Interface implemented by fragments that can be asked to refresh their content
 *
 */
public interface Refreshable
{
    /**
     * Takes no arguments, so each fragment decides by itself what to reload.
     */
    void onRefresh();
}
