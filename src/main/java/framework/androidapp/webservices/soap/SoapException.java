/*
 * Exception for failed SOAP calls that can also carry the raw response text, which is set after
 * construction through setResponse.
 */
package framework.androidapp.webservices.soap;

public class SoapException extends Exception {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "SoapException";
	/**
	 * Null until setResponse is called; SoapTask fills it with the transport's response dump.
	 */
	private String mResponse;

	public SoapException() {
		super();
	}

	public SoapException(String detailMessage) {
		super(detailMessage);
	}

	public SoapException(Throwable throwable) {
		super(throwable);
	}

	public SoapException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public String getResponse() {
		return mResponse;
	}

	public void setResponse(String response) {
		this.mResponse = response;
	}

}
