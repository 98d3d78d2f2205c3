package com.ad4screen.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import com.ad4screen.sdk.R;
import com.ad4screen.sdk.common.PermissionChecker;
import com.ad4screen.sdk.common.Utils;
import com.ad4screen.sdk.common.persistence.JsonArchive;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK configuration: the account settings from the application's resources (res/values/a4s.xml), the
 * device and application details, and the values the SDK keeps (webview URL, ids, counts).
 */
public final class SdkConfig
{
	private static SdkConfig instance;

	private final Context context;

	private JsonArchive archive;

	public boolean useExternalStorage;
	public boolean useAnonymousId;

	public String partnerId;
	public String privateKey;
	public String sharedId;
	public String senderId;
	public String sdkVersion = "A2.4.0";

	public String timezone;
	public String deviceModel;
	public String deviceSystemVersion;
	public String appName;
	public String displayAppName;
	public String bundleVersion;
	public String region;
	public String country;
	public String countryCode;
	public String language;
	public String ip;
	public String androidId;
	public String ad2;

	/** Creation time of this configuration, in milliseconds */
	public String creationTime;
	public String referrer;
	public String webviewUrl;
	public String anonymId;
	public String userId;
	/** Tracking page requests since the webview was set */
	public int trackingCount;
	/** Sessions started */
	public int openCount;

	private SdkConfig(Context context)
	{
		this.context = context;
	}

	public static SdkConfig getInstance(Context context)
	{
		return getInstance(context, false);
	}

	/**
	 * @param reload true to read the settings and kept values again
	 */
	public static synchronized SdkConfig getInstance(Context context, boolean reload)
	{
		if (instance == null)
		{
			// Assigned before loading: the archive reads useExternalStorage through this method
			instance = new SdkConfig(context.getApplicationContext());
			instance.reload();
		}
		else if (reload)
		{
			instance.reload();
		}
		return instance;
	}

	/**
	 * Reads the settings, the device details and the kept values.
	 */
	public void reload()
	{
		Resources resources = context.getResources();
		useExternalStorage = resources.getBoolean(R.bool.a4s_use_external_storage);
		useAnonymousId = resources.getBoolean(R.bool.a4s_use_anonymous_id);
		partnerId = resources.getString(R.string.a4s_partner_id);
		privateKey = resources.getString(R.string.a4s_private_key);
		sharedId = resources.getString(R.string.a4s_shared_id);
		senderId = resources.getString(R.string.a4s_sender_id);

		Locale locale = Locale.getDefault();
		timezone = TimeZone.getDefault().getID();
		region = locale.toString();
		country = locale.getDisplayCountry(Locale.ENGLISH);
		countryCode = locale.getCountry();
		language = locale.getLanguage();
		deviceModel = Build.MODEL;
		deviceSystemVersion = Build.VERSION.RELEASE;
		appName = context.getPackageName();
		displayAppName = Utils.getAppName(context);
		try
		{
			bundleVersion = context.getPackageManager().getPackageInfo(appName, 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			bundleVersion = "";
		}
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The second form of the Android id is its hash
		ad2 = androidId == null ? "" : PermissionChecker.hash(androidId);
		androidId = androidId == null ? "" : androidId;
		ip = getIpAddress();

		archive = new JsonArchive(context, SdkConfig.class.getName());
		creationTime = archive.getString("creationTime", null);
		if (creationTime == null)
		{
			creationTime = String.valueOf(Utils.getTimestamp());
			archive.put("creationTime", creationTime);
		}
		referrer = archive.getString("referrer", null);
		webviewUrl = archive.getString("webviewUrl", null);
		anonymId = archive.getString("anonymId", null);
		userId = archive.getString("userId", null);
		trackingCount = archive.getInt("trackingCount", 0);
		openCount = archive.getInt("openCount", 0);
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
		archive.put("userId", userId);
	}

	public void setWebviewUrl(String webviewUrl)
	{
		this.webviewUrl = webviewUrl;
		archive.put("webviewUrl", webviewUrl);
	}

	/**
	 * Starts the tracking count again for a new webview; the webview URL stays until the next one is set.
	 */
	public void resetWebview()
	{
		trackingCount = 0;
		archive.put("trackingCount", trackingCount);
	}

	public void setAnonymId(String anonymId)
	{
		this.anonymId = anonymId;
		archive.put("anonymId", anonymId);
	}

	public void countTracking()
	{
		archive.put("trackingCount", ++trackingCount);
	}

	public void countOpen()
	{
		archive.put("openCount", ++openCount);
	}

	/**
	 * @return the device's first IPv4 address other than the loopback, or an empty string
	 */
	private static String getIpAddress()
	{
		try
		{
			for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress address : Collections.list(network.getInetAddresses()))
				{
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
					{
						return address.getHostAddress();
					}
				}
			}
		}
		catch (SocketException e)
		{
			// no address
		}
		return "";
	}
}
