/*
 * Turns incoming Firebase push data into Android notifications and keeps the server updated with
 * this device's push tokens. onMessageReceived reads the "custom" data entry as JSON and takes its
 * "a" object. It publishes that object through BroadcastObservable, then branches on its "key"
 * string. Each branch builds a notification whose tap opens SplashActivity with deep-link extras,
 * except video calls, which open MainActivityRework with call extras. onNewToken stores the token
 * and a one-time device id in AppPreferences. It then looks up the current instance id and token
 * and sends them with that device id through UserManager, holding the request in
 * compositeDisposable. A failure to parse, decode or decrypt the payload is caught and printed,
 * and no notification is shown for that message.
 */
package com.velredex.android.Utility.Push;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velredex.android.Activities.MainActivityRework;
import com.velredex.android.Activities.SplashActivity;
import com.velredex.android.DataModels.Requests.UpdateMyDevice;
import com.velredex.android.DataModels.Responses.MessageResponse;
import com.velredex.android.R;
import com.velredex.android.Util.AppPreferences;
import com.velredex.android.Util.BroadcastObservable;
import com.velredex.android.Utility.AESEncryption;
import com.velredex.android.Utility.AppOverride;
import com.velredex.android.Utility.NotificationActionID;
import com.velredex.android.Utility.NotificationID;
import com.velredex.android.networking.UserManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.UUID;

import org.json.JSONObject;

public class LyfMessagingService extends FirebaseMessagingService {

    /**
     * Created lazily by both callbacks and shared between them. It holds the subscription for the
     * token upload started in onNewToken.
     */
    public CompositeDisposable compositeDisposable;
    public UserManager userManager;

    /**
     * Set only in onNewToken. The completion listener there reads the device id from it, so it
     * must be assigned before the instance id lookup is started.
     */
    private AppPreferences prefs;

    /**
     * Lets a caller supply the UserManager. Both callbacks replace it with the app component's
     * UserManager, so the supplied one is used only until the first callback runs.
     */
    public LyfMessagingService(UserManager userManager) {
        this.userManager = userManager;
    }

