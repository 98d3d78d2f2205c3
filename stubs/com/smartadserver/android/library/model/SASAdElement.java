package com.smartadserver.android.library.model;

/**
 * Stand-in for the ad SDK's description of a loaded ad, handed to AdResponseHandler.adLoadingCompleted. The project
 * reads none of its members.
 */
public class SASAdElement {
}
