// Stand-in for the phone's SMS service ("isms"), which Robolectric does not provide on SDK 35.
// Tests register it as the phone provides it; it names the subscription of the phone's one SIM,
// which SmsManager sends through. Robolectric's ShadowSmsManager records what is sent.
package com.android.phone;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;

/**
 * Other ISms calls do nothing here, unlike the phone's service.
 */
public class SmsService extends ISms.Default {
	/** subscription of the phone's one SIM */
	private static final int SUBSCRIPTION_ID = 1;

	private final Binder binder = new Binder();

	@Override
	public IBinder asBinder() {
		return binder;
	}

	@Override
	public int getPreferredSmsSubscription() {
		return SUBSCRIPTION_ID;
	}
}
