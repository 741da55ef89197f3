/*
 * Posts form-encoded fields straight to the two web services the app uses and parses each answer
 * as JSON. This lets tests create accounts and record or read purchases outside the app. Each call
 * opens its own connection; the only state kept is a counter that, with the clock, keeps account
 * names distinct.
 */
package com.ralsavik.testing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/** Talks to the server stand-in directly, as another device of the same user would. */
public final class Server
{
	public static final String	STORE		= "https://digital.example/ppdapi/index.php/webservice/";
	public static final String	ACCOUNTS	= "https://webservice.example/api/index.php/webservice/";
	private static int			accounts;

	private Server()
	{
	}

	/** Posts the fields (name, value, name, value...) and gives the answer. */
	public static JSONObject post(String address, String... fields) throws Exception
	{
		StringBuilder body = new StringBuilder();
		// Fields pair up as name then value, so an odd count throws when fields[i + 1] is read.
		// Only the values are URL-encoded; for example ("device_id", "test") becomes
		// "device_id=test".
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setDoOutput(true);
		try (OutputStream output = connection.getOutputStream())
		{
			output.write(body.toString().getBytes("UTF-8"));
		}
		// For codes from 400 up, the error stream is read, so the server's JSON error answer is
		// still parsed; an answer that is not JSON throws.
		InputStream input = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		input.transferTo(answer);
		return new JSONObject(answer.toString("UTF-8"));
	}

	/** A new account, whose password is "secret". */
	public static String newAccount() throws Exception
	{
		// For example "reader1x" followed by the nanosecond clock.
		String username = "reader" + (++accounts) + "x" + System.nanoTime();
		post(ACCOUNTS + "addUser", "username", username, "email_id", username + "@mail.example", "password", "secret");
		return username;
	}

	/** What the server says the user owns. */
	public static JSONObject owned(String username) throws Exception
	{
		// The device id "other" makes the request come from a device other than the app's.
		return post(STORE + "getAllPurchasedDataForUser", "username", username, "password", "secret", "device_id", "other");
	}
}
