/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads five
 * keys from the data map and hands them to sendNotification, which defaults the id and branches on
 * SDK level. On Android O and above, sendOreoNotification creates channel "22", posts id 22, and
 * attaches a delete intent to NotificationDismissedReceiver. Older devices get a
 * NotificationCompat notification with id 20 that opens MainActivity; on N and above the title and
 * text are run through HTML parsing and an image is added. In both paths the image is downloaded
 * synchronously by getBitmapfromUrl.
 */
package com.dravitia.prayertimes.push_notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.system_notification.NotificationDismissedReceiver;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The new registration token is only logged here, not stored or sent anywhere.
        Log.d("token",token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("message", "get");
        // Any exception in reading or posting is swallowed, e.g. a NumberFormatException from an
        // id like "abc", so that message produces no notification.
        try {

            // Map.get returns null for absent keys; only id gets a fallback later, and the other
            // four values pass on as null.
            Map<String, String> data = remoteMessage.getData();

            String type = data.get("type");
            String scheduleId = data.get("id");
            String message = data.get("message");
            String title = data.get("title");
            String image = data.get("image");
            sendNotification(type, scheduleId, message, title, image);

        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the connection and decodes the image on the calling thread, so it blocks until the
     * download ends. Any failure returns null, including a null or malformed URL or a failed
     * connection. BitmapFactory.decodeStream also returns null when the bytes are not an image, so
     * a picture style may receive no bitmap.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    private void sendNotification(String type, String scheduleId, String message, String title, String image) {
        // Null and empty ids both become "0" so that parseInt below and in sendOreoNotification
        // gets a number.
        if (scheduleId == null)
            scheduleId = "0";
        if (scheduleId.isEmpty())
            scheduleId = "0";
        // O and above need a notification channel, so that case goes to the separate Oreo builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sendOreoNotification(type, scheduleId, message, title, image);

        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("id", Integer.parseInt(scheduleId));


            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            // The fixed request code 20 with FLAG_UPDATE_CURRENT makes each message overwrite the
            // extras of the previous pending intent; FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 20, intent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder;

            // The two-argument Html.fromHtml exists from API 24. The older branch uses the
            // one-argument form and also drops the big picture image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationBuilder = new NotificationCompat.Builder(this, "20")
                        .setSmallIcon(R.mipmap.icon_logo)
                        .setContentTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString())
                        .setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).toString())
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(getBitmapfromUrl(image)))
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, "20")
                        .setSmallIcon(R.mipmap.icon_logo)
                        .setContentTitle(Html.fromHtml(title).toString())
                        .setContentText(Html.fromHtml(message).toString())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
            }
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 20 means a new push replaces the earlier notification instead of
            // stacking.
            if (notificationManager != null)
                notificationManager.notify(20, notificationBuilder.build());

        }
    }

    private void sendOreoNotification(String type, String scheduleId, String message, String title, String image) {
        // NotificationChannel and the channel-taking Notification.Builder exist only from API 26,
        // so the check guards them even for direct callers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("id",
                    Integer.parseInt(scheduleId));
            // The cast keeps only the low 32 bits of the millisecond clock. Messages at different
            // moments therefore get different request codes and separate pending intents, and a
            // code may be negative.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);
            NotificationChannel mChannel;
            Notification.Builder builder;

            String channelId = "22";
            String channelName = "cn" + channelId;
            int icon = R.mipmap.icon_logo;
            // This runs on every message. Re-creating a channel with an existing id is allowed,
            // and the existing channel keeps its importance.
            mChannel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
            );
            // Title and message are set as given here, without the HTML parsing used on older
            // devices. The delete intent carries 22 so the dismiss receiver cancels this same
            // notification.
            builder = new Notification.Builder(this, channelId)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(icon)
                    .setDeleteIntent(createOnDismissedIntent(this, 22))
                    .setChannelId(channelId)
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(getBitmapfromUrl(image)))
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);

            Notification notification = builder.build();

            if (notificationManager != null)

                notificationManager.notify(22, //Request Code
                        notification);
        }
    }

    /**
     * Builds the broadcast NotificationDismissedReceiver handles, putting the id under the key
     * that receiver reads. Using the id as request code keeps the pending intents for ids 20, 22,
     * and so on separate.
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("com.my.app.notificationId", notificationId);

        return PendingIntent.getBroadcast(context.getApplicationContext(),
                notificationId, intent, 0);
    }
}
