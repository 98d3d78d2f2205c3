/*
 * Stand-in for the back end of the push and tracking SDK (com.ad4screen.sdk), a marketing service that can't be
 * had here: a small HTTP server on the loopback address that keeps each request for inspection and answers it
 * the way the SDK parses. A SOAP request gets a reply named after its operation, with no error; the service
 * interruption request gets the status "continue" and the interruptions set with interrupt(), none at first.
 * A GET (push-open tracking, tracked pages) gets a small HTML page. Run it with
 * "java -cp target/classes com.ad4screen.backend.BackEnd [port]" and point the SDK at the URL it prints.
 */
package com.ad4screen.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackEnd
{
	/**
	 * A request as received.
	 */
	public static final class Request
	{
		public final String method;
		/** The path without its leading slash: the service's name */
		public final String path;
		public final String query;
		public final String body;

		Request(String method, String path, String query, String body)
		{
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		@Override
		public String toString()
		{
			return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
		}
	}

	/** The first element in a SOAP Body: the operation */
	private static final Pattern OPERATION = Pattern.compile("<(?:[\\w-]+:)?Body[^>]*>\\s*<(?:[\\w-]+:)?([\\w-]+)");

	private final HttpServer server;

	private final LinkedBlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();

	/** Service name to {frequency in seconds, interrupted until this date in milliseconds} */
	private final Map<String, long[]> interruptions = new LinkedHashMap<String, long[]>();

	private volatile String status = "continue";

	/**
	 * Starts the server on the loopback address.
	 * @param port the port, or 0 for any free one
	 */
	public BackEnd(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/**
	 * @return the base URL of the services, to give the SDK (each service is at base + its name)
	 */
	public String getUrl()
	{
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
	}

	/**
	 * @return the next request received, or null when none comes within the time
	 */
	public Request take(long timeoutMillis) throws InterruptedException
	{
		return requests.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Interrupts a service in the interruption answers from now on.
	 */
	public synchronized void interrupt(String service, int frequency, long date)
	{
		interruptions.put(service, new long[] { frequency, date });
	}

	/**
	 * Sets the status of the interruption answers: "continue", or another status, which refuses tracking.
	 */
	public void setStatus(String status)
	{
		this.status = status;
	}

	public void stop()
	{
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		String body = read(exchange.getRequestBody());
		requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(1), exchange.getRequestURI().getRawQuery(), body));
		Matcher operation = OPERATION.matcher(body);
		String reply;
		String type;
		if (operation.find())
		{
			reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
					+ " xmlns:ns1=\"urn:backend\"><SOAP-ENV:Body><ns1:" + operation.group(1) + "Response>" + result(operation.group(1)) + "</ns1:"
					+ operation.group(1) + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
			type = "text/xml; charset=utf-8";
		}
		else
		{
			reply = "<html><body>" + exchange.getRequestURI().getPath() + "</body></html>";
			type = "text/html; charset=utf-8";
		}
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String result(String operation)
	{
		if (!"sendMessageApptrk".equals(operation))
		{
			return "<status>OK</status>";
		}
		StringBuilder result = new StringBuilder("<status>").append(status).append("</status>");
		for (Map.Entry<String, long[]> interruption : interruptions.entrySet())
		{
			result.append("<interruptionService ns1:serviceName=\"").append(interruption.getKey()).append("\"><frequency>").append(interruption.getValue()[0])
					.append("</frequency><date>").append(interruption.getValue()[1]).append("</date></interruptionService>");
		}
		return result.toString();
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
		{
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	/**
	 * Runs the stand-in and prints each request.
	 */
	public static void main(String[] args) throws Exception
	{
		BackEnd backEnd = new BackEnd(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
		System.out.println("SDK back end stand-in at " + backEnd.getUrl());
		while (true)
		{
			Request request = backEnd.take(Long.MAX_VALUE);
			System.out.println(request);
		}
	}
}
