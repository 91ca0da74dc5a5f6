/*
 * Logs the sender of each message in an incoming SMS broadcast and, for messages from sender 464,
 * checks the body against a localized identification text.
 */
package ci.mtn.mobiletv.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import ci.mtn.mobiletv.R;

public class IncomingSmsReceiver extends BroadcastReceiver
{
    private static final String TAG = "c";
    final SmsManager smsManager = SmsManager.getDefault();

    @Override
    public void onReceive (Context context, Intent intent) {
        Log.d(TAG, "IncomingSms onReceive is invoked");

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                Object[] pdus = (Object[]) bundle.get("pdus");
                // A missing pdus extra makes pdus null, and the resulting NullPointerException is
                // caught and logged below instead of ending the receiver.
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage smsReceivedMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String senderNum = smsReceivedMessage.getDisplayOriginatingAddress();
                    String message = smsReceivedMessage.getDisplayMessageBody();

                    Log.i(TAG, "senderNum: " + senderNum);

                    // The sender is compared as an exact string, so 464 must arrive in exactly
                    // that form.
                    if (senderNum.equals("464")) {
                        String continueTxt = context.getString(R.string.sms_identification_content_message);
                        message.contains(continueTxt);
                    }
                }
            } catch (Exception e) {
                Log.e("SmsReceiver","Exception smsReceiver"+e);
            }
        }
    }
}
