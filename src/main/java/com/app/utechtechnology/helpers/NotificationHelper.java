/*
 * Wraps a Context to post the app's notifications. On Android 8.0 and later the constructor
 * registers two channels, and getManger fetches the system NotificationManager on first use and
 * caches it. getNotificationChannel returns an unbuilt NotificationCompat builder on the first
 * channel whose tap opens HomeActivity. Its large icon is downloaded synchronously from a fixed
 * image host, so the call blocks on network I/O; any failure, including Android refusing network
 * access on the main thread, falls back to the same builder without a large icon.
 */
package com.app.utechtechnology.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.app.utechtechnology.R;
import com.app.utechtechnology.activities.HomeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NotificationHelper extends ContextWrapper {

    public static final String channel1ID = "channel1ID";
    public static final String channel1Name = "channel 1";
    public static final String channel2ID = "channel2ID";
    public static final String channel2Name = "channel 2";
    public NotificationManager mManger;
    private static final int REQUEST_OPEN = 99;

    public NotificationHelper(Context context) {
        super(context);
        // NotificationChannel exists only from API 26; on older versions no channel is made and
        // NotificationCompat ignores the channel id passed to its builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannels() {
        // Both channels share the same settings and differ only in id and name; each new helper
        // re-registers them, which leaves an existing channel's user-changed settings in place.
        NotificationChannel channel1 = new NotificationChannel(channel1ID, channel1Name, NotificationManager.IMPORTANCE_DEFAULT);
        channel1.enableLights(true);
        channel1.enableVibration(true);
        channel1.setLightColor(getColor(R.color.primary_color));
        channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManger().createNotificationChannel(channel1);

        NotificationChannel channel2 = new NotificationChannel(channel2ID, channel2Name, NotificationManager.IMPORTANCE_DEFAULT);
        channel2.enableLights(true);
        channel2.enableVibration(true);
        channel2.setLightColor(getColor(R.color.primary_color));
        channel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManger().createNotificationChannel(channel2);
    }

    public NotificationManager getManger() {

        // Fetched once on first use; later calls return the cached manager.
        if (mManger == null) {
            mManger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManger;
    }

    public NotificationCompat.Builder getNotificationChannel
            (String title, String subText, String contentText, long when, int smallIcon, String imageURL) {
        Intent intent_home = new Intent(getApplicationContext(), HomeActivity.class);
        // NEW_TASK lets the intent start from this non-activity context, and CLEAR_TOP with
        // SINGLE_TOP reuses a HomeActivity already in the task instead of stacking a copy.
        intent_home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent_home, 0);


        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        URL url = null;

        try {
            // imageURL is only a path appended to the fixed host's KM folder, so a value such as
            // "a.png" is fetched from that folder, and null becomes the text "null".
            url = new URL("https://images.example/KM/" + imageURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            Bitmap bitmap;
            // try-with-resources closes the stream, and finally disconnects even when decoding
            // throws.
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
            // PRIORITY_MAX affects only devices before API 26; from then on the channel's default
            // importance decides how the notification appears.
            return new NotificationCompat.Builder(getApplicationContext(), channel1ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setSubText(subText)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(R.mipmap.ic_launcher);
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it is caught here first; all
            // three fallbacks build the same notification without the large icon.
            return new NotificationCompat.Builder(getApplicationContext(), channel1ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setSubText(subText)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setSmallIcon(R.mipmap.ic_launcher);

        } catch (IOException e) {
            return new NotificationCompat.Builder(getApplicationContext(), channel1ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setSubText(subText)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setSmallIcon(R.mipmap.ic_launcher);
        } catch (Exception e) {
            // Runtime failures such as a security or main-thread network exception land here, are
            // logged, and also get the builder without a large icon.
            e.printStackTrace();
            return new NotificationCompat.Builder(getApplicationContext(), channel1ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setSubText(subText)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setSmallIcon(R.mipmap.ic_launcher);
        }
    }

}
