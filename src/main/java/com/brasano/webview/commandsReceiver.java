/*
 * Receives command broadcasts from a messaging hub and app-list broadcasts from a launcher, and
 * passes both into a web view through WebViewBridge. Hub commands are parsed into CommandMessage
 * and filtered by processCommand, which drops duplicates, ping and pong. A surviving command
 * either runs as a JavaScript call in executeCommand, or is queued in pendingCommands after this
 * app is launched, when another app is in the foreground; drainPendingCommands later replays that
 * queue. Replies go back as broadcasts built by CommandMessage. All state is static, so every
 * receiver instance shares one web view, context, queue and app-list buffer.
 */
package com.brasano.webview;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.ValueCallback;

import contract.WebViewBridge;

import java.util.ArrayList;
import java.util.List;

import app.device.SettingsStore;
import app.device.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class commandsReceiver extends BroadcastReceiver
{

    /**
     * Commands waiting until this app is in the foreground; raw list of CommandMessage, filled by
     * enqueueCommand and emptied by the runnable that drainPendingCommands schedules.
     */
    public static ArrayList pendingCommands = new ArrayList();
    private static WebViewBridge webView;
    private static Context appContext;

    /**
     * Id of the last command processCommand finished; a command with this id is skipped, except id
     * 0, which is never treated as a duplicate.
     */
    private static long lastHandledId = 0;
    /**
     * Stays 0 until the first pong; connectMessagingHub uses 0 to mean the hub has not answered
     * yet.
     */
    private static long lastPongTime = 0;
    private static Activity activity;

    /**
     * Selects how chunked app lists are put together in onReceive: false joins raw text in
     * appListBuffer, true parses each chunk into appsArray.
     */
    private static boolean chunkedMode = false;
    private static String appListBuffer = "";
    private static JSONArray appsArray;

    /**
     * Per instance, so the cancel in drainPendingCommands only drops drains scheduled through this
     * same receiver.
     */
    Handler delayedHandler;

    private final String logTag = getClass().getSimpleName();


    /**
     * Filters one hub command, splits it into name and parameter, and runs it now or queues it
     * until this app is in the foreground.
     */
    private void processCommand(CommandMessage cmd)
    {
        if (cmd == null || cmd.message == null || cmd.message.equals(""))
            return;

        boolean commandResolved = false;

        // prevent duplication of the same command
        if (lastHandledId == cmd.messageId && cmd.messageId != 0)
            return;

        // "ping" commands are ignored
        if (cmd.message.equals("ping"))
            return;

        // a pong response records when the messaging hub last answered
        if (cmd.message.equals("pong")) {
            lastPongTime = System.currentTimeMillis();
            // Clearing the id lets a later command that reuses the last handled id through again.
            lastHandledId = 0;
            return;
        }

        // Only the first colon splits: "open-channel:a:b" gives cmdName "open-channel" and param
        // "a:b"; with no colon, param stays "" and cmdName is the whole message.
        int separatorIndex = cmd.message.indexOf(':');

        String param = "";

        String cmdName = cmd.message;
        if (separatorIndex != -1)
            cmdName = cmdName.substring(0, separatorIndex);

        if (separatorIndex != -1)
            param = cmd.message.substring(separatorIndex + 1, cmd.message.length());

        // double quotes would end the string literals of the JavaScript call
        cmdName = cmdName.replaceAll("\"", "'");
        param = param.replaceAll("\"", "'");

        boolean isCurrentActivity = false;
        // True when the first foreground process found by findForegroundProcessInfo carries this
        // app's package name; a null name leaves it false.
        if (appContext.getPackageName().equals(getCurrentProcessName()))
            isCurrentActivity = true;

        // System commands skip this branch and are then treated as in the foreground, so they run
        // even while another app is shown.
        if (!isCurrentActivity && !isSystemCommand(cmdName))
        { // activate the app's activity and keep the command for later
            Intent appShellIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
            cmd.fillExtras(appShellIntent);

            appContext.getApplicationContext().startActivity(appShellIntent);

            cmd.replyWith("app activating");
            // The launch intent already carries the command extras from fillExtras, so the copy
            // queued below keeps no intent text.
            cmd.savedIntent = null;

            // The command is replayed later by drainPendingCommands; enqueueCommand drops it if a
            // pending command has the same id.
            enqueueCommand(cmd);
        }
        else
            isCurrentActivity = true;

        // reloadHome is answered and handled on the device side, whatever the foreground state,
        // and never reaches the web view.
        if (cmdName.equals("reloadHome")) {

            cmd.replyWith("ok");

            DeviceUtils.reloadHome();

            commandResolved = true;
        }

        if (!commandResolved) {
            // A command queued above stops here, so lastHandledId is not set and the queued copy
            // is not later skipped as a duplicate.
            if (!isCurrentActivity)
                return;

            executeCommand(cmdName, param, cmd);
        }
        // Reached only when the command was handled, either as reloadHome or through
        // executeCommand.
        lastHandledId = cmd.messageId;
    }

/**
 * True when any running service lists processName as its process; null or empty names give false.
 */
private boolean isProcessRunning(String processName)
{
    if(processName == null || processName.isEmpty())
        return false;

    if (activityManager == null)
        activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningServiceInfo> procInfos = activityManager.getRunningServices(9999);

    for(ActivityManager.RunningServiceInfo procInfo : procInfos)
    {
        if (procInfo.process.equals(processName))
        {
            return true;
        }
    }

    return false;
}

/**
 * Names in this list run even when the app is not in the foreground; null gives false.
 */
private boolean isSystemCommand(String cmdName)
{
    if (cmdName == null)
        return false;

    if (cmdName.equals("getDate") ||
        cmdName.equals("getPlatformInfo") ||
        cmdName.equals("describeActivity") ||
        cmdName.equals("describeActivity2") ||
        cmdName.equals("reloadApp") ||
        cmdName.equals("rebootDevice") ||
        cmdName.equals("reboot") ||
        cmdName.equals("disable-messaging-hub") ||
        cmdName.equals("clear-preferences") ||
        cmdName.equals("do-factory-reset") ||
        cmdName.equals("reset-channels-order") ||
        cmdName.equals("reset-pin"))
        return true;

    return false;
}

/**
 * Created on first use by either lookup method and then shared by both.
 */
private ActivityManager activityManager;

private String getCurrentProcessName()
{
    ActivityManager.RunningAppProcessInfo procInfo = findForegroundProcessInfo();

    if (procInfo != null)
        return procInfo.processName;

    return null;
}

/**
 * Returns the first foreground process that hosts no running service, or whose name is the fixed
 * launcher package; null when none matches.
 */
private ActivityManager.RunningAppProcessInfo findForegroundProcessInfo()
{

    if (activityManager == null)
        activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

    for(ActivityManager.RunningAppProcessInfo procInfo : procInfos)
    {
        if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        {
            if (!isProcessRunning(procInfo.processName) || procInfo.processName.equals("bg.brasano.rc.launcher")) {
                return procInfo;
            }
        }
    }

    return null;
}

    /**
     * If the web view is set and no pong has come yet, waits 5 seconds and, still without a pong,
     * asks the page to connect to the hub if it defines that function.
     */
    public void connectMessagingHub(String source) {

        if(webView != null && lastPongTime == 0)
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(lastPongTime == 0) {
                        // try to activate...
                        webView.evaluateJavascript("if(typeof(rcmw.connectToMessagingHub) == 'function') rcmw.connectToMessagingHub()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // the result is not used
                            }
                        });
                    }
                }
            }, 5000);
        }
    }

    /**
     * Runs the command in the page as rcmw.executeMessagingHubCmd(name, param) and sends whatever
     * the callback receives back to the sender.
     */
    void executeCommand(String command, String param, final CommandMessage message) {
        try {

            if(webView != null) {

                // Backslashes are doubled so they survive inside the JavaScript string literals;
                // double quotes were already turned into single quotes in processCommand. For
                // example a\b becomes a\\b in the script and the page reads a\b.
                String scriptURL = "if(typeof(rcmw.executeMessagingHubCmd) == 'function') rcmw.executeMessagingHubCmd(\"" + command.replace("\\", "\\\\") + "\", \"" + param.replace("\\", "\\\\") + "\")";
                webView.evaluateJavascript(scriptURL, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String cmdResult) {

                        // The reply is sent from the callback, so it goes out after the script has
                        // run, not when executeCommand returns.
                        message.replyWith(cmdResult);
                    }
                });
            }
            else
            message.replyWith("Invalid state!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a non-empty command unless a pending command has the same messageId; this includes id
     * 0, so only one id-0 command can wait at a time.
     */
    public void enqueueCommand(CommandMessage command)
    {
        if(command == null)
            return;

        boolean shouldAdd = command != null && command.message != null && command.message.equals("") == false;

        for (int i = pendingCommands.size() - 1; i >= 0 && shouldAdd; i--) {

            CommandMessage pendingCommand = (CommandMessage)pendingCommands.get(i);
            if (pendingCommand.messageId == command.messageId) {
                shouldAdd = false;
                break;
            }
        }

        if (shouldAdd)
            pendingCommands.add(command);
    }

    public CommandMessage parseCommand(Intent intent)
    {
        CommandMessage cmd = new CommandMessage();
        return cmd.parseIntent(intent);
    }

    /**
     * Returns the open- and play- messages of the queue, newest first, each followed by a comma,
     * and schedules the whole queue to be replayed after delay milliseconds.
     */
    public String drainPendingCommands(long delay, String reason)
    {
        String commandsDrainedToApp = "";

        // collect the pending open- and play- commands
        if (pendingCommands.size() > 0)
        {
            // For a queue [open-tv, x, play-1] this walk gives "play-1,open-tv,"; an empty queue
            // gives "".
            for (int i = pendingCommands.size() - 1; i >= 0; i--) {
                CommandMessage pendingCommand = (CommandMessage)pendingCommands.get(i);

                if (pendingCommand.message.startsWith("open-") || pendingCommand.message.startsWith("play-"))
                    commandsDrainedToApp += pendingCommand.message + ",";
            }
        }
        if (pendingCommands.size() > 0) {

            if (delayedHandler == null) {
                delayedHandler = new Handler();
            }
            // Any drain scheduled earlier through this handler is cancelled, so only the latest
            // delay takes effect.
            delayedHandler.removeCallbacksAndMessages(null);
            delayedHandler.postDelayed(new Runnable() {
                public void run() {

                    CommandMessage command;

                    // Walking from the end keeps the lower indexes valid while entries are
                    // removed.
                    for (int i = pendingCommands.size() - 1; i >= 0; i--) {

                        command = (CommandMessage)pendingCommands.get(i);

                        processCommand(command);

                        // Removal comes after processCommand, so if the command is queued again
                        // its own entry is still there and enqueueCommand skips the duplicate.
                        pendingCommands.remove(i);
                    }
                }
            }, delay);
        }
        return commandsDrainedToApp;
    }

    /**
     * One hub command; an inner class, so it uses the receiver's static appContext for package
     * name and replies.
     */
    public class CommandMessage
    {
        String targetPackage;
        String sender;
        String message;
        long messageId;

        String savedIntent;

        /**
         * Broadcasts reply under the "response" extra, with the command's own extras, addressed to
         * the packageName the command came with.
         */
        public void replyWith(String reply) {
            Intent replyIntent = createResponseIntent();
            replyIntent.putExtra("response", reply);
            DeviceUtils.sendBroadcastSafely(appContext.getApplicationContext(), replyIntent, this.targetPackage);
        }

        /**
         * Fills this object from the intent and returns it, or returns null without a message and
         * sender extra, or on any exception; the fields are cleared first, so a failed parse
         * leaves them null and 0.
         */
        CommandMessage parseIntent(Intent intent)
        {
            this.sender = null;
            this.message = null;
            this.targetPackage = null;
            this.messageId = 0;

            if(intent == null)
                return null;

            if (intent.hasExtra("message") && intent.hasExtra("sender")) {
                try {
                    this.sender = intent.getStringExtra("sender");
                    this.message = intent.getStringExtra("message");

                    if (intent.hasExtra("rnd"))
                        intent.getStringExtra("rnd");

                    if (intent.hasExtra("messageID")) {
                        try {
                            // A missing or unreadable id leaves messageId at 0, which turns off
                            // duplicate checks for this command in processCommand.
                            this.messageId = intent.getLongExtra("messageID", 0);
                        }
                        catch (Exception ex1)
                        {
                        }
                    }

                    if (intent.hasExtra("packageName"))
                        this.targetPackage = intent.getStringExtra("packageName");

                    // A null message becomes "", which processCommand then ignores.
                    if (this.message == null)
                        this.message = "";

                    return this;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        public Intent createResponseIntent()
        {
            Intent responseIntent = new Intent();

            responseIntent.setAction("bg.brasano.MessagingHubCmdResponse");
            fillExtras(responseIntent);

            return responseIntent;
        }

        /**
         * Writes this app's package name as packageName, not the sender's, so the reply tells the
         * hub which app answered.
         */
        public Intent fillExtras(Intent intent)
        {
            intent.putExtra("packageName", appContext.getPackageName());
            intent.putExtra("sender", this.sender);
            intent.putExtra("message", this.message);
            intent.putExtra("messageID", this.messageId);
            return intent;
        }
    }

	public commandsReceiver()
	{
		 super();
	}

	/**
	 * Stores activity, context and web view in the shared statics, then after 1 second broadcasts
	 * a ping to the launcher package. The no-argument Handler uses the calling thread's looper.
	 */
	public commandsReceiver(Activity activity, WebViewBridge webView)
	{
		 super();
		 commandsReceiver.activity = activity;
         appContext = activity.getApplicationContext();
		 commandsReceiver.webView = webView;

         new Handler().postDelayed(new Runnable() {
             public void run() {
                 Intent intent = new Intent();

                 intent.putExtra("packageName", appContext.getPackageName());
                 intent.putExtra("message", "ping");
                 intent.setAction("bg.brasano.MessagingHubCmd");

                 DeviceUtils.sendBroadcastSafely(appContext.getApplicationContext(), intent, "bg.brasano.launcher");
             }
         }, 1000);
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String sender = "";
		String message = "";

        // The broadcast context replaces the stored context, so replies and package lookups work
        // even for receivers made with the no-argument constructor.
        appContext = context;

		if (intent.hasExtra("packageName"))
			sender = intent.getStringExtra("packageName");

        if (intent.hasExtra("data"))
            message = intent.getStringExtra("data");

        if (action != null)
        {
            // check if the intent comes from messaging hub service ...
            if (action.equals("bg.brasano.MessagingHubCmd") && sender.equals("") == false) {

                // Set on every hub command before it is parsed.
                SettingsStore.enabled = false;

                CommandMessage cmd = new CommandMessage();
                // The return value is not checked: a failed parse leaves message null, and
                // processCommand then returns at once.
                cmd.parseIntent(intent);
                processCommand(cmd);
            }
            else if(action.equals("bg.brasano.launcher.RETURN_APPS_LIST"))
            {
                // Unchunked list: the data extra goes to the page as it is.
                if(webView != null)
                    webView.sendEvent("refreshAppList", message);
            }
            else if(chunkedMode == false && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START"))
            {
                // The leading space and bracket make the buffer length 2, which the chunk steps
                // use to tell if anything has been added yet.
                appListBuffer = " [";
            }
            else if(chunkedMode == false && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK"))
            {
                if(appListBuffer.length() > 2)
                    appListBuffer += ",";

                // Strips the first and last character, which are the chunk's array brackets: " ["
                // plus "[a,b]" gives " [a,b", and a later "[c]" gives " [a,b,c".
                message = message.substring(1, message.length() - 1);

                appListBuffer += message;
            }
            else if(chunkedMode == false && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END"))
            {
                // An end message of 2 characters or fewer, such as "[]", adds nothing; "[d]" after
                // " [a,b,c" ends as " [a,b,c,d] ".
                if(message.length() > 2)
                    appListBuffer += (appListBuffer.length() > 2 ? "," : "") + message.substring(1, message.length() - 1);
                appListBuffer += "] ";

                if(webView != null) {
                    webView.sendEvent("refreshAppList", appListBuffer);
                    // The buffer is cleared only when the list was sent; without a web view it
                    // keeps its text until the next start.
                    appListBuffer = "";
                }
            }
            // JSON support
            else if(chunkedMode && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START"))
            {
                // A start message begins a new array, dropping any list that was not finished.
                appsArray = new JSONArray();
            }
            else if(chunkedMode && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK"))
            {
                try {
                    if(message.length() > 2) {
                        // Parse errors are printed and the chunk is skipped; messages of 2
                        // characters or fewer are not parsed.
                        JSONArray chunkArray = new JSONArray(message);

                        for (int i = 0; i < chunkArray.length() - 1; i++) {
                            appsArray.put(chunkArray.get(i));
                        }
                    }
                }
                catch(JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
            else if(chunkedMode && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END"))
            {
                try {
                    if(message.length() > 2) {
                        JSONArray chunkArray = new JSONArray(message);

                        for (int i = 0; i < chunkArray.length() - 1; i++) {
                            appsArray.put(chunkArray.get(i));
                        }
                    }
                }
                catch(JSONException ex)
                {
                    ex.printStackTrace();
                }

                // Without a web view the array is kept and the next start message replaces it.
                if(webView == null)
                return;

                String listAsJSON = appsArray.toString();

                webView.sendEvent("refreshAppList", listAsJSON);
                // Reset after sending, so the next list starts empty even without a start message.
                appsArray = new JSONArray();
            }
        }
	}
}
