/*
 * Turns renderer control events, each an action code plus a string argument, into work for a media
 * player reached through the "dmr" system service. The open event parses the offered address and
 * its metadata into static state: play path, duration, media type, range-seek flag, content type
 * and length. Later play and seek events reuse that state. Transport and volume events either
 * start the player activity by broadcast or call the running player's controller, chosen by
 * opened/opening flags that the activity notification methods keep. Time queries turn milliseconds
 * into HH:mm:ss text, and the native methods from dmr_jni drive the renderer itself.
 */
package com.selnelor.dlna.dmr;

import android.content.Intent;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Log;

import com.selnelor.dlna.dmr.action.BaseAction;
import com.selnelor.dlna.dmr.action.CloseAction;
import com.selnelor.dlna.dmr.action.Controller;
import com.selnelor.dlna.dmr.action.OpenAction;
import com.selnelor.dlna.dmr.action.PauseAction;
import com.selnelor.dlna.dmr.action.PlayAction;
import com.selnelor.dlna.dmr.action.SeekAction;
import com.selnelor.dlna.dmr.action.SetURLAction;
import com.selnelor.dlna.dmr.action.StopAction;
import com.selnelor.dlna.dmr.util.DMRFileHandler;
import com.selnelor.dlna.dmr.util.DMRFileInfo;
import com.selnelor.dlna.dmr.util.ResNode;
import com.selnelor.dlna.file.FileType;
import com.selnelor.dlna.util.CommonDef;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All fields are static, so every instance shares them; the instance from getInstance only serves
 * the interface methods, the native calls and the activity notifications.
 */
public class DMRNative implements DMRAbstractNative {
    private static final String TAG = "DMRNative";

    private static final int EVENT_BY_FILETYPE = 0x101;
    public static final int START_DMR = 0x200;
    public static final int STOP_DMR = 0x201;
    public static final int RESET_NAME = 0x202;
    public static final int CALLED_BY_OTHER = 0x203;
    /**
     * controledByDMC compares its action argument with these codes; JUMP, NEXT, PRE, FASTFORWARD
     * and ERROR have no branch there and return null.
     */
    public final static byte EV_PLAY_OPEN = 0;
    public final static byte EV_PLAY_CLOSE = 1;
    public final static byte EV_PLAY_PLAYing = 2;
    public final static byte EV_PLAY_PAUSE = 3;
    public final static byte EV_PLAY_JUMP = 4;
    public final static byte EV_PLAY_NEXT = 5;
    public final static byte EV_PLAY_PRE = 6;
    public final static byte EV_PLAY_STOPPED = 7;
    public final static byte EV_PLAY_FASTFORWARD = 8;
    public final static byte EV_PLAY_SEEK = 9;
    public final static byte EV_PLAY_VOL = 10;
    public final static byte EV_PLAY_MUTE = 11;
    public final static byte EV_PLAY_CURTIME = 12;
    public final static byte EV_PLAY_ALLTIME = 13;
    public final static byte EV_PLAY_GETVOL = 14;
    public final static byte EV_PLAY_GETJAVATIME = 15;
    public final static byte EV_PLAY_ERROR = 127;
    /**
     * Set by the open event, possibly with "?range=no" appended or replaced by an image res URL,
     * and passed on by later play and seek events.
     */
    private static String playPath;
    /**
     * HH:mm:ss text for the current item. ALLTIME prefers it over the player's own value, and
     * STOPPED resets it to zero.
     */
    public static String duration = "00:00:00";

    /**
     * Reset to UNKNOW on each open, then filled from the upnp class, from mediaTypeInfo or from
     * the extension text; setMediaType keeps it once it is known.
     */
    private static FileType DmrfileType = FileType.UNKNOW;
    private static DMRNative instance = null;
    private static String ContentType;
    private static String ContentLength;
    /**
     * Parsed metadata of the current item. Open builds a bare one when parsing yields nothing, so
     * play and seek actions always receive the duration.
     */
    private static DMRFileInfo dmrFileInfo = null;
    /**
     * False only when a matching res entry rules out byte-range requests for audio or video; open
     * then appends "?range=no" to playPath.
     */
    private static boolean hasRangeSeekFlag = true;
    public static String DEVICE_NAME = "device_name";
    public static String DMR_OP_TYPE = "op_type";
    /**
     * Compared with elapsedRealtime so that a broadcast within 15 ms of the previous one first
     * waits 10 ms.
     */
    private static long mlPreTime = 0; // 记录上次send的时间
    /**
     * Set by openActivityNotify and cleared by destroyActivityNotify. While it is true, play and
     * seek mostly go to the running player's controller instead of a start broadcast.
     */
    private static boolean mIsActivityOpened = false;
    /**
     * True from a start broadcast, or from openningActivityNotify, until the open or destroy
     * notification, so a video seek in that window doesn't send a second start.
     */
    private static boolean mIsActivityOpenning = false;

