/*
 * Holds two public string constants, a package-qualified key and a bracketed tag for marking
 * Angular log messages.
 */
package framework.androidapp;

public class Constants {

    private static final String TAG = Constants.class.getSimpleName();

    public static final String WS_LOG_ENABLED = "framework.androidapp.Constants.WS_LOG_ENABLED";

    public static final String ANGULAR_TAG = "[Angular]";
}
