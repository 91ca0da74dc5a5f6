/*
 * Turns an SMS_RECEIVED broadcast into one app-local broadcast, rebuilding the message from its
 * pdus and forwarding sender and joined body only when the sender is in SmsSenderHolder's list.
 */
package ci.mtn.mobiletv.utils.smsparser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Forwards incoming sms as a local broadcast; sender and body are only filled in
 * for senders registered in {@link SmsSenderHolder}.
 */
public class SmsReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String[] senders = SmsSenderHolder.INSTANCE.getSenders();
        // Nothing is sent until setSenders has been called.
        if (!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED") || senders == null)
            return;
        List<String> sendersList = Arrays.asList(senders);

        Bundle extras = intent.getExtras();

        if (extras == null)
            return;

        Object[] pdus = (Object[]) extras.get("pdus");

        if (pdus == null)
            return;

        // A long SMS arrives as several pdus, one per part.
        SmsMessage[] messages = new SmsMessage[pdus.length];
        String sender = null;

        // From Android M on, parts are decoded with the broadcast's format extra; older versions
        // use the single-argument createFromPdu.
        for (int i = 0; i < messages.length; i++)
        {
            // Assure build version has required api level

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], extras.getString("format"));
            else
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

            // Each pass overwrites sender, so the last part's address is the one checked.
            sender = messages[i].getOriginatingAddress();
        }

        // Senders must match a registered entry exactly, so the same number in another format is
        // rejected; rejected or empty senders still produce a broadcast, with null sender and
        // empty body.
        if (TextUtils.isEmpty(sender) || !sendersList.contains(sender))
        {
            sendSmsBroadcast(context, null, null);
            return;
        }

        String messageBody = "";

        for (SmsMessage message : messages)
        {
            // Parts are joined in pdu order, e.g. bodies "Code " and "1234" give "Code 1234".
            messageBody += message.getMessageBody();
        }

        sendSmsBroadcast(context, sender, messageBody);
    }

    private void sendSmsBroadcast(Context context, String sender, String messageBody)
    {
        // LocalBroadcastManager keeps the broadcast inside this process.
        Intent intent = new Intent("intent_action_sms");
        intent.putExtra("key_sms_sender", sender);
        if (messageBody != null)
        {
            intent.putExtra("key_sms_message", messageBody);
        } else
        {
            // Listeners always get a non-null message extra, empty for rejected senders.
            intent.putExtra("key_sms_message", "");
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