    /**
     * Android creates services through the no-argument constructor. This one reads
     * AppOverride.appComponent, so that static must be set before the service is created.
     */
    public LyfMessagingService() {
        userManager = AppOverride.appComponent.userManager();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        // Fetches the UserManager again on each message, so this method always uses the app
        // component's current instance.
        userManager = AppOverride.appComponent.userManager();

        try {
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                // push_data is parsed from the same "custom" entry as actualObject below. In this
                // method it is read only for the chat sender name. If this parse throws, the catch
                // at the end swallows the message.
                JSONObject push_data = new JSONObject(remoteMessage.getData().get("custom")).getJSONObject("a");

                getApplicationContext().getResources().getIdentifier("action_notificationbell", "raw", getApplicationContext().getPackageName());
                // All branches except video.new share this intent. Each one adds DEEP_LINK_TYPE,
                // and sometimes DEEP_LINK_VALUE or THREAD_KEY, before wrapping it in a
                // PendingIntent. NEW_TASK with CLEAR_TASK means a tap starts a fresh task rooted
                // at the splash screen.
                Intent notificationIntent = new Intent(this, SplashActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent.putExtra("NOTIFICATION_DEEP_LINK", true);
                // The builder starts on the general channel. Every notifying branch sets the
                // channel id again, and the chat, call and support branches switch it to
                // LYF_PUSH_CHAT.
                NotificationCompat.Builder notificationBuild = new NotificationCompat.Builder(this, "LYF_PUSH_GENERAL");
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                if (remoteMessage.getData().get("custom") != null) {
                    // Vibration pattern in milliseconds, alternating off and on: wait 100, vibrate
                    // 100, wait 100, vibrate 100. That gives two short pulses in about 400 ms.
                    long pattern[] = {100, 100, 100, 100};
                    String temp = (String) remoteMessage.getData().get("custom");
                    JSONObject actualObject = new JSONObject(temp).getJSONObject("a");
                    // Observers get the raw object before any branching. So in-app listeners see
                    // every key, including keys that produce no notification and keys matched by
                    // no branch.
                    BroadcastObservable.getInstance().updateValue(actualObject);
                    // getString throws JSONException when "key" is missing. The catch below then
                    // drops the whole message.
                    String key = actualObject.getString("key");
                    if(key.equals("friend.request")){
                        notificationIntent.putExtra("DEEP_LINK_TYPE", "notifications");
                        // PendingIntent matching ignores extras. If a request code were reused,
                        // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier
                        // notification's pending intent. The request code comes from
                        // NotificationActionID.getID() on every call.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // A missing "title" or "user_id" makes getString throw, and no
                        // notification is posted.
                        String message = actualObject.getString("title");
                        String gene = actualObject.getString("user_id");
                        notificationBuild
                                .setContentTitle("New Friend Request")
                                .setContentText(message)
                                .setSmallIcon(R.drawable.hand_icon)
                                .setChannelId("LYF_PUSH_GENERAL")
                                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545"))
                                .setVibrate(pattern)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        // The notification id comes from NotificationID.getID(). Posting again
                        // with an id already in use replaces that earlier notification rather than
                        // adding a new one.
                        notificationManager.notify(NotificationID.getID(), notificationBuild.build());
                    }else if(key.equals("friend.approve")){
                        // friend.approve deep-links to the same notifications screen as
                        // friend.request and differs only in its title.
                        notificationIntent.putExtra("DEEP_LINK_TYPE", "notifications");
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        String user_id = actualObject.getString("user_id");
                        String message = actualObject.getString("title");
                        notificationBuild
                                .setContentTitle("New Friend")
                                .setContentText(message)
                                .setSmallIcon(R.drawable.hand_icon)
                                .setChannelId("LYF_PUSH_GENERAL")
                                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545"))
                                .setVibrate(pattern)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        notificationManager.notify(NotificationID.getID(), notificationBuild.build());
                    }else if(key.equals("follower.new")) {
                        // follower.new deep-links to "experience" with beat_id as the value. A
                        // payload without beat_id throws here, before any extras are set.
                        String beat_id = actualObject.getString("beat_id");
                        notificationIntent.putExtra("DEEP_LINK_TYPE", "experience");
                        notificationIntent.putExtra("DEEP_LINK_VALUE", beat_id);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        String message = actualObject.getString("title");
                        notificationBuild
                                .setContentTitle("New Follower")
                                .setContentText(message)
                                .setSmallIcon(R.drawable.hand_icon)
                                .setChannelId("LYF_PUSH_GENERAL")
                                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545"))
                                .setVibrate(pattern)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        notificationManager.notify(NotificationID.getID(), notificationBuild.build());
                    }else if(key.equals("post.comment")){

                        // Both post_id and title are required. Either one missing throws, and the
                        // message is dropped.
                        String post_id = actualObject.getString("post_id");
                        String message = actualObject.getString("title");

                        notificationIntent.putExtra("DEEP_LINK_TYPE", "post");
                        notificationIntent.putExtra("DEEP_LINK_VALUE", post_id);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        notificationBuild
                                .setContentTitle("New Comment")
                                .setContentText(message)
                                .setSmallIcon(R.drawable.hand_icon)
                                .setChannelId("LYF_PUSH_GENERAL")
                                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545"))
                                .setVibrate(pattern)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setVibrate(pattern)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        notificationManager.notify(NotificationID.getID(), notificationBuild.build());
                    }else if(key.equals("post.new")) {

                        // post.new builds the same post deep link as post.comment and differs only
                        // in its title.
                        String post_id = actualObject.getString("post_id");
                        String message = actualObject.getString("title");

                        notificationIntent.putExtra("DEEP_LINK_TYPE", "post");
                        notificationIntent.putExtra("DEEP_LINK_VALUE", post_id);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        notificationBuild
                                .setContentTitle("New Post")
                                .setContentText(message)
                                .setSmallIcon(R.drawable.hand_icon)
                                .setChannelId("LYF_PUSH_GENERAL")
                                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545"))
                                .setVibrate(pattern)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setVibrate(pattern)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        notificationManager.notify(NotificationID.getID(), notificationBuild.build());

                    }else if(key.equals("thread.share")){
                        // thread.share only signals observers and posts no notification.
                        BroadcastObservable.getInstance().threadShared("thread.share");
                    }else if(key.equals("post.support")) {
                        // post.support also deep-links to the post by post_id, with its own title.
                        String post_id = actualObject.getString("post_id");
                        String message = actualObject.getString("title");
                        notificationIntent.putExtra("DEEP_LINK_TYPE", "post");
                        notificationIntent.putExtra("DEEP_LINK_VALUE", post_id);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        notificationBuild
                                .setContentTitle("New Support")
                                .setContentText(message)
                                .setSmallIcon(R.drawable.hand_icon)
                                .setChannelId("LYF_PUSH_GENERAL")
                                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545"))
                                .setVibrate(pattern)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setVibrate(pattern)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        notificationManager.notify(NotificationID.getID(), notificationBuild.build());

                    }else if(key.equals("message.new")) {
                        // The message text arrives encrypted. encoded_key and public_key are
                        // Base64-decoded into base64Raw and ivRaw and passed to AESEncryption in
                        // that order, which then decrypts "text". Malformed Base64 or a failed
                        // decrypt ends in the catch below, so no notification appears.
                        byte[] base64Raw = Base64.decode(actualObject.getString("encoded_key"), Base64.NO_WRAP);
                        byte[] ivRaw = Base64.decode(actualObject.getString("public_key"), Base64.NO_WRAP);
                        AESEncryption cypher = new AESEncryption(base64Raw, ivRaw);
                        String message = cypher.decrypt(actualObject.getString("text"));

                        // thread_type_id selects the deep-link type and the title. With any value
                        // other than 1, 2 or 3, pendingIntent stays null and titleName stays
                        // empty. The notification is still posted, with no tap action.
                        int thread_type_id = (Integer) actualObject.getInt("thread_type_id");
                        PendingIntent pendingIntent = null;
                        String titleName = "";

                        switch ( thread_type_id ){
                            case 1: //Messages
                                notificationIntent.putExtra("DEEP_LINK_TYPE", "threads");
                                notificationIntent.putExtra( "THREAD_KEY" ,actualObject.getString("thread_id") );
                                pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                // The title is the sender from the payload's "a" object, formatted
                                // with %s, so a non-string sender is shown as its string form. An
                                // empty sender falls back to "New Message". A missing sender key
                                // makes get throw and drops the message.
                                if (!"".equals(push_data.get("sender"))) {
                                    titleName = String.format("%s", push_data.get("sender"));
                                } else {
                                    titleName = "New Message";
                                }
                                break;
                            case 2: //Lyf Link
                                notificationIntent.putExtra( "DEEP_LINK_TYPE" , "lyflink");
                                notificationIntent.putExtra( "THREAD_KEY" ,actualObject.getString("thread_id") );
                                pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                titleName = "New message from Lyf Link";
                                break;
                            case 3: //Lyf Support
                                notificationIntent.putExtra( "DEEP_LINK_TYPE" , "lyfsupport");
                                notificationIntent.putExtra( "THREAD_KEY" ,actualObject.getString("thread_id") );
                                pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                titleName = "New message from Lyf Support";
                                break;
                        }

                        // An empty decrypted text is replaced with the placeholder, so the
                        // notification body is never blank.
                        if (message.equals("")) {
                            message = "(Unread messages)";
                        }

                        notificationBuild
                                .setContentTitle(titleName)
                                .setContentText(message)
                                .setSmallIcon(R.drawable.hand_icon)
                                .setVibrate(pattern)
                                .setChannelId("LYF_PUSH_CHAT")
                                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545"))
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setVibrate(pattern)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        notificationManager.notify(NotificationID.getID(), notificationBuild.build());

                    } else if (key.equals("video.new")) {

                        // video.new needs all four fields. Any one missing throws before the call
                        // intent is built.
                        String channel = actualObject.getString("session_id");
                        String token = actualObject.getString("token_id");
                        String handle = actualObject.getString("handle");
                        String avatarURL = actualObject.getString("avatar_url");

                        String titleString = String.format("Incoming Call");
                        String bodyString = String.format("%s is video calling you", handle);

                        // The call intent targets the main activity directly instead of the splash
                        // screen. It carries the session, token, handle and avatar so the call can
                        // be joined from the tap.
                        Intent intent = new Intent( this, MainActivityRework.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("VIDEO_CALL_KEY", true);
                        intent.putExtra("VIDEO_CALL_SESSION", channel);
                        intent.putExtra("VIDEO_CALL_TOKEN", token);
                        intent.putExtra("VIDEO_CALL_HANDLE", handle);
                        intent.putExtra("VIDEO_CALL_AVATAR", avatarURL);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // The Answer button reuses the content intent, so tapping the body or the
                        // button opens the same call screen. Icon resource 0 means no icon is
                        // given for the action.
                        NotificationCompat.Action answerNotification = new NotificationCompat.Action.Builder(0, "Answer", pendingIntent).build();

                        notificationBuild
                                .setContentTitle(titleString)
                                .setContentText(bodyString)
                                .setSmallIcon(R.drawable.hand_icon)
                                .setChannelId("LYF_PUSH_CHAT")
                                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545"))
                                .setVibrate(pattern)
                                .addAction(answerNotification)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setVibrate(pattern)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        notificationManager.notify(NotificationID.getID(), notificationBuild.build());
                    } else if (key.equals("thread.join")) {
                        // thread.join deep-links to the support screen without a THREAD_KEY.
                        // Before posting, it signals observers that a support thread was accepted.
                        notificationIntent.putExtra( "DEEP_LINK_TYPE" , "lyfsupport");
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        BroadcastObservable.getInstance().acceptLyfSupportThread("lyf.support.thread");
                        notificationBuild
                                .setContentTitle("Lyf Support Accepted")
                                .setContentText("Help is here! We won't start your time until you both send a message.")
                                .setSmallIcon(R.drawable.lyf_support)
                                .setChannelId("LYF_PUSH_CHAT")
                                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545"))
                                .setVibrate(pattern)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setVibrate(pattern)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        notificationManager.notify(NotificationID.getID(), notificationBuild.build());
                    }else if(key.equals("message.close")){
                        // message.close shows the payload title under a fixed closed heading, with
                        // the support icon, and deep-links to the support screen.
                        notificationIntent.putExtra( "DEEP_LINK_TYPE" , "lyfsupport");
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        String message = actualObject.getString("title");
                        notificationBuild
                                .setContentTitle("Lyf Support Closed")
                                .setContentText(message)
                                .setSmallIcon(R.drawable.lyf_support)
                                .setChannelId("LYF_PUSH_CHAT")
                                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545"))
                                .setVibrate(pattern)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setVibrate(pattern)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        notificationManager.notify(NotificationID.getID(), notificationBuild.build());

                    }else if(key.equals("message.block")){
                        // message.block uses the same heading and icon as message.close but
                        // deep-links to the threads screen.
                        notificationIntent.putExtra( "DEEP_LINK_TYPE" , "threads");
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationActionID.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        String message = actualObject.getString("title");
                        notificationBuild
                                .setContentTitle("Lyf Support Closed")
                                .setContentText(message)
                                .setSmallIcon(R.drawable.lyf_support)
                                .setChannelId("LYF_PUSH_CHAT")
                                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545"))
                                .setVibrate(pattern)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setVibrate(pattern)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        notificationManager.notify(NotificationID.getID(), notificationBuild.build());
                    }
                }
                // Logged for every data payload that got this far without throwing, whether or not
                // a branch matched its key.
                Log.d("LYF", "Message data payload received");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        // Fetches the UserManager again so the upload below uses the app component's current
        // instance.
        userManager = AppOverride.appComponent.userManager();
        Log.d("LYF", "Refreshed token");
        prefs = AppPreferences.getInstance(getApplicationContext());
        // The token handed to this callback is stored under notification_token. The upload below
        // sends the token read back from FirebaseInstanceId instead.
        prefs.setString(R.string.notification_token, token);
        // The device id is generated only when none is stored. After that, the same UUID is reused
        // on every token refresh, so the server can match this device across token changes.
        if(prefs.getString(R.string.device_push_id).equals("")) {
            prefs.setString(R.string.device_push_id, UUID.randomUUID().toString());
        }
        // The upload waits for an instance id lookup. This callback returns at once, and the
        // request to the server happens later in the listener.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // If the lookup fails, nothing is sent to the server. The new token stays
                        // stored only in preferences.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Request body: the device token is the stored device id, the Firebase
                        // token is the instance id, and the notification token is the instance
                        // token.
                        UpdateMyDevice updateMyDevice = new UpdateMyDevice();
                        updateMyDevice.setDeviceToken(prefs.getString(R.string.device_push_id));
                        updateMyDevice.setFirebaseToken(task.getResult().getId());
                        updateMyDevice.setNotificationToken(task.getResult().getToken());


                        // Adding the subscription to the composite keeps a handle on the pending
                        // request.
                        compositeDisposable.add(
                                userManager.sendNotificationToken(updateMyDevice)
                                        .subscribeWith(new DisposableSingleObserver<MessageResponse>() {
                                            @Override
                                            public void onSuccess(MessageResponse messageResponse) {
                                                // Both success and error dispose the whole composite
                                                // once the request finishes. The response body is
                                                // not read, and a failed upload is not retried.
                                                if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
                                                    compositeDisposable.dispose();
                                                }
                                            }
                                            @Override
                                            public void onError(Throwable throwable) {
                                                // On error the composite is disposed the same way as
                                                // on success, and nothing else is done with the
                                                // throwable.
                                                if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
                                                    compositeDisposable.dispose();
                                                }
                                            }
                                        })
                        );
                    }
                });

    }
}
