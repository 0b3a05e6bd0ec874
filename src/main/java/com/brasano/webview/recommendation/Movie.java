/*
 * Holds one recommendation entry built from a JSON object, carries it between components as a
 * Parcelable, and can fetch its picture over HTTP. populateFromJson fills the fields and, for tv
 * or ondemand events that have no ID, derives the entity ID from the channel tag and start time.
 * getCommand lazily derives a play command for tv events. loadImage uses openImageStream to get an
 * HTTP response body and decodes it into a Bitmap, remembering success so that later calls do
 * nothing. Parcelling writes and reads the fields in one fixed order and leaves the bitmap out.
 */
package com.brasano.webview.recommendation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class represents a Movie entity.
 */
public class Movie implements Parcelable {

    private long movieId;
    private String title;
    private String studio;
    private String description;
    private String subtitle;
    private String cardImageUrl;
    private String videoUrl;
    private String thumbnailUrl;
    private String channelTag;
    private String channelName;
    private String entityId;
    private String playbackModeTelemetry;
    /**
     * The reconstructed entity ID uses this value divided by 1000.
     */
    private long eventStart;
    private long eventEnd;
    private String eventType;
    private Bitmap bitmap = null;
    /**
     * Set only after a successful decode; while it is false, every loadImage call retries the
     * download.
     */
    private boolean imageLoaded = false;
    private String command = null;
    /**
     * Starts at -1 until setNotificationId is called or a parcel supplies a value.
     */
    private int notificationId = -1;

    public Movie() {
    }

    public void setPlaybackModeTelemetry(String playbackModeTelemetry) {
        this.playbackModeTelemetry = playbackModeTelemetry;
    }

