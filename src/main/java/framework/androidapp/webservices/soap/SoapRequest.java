/*
 * Sends SOAP 1.1 calls through ksoap2 on an AsyncTask and reports the parsed result or a
 * SoapException to a listener. A caller builds the body with GetSoapObject, wraps it with
 * getEnvelope, then calls makeCall, which starts a SoapTask using this request's listener and
 * parser. The task checks connectivity and calls the service in doInBackground, storing a parsed
 * object or an exception. onPostExecute turns that into at most one listener callback, keyed by
 * the method name.
 */
package framework.androidapp.webservices.soap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapRequest {

	/**
	 * Each SoapRequest keeps its own, so its tasks call its own service whatever other requests are
	 * made meanwhile.
	 */
	private String mWsNamespace = null;
	private String mWsSoapAction = null;
	/**
	 * Static, so all instances share it; 99000 ms is passed to HttpTransportSE as its timeout.
	 */
	private static int TIMEOUT = 99000;
	private ParseSoapResponse mParser;
	private SoapRequestHandlerListener mListener;

	public SoapRequest(String wsNamespace, String wsSoapAction,
			ParseSoapResponse parser, SoapRequestHandlerListener listener) {
		mWsNamespace = wsNamespace;
		mWsSoapAction = wsSoapAction;
		this.mParser = parser;
		this.mListener = listener;
	}

	/**
	 * Both callbacks receive the method name given to makeCall as key, so one listener can tell
	 * its calls apart.
	 */
	public interface SoapRequestHandlerListener {
		public void onRequestCompleted(Object result, String key);

		public void onRequestFailed(SoapException e, String key);
	}

	/**
	 * Called on the background thread with the response body, and its return value becomes the
	 * completed result.
	 */
	public interface ParseSoapResponse {
		public Object soapParser(SoapObject soap);
	}

	/**
	 * Inner class: reads its SoapRequest's mWsSoapAction and TIMEOUT when it runs, not when it was
	 * created.
	 */
	public class SoapTask extends AsyncTask<Void, Void, Void> {
		private Object mParsedObject;
		private String mMethod;
		private SoapSerializationEnvelope mEnvelope;
		private String mUrl;
		private SoapFault mSoapFault = null;
		/**
		 * In onPostExecute, a non-null value means failure; it is set for a SoapFault body or for
		 * any exception thrown by the call.
		 */
		private SoapException mGeneratedException = null;
		private Context mAppContext;
		private SoapRequestHandlerListener mListener;
		private ParseSoapResponse mParser;

		public SoapTask(String URL, SoapSerializationEnvelope envelope,
				String method, SoapRequestHandlerListener listener,
				ParseSoapResponse parser, Context context) {
			super();
			this.mMethod = method;
			this.mEnvelope = envelope;
			this.mUrl = URL;
			this.mListener = listener;
			this.mParser = parser;
			this.mAppContext = context;
		}

		protected Void doInBackground(Void... params) {
			// When offline, nothing is sent, and onPostExecute checks again to report the failure.
			if (isNetworkAvailable()) {
				HttpTransportSE httpTransport = new HttpTransportSE(mUrl,
						TIMEOUT);
				try {
					// Makes ksoap2 keep requestDump and responseDump, which logSoap and
					// setResponse read.
					httpTransport.debug = true;
					// The SOAPAction is mWsSoapAction followed directly by the method name with no
					// separator, so any separator must end the prefix.
					httpTransport.call(mWsSoapAction + mMethod, mEnvelope);
					logSoap(httpTransport);
					if (mEnvelope.bodyIn instanceof SoapObject) {
						// Parsing is skipped when the listener or the parser is null, which leaves
						// mParsedObject null.
						if (mListener != null && mParser != null)
							mParsedObject = mParser
									.soapParser((SoapObject) mEnvelope.bodyIn);
					} else {
						// A body that is neither a SoapObject nor a SoapFault leaves both fields
						// null, which is reported as success with a null result.
						if (mEnvelope.bodyIn instanceof SoapFault) {
							mSoapFault = (SoapFault) mEnvelope.bodyIn;
							mGeneratedException = new SoapException(
									mSoapFault.getMessage());
							mGeneratedException
									.setResponse(httpTransport.responseDump);
						}
					}
				} catch (Exception e) {
					// bodyIn may already hold a fault when the call threw, and the fault's message
					// is then used instead of the exception's.
					if (mEnvelope.bodyIn instanceof SoapFault) {
						mSoapFault = (SoapFault) mEnvelope.bodyIn;
						mGeneratedException = new SoapException(
								mSoapFault.getMessage());
					} else {
						mGeneratedException = new SoapException(e.getMessage());
					}
					mGeneratedException.setResponse(httpTransport.responseDump);
					logSoap(httpTransport);
				}
			}
			return null;
		}

		/**
		 * getActiveNetworkInfo returns null when there is no active network, which counts as
		 * unavailable here.
		 */
		public boolean isNetworkAvailable() {
			ConnectivityManager connecManager = (ConnectivityManager) mAppContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connecManager.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnected();

		}

		private void logSoap(HttpTransportSE httpTransport) {
			Log.d("", "HTTP REQUEST:\n" + httpTransport.requestDump);
			Log.d("", "HTTP RESPONSE:\n" + httpTransport.responseDump);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Connectivity is checked again on completion rather than remembered from
			// doInBackground, so the reported outcome follows the state at that moment.
			if (!isNetworkAvailable()) {
				if (mListener != null)
					mListener.onRequestFailed(new SoapException(
							"Pas de connexion internet disponible"), mMethod);
			} else {
				if (mGeneratedException == null) {
					if (mListener != null)
						mListener.onRequestCompleted(mParsedObject, mMethod);
				} else {
					if (mListener != null)
						mListener.onRequestFailed(mGeneratedException, mMethod);
				}
			}
		}

	}

	/**
	 * Method element in this request's namespace, which the caller fills with properties before
	 * passing it to getEnvelope.
	 */
	public SoapObject GetSoapObject(String methodName) {
		return new SoapObject(mWsNamespace, methodName);
	}

	public SoapSerializationEnvelope getEnvelope(SoapObject soap) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Turns on ksoap2's .NET compatibility mode, which changes how the body is serialized.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soap);
		return envelope;
	}

	public void makeCall(String url, SoapSerializationEnvelope envelope,
			String method, Context context) {
		SoapTask soap = new SoapTask(url, envelope, method, mListener, mParser,
				context);
		// The listener and parser passed are this SoapRequest's own, so every call made through
		// one SoapRequest reports to the same listener.
		soap.execute();
	}
}
