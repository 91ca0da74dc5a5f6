/*
 * Turns incoming push messages into system notifications. The "message" data field is parsed as
 * JSON holding the text and a numeric id. Tapping the notification opens MainActivity with action
 * "notification" and the text as an extra. The id is used both as the PendingIntent request code
 * and as the notification id, so a repeated id replaces the earlier notification instead of adding
 * a second one.
 */
package ci.mtn.mobiletv;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class SmvFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "SmvFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        try {

            // Messages without a "message" data key are ignored. For example, a payload whose
            // message value is {"message":"Hello","uniq_id":7} posts notification 7 with the text
            // "Hello".
            if (remoteMessage.getData().get("message") != null) {

                JSONObject messageObject = new JSONObject(remoteMessage.getData().get("message"));
                // getString and getInt throw JSONException when a key is missing or uniq_id is not
                // a number; the catch below handles it, and no notification is shown.
                showNotification(messageObject.getString("message"), messageObject.getInt("uniq_id"));
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    private void showNotification(String messageBody, int uniqueId) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("notification");
        intent.putExtra("message", messageBody);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; one per id, updated so that it
        // carries the message of the notification it belongs to.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // The device's default notification sound plays when the notification is posted.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already showing updates that notification in place.
        notificationManager.notify(uniqueId, notificationBuilder.build());
    }

}