    public void setEventStart(long eventStart) {
        this.eventStart = eventStart;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void loadImage(String url) {
        // Skips all work once a bitmap has been decoded; a failed attempt leaves bitmap null and
        // this flag false.
        if (!imageLoaded) {
            bitmap = null;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution, with no downscaling.
            options.inSampleSize = 1;
            // Try to download the image
            try {
                // Null when the server does not answer 200 or the request fails; decodeStream then
                // yields a null bitmap, so imageLoaded stays false.
                InputStream inputStream = openImageStream(url);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bitmap != null) {
                    imageLoaded = true;
                }
            } catch(IOException e) {
                e.printStackTrace();
                System.out.println("downloadImage" + e.toString());
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelTag() {
        return channelTag;
    }

    public String getCommand() {
        // Built once and cached in the field, so a channel tag changed afterwards is not
        // reflected; a command set from JSON or through setCommand is returned unchanged. Example:
        // eventType "tv" and channelTag "news" give play-channel:{ 'channelTag':'news' }.
        if (command == null && eventType != null && eventType.equals("tv") && channelTag != null) {
            command = "play-channel:{ 'channelTag':'" + channelTag + "' }";
        }
        return command;
    }

    public String getDescription() {
        return description;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEventType() {
        return eventType;
    }

    /**
     * Returns the response body stream only for HTTP 200; for any other status the connection is
     * disconnected and null is returned. Failures in the cast, connect or status read are logged
     * and also give null, while a malformed URL or a failure in openConnection propagates to the
     * caller as IOException.
     */
    public InputStream openImageStream(String movieImageUrl) throws IOException {
        URL url = new URL(movieImageUrl);
        URLConnection conn = url.openConnection();

        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) conn;
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            if (HttpURLConnection.HTTP_OK == httpURLConnection.getResponseCode()) {
                return httpURLConnection.getInputStream();
            }
            httpURLConnection.disconnect();
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("downloadImage" + e.toString());
        }
        return null;
    }
    public long getMovieId() {
        return movieId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public long getEventStart() {
        return eventStart;
    }

    public String getTitle() {
        return title;
    }

    public Movie populateFromJson(JSONObject obj) {
        // These defaults apply even when obj is null, in which case the method simply returns this
        // with only them set.
        setTitle("Recommendation");
        setDescription("Recommendations");

        if (obj != null) {
            try {
                if (obj.has("entityID")) {
                    setEntityId(obj.getString("entityID"));
                }
                if (obj.has("channelName")) {
                    setTitle(obj.getString("channelName"));
                }
                // When both keys exist, eventTitle wins over channelName for the title because it
                // is applied second.
                if (obj.has("eventTitle")) {
                    setTitle(obj.getString("eventTitle"));
                }
                if (obj.has("eventDescr")) {
                    setDescription(obj.getString("eventDescr"));
                }
                if (obj.has("channelLogo")) {
                    setCardImageUrl(obj.getString("channelLogo"));
                }
                if (obj.has("url")) {
                    setVideoUrl(obj.getString("url"));
                }
                if (obj.has("playbackModeTelemetry")) {
                    setPlaybackModeTelemetry(obj.getString("playbackModeTelemetry"));
                }
                if (obj.has("eventType")) {
                    setEventType(obj.getString("eventType"));
                }
                if (obj.has("channelTag")) {
                    setChannelTag(obj.getString("channelTag"));
                }
                if (obj.has("channelName")) {
                    setChannelName(obj.getString("channelName"));
                }
                if (obj.has("command")) {
                    setCommand(obj.getString("command"));
                }
                if (obj.has("eventStart")) {
                    // The time is read as a string so that a literal "null" can be skipped; a
                    // non-numeric value makes parseLong throw, and the generic catch below then
                    // returns null.
                    String value = obj.getString("eventStart");
                    if (value != null && !value.equals("null")) {
                        setEventStart(Long.parseLong(value));
                    }
                }
                if (obj.has("eventEnd")) {
                    String value = obj.getString("eventEnd");
                    if (value != null && !value.equals("null")) {
                        setEventEnd(Long.parseLong(value));
                    }
                }
                // Reconstruct ID
                if (getEntityId() == null && getEventType() != null && getChannelTag() != null &&
                    getEventStart() > 0 && (getEventType().equals("tv") || getEventType().equals("ondemand"))) {
                    // Runs only when no entity ID was given, eventStart is positive and eventType
                    // is tv or ondemand. Example: channelTag "ch7" and eventStart 90500 give
                    // "ch7|90", because integer division drops the remainder.
                    setEntityId(getChannelTag() + "|" + getEventStart() / 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning null signals failure, but fields assigned before the exception stay
                // set on this object.
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }
        return this;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public void setChannelName(String channelName) { this.channelName = channelName; }

    public void setChannelTag(String channelTag) { this.channelTag = channelTag; }

    public void setCommand(String command) { this.command = command; }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventEnd(long eventEnd) {
        this.eventEnd = eventEnd;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        return "Movie{" +
                "id=" + movieId +
                ", entityID=" + entityId +
                ", notificationID=" + notificationId +
                ", title='" + title + '\'' +
                ", studio='" + studio + '\'' +
                ", description='" + description + '\'' +
                ", cardImageUrl='" + cardImageUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }

    public void setMovieId(long movieId) {
        this.movieId = movieId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    // Parcelling part
    protected Movie(Parcel in){
        // Fields must be read in exactly the order writeToParcel writes them; any change to one
        // side has to be mirrored in the other.
        this.movieId = in.readLong();
        this.title = in.readString();
        this.studio = in.readString();
        this.description = in.readString();
        this.subtitle = in.readString();
        this.cardImageUrl = in.readString();
        this.videoUrl = in.readString();
        this.thumbnailUrl = in.readString();
        this.channelTag = in.readString();
        this.channelName = in.readString();
        this.entityId = in.readString();
        this.playbackModeTelemetry = in.readString();
        this.eventStart = in.readLong();
        this.eventEnd = in.readLong();
        this.eventType = in.readString();
        this.command = in.readString();
        this.notificationId = in.readInt();
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The bitmap and imageLoaded are not written, so a copy rebuilt from the parcel has no
        // image and downloads it again on loadImage.
        dest.writeLong(this.movieId);
        dest.writeString(this.title);
        dest.writeString(this.studio);
        dest.writeString(this.description);
        dest.writeString(this.subtitle);
        dest.writeString(this.cardImageUrl);
        dest.writeString(this.videoUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.channelTag);
        dest.writeString(this.channelName);
        dest.writeString(this.entityId);
        dest.writeString(this.playbackModeTelemetry);
        dest.writeLong(this.eventStart);
        dest.writeLong(this.eventEnd);
        dest.writeString(this.eventType);
        dest.writeString(this.command);
        dest.writeInt(this.notificationId);
    }

    /**
     * Android uses this to rebuild Movie objects and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel source) {
            return new Movie(source);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };
}
