package ci.mtn.mobiletv.utils.smsparser;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * SmsPermissionHelper is a helper class that asks for the permission to receive sms using the given activity.
 */
public final class SmsPermissionHelper
{
    /**
     * Requests the sms permission against the targeted activity, unless it is already granted
     * or a rationale should be shown first.
     * <p>
     * The request result is delivered to the hosting activity through
     * {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     *
     * @param activity targeted activity
     */
    public static void requestSmsPermission(Activity activity)
    {
        // Needs API 23+ runtime permission handling. Below that, granting happens at install.
        String permission = Manifest.permission.RECEIVE_SMS;
        int grant = ContextCompat.checkSelfPermission(activity, permission);
        if (grant != PackageManager.PERMISSION_GRANTED)
        {
            String[] permission_list = new String[1];
            permission_list[0] = permission;
            // When a rationale should be shown, nothing is requested and no result callback
            // follows. The caller has to handle that case. Results arrive with request code 123.
            if (!activity.shouldShowRequestPermissionRationale(permission))
                activity.requestPermissions(permission_list, 123);
        }
    }
}
