package com.smartadserver.android.adviewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

/**
 * mStandardBannerType starts true to match spinner position 0, "Banner".
 */
public class AdViewerActivity extends Activity {


    /**
     * Name of the shared preferences used to store user's preferences.
     */
    private static final String SHARED_PREFERENCES_FILENAME = "com.smartadserver.adviewer";

    /**
     * The banner view
     */
    SASBannerView mBannerView;

    /**
     * The interstitial view
     */
    SASInterstitialView mInterstitialView;

    /**
     * Button used to triggered the ad display
     * */
    Button mDisplayAdButton;

    /**
     * Site id edit text field
     */
    EditText mSiteIdEditText;

    /**
     * Page id edit text field
     */
    EditText mPageIdEditText;

    /**
     * Format id edit text field
     */
    EditText mFormatIdEditText;

    /**
     * Targeting edit text field
     */
    EditText mTargetingEditText;


    /**
     * Banner type spinner
     */
    Spinner mBannerTypeSpinner;

    /**
     * Whether the standard banner type is selected (otherwise interstitial)
     */
    Boolean mStandardBannerType = true;

    /**
     * Ad response handler for banner ad loading
     */
    SASAdView.AdResponseHandler bannerResponseHandler;

    /**
     * Ad response handler for interstitial ad loading
     */
    SASAdView.AdResponseHandler interstitialResponseHandler;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the init methods and findViewById calls below need the inflated
        // layout.
        setContentView(R.layout.main);

        // setup the banner view
        initBannerView();

        // setup the interstitial view
        initInterstitialView();

