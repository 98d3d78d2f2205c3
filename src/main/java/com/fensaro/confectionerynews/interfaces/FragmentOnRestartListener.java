package com.fensaro.confectionerynews.interfaces;

/** Interface implémentée par les fragments voulant être notifié par le lifecycle de leur activité */
public interface FragmentOnRestartListener
{
    /**
     * Called on the fragment when its hosting activity restarts; nothing is passed in.
     */
    void notifyRestart();
}
