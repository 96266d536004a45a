/*
 * Receives Firebase push messages and new registration tokens, and posts the chat notifications
 * that follow from them. onMessageReceived keeps only data messages whose action is "message". It
 * gathers their text, url, id and image into a PendingNotification and calls load on it, passing
 * this service as both the context and the NotificationHost. showMessageNotification builds a
 * notification whose tap opens the planet screen with join extras when the note has an avatar, or
 * the login screen otherwise.
 */
package me.zennovex.galaxy.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.activities.AcGalaxyLogin;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

import bridge.NotificationHost;

public class GcmIntentService extends FirebaseMessagingService implements NotificationHost {

    /**
     * Creates the galachat_events channel with lights, vibration and sound turned off when it is
     * missing, and ignores a NullPointerException from registering it. When the channel already
     * exists, the same settings are set on the fetched object without registering it again.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel("galachat_events");
        if(channel == null) {
            channel = new NotificationChannel("galachat_events", "Galachat Events Channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            try {
                notificationManager.createNotificationChannel(channel);
            } catch (NullPointerException e) { }
        } else {
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages for which getFrom() returns null are dropped without any action.
        if (remoteMessage.getFrom() == null) {
            return;
        }

        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // The action is tested twice, by containsKey and by the equals check. A missing action or
        // any other value skips the whole block.
        if (!data.isEmpty() && data.containsKey("action") && "message".equals(data.getOrDefault("action", null))) {
            String shortText = data.getOrDefault("short_text", null);
            // When there is no short_text entry, the text falls back to the notification body.
            if (shortText == null) {
                shortText = notification.getBody();
            }
            // The image URL comes only from the notification part. Without a notification part it
            // stays null.
            Uri iconUri = notification != null ? notification.getImageUrl() : null;
            String fullText = data.getOrDefault("full_text", null);
            String id = data.getOrDefault("id", null);
            String url = data.getOrDefault("url", null);
            PendingNotification pn = new PendingNotification(this, this, shortText, url, fullText);
            pn.setTitle(id);
            pn.setIconUri(iconUri);
            pn.load();
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is stored under registration_id in the AcGalaxyPlanet preferences file. apply
        // updates memory at once and writes to disk in the background.
        SharedPreferences.Editor prefEdit = this.getSharedPreferences("AcGalaxyPlanet", Context.MODE_PRIVATE).edit();
        prefEdit.putString("registration_id", token);
        prefEdit.apply();
        ((GalaxyApplication) this.getApplication()).setPushToken(token);
    }

    /**
     * Both branches build the same notification and differ only in the tap target and its extras.
     * With an avatar the tap joins that chat on AcGalaxyPlanet; without one it opens AcGalaxyLogin
     * with action "message".
     */
    public void showMessageNotification(PendingNotification note) {
        if (note.avatar != null) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent;
            intent = new Intent(this, AcGalaxyPlanet.class);
            if (note.subtitle != null) {
                intent.putExtra("full_text", note.subtitle);
            }
            intent.putExtra("action", "join");
            // The avatar id must be a decimal integer string, because Integer.parseInt throws
            // NumberFormatException otherwise, for example for "12a".
            intent.putExtra("id", Integer.parseInt(note.avatar.id));
            intent.putExtra("pwd", note.avatar.password);
            intent.putExtra("name", note.avatar.name);
            // CLEAR_TOP closes any activities above an existing instance of the target in the task
            // instead of stacking another copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (note.text != null) {
                intent.putExtra("url", note.text);
            }
            NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "galachat_events");
            nb.setSmallIcon(R.drawable.ic_notification);
            nb.setColor(getResources().getColor(R.color.ab_bg_newlight));
            nb.setContentTitle(this.getText(R.string.app_name));
            nb.setContentText(note.chatName);
            nb.setTicker(note.chatName);
            // With a bitmap, the notification uses the big picture style and hides the large icon
            // when expanded. Otherwise it uses an inbox style with the chat name as its only line.
            if (note.iconBitmap != null) {
                nb.setLargeIcon(note.iconBitmap);
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigLargeIcon(null);
                style.bigPicture(note.iconBitmap);
                style.setSummaryText(note.chatName);
                nb.setStyle(style);
            } else {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.addLine(note.chatName);
                nb.setStyle(inboxStyle);
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // In both branches the back stack is built from AcGalaxyPlanet's declared parents, and
            // the target intent is then pushed on top.
            stackBuilder.addParentStack(AcGalaxyPlanet.class);
            stackBuilder.addNextIntent(intent);
            // Request code 2 is fixed, so FLAG_UPDATE_CURRENT makes a later notification for the
            // same screen replace the extras of the earlier pending intent. FLAG_IMMUTABLE stops
            // others from filling in its fields.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            nb.setContentIntent(resultPendingIntent);
            nb.setAutoCancel(true);
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is ensured just before posting on Android 8.0 and later, because
            // notifications posted to a missing channel are not shown there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.createNotificationChannel();
            }
            try {
                // Every notification reuses one resource id as its notification id, so each new
                // one replaces the one shown before.
                mNotificationManager.notify(R.string.bottom_sheet_behavior, nb.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent;
            intent = new Intent(this, AcGalaxyLogin.class);
            // Without an avatar, the login screen gets action "message" plus the full_text and url
            // extras when they are present.
            intent.putExtra("action", "message");
            if (note.subtitle != null) {
                intent.putExtra("full_text", note.subtitle);
            }
            if (note.text != null) {
                intent.putExtra("url", note.text);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "galachat_events");
            nb.setSmallIcon(R.drawable.ic_notification);
            nb.setColor(getResources().getColor(R.color.ab_bg_newlight));
            nb.setContentTitle(this.getText(R.string.app_name));
            nb.setContentText(note.chatName);
            nb.setTicker(note.chatName);
            if (note.iconBitmap != null) {
                nb.setLargeIcon(note.iconBitmap);
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigLargeIcon(null);
                style.bigPicture(note.iconBitmap);
                style.setSummaryText(note.chatName);
                nb.setStyle(style);
            } else {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.addLine(note.chatName);
                nb.setStyle(inboxStyle);

            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(AcGalaxyPlanet.class);
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            nb.setContentIntent(resultPendingIntent);
            nb.setAutoCancel(true);
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting follows the avatar branch: the channel is ensured first on Android 8.0 and
            // later, then the notification goes out under the shared notification id with failures
            // printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.createNotificationChannel();
            }
            try {
                mNotificationManager.notify(R.string.bottom_sheet_behavior, nb.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
