/*
 * Carries a billing response code and a message that includes it; success is judged by the code
 * alone.
 */
package com.ralsavik.android.trivialdrivesample.util;

/**
 * The outcome of a billing operation: the store's response code (0 is success, negative codes are
 * the helper's own) and a message.
 */
public class IabResult
{
	private final int		response;
	private final String	message;

	public IabResult(int response, String message)
	{
		this.response = response;
		// The code is appended so that logs show it, for example "Purchase failed (response: 7)".
		this.message = message + " (response: " + response + ")";
	}

	public int getResponse()
	{
		return response;
	}

	public boolean isSuccess()
	{
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString()
	{
		return "IabResult: " + message;
	}
}
