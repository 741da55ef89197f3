/*
 * HOST ADAPTATION for Robolectric, the app's host here: Robolectric's own shadow of ResultReceiver
 * calls onReceiveResult on the sender's thread. On a device the result is posted to the receiver's
 * handler, and the app's download receiver counts on the main thread. This empty shadow lets the
 * real framework code run.
 */
package com.ralsavik.host;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

@Implements(ResultReceiver.class)
public class ResultReceiverShadow
{
}
