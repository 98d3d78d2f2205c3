/*
 * Checks that an event tracking task marks the event web service as done only when the answer it
 * parses has no error element. A prefixed SOAP envelope with an error leaves the service due for
 * update, and a later plain answer with a status clears it. Both answers go to the same task, so
 * the second one must undo the state the first one left.
 */
package com.ad4screen.sdk.service.modules.tracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ad4screen.sdk.SdkTestSupport;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.config.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingTaskTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		// Robolectric keeps static fields from one test to the next, so SDK state is reset before
		// each test and cannot decide what isUpdateRequired returns here.
		SdkTestSupport.reset();
	}

	@Test
	public void onlyAnAnswerWithoutErrorMarksTheEventServiceSuccessful()
	{
		WebServices services = WebServices.getInstance(context);
		// The frequency is set before either answer arrives, so the first assertion sees the
		// service still due for update.
		services.setFrequency(WebServices.Service.EventWebservice, 3600);
		EventTrackingTask task = new EventTrackingTask(context, SdkConfig.getInstance(context), 5L, "a");

		task.onSuccess("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'><SOAP-ENV:Body>"
				+ "<ns1:sendMsgEventsResponse xmlns:ns1='urn:x'><ns1:error> unknown partner </ns1:error></ns1:sendMsgEventsResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>");
		// The error text has spaces around it and sits in namespaced elements, yet it must still
		// count as an error.
		assertTrue(services.isUpdateRequired(WebServices.Service.EventWebservice));

		// This answer uses no namespaces and has no error element, so it counts as the success
		// that clears the update flag.
		task.onSuccess("<Envelope><Body><sendMsgEventsResponse><status>OK</status></sendMsgEventsResponse></Body></Envelope>");
		assertFalse(services.isUpdateRequired(WebServices.Service.EventWebservice));
	}
}
