/*
 * Shows movies as ongoing recommendation notifications. addMovie records each movie under its
 * entity id and gives it a notification id, reusing the id of a movie it replaces. An AsyncTask
 * then loads the card image and builds the notification off the main thread. Back on the main
 * thread, show posts the card only if the map still holds that same Movie instance, and
 * removeMovie drops the entry and cancels the card. shownMovies is the shared state, and every
 * method that touches it is synchronized.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.AsyncTask;
import android.os.Build;

import com.brasano.webview.recommendation.Movie;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows movies as recommendation cards on the TV home screen. Opening a card launches the app with
 * the movie's command as a pending messaging hub command ("message" and "sender" extras).
 */
public class RecommendationFactory {
    /**
     * The same id names the channel created on Android O and later and the channel each Builder
     * posts to.
     */
    private static final String CHANNEL_ID = "recommendations";

    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Holds the latest Movie per entity id, and show compares against it by identity.
     */
    private final Map<String, Movie> shownMovies = new HashMap<>();
    /**
     * Grows only for new entity ids. Movies "a" and "b" get 1 and 2, and a later "a" gets 1 again,
     * so its notify overwrites the old card.
     */
    private int nextNotificationId = 1;

    public RecommendationFactory(Context context, String channelName) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, so earlier versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** A movie with the entity id of one already shown replaces its card. */
    public synchronized void addMovie(int priority, Movie movie, MediaSession mediaSession) {
        // put returns the movie previously stored under this id, or null for a new id.
        Movie shown = shownMovies.put(movie.getEntityId(), movie);
        movie.setNotificationId(shown != null ? shown.getNotificationId() : nextNotificationId++);
        new AsyncTask<Void, Void, Notification>() {
            @Override
            protected Notification doInBackground(Void... params) {
                // The image is loaded on the background thread, and build then reads
                // movie.getBitmap() for the large icon.
                if (movie.getCardImageUrl() != null)
                    movie.loadImage(movie.getCardImageUrl());
                return build(priority, movie, mediaSession);
            }

            @Override
            protected void onPostExecute(Notification notification) {
                // onPostExecute runs on the main thread, after the image load that may have taken
                // a while.
                show(movie, notification);
            }
        }.execute();
    }

    /** A card removed or replaced while its image loaded is not shown. */
    private synchronized void show(Movie movie, Notification notification) {
        // The check is by identity, so a result from a task whose movie was since replaced by a
        // newer Movie with the same id, or removed (get gives null), is dropped.
        if (shownMovies.get(movie.getEntityId()) == movie)
            notificationManager.notify(movie.getNotificationId(), notification);
    }

    public synchronized void removeMovie(Movie movie, MediaSession mediaSession) {
        // Removal goes by entity id, so the card cancelled is the stored movie's, even if the
        // argument is a different instance.
        Movie shown = shownMovies.remove(movie.getEntityId());
        if (shown != null)
            notificationManager.cancel(shown.getNotificationId());
    }

    private Notification build(int priority, Movie movie, MediaSession mediaSession) {
        // Before O the Builder takes no channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // Ongoing keeps the user from dismissing the card, and local-only keeps it off bridged
        // devices.
        builder.setContentTitle(movie.getTitle())
                .setContentText(movie.getDescription())
                .setPriority(priority)
                .setLocalOnly(true)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentIntent(createContentIntent(movie));
        if (movie.getBitmap() != null)
            builder.setLargeIcon(movie.getBitmap());
        // With a session, MediaStyle links the card to that session's token.
        if (mediaSession != null)
            builder.setStyle(new Notification.MediaStyle().setMediaSession(mediaSession.getSessionToken()));
        return builder.build();
    }

    private PendingIntent createContentIntent(Movie movie) {
        // Opening the card launches this app's own launcher activity with the movie's command and
        // the package as sender.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("sender", context.getPackageName());
        intent.putExtra("message", movie.getCommand());
        // The notification id is the request code, and extras don't make PendingIntents distinct,
        // so each card gets its own. FLAG_UPDATE_CURRENT puts a replacement's new command into the
        // reused one.
        return PendingIntent.getActivity(context, movie.getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