        // setup the ad load button
        mDisplayAdButton = (Button) findViewById(R.id.displayAd);
        mDisplayAdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayAd();
            }
        });

        // setup the ids text fields
        mSiteIdEditText = (EditText) findViewById(R.id.siteIdEditText);
        mPageIdEditText = (EditText) findViewById(R.id.pageIdEditText);
        mFormatIdEditText = (EditText) findViewById(R.id.formatIdEditText);
        mTargetingEditText = (EditText) findViewById(R.id.targetingEditText);

        // Setup the type spinner
        String[] typesArray = new String[]{
                "Banner",
                "Interstitial"
        };

        mBannerTypeSpinner = (Spinner) findViewById(R.id.bannerTypeSpinner);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typesArray);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        mBannerTypeSpinner.setAdapter(arrayAdapter);

        mBannerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mStandardBannerType = (adapterView.getItemAtPosition(position).toString() == "Banner");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Must follow every findViewById and the spinner listener. Restoring the selection then
        // lets the listener update mStandardBannerType.
        restoreIds();
    }

    /**
     * Get the SharedPreferences for this demo.
     *
     * @param context The {@link Context}
     * @return {@link SharedPreferences}
     */
    public static final SharedPreferences getSharedPreferences(Context context) {
        // The file is private to this app. The method is static so other components can open the
        // same file without this activity.
        return context.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
    }

    private void restoreIds() {
        SharedPreferences settings = getSharedPreferences(this);

        mSiteIdEditText.setText(settings.getString("SiteId", ""), TextView.BufferType.EDITABLE);
        mPageIdEditText.setText(settings.getString("PageId", ""), TextView.BufferType.EDITABLE);
        mFormatIdEditText.setText(settings.getString("FormatId", ""), TextView.BufferType.EDITABLE);
        mTargetingEditText.setText(settings.getString("target", ""), TextView.BufferType.EDITABLE);
        // The stored value is the position saved by saveIds. The default 0 selects "Banner".
        mBannerTypeSpinner.setSelection(settings.getInt("BannerType", 0));
    }

    private void saveIds() {
        SharedPreferences settings = getSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("SiteId", mSiteIdEditText.getText().toString());
        editor.putString("PageId", mPageIdEditText.getText().toString());
        editor.putString("FormatId", mFormatIdEditText.getText().toString());
        editor.putString("target", mTargetingEditText.getText().toString());
        editor.putInt("BannerType", mBannerTypeSpinner.getSelectedItemPosition());
        // commit writes synchronously and reports whether the write succeeded.
        boolean committed = editor.commit();

        if (committed) {
            Log.i("Demo", "Ad parameters successfully saved");
        } else {
            Log.e("Demo", "Ad parameters could not be saved");
        }
    }

    /**
     * Called when user touches Display Ad button.
     * Load an ad in the correct ad slot.
     */
    private void displayAd() {
        // Each id stays 0 if its parse fails. Parsing stops at the first failure, so a valid site
        // id with a bad format id keeps the site id and sends format id 0. An empty field also
        // counts as a failure.
        Integer siteId = 0;
        Integer formatId = 0;

        try {
            siteId = Integer.parseInt(mSiteIdEditText.getText().toString());
            formatId = Integer.parseInt(mFormatIdEditText.getText().toString());
        } catch (NumberFormatException e) {

        }

        String pageId = mPageIdEditText.getText().toString();
        String target = mTargetingEditText.getText().toString();

        // call the correct ad loading method
        if (mStandardBannerType) {
            // The view chosen depends on the last spinner selection.
            mBannerView.loadAd(siteId, pageId, formatId, true, target, bannerResponseHandler);
        } else {
            mInterstitialView.loadAd(siteId, pageId, formatId, true, target, interstitialResponseHandler);
        }

        // save text fields
        saveIds();
    }

    /**
     * Initialize the banner view.
     */
    private void initBannerView() {
        // Find the reference
        mBannerView = (SASBannerView) findViewById(R.id.banner);

        // setup the banner view loader
        View loader = new SASRotatingImageLoader(this);
        // Alpha 0x66 is 102/255, about 40% opaque.
        loader.setBackgroundColor(0x66000000);	// semi transparent black.
        mBannerView.setLoaderView(loader);

        // setup the banner response handler
        bannerResponseHandler = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(SASAdElement smartAdElement) {
                Log.i("Demo", "Banner loading completed");
            }

            @Override
            public void adLoadingFailed(Exception e) {
                Log.i("Demo", "Banner loading failed: " + e.getMessage());
            }
        };
    }

    /**
     * Initialize the interstitial view.
     */
    private void initInterstitialView() {
        // Create the interstitial
        mInterstitialView = new SASInterstitialView(this);

        // setup the interstitial loader
        View loader = new SASRotatingImageLoader(this);
        // Alpha 0xFF, fully opaque.
        loader.setBackgroundColor(0xFFFFFFFF); // Solid white.
        mInterstitialView.setLoaderView(loader);

        // monitor MRAID state change event
        mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
            @Override
            public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                // Only types 0, 1 and 2 are logged. Any other type is ignored.
                switch (stateChangeEvent.getType()) {
                    case 0:
                        Log.i("Sample", "Interstitial MRAID state : EXPANDED");
                        break;
                    case SASAdView.StateChangeEvent.VIEW_DEFAULT:
                        Log.i("Sample", "Interstitial MRAID state : DEFAULT");
                        break;
                    case SASAdView.StateChangeEvent.VIEW_HIDDEN:
                        Log.i("Sample", "Interstitial MRAID state : HIDDEN");
                        break;
                    default:
                        break;
                }
            }
        });

        // and finally add a response handler for the interstitial
        interstitialResponseHandler = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(SASAdElement smartAdElement) {
                Log.i("Sample", "Interstitial loading completed");
            }

            @Override
            public void adLoadingFailed(Exception e) {
                Log.i("Sample", "Interstitial loading failed: " + e.getMessage());
            }
        };
    }

    /**
     * Called when activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // The interstitial is created in code, not from the layout, so both views must be released
        // here.
        super.onDestroy();
        // banner view life cycle management
        mBannerView.onDestroy();

        // interstitial view life cycle management
        mInterstitialView.onDestroy();
    }

    /**
     * Forwards key up events to the banner and interstitial views.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // give a chance to banner and interstitial to react to key event.
        mBannerView.handleKeyUpEvent(keyCode, event);
        // Both views get every key-up event, their return values are ignored, and super always
        // decides the result.
        mInterstitialView.handleKeyUpEvent(keyCode, event);

        // super's behavior.
        return super.onKeyUp(keyCode, event);
    }
}
