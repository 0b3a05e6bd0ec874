/*
 * Models one broadcast channel read from the Android TV provider, plus static helpers around the
 * channel list. loadChannels queries the channel rows of each TV input, builds one TvChannel per
 * row through the chained setters, and stores the result in the shared static DvbPlayer.channels.
 * findByName then searches that list, so it depends on a load having filled it. A single
 * TvInputManager is cached statically after its first lookup. The other helpers split "dvb:"
 * strings into a base part and a seconds field, and query the programs and recorded-programs
 * tables; the provider work runs only on API 24 and above.
 */
package app.device;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.Uri;
import android.os.Build;

import app.video.DvbPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TvChannel {

    /**
     * Shared by every TvChannel and filled lazily by getTvInputManager; it stays null below API
     * 24.
     */
    private static TvInputManager tvInputManager = null;

    private boolean ready = false;

    private static TvInputManager getTvInputManager(final Context context) {
        // The manager is fetched once, and later calls return the cached one whatever Context they
        // pass. If getSystemService yields null, the lookup is tried again on the next call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && tvInputManager == null) {
            tvInputManager = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
        }
        return tvInputManager;
    }

    private int transportStreamId;
    private int originalNetworkId;
    private String inputId; // the id of the input

    private String type; //The type of this channel. Must be one of the predefined values like DVB_S

    public long getTimestamp() {
        return timestamp;
    }

    public TvChannel setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    private long timestamp;
    private String videoFormat;

    private Uri channelUri;

    private String displayNumber; // The channel's display number that is shown to the viewers
    private String displayName;    // The channel's display name. This can be empty.

    private int channelId; // channel ID as a Content Provider entry ID
    private boolean passthrough; // Returns true if this represents the channels from a pass-through TV input, false otherwise.
    private boolean canRecord;   // True if the TV input of this channel can record

    private ServiceInfo serviceInfo;
    private TvInputInfo tvInputInfo; // The TV input to which this channel belongs
    private int width;
    private int height;


    // First and latest timestamps passed to setStartTime; their difference is the duration
    private long startTime = 0;
    private long endTime = 0;

    public TvChannel setDisplayName(final String displayName) {
        this.displayName = displayName;
        return this;
    }

    public TvChannel setDisplayNumber(final String displayNumber) {
        this.displayNumber = displayNumber;
        return this;
    }

    public TvChannel setInputId(final String inputId) {
        this.inputId = inputId;
        return this;
    }

    public TvChannel setType(final String type) {
        this.type = type;
        return this;
    }

    public TvChannel setChannelId(final int channelId) {
        this.channelId = channelId;
        return this;
    }

    public TvChannel setCanRecord(final boolean canRecord) {
        this.canRecord = canRecord;
        return this;
    }

    public TvChannel setPassthrough(final boolean passthrough) {
        this.passthrough = passthrough;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The first nonzero timestamp stays as the start, and every call moves the end. Calls with 100
     * then 250 leave start 100 and end 250, so getDuration returns 150. A call with 0 resets both
     * to 0, and the next call then begins a new span.
     */
    public TvChannel setStartTime(final long ts) {
        if (this.startTime == 0 || ts == 0) {
            this.startTime = ts;
        }
        this.endTime = ts;

        return this;
    }

    public TvChannel setOriginalNetworkId(final int id) {
        this.originalNetworkId = id;
        return this;
    }

    public TvChannel setTransportStreamId(final int id) {
        this.transportStreamId = id;
        return this;
    }

    public TvChannel setServiceId(final int id) {
        this.serviceId = id;
        return this;
    }

    private int serviceId;

    public TvChannel setVideoFormat(final String format) {
        this.videoFormat = format;
        return this;
    }

    public TvChannel setServiceInfo(final ServiceInfo info) {
        this.serviceInfo = info;
        return this;
    }

    public Uri getChannelUri() {
        return this.channelUri;
    }

    public TvInputInfo getTvInputInfo() {
        return this.tvInputInfo;
    }

    /**
     * A single call leaves this at 0 because start and end match; a later timestamp smaller than
     * the start gives a negative value.
     */
    public long getDuration() { return this.endTime - this.startTime; }

    public long getEndTime() { return this.endTime;}

    public TvChannel setWidth(final int width) {
        this.width = width;
        return this;
    }

    public TvChannel setHeight(final int height) {
        this.height = height;
        return this;
    }

    public TvChannel setChannelUri(final Uri uri) {
        this.channelUri = uri;
        return this;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    private String extraInfo;

    public TvChannel setExtraInfo(final String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public TvChannel setTvInputInfo(final TvInputInfo tvInputInfo) {
        this.tvInputInfo = tvInputInfo;
        return this;
    }

    public String getInputId() {
        return inputId;
    }

    public boolean isReady() { return ready; }

    @Override
    public String toString() {
        // Unset fields print as the word null through string concatenation.
        return this.displayName + " (" + this.displayNumber + ") : "
                + this.channelUri + ": " + this.extraInfo;
    }

    /**
     * When several names match, the last matching track in DvbPlayer.channels wins; null if the list
     * is unset or nothing matches.
     */
    public static TvChannel findByName(final String name) {

        // Find the channel name
        TvChannel matchedChannel = null;
        if (DvbPlayer.channels != null) {
            for (TvChannel channel : DvbPlayer.channels) {
                // A name matches exactly or as a suffix, so "News" also matches "World News". An
                // empty name matches every channel with a display name, and a null name throws
                // from endsWith once any display name is non-null.
                if (channel.getDisplayName() != null && (channel.getDisplayName().equals(name) || channel.getDisplayName().endsWith(name))) {
                    matchedChannel = channel;
                }
            }
        }

        return matchedChannel;
    }

    public static String extractBaseUri(final String url) {
        // Every "dvb:" is removed and "?" is treated like "&" before splitting, so "dvb:ch7?120&x"
        // becomes "ch7". Text with no separator comes back whole without the prefix, text starting
        // with a separator gives an empty string, and a null url throws.
        String baseUri = url.replace("dvb:", "").replace("?", "&");

        String[] urlParts = baseUri.split("&");
        if (urlParts.length > 1) {
            baseUri = urlParts[0];
        }

        return baseUri;
    }

    public static long parseDurationMillis(final String uri) {

        try {
            String time = uri.replace("dvb:", "").replace("?", "&");

            String[] components = time.split("&");
            // The second part is read as whole seconds; at least three parts must be present and
            // that value must exceed 1. So "dvb:ch7?90&x" splits into ch7, 90 and x and gives
            // 90000. Only two parts, a value of 0 or 1, non-numeric text or a null uri all end at
            // -1, with the exception swallowed.
            if (components.length > 2 && (Integer.parseInt(components[1]) > 1)) {
                return 1000L * Integer.parseInt(components[1]);
            }
        } catch (Exception e) {
        }

        return -1L;
    }

    /**
     * Reads every program row of the channel, turning each column into name:value text and
     * skipping columns that fail. Provider errors are swallowed, and nothing happens below API 24.
     */
    public static void logProgramsForChannel(final Context context, final long channelId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            /*
              This dump the programs of requested channel
             */

            try {
                final Uri programsUri = TvContract.buildProgramsUriForChannel(channelId);
                final Cursor resultCursor = context.getContentResolver()
                        .query(programsUri, null, null, null, null);

                // A null cursor from the query skips the loop and the close below.
                while (resultCursor != null && resultCursor.moveToNext()) {

                    String extraInfo = "";
                    final String[] columnNames = resultCursor.getColumnNames();

                    for (String columnName : columnNames) {
                        try {
                            extraInfo += columnName + ":" + resultCursor.getString(
                                    resultCursor.getColumnIndex(columnName)) + ", ";
                        } catch (Exception ignored) {
                        }
                    }

                }
                if (resultCursor != null)
                    resultCursor.close();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Rebuilds DvbPlayer.channels from all TV inputs; on any error the list becomes null instead of
     * partial. Does nothing below API 24.
     */
    public static void loadChannels(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Rows are gathered in this local list, and DvbPlayer.channels is assigned only after
            // every input has been read, so this method never publishes a half-built list.
            List<TvChannel> channels = new ArrayList<>();

            try {

                // getSystemService yields null on a device without a TV input service; the
                // getTvInputList call below then throws, and the outer catch sets the channel list
                // to null.
                final TvInputManager tvInputManager = TvChannel.getTvInputManager(context);


                // go over all TV contents in search of an input
                List<TvInputInfo> inputs = tvInputManager.getTvInputList();


                // Search through all inputs for content on channels
                for (TvInputInfo info : inputs) {

                    final ServiceInfo serviceInfo = info.getServiceInfo();

                    System.out.println("TvInput IDs: " + info.getId());
                    System.out.println("TvInput Type: " + info.getType());
                    System.out.println("TvInput Tuners: " + info.getTunerCount());
                    System.out.println("TvInput canRecord: " + info.canRecord());
                    System.out.println("TvInput service: " + serviceInfo.applicationInfo);

                    //-----------------------------------------------------------------------------
                    /* At this point we can read content of specific channel.
                     */

                    final Uri channelsUri = TvContract.buildChannelsUriForInput(info.getId());


                    // Declared before the try so the finally can close this input's cursor even
                    // when reading a row throws; that exception still reaches the outer catch and
                    // aborts the load.
                    Cursor resultCursor = null;
                    try {
                        // query for every found channel
                        resultCursor = context.getContentResolver().query(channelsUri, null, null, null, null);

                        // iterate over the returned results
                        while (resultCursor != null && resultCursor.moveToNext()) {

                            // read the channel columns
                            final int channelId = resultCursor.getInt(
                                    resultCursor.getColumnIndex(TvContract.Channels._ID));
                            // A column the provider does not have gives index -1. Any exception
                            // from these reads goes to the outer catch instead of skipping just
                            // this row.
                            final String tvInputId = resultCursor.getString(
                                    resultCursor.getColumnIndex(TvContract.Channels.COLUMN_INPUT_ID));
                            final String displayNumber = resultCursor.getString(
                                    resultCursor.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NUMBER));
                            final String displayName = resultCursor.getString(
                                    resultCursor.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME));
                            final int originalNetworkId = resultCursor.getInt(resultCursor.getColumnIndex(
                                    TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID));
                            final int transportStreamId = resultCursor.getInt(resultCursor.getColumnIndex(
                                    TvContract.Channels.COLUMN_TRANSPORT_STREAM_ID));
                            final int serviceId = resultCursor.getInt(
                                    resultCursor.getColumnIndex(TvContract.Channels.COLUMN_SERVICE_ID));
                            final String channelType = resultCursor.getString(
                                    resultCursor.getColumnIndex(TvContract.Channels.COLUMN_TYPE));
                            final String videoFormat = resultCursor.getString(
                                    resultCursor.getColumnIndex(TvContract.Channels.COLUMN_VIDEO_FORMAT));

                            // Width and height are fixed values for every channel, not read from
                            // the row or its video format. Recording capability, service info and
                            // TvInputInfo come from the input and are shared by all of its rows.
                            final TvChannel channelElement = (new TvChannel()).setChannelId(channelId)
                                    .setInputId(tvInputId)
                                    .setDisplayNumber(displayNumber)
                                    .setDisplayName(displayName)
                                    .setOriginalNetworkId(originalNetworkId)
                                    .setTransportStreamId(transportStreamId)
                                    .setServiceId(serviceId)
                                    .setType(channelType)
                                    .setVideoFormat(videoFormat)
                                    .setCanRecord(info.canRecord())
                                    .setServiceInfo(serviceInfo)
                                    .setTvInputInfo(info)
                                    .setWidth(1920)
                                    .setHeight(1080);

                            // Collects every column as name:value text for toString; a column that
                            // cannot be read as a string is left out rather than failing the row.
                            String extraInfo = "";
                            final String[] columnNames = resultCursor.getColumnNames();

                            for (String columnName : columnNames) {
                                try {
                                    extraInfo += columnName + ":" + resultCursor.getString(
                                            resultCursor.getColumnIndex(columnName)) + ", ";
                                } catch (Exception ignored) {
                                }
                            }
                            channelElement.setExtraInfo(extraInfo);

                            boolean passthrough = info.isPassthroughInput();
                            channelElement.setPassthrough(passthrough);

                            // Pass-through inputs get a URI built from the input id, and other
                            // inputs one built from the row id, so all rows of a pass-through
                            // input share one URI.
                            final Uri uri = passthrough ? TvContract.buildChannelUriForPassthroughInput(
                                    channelElement.getInputId()) : TvContract.buildChannelUri(
                                    channelElement.getChannelId());
                            channelElement.setChannelUri(uri);

                            channels.add(channelElement);

                        }
                    } finally {
                        if (resultCursor != null) {
                            resultCursor.close();
                        }
                    }
                }
                DvbPlayer.channels = channels;
            } catch (Exception e) {
                e.printStackTrace();

                DvbPlayer.channels = null;
                return;
            }
        }
    }

    public static Uri findRecordedProgramUri(final Context context) {
        Uri time = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final HashMap<Long, String> recordingStartTimes = new HashMap<>();
            // try-with-resources closes the cursor on every exit, including the path into the
            // catch below.
            try (Cursor cursor = context.getContentResolver().query(TvContract.RecordedPrograms.CONTENT_URI, null, null, null, null)) {

                for (; cursor == null || cursor.getCount() == 0;) {
                    System.out.println("Nada");
                    break;
                }
                while (cursor.moveToNext()) {
                    final long id = cursor.getLong(cursor.getColumnIndex(TvContract.RecordedPrograms._ID));
                    final String tvid = cursor.getString(cursor.getColumnIndex(TvContract.RecordedPrograms.COLUMN_INPUT_ID));
                    recordingStartTimes.put(Long.valueOf(id), tvid);
                }

            }
            catch (Exception e) {
                Arrays.toString(e.getStackTrace());
            }

            recordingStartTimes.toString();
            time = TvContract.buildRecordedProgramUri(1);
        }
        return time;
    }
}
