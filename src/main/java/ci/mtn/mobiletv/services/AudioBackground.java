/*
 * Plays one internet radio stream in the background with a shared MediaPlayer, driven by start
 * intents carrying a PLAY or STOP action. PLAY copies the url, name and id extras into static
 * fields, drops any current playback, posts "loading" on the default EventBus and prepares the
 * stream asynchronously. onPrepared then posts "live", starts audio, shows the notification and
 * tells RadioPlaybackHelper. STOP posts "stop", clears notifications and releases the player. The
 * state is static so other classes can read the current radio and playing flag without binding.
 */
package ci.mtn.mobiletv.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import ci.mtn.mobiletv.MainActivity;
import ci.mtn.mobiletv.R;
import ci.mtn.mobiletv.utils.RadioPlaybackHelper;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class AudioBackground extends Service implements MediaPlayer.OnPreparedListener
{

    private static String radioName = "";
    private static String radioId = "";
    private static String radioUrl = "";
    private NotificationManager notificationManager;
    /**
     * Set on every start command and never cleared in this class, so it tells that a command
     * arrived, not that audio is playing.
     */
    private static boolean running;
    /**
     * Static so the static isPlaying() can reach it. startPlayback releases and replaces it on every
     * start, and stopPlayback sets it to null after releasing it.
     */
    private static MediaPlayer mediaPlayer = new MediaPlayer();
    private static final String TAG = "AudioBackground";

    public static String getRadioUrl()
    {
        return radioUrl;
    }

    public static String getRadioName() {
        return radioName;
    }

    public static String getRadioId() {
        return radioId;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        running = true;

        if(notificationManager == null){
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Intents without an action, including a null intent after a restart, leave the stored
        // radio untouched and start nothing.
        if (intent != null && intent.getAction() != null)
        {
            if(intent.getExtras() != null) {
                // String.valueOf on a missing extra yields the text "null", so a PLAY intent
                // without urlRadio hands "null" to setDataSource.
                this.radioUrl = String.valueOf(intent.getExtras().get("urlRadio"));
                this.radioName = String.valueOf(intent.getExtras().get("nameRadio"));
                this.radioId = String.valueOf(intent.getExtras().get("idRadio"));
            }
            if (intent.getAction().equals("com.dalravan.action.PLAY"))
            {
                // isPlaying is false while a stream is still preparing, so this is skipped then;
                // startPlayback still releases the old player.
                if (isPlaying()){
                    stopPlayback();
                }
                EventBus.getDefault().post("loading");
                startPlayback();
            }
            if (intent.getAction().equals("com.dalravan.action.STOP"))
            {
                stopPlayback();
            }
        }
        // With START_NOT_STICKY a killed service is not recreated, so playback does not resume by
        // itself.
        return START_NOT_STICKY;
    }

    private void startPlayback()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        mediaPlayer =  new MediaPlayer();
        try
        {
            mediaPlayer.setDataSource(this.radioUrl);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            mediaPlayer.setOnPreparedListener(this);
            // Preparation ends in onPrepared. If setDataSource failed above, the player is still
            // idle, prepareAsync throws IllegalStateException and the service stops itself.
            mediaPlayer.prepareAsync();
        }
        catch (IllegalStateException e)
        {
            stopSelf();
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showNotification()
    {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("showAudioFrag", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the earlier pending intent, so a tap
        // carries the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.btn_play_notification);
        builder.setContentTitle(getString(R.string.radio_notification_title));
        builder.setContentText(getString(R.string.radio_notification_you_re_listening_to_radio) + " "+ this.radioName);
        builder.setTicker(getString(R.string.radio_notification_you_re_listening_to_radio) + " "+ this.radioName);
        builder.setContentIntent(pendingIntent);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new radio replace the earlier notification instead of adding
        // one.
        notificationManager.notify(1, builder.build());
    }

    public void stopPlayback()
    {
        EventBus.getDefault().post("stop");
        stopForeground(true);
        // Relies on notificationManager having been set by onStartCommand; cancelAll also removes
        // any other notification this app posted.
        notificationManager.cancelAll();
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static boolean isRunning()
    {
        return running;
    }

    public static boolean isPlaying()
    {
        if (mediaPlayer != null)
        {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        EventBus.getDefault().post("live");
        mp.start();
        showNotification();
        RadioPlaybackHelper.instance.onRadioStarted();
    }
}
