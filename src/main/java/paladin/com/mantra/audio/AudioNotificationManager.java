/*
 * Builds the foreground media notification for AudioService from a custom RemoteViews layout whose
 * buttons send action intents back to the service. showNotification rebuilds everything on each
 * call: it cancels notification 555, registers the low-importance channel, creates one service
 * PendingIntent per button, and picks the play or pause icon from the status string. It then makes
 * the service foreground under id 555, and hideNotification undoes that by leaving the foreground
 * state.
 */
package paladin.com.mantra.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;

public class AudioNotificationManager {
    private AudioService service;
    private NotificationManagerCompat notificationManager;

    /**
     * Package-private, so it is created from the audio package with the service that supplies the
     * Context and owns the foreground state.
     */
    AudioNotificationManager(AudioService service) {
        this.service = service;
        notificationManager = NotificationManagerCompat.from(service);
    }

    public void hideNotification() {
        // Passing true also removes notification 555 posted by showNotification.
        service.stopForeground(true);
    }

    public void showNotification(String playbackStatus, String audioName, boolean isRadio) {
        Intent intent = new Intent(service, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_IMMUTABLE, so tapping the notification body opens MainActivity
        // as the launcher icon would.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Clears the notification from the previous call, which used the same id 555, before a new
        // one is built.
        notificationManager.cancel(555);

        String notificationChannelName = service.getString(R.string.media_notification_channel);
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id "Norridor_media" must match the builder's channel below, and registering an
        // existing id again keeps the one channel instead of adding a second.
        NotificationChannel notificationChannel = new NotificationChannel("Norridor_media", notificationChannelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);

        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.view_player_notifications);

        //button pause
        Intent requestIntent = new Intent(service, AudioService.class);
        requestIntent.setAction("paladin.com.mantra.radio.player.ACTION_PAUSE");
        // Each button gets its own request code (1 to 5) and action string, and a tap delivers
        // that action to AudioService as a start command.
        PendingIntent pendingIntentPause = PendingIntent.getService(service, 1, requestIntent, PendingIntent.FLAG_IMMUTABLE);

        //button play
        requestIntent = new Intent(service, AudioService.class);
        requestIntent.setAction("paladin.com.mantra.radio.player.ACTION_PLAY");
        PendingIntent pendingIntentPlay = PendingIntent.getService(service, 2, requestIntent, PendingIntent.FLAG_IMMUTABLE);

        //button stop
        requestIntent = new Intent(service, AudioService.class);
        requestIntent.setAction("paladin.com.mantra.radio.player.ACTION_STOP");
        PendingIntent pendingIntentStop = PendingIntent.getService(service, 3, requestIntent, PendingIntent.FLAG_IMMUTABLE);

        //button forward
        requestIntent = new Intent(service, AudioService.class);
        requestIntent.setAction("paladin.com.mantra.radio.player.ACTION_FORWARD");
        PendingIntent pendingIntentForward = PendingIntent.getService(service, 4, requestIntent, PendingIntent.FLAG_IMMUTABLE);

        //button backward
        requestIntent = new Intent(service, AudioService.class);
        requestIntent.setAction("paladin.com.mantra.radio.player.ACTION_REWIND");
        PendingIntent pendingIntentRewind = PendingIntent.getService(service, 5, requestIntent, PendingIntent.FLAG_IMMUTABLE);

        views.setTextViewText(R.id.textAudioName, audioName);
        // This is an exact, case-sensitive match: "PlaybackStatus_PAUSED" shows the play icon,
        // while any other status, such as "PlaybackStatus_IDLE", shows pause. A null status throws
        // here.
        views.setImageViewResource(R.id.imageAudioPlay, playbackStatus.equals("PlaybackStatus_PAUSED") ? R.drawable.play : R.drawable.pause);
        // INVISIBLE keeps the rewind slot's space in the layout, so the other buttons stay in
        // place for radio.
        views.setViewVisibility(R.id.imageAudioRewind, isRadio ? View.INVISIBLE : View.VISIBLE);
        views.setOnClickPendingIntent(R.id.imageAudioRewind, pendingIntentRewind);
        views.setOnClickPendingIntent(R.id.imageAudioForward, pendingIntentForward);
        // This uses the same test as the icon, so the button sends play when paused and pause
        // otherwise.
        views.setOnClickPendingIntent(R.id.imageAudioPlay, playbackStatus.equals("PlaybackStatus_PAUSED") ? pendingIntentPlay : pendingIntentPause);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "Norridor_media")
                .setSmallIcon(paladin.com.mantra.R.drawable.tray_icon)
                .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher))
                .setWhen(java.lang.System.currentTimeMillis())
                .setCustomContentView(views)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent);
        // Posts the notification and promotes the service in one step, under the id that cancel
        // and hideNotification also target.
        service.startForeground(555, builder.build());
    }
}