    static {
        // The native methods below resolve against this library; it loads once, when the class
        // initializes.
        System.loadLibrary("dmr_jni");
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private DMRNative() {

    }

    /**
     * Returns null when the "dmr" service is absent, when the input can't be parsed, or when an
     * event yields no value. Open returns "200", "206" or "716" in the cases traced below, and the
     * time and volume queries return text.
     */
    public static String controledByDMC(int action, String URL, String mediaTypeInfo) {

        String msg = null;

        writeLog(action, URL, mediaTypeInfo);

        // Without a registered "dmr" service there is nowhere to deliver the event, so every event
        // returns null.
        if (ServiceManager.checkService("dmr") == null) {
            return null;
        }
        IDMRServer dmrServer = IDMRServer.Stub.asInterface(ServiceManager
                .getService("dmr"));
        if (dmrServer == null) {
            return null;
        }

        BaseAction dmrAction;
        if (action == EV_PLAY_OPEN) {
            if (URL == null) {
                return null;
            }
            // The URL is expected to carry the play address between the first apostrophe and the
            // character just before the first '>', followed by metadata up to the last '<'. The
            // index after the apostrophe is the first character of the address, and urlenoff drops
            // the closing quote before '>'.
            int index = URL.indexOf('\'');
            index++;
            int urloff = URL.indexOf('>');
            int urlenoff = urloff - 1;
            int metadatastoff = urloff + 1;
            int metadataenoff = URL.lastIndexOf('<');
            if (!isValidRange(URL, index, urlenoff)) {
                return null;
            }
            // The type and the range seeking flag are static and are reset on every open, so
            // neither leaks from an earlier item into this one.
            DmrfileType = FileType.UNKNOW;
            hasRangeSeekFlag = true;
            // for PCM only
            if (URL.contains("audio/L16")) {
                int sVideoHead = 0;
                int sVideoTail = 0;
                boolean bQpcm = true;
                while (true) {
                    // Each search resumes 4 characters past the previous profile value, so the
                    // loop only moves forward. With no profile at all, bQpcm stays true.
                    sVideoHead = URL.indexOf("DLNA.ORG_PN=", sVideoHead);
                    if (sVideoHead < 0) {
                        break;
                    }

                    sVideoTail = sVideoHead + "DLNA.ORG_PN=".length();
                    sVideoHead = sVideoTail + 4;
                    if (!URL.regionMatches(true, sVideoTail, "LPCM", 0, 4)) {
                        bQpcm = false;
                        break;
                    }
                }

                // is qpcm content
                if (bQpcm) {
                    int sRateHead = URL.indexOf("rate=");
                    int sRateTail = 0;
                    int sChannelHead = URL.indexOf("channels=");
                    int sChannelTail = 0;
                    int sSizeHead = URL.indexOf("size=\"");
                    int sSizeTail = 0;
                    int sDurationHead = URL.indexOf("duration=\"");
                    int sDurationTail = 0;
                    sRateHead = sRateHead + "rate=".length();
                    sRateTail = URL.indexOf(";", sRateHead);
                    sChannelHead = sChannelHead + "channels=".length();
                    sChannelTail = URL.indexOf(":", sChannelHead);
                    sSizeHead = sSizeHead + "size=\"".length();
                    sSizeTail = URL.indexOf("\"", sSizeHead);
                    sDurationHead = sDurationHead + "duration=\"".length();
                    sDurationTail = URL.indexOf("\"", sDurationHead);
                    // When "rate=" is absent, indexOf gives -1, so sRateHead is -1 + 5 = 4, which
                    // this test catches. The values are then read from the sampleFrequency,
                    // nrAudioChannels and bitsPerSample attributes, so #size carries bits per
                    // sample.
                    if (sRateHead == "rate=".length() - 1) {
                        sRateHead = URL.indexOf("sampleFrequency=\"")
                                + "sampleFrequency=\"".length();
                        sRateTail = URL.indexOf("\"", sRateHead);
                        sChannelHead = URL.indexOf("nrAudioChannels=\"")
                                + "nrAudioChannels=\"".length();
                        sChannelTail = URL.indexOf("\"", sChannelHead);

                        sSizeHead = URL.indexOf("bitsPerSample=\"")
                                + "bitsPerSample=\"".length();
                        sSizeTail = URL.indexOf("\"", sSizeHead);
                        sDurationHead = URL.indexOf("duration=\"")
                                + "duration=\"".length();
                        sDurationTail = URL.indexOf("\"", sDurationHead);
                    }
                    // A missing attribute leaves a negative or reversed head/tail pair, so the
                    // open is refused with null instead of building a partial path.
                    if (!isValidRange(URL, sRateHead, sRateTail)
                            || !isValidRange(URL, sChannelHead, sChannelTail)
                            || !isValidRange(URL, sSizeHead, sSizeTail)
                            || !isValidRange(URL, sDurationHead, sDurationTail)) {
                        return null;
                    }
                    playPath = "lpcm-"
                            + replaceHTMLSpecialEntities(URL.substring(index, urlenoff))
                            + "?" + "#audio=" + "L16" + ";" + "#rate="
                            + URL.substring(sRateHead, sRateTail) + ";"
                            + "#channels=" + URL.substring(sChannelHead, sChannelTail)
                            + ";" + "#size=" + URL.substring(sSizeHead, sSizeTail)
                            + ";" + "duration=" + URL.substring(sDurationHead, sDurationTail);
                    Log.d(TAG, "playPath:" + playPath);
                    duration = URL.substring(sDurationHead, sDurationTail);
                } else {
                    // Some profile isn't LPCM, so only the duration is lifted and the address is
                    // used as it stands.
                    int sDurationHead = 0;
                    int sDurationTail = 0;
                    sDurationHead = URL.indexOf("duration=\"");
                    // With no duration attribute, or no closing quote, the duration stored for the
                    // previous item is kept.
                    if (sDurationHead > 0) {
                        sDurationHead = sDurationHead + "duration=\"".length();
                        sDurationTail = URL.indexOf("\"", sDurationHead);
                        if (sDurationTail >= sDurationHead) {
                            duration = URL.substring(sDurationHead, sDurationTail);
                        }
                    }
                    playPath = URL.substring(index, urlenoff);
                    playPath = replaceHTMLSpecialEntities(playPath);
                    Log.d(TAG, "playPath:" + playPath);
                }
            } else {
                    int sDurationHead = 0;
                    int sDurationTail = 0;
                    // Same duration lookup as the non-LPCM branch: a missing attribute or quote
                    // keeps the previous value.
                    sDurationHead = URL.indexOf("duration=\"");
                    if (sDurationHead > 0) {
                        sDurationHead = sDurationHead + "duration=\"".length();
                        sDurationTail = URL.indexOf("\"", sDurationHead);
                        if (sDurationTail >= sDurationHead) {
                            duration = URL.substring(sDurationHead, sDurationTail);
                        }
                    }
                playPath = URL.substring(index, urlenoff);
                playPath = replaceHTMLSpecialEntities(playPath);
                Log.d(TAG, "playPath:" + playPath);
            }
            // A duration without a colon is treated as a count of milliseconds and is reformatted
            // as HH:mm:ss, hours not capped at 24. Any text that is not a number falls back to the
            // zero duration.
            if(duration.contains(":")==false){
                try {
                    long dis = Long.parseLong(duration);
                    // Example: "3725000" gives 3725000 / 3600000 = 1 hour, 62 % 60 = 2 minutes and
                    // 3725 % 60 = 5 seconds, so "01:02:05".
                    duration = String.format(Locale.US, "%02d:%02d:%02d", dis / 3600000, dis / 60000 % 60, dis / 1000 % 60);
                } catch (NumberFormatException e) {
                    duration = "00:00:00";
                }
            }

            // An empty address ends the open with null. Otherwise the media type comes first from
            // the upnp class strings, then from mediaTypeInfo, then from extension text.
            if (0 != playPath.length()) {
                if (URL.contains("object.item.audioItem")
                        || URL.contains("object.item.videoItem")) {
                    if (URL.contains("object.item.audioItem")) {
                    	DmrfileType = FileType.AUDIO;
                    } else if (URL.contains("object.item.videoItem")) {
                    	DmrfileType = FileType.VIDEO;
                    }
                } else {
                    if (URL.contains("object.item.imageItem")) {
                    	DmrfileType = FileType.IMAGE;
                    }
                }

                // setMediaType returns false only while the type is unknown and mediaTypeInfo is
                // null or says "unknow". Then "mp3", "mp4" or "jpg" anywhere in the URL decides,
                // checked in that order.
                if (!setMediaType(mediaTypeInfo)) {
                    if (DmrfileType == FileType.UNKNOW) {
                        if (URL.contains("mp3")) {
                        	DmrfileType = FileType.AUDIO;
                        } else if (URL.contains("mp4")) {
                        	DmrfileType = FileType.VIDEO;
                        } else if (URL.contains("jpg")) {
                        	DmrfileType = FileType.IMAGE;
                        } else {
                            // the media type could not be determined
                            return "716";
                        }
                    }
                }
                // The metadata must lie between the first '>' and the last '<'; otherwise null is
                // returned even though a type was found.
                if (!isValidRange(URL, metadatastoff, metadataenoff)) {
                    return null;
                }
                String XMLstring = URL.substring(metadatastoff, metadataenoff);
                DMRFileHandler handler = new DMRFileHandler();
                handler.parse(XMLstring);
                dmrFileInfo = handler.getFileInfo();
                List<ResNode> currentResInfs = null;
                if (dmrFileInfo != null) {
                    currentResInfs = dmrFileInfo.getCurrentResInfs();
                    setContent(mediaTypeInfo);
                    // A missing upnp class, or one naming none of image, video, audio or unknow,
                    // is replaced by the whole mediaTypeInfo string.
                    if (dmrFileInfo.getUpnpClass() == null) {
                        dmrFileInfo.setUpnpClass(mediaTypeInfo);
                    } else {
                        String upnpClassName = dmrFileInfo.getUpnpClass();
                        if (!(upnpClassName.contains("image")
                                || upnpClassName.contains("video")
                                || upnpClassName.contains("audio") || upnpClassName
                                    .contains("unknow"))) {
                            dmrFileInfo.setUpnpClass(mediaTypeInfo);
                        }
                    }
                }
                // Only res entries whose URL occurs inside playPath count, and each later match
                // overwrites the flag an earlier one set. Non-audio/video items never clear the
                // flag.
                if (currentResInfs != null) {
                    Log.d(TAG,"currentResInfs size= " + currentResInfs.size());
                    for (ResNode node : currentResInfs) {
                    	 String resUrl = node.getResUrl();
                    	 Log.d(TAG,"resUrl = " + resUrl);
                    	if (playPath.contains(resUrl)){
                    		Log.d(TAG,"temPlayPath contains resUrl = " + playPath);
                    		String protocolInfo = node.getProtocolInfo();
                    		if(protocolInfo != null){
                    			Log.d(TAG, "protocolInfo = " + protocolInfo);
                    		}
                    		// In DLNA.ORG_OP the second digit flags byte-range support, so 10 and
                    		// 00 mean no range seeking. For audio or video this falls through to
                    		// clear the flag.
                    		if(protocolInfo != null && (protocolInfo.contains("DLNA.ORG_OP=10") || protocolInfo.contains("DLNA.ORG_OP=00"))){
                    			if(DmrfileType != FileType.AUDIO && DmrfileType != FileType.VIDEO){
                    				continue;
                    			}
                    		}else if(protocolInfo == null || protocolInfo.contains("DLNA.ORG_OP")){
                    			if(DmrfileType == FileType.AUDIO || DmrfileType == FileType.VIDEO){
                    				hasRangeSeekFlag = true;
                    			}
                    			continue;
                    		}else{
                    			// Without an OP field, audio or video may still range-seek if
                    			// mediaTypeInfo says "can_seek"; otherwise the flag is cleared
                    			// below.
                    			if(DmrfileType != FileType.AUDIO && DmrfileType != FileType.VIDEO){
                    				continue;
                    			}
                    			if(mediaTypeInfo.contains("can_seek")){
                    				hasRangeSeekFlag = true;
                    				continue;
                    			}
                    		}
                    		hasRangeSeekFlag = false;
                    	}
                    }
                } else {
                    // no res info: allow range seek
                    hasRangeSeekFlag = true;
                    }
                Log.d(TAG, "jdoe hasRangeSeekFlag is " + hasRangeSeekFlag);
                // disable seeking when range requests are not supported
                if (!hasRangeSeekFlag) {
                    playPath = playPath + "?range=no";
                }
                if(currentResInfs != null && DmrfileType == FileType.IMAGE){
                    // use the first resource that is not a converted one
                    for (ResNode node : currentResInfs) {
                        String resUrl = node.getResUrl();
                        String protocolInfo = node.getProtocolInfo();
                        Log.d(TAG, "original image Url = " + resUrl);
                        // DLNA.ORG_CI=1 marks a converted resource. The first entry without it
                        // ends the search, and its URL replaces playPath only when it is
                        // non-empty.
                        if(protocolInfo == null || !protocolInfo.contains("DLNA.ORG_CI=1")){
                            if(resUrl != null && resUrl.length()> 0){
                                playPath = resUrl;
                            }
                            break;
                        }
                    }
                }
                // Parsing gave no info, so a bare object carries the class, content values and
                // duration to the play and seek actions.
                if (dmrFileInfo == null) {
                    dmrFileInfo = new DMRFileInfo();
                    dmrFileInfo.setUpnpClass(mediaTypeInfo);
                    setContent(mediaTypeInfo);
                }
                dmrFileInfo.setDuration(duration);
                // Video, and with certification support also image and audio, return "200" and
                // leave starting the player to the play event. Otherwise the player starts now
                // with the address; images return "206" and audio returns null.
                if (DmrfileType == FileType.VIDEO) {
                    return "200";
                } else if (CommonDef.isSupportCertification()
                &&(DmrfileType == FileType.IMAGE || DmrfileType == FileType.AUDIO)){
                    return "200";
                }
                else {
                    Log.d(TAG, "start Image/Audio PlayerActivity from setURLAction dmrFileInfo :" + dmrFileInfo);
                    dmrAction = new SetURLAction(Controller.DMR,
                            playPath, dmrFileInfo);
                    sendAction(dmrServer,
                            Constant.START_PLAYER_ACTIVITY_ACTION, dmrAction, ContentType,
                            ContentLength);
                    if(DmrfileType == FileType.IMAGE){
                        return "206";
                    }else{
                        return null;
                    }
                }
            } else {
                return null;
            }
        } else if (action == EV_PLAY_CLOSE) {
            // Sent sticky, so a receiver that registers after the broadcast still receives the
            // close.
            dmrAction = new CloseAction(Controller.DMR);
            sendStickyAction(dmrServer,
                    Constant.DMR_CONTROLLED_ACTION,
                    dmrAction);
        } else if (action == EV_PLAY_PLAYing) {
            // With certification support, the activity is started when it isn't open, else told to
            // play. Without it, the activity is started whenever it isn't open or the item is
            // video. Flagging "opening" first stops a video seek in between from sending another
            // start.
            Log.d(TAG, "play action playPath : " + playPath);
            dmrAction = new PlayAction(Controller.DMR, playPath,dmrFileInfo);
            if (CommonDef.isSupportCertification() && !mIsActivityOpened) {
                mIsActivityOpenning = true;
                sendAction(dmrServer,
                        Constant.START_PLAYER_ACTIVITY_ACTION, dmrAction, ContentType,
                        ContentLength);
            } else if(mIsActivityOpened && CommonDef.isSupportCertification()) {
                try {
                    IDMRPlayerController controller = dmrServer.getDMRPlayerController();
                    if (controller != null) {
                        controller.dmcPlayAction(playPath);
                    }
                } catch (Exception err) {
                }
            } else if ( ! mIsActivityOpened || DmrfileType == FileType.VIDEO){
                mIsActivityOpenning = true;
                sendAction(dmrServer,
                        Constant.START_PLAYER_ACTIVITY_ACTION, dmrAction, ContentType,
                        ContentLength);
            } else {
                try {
                    IDMRPlayerController controller = dmrServer.getDMRPlayerController();
                    if (controller != null) {
                        controller.dmcPlayAction(playPath);
                    }
                } catch (Exception err) {
                }
            }
        } else if (action == EV_PLAY_PAUSE) {
            try {
                IDMRPlayerController controller = dmrServer.getDMRPlayerController();
                if (controller != null) {
                    controller.dmcPauseAction();
                }
            } catch (Exception err) {
            }
        } else if (action == EV_PLAY_SEEK) {
            // Needs two digit runs, mode then unit, separated by non-digits, then "'>", the target
            // and "</seek>". Example: "1,2'>00:01:30</seek>" gives mode 1, unit 2 and target
            // "00:01:30". A digit run too long for int returns null.
            Pattern pattern = Pattern
                    .compile("(\\d+)[^\\d]*(\\d+)'>(.+)</seek>");
            Matcher matcher = pattern.matcher(URL);
            boolean matchResult = matcher.find();
            if (matchResult) {
                String targetMode = matcher.group(1);
                String dataType = matcher.group(2);
                int modeValue;
                int typeValue;
                try {
                    modeValue = Integer.parseInt(targetMode);
                    typeValue = Integer.parseInt(dataType);
                } catch (NumberFormatException e) {
                    return null;
                }

                SeekAction.SeekMode seekMode = SeekAction.SeekMode
                        .getSeekModeByValue(modeValue);
                // Codes unknown to SeekMode or DataType end the event with null and send nothing.
                if (seekMode == null) {
                    return null;
                }

                SeekAction.DataType unitDataType = SeekAction.DataType.getDataTypeByValue(typeValue);
                if (unitDataType == null) {
                    Log.d(TAG, "wrong seek data type :" + dataType);
                    return null;
                }

                String targetValue = matcher.group(3);
                dmrAction = new SeekAction(Controller.DMR, seekMode,
                        unitDataType, targetValue, playPath, dmrFileInfo);
                // Routed like play: the activity is started with the seek when certification
                // applies and it isn't open, or for video that is neither open nor opening.
                // Otherwise the controller seeks.
                if (CommonDef.isSupportCertification() && !mIsActivityOpened) {
                    sendAction(dmrServer,
                            Constant.START_PLAYER_ACTIVITY_ACTION, dmrAction, ContentType,
                            ContentLength);
                } else if (DmrfileType == FileType.VIDEO && !mIsActivityOpened && ! mIsActivityOpenning) {
                    sendAction(dmrServer,
                            Constant.START_PLAYER_ACTIVITY_ACTION, dmrAction, ContentType,
                            ContentLength);
                } else {
                    try {
                        IDMRPlayerController controller = dmrServer
                                .getDMRPlayerController();
                        if (controller != null) {
                            controller.dmcSeekAction(modeValue, typeValue, targetValue, playPath);
                        }
                    } catch (Exception err) {
                    }
                }
            } else {
                Log.d(TAG, "not found Pattern:" + URL);
            }
        } else if (action == EV_PLAY_VOL) {
                    // The first digit run in the string is the volume, so "Master:35" gives 35. A
                    // run too long for int returns null.
                    Pattern pattern = Pattern.compile("\\d+");
                    Matcher matcher = pattern.matcher(URL);
                    if (matcher.find()) {
                        int targetVol;
                        try {
                            targetVol = Integer.parseInt(matcher.group());
                        } catch (NumberFormatException e) {
                            return null;
                        }
                        // Master, LF and RF all set the one player volume; any other channel name
                        // is only logged.
                        if (URL.contains("Master")
                                || URL.contains("LF")
                                || URL.contains("RF")) {
                            try {
                                IDMRPlayerController controller = dmrServer.getDMRPlayerController();
                                if (controller != null) {
                                    controller.dmcSetVol(targetVol);
                                }
                            } catch (Exception err) {
                            }
                        } else {
                            Log.d(TAG, "Set Volume Type is unknown:"
                                    + URL);
                        }
                    } else {
                        return null;
                    }

        } else if (action == EV_PLAY_MUTE) {
            boolean bMute;
            if (URL.contains("Master") || URL.contains("LF")
                    || URL.contains("RF")) {
                // Any '1' anywhere in the argument means mute, otherwise unmute.
                if (URL.contains("1")) {
                    bMute = true;
                } else {
                    bMute = false;
                }
                try {
                    IDMRPlayerController controller = dmrServer.getDMRPlayerController();
                    if (controller != null) {
                        controller.dmcSetMute(bMute);
                    }
                } catch (Exception err) {
                }
            } else {
                Log.d(TAG, "Set Volume Type is unknown:" + URL);
            }
        } else if (action == EV_PLAY_CURTIME) {
            // A missing controller or a remote failure reports 0, formatted "00:00:00". Example:
            // 3725000 ms gives 3725 seconds, 62 minutes and 1 hour, so "01:02:05"; hours are not
            // capped.
            int curTime = 0;
            try {
                IDMRPlayerController controller = dmrServer.getDMRPlayerController();
                if (controller != null) {
                    curTime = controller.getCurrentPosition();
                }
            } catch (Exception err) {
            }
            Log.d(TAG, "curTime: " + curTime);
            int seconds = curTime / 1000;
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hour = minutes / 60;
            minutes = minutes % 60;
            return (hour < 10 ? "0" : "") + hour + ":"
                    + (minutes < 10 ? "0" + minutes : minutes) + ":"
                    + (seconds < 10 ? "0" + seconds : seconds);
        } else if (action == EV_PLAY_ALLTIME) {
            // This local shadows the static field, which is why the stored duration is named
            // through the class below.
            int duration = 0;
            try {
                IDMRPlayerController controller = dmrServer
                        .getDMRPlayerController();
                if (controller != null) {
                    duration = controller.getDuration();
                }
            } catch (Exception err) {
            }
            Log.d(TAG, "allTime: " + duration);
            int seconds = duration / 1000;
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hour = minutes / 60;
            minutes = minutes % 60;
	// The duration from the open event wins. The player's own value is used only when none was
	// stored ("00:00:00") and the player reports nonzero milliseconds.
	if (true == DMRNative.duration.equals("00:00:00")) {
			if (duration != 0) {
				return (hour < 10 ? "0" : "") + hour + ":"
						+ (minutes < 10 ? "0" + minutes : minutes) + ":"
						+ (seconds < 10 ? "0" + seconds : seconds);
			}
			return DMRNative.duration;
		} else {
			return DMRNative.duration;
		}
        } else if (action == EV_PLAY_STOPPED) {
            // Clearing the stored duration lets ALLTIME report the player's value until an open
            // stores another. "200" is returned only when no player activity is open.
            DMRNative.duration = "00:00:00";
            try {
                IDMRPlayerController controller = dmrServer.getDMRPlayerController();
                if (controller != null) {
                    controller.dmcStopAction();
                }
            } catch (Exception err) {
            }
            if (mIsActivityOpened) {
                return null;
            } else {
                return "200";
                }
        } else if (action == EV_PLAY_GETVOL) {
            // Returns the volume as decimal text. With no controller or a remote failure, control
            // falls through to the final return with msg still null.
            try {
                IDMRPlayerController controller = dmrServer.getDMRPlayerController();
                if (controller != null) {
                    int targetVol = controller.getVolume();
                    Log.d(TAG, "getVolume : " + targetVol);
                    msg = String.valueOf(targetVol);
                    return msg;
                }
            } catch (Exception err) {
            }
        }
        else if (action == EV_PLAY_GETJAVATIME) {
            // Wall-clock time of day in the default time zone, to the millisecond.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
            String time = sdf.format(new Date());
            Log.d(TAG, "get java time action:" + time);
            return time;
        }

       // msg is still null on every path that reaches this line: close, play, pause, seek, volume,
       // mute, a get-volume without a controller, and events with no branch.
       return msg;
    }
    /**
     * Packs the action with the content type and length from setContent into a broadcast sent
     * through the service. A send within 15 ms of the last one waits 10 ms first. A
     * RemoteException drops the broadcast, and the send time is recorded either way.
     */
    private static void sendAction(IDMRServer dmrServer, String intentAction,
            BaseAction dmrAction, String mediaType, String length) {
        final Intent intent = new Intent();
        intent.setAction(intentAction);
        intent.putExtra(Constant.DMR_CONTROLLED_ACTION_CODE, dmrAction);
        intent.putExtra(Constant.FILE_CONTENT_TYPE, mediaType);
        intent.putExtra(Constant.FILE_CONTENT_LENGTH, length);
        if (SystemClock.elapsedRealtime() - mlPreTime < 15) {
            SystemClock.sleep(10);
        }
        try {
			dmrServer.sendBroadcast(intent);
		} catch (RemoteException e) {
			// ignored
        }
        mlPreTime = SystemClock.elapsedRealtime();
    }
    /**
     * Same spacing and error handling as sendAction, but sticky and without content type or
     * length.
     */
    private static void sendStickyAction(IDMRServer dmrServer,
                    String intentAction, BaseAction dmrAction){
        final Intent stickyintent = new Intent();
        stickyintent.setAction(intentAction);
        stickyintent.putExtra(Constant.DMR_CONTROLLED_ACTION_CODE, dmrAction);
        if (SystemClock.elapsedRealtime() - mlPreTime < 15) {
            SystemClock.sleep(10);
        }
        try {
			dmrServer.sendStickyBroadcast(stickyintent);
		} catch (RemoteException e) {
			// ignored
        }
        mlPreTime = SystemClock.elapsedRealtime();
    }

    /**
     * Only EV_PLAY_OPEN, PLAYing, PAUSE and STOPPED have an action class. Any other event
     * logs an error and returns null.
     */
    public static BaseAction constructAction(int event, String parameter) {
        BaseAction action = null;
        switch (event) {
            default:
                Log.e(TAG, "actionCode:" + event + "has no Action Class");
            break;
            case EV_PLAY_OPEN:
            action = new OpenAction(Controller.DMR);
            break;
            case EV_PLAY_PLAYing:
            action = new PlayAction(Controller.DMR, parameter);
            break;
            case EV_PLAY_PAUSE:
            action = new PauseAction(Controller.DMR);
            break;
            case EV_PLAY_STOPPED:
            action = new StopAction(Controller.DMR);
            break;
        }
        return action;
    }

    /**
     * A known type is kept and true is returned. Otherwise image, video and audio are matched in
     * that order, so text naming both image and video gives IMAGE. Null or "unknow" text returns
     * false; any other text returns true even if it sets no type.
     */
    public static boolean setMediaType(String MediaTypeinfo) {
        if (DmrfileType != FileType.UNKNOW) {
            return true;
        }
        if (null == MediaTypeinfo) {
            return false;
        }
        if (MediaTypeinfo.contains("image")) {
        	DmrfileType = FileType.IMAGE;
        } else if (MediaTypeinfo.contains("video")) {
        	DmrfileType = FileType.VIDEO;
        } else if (MediaTypeinfo.contains("audio")) {
        	DmrfileType = FileType.AUDIO;
        } else {
            // the url has no media type
            if (MediaTypeinfo.contains("unknow")) {
            	DmrfileType = FileType.UNKNOW;
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

       /**
        * Both values are lowercased. When a field is absent or its range is invalid, the value
        * from an earlier item stays in place.
        */
       public static void setContent(String MediaTypeinfo) {
           Log.d(TAG, "setContent MediaType : " + MediaTypeinfo);
           if (MediaTypeinfo.toLowerCase().contains("content-type")) {
               int index = MediaTypeinfo.toLowerCase().indexOf("content-type");
               index = index + ("content-type").length();
               int typeoff = MediaTypeinfo.toLowerCase().indexOf(":", index);
               // The type runs from after the colon to one short of the string's end, so
               // "Content-Type:video/mp4;" yields "video/mp4". Any text after the type, up to the
               // last character, is kept with it.
               if (isValidRange(MediaTypeinfo.toLowerCase(), typeoff + 1,
                       MediaTypeinfo.length() - 1)) {
                   ContentType = MediaTypeinfo.toLowerCase().substring(typeoff + 1,
                           MediaTypeinfo.length() - 1);
                   Log.d(TAG, "setConten type : " + ContentType);
               }
           }
           if (MediaTypeinfo.toLowerCase().contains("content-length")) {
               int index = MediaTypeinfo.toLowerCase().indexOf("content-length");
               index = index + ("content-length").length();
               int lengthoff = MediaTypeinfo.toLowerCase().indexOf(":", index);
               // The length stops at the first ';' after its colon, so "content-length:1024;"
               // gives "1024". With no ';' the range fails.
               int lengthenoff = MediaTypeinfo.toLowerCase().indexOf(";",
                       lengthoff);
               if (isValidRange(MediaTypeinfo.toLowerCase(), lengthoff + 1,
                       lengthenoff)) {
                   ContentLength = MediaTypeinfo.toLowerCase().substring(
                           lengthoff + 1, lengthenoff);
                   Log.d(TAG, "setConten length : " + ContentLength);
               }
           }
       }

    /**
     * Accepts the same bounds as String.substring, so a passing range never throws there; an empty
     * range where begin equals end passes.
     */
    private static boolean isValidRange(String str, int begin, int end) {
        return begin >= 0 && begin <= end && end <= str.length();
    }

    /**
     * replaceAll reads these as regular expressions, but none contains a metacharacter, so each
     * entity matches literally.
     */
    private static String replaceHTMLSpecialEntities(String str) {
         // &amp; is decoded last, so text such as "&amp;lt;" becomes "&lt;" and is not decoded
         // again.
         return str.replaceAll("&quot;", "\"")
                .replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                .replaceAll("&nbsp;", " ").replaceAll("&amp;", "&");
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DMRNative getInstance() {
        if (instance == null) {
            instance = new DMRNative();
        }
        return instance;
    }

    private static void writeLog(int action, String URL, String mediaTypeInfo) {
        Log.d(TAG, "action=" + action + ",URL=" + URL);
    }

    /**
     * The player activity reports it is open, so later play and seek events use its controller.
     */
    @Override
    public void openActivityNotify(int id) {
        mIsActivityOpened = true;
        mIsActivityOpenning = false;
    }

    /**
     * Clears both flags, so the next play event starts the activity again.
     */
    @Override
    public void destroyActivityNotify(int id) {
        mIsActivityOpened = false;
        mIsActivityOpenning = false;
    }

    /**
     * Marks a start in progress without marking the activity open.
     */
    @Override
    public void openningActivityNotify(int id) {
        mIsActivityOpenning = true;
    }

    /**
     * Implemented in the dmr_jni library loaded by the static block; nothing in this class reads
     * the byte results of these methods.
     */
    @Override
    public native void HI_DmrSetDescriptionPath(String descPath);

    @Override
    public native byte HI_DmrSetProcValue(String key,
                                          String paraName, String paraValue);

    @Override
    public native byte HI_DmrSetName(String pFriendlyName);

    @Override
    public native byte HI_DmrSetDeviceName(String strInterface,
                                           String strName);

    @Override
    public native byte HI_DmrInit();

    @Override
    public native byte HI_DmrCreate(String adapterName);

    @Override
    public native byte HI_DmrDestroy();

    @Override
    public native byte HI_DmrDeInit();

    public native String HI_DmrGetHead(String mimeType);

    @Override
    public native byte HI_MediaPlayerStateNotify(byte state, String parameter);

    @Override
    public native byte HI_DmrResetName(String deviceName);

}
