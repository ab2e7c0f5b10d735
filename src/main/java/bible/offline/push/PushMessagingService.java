/*
 * Turns incoming Firebase Cloud Messaging data messages into notifications, and fetches the
 * current FCM token so it can be stored and sent to the registration server. onMessageReceived
 * reads five data keys and passes them to PushNotifier. registerToken asks FirebaseMessaging for
 * the token asynchronously. On success it saves the token and the app version code in the app
 * preferences, then hands the token to PushRegistrar, whose callback logs the outcome and cancels
 * PushRegistrar's queued requests.
 */
package bible.offline.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import helper.Analytics;
import helper.AppHelper;
import notifier.PushNotifier;

public class PushMessagingService extends FirebaseMessagingService {
    /**
     * Created with new on the first getInstance call. This object is separate from any service
     * object the system starts.
     */
    private static PushMessagingService instance = null;

    /**
     * Both helpers are bound to their enum singletons in the constructor, so each instance shares
     * the same settings and analytics state.
     */
    private final AppHelper settings;
    private final Analytics logger;
    
    public static PushMessagingService getInstance() {
        if (instance == null) {
            instance = new PushMessagingService();
        }
        return instance;
    } 

    public PushMessagingService() {
        settings = AppHelper.INSTANCE;
        logger = Analytics.INSTANCE;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String t_title,
                t_text,
                t_link,
                t_extra,
                t_big_image;

        // A missing key becomes an empty string, so PushNotifier never receives null. For example,
        // a message carrying only Title and Description passes empty link, extra and big image
        // values.
        t_title = remoteMessage.getData().get("Title") != null? remoteMessage.getData().get("Title") : "";
        t_text = remoteMessage.getData().get("Description") != null? remoteMessage.getData().get("Description") : "";
        t_link = remoteMessage.getData().get("Link") != null? remoteMessage.getData().get("Link") : "";
        t_extra = remoteMessage.getData().get("Extra") != null? remoteMessage.getData().get("Extra") : "";
        t_big_image = remoteMessage.getData().get("BigImg") != null? remoteMessage.getData().get("BigImg") : "";

        PushNotifier.INSTANCE.show(this, t_title, t_text, t_link, t_extra, t_big_image);
    }

    @Override
    public void onNewToken(String registration_id) {
        // Only defers to the superclass and stores nothing. The token is read on demand by
        // registerToken instead.
        super.onNewToken(registration_id);
    }

    /**
     * The context is captured by the listener and used after the token task completes, for
     * preferences, the version code and logging.
     */
    public void registerToken(final Context context) {
        SharedPreferences prefs = settings.getPreferences(context);
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            // This assumes a failed task always carries an exception.
                            // requireNonNull throws if it does not.
                            logger.logEvent(context, "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());
                            return;
                        }
                        // Get the FCM registration token
                        String registration_id = task.getResult();
                        int appVersion = settings.getVersionCode(context);

                        // The token and version code are saved before the server call, so they
                        // stay stored even if registration fails. apply writes asynchronously.
                        SharedPreferences.Editor prf_editor = prefs.edit();
                        prf_editor.putString("registration_id", registration_id);
                        prf_editor.putInt("appVersion", appVersion);
                        prf_editor.apply();

                        PushRegistrar.INSTANCE.register(registration_id, new ResultCallback() {
                            @Override
                            public void onSuccess(String message) {
                                logger.logEvent(context, "Register FCM", "Ok", "Fine");
                                // Each outcome stops PushRegistrar's queue once this single
                                // registration has answered.
                                PushRegistrar.INSTANCE.cancelRequests();
                            }

                            @Override
                            public void onFailure(String error) {
                                logger.logEvent(context, "Register FCM", "Fail", error);
                                PushRegistrar.INSTANCE.cancelRequests();
                            }
                        });

                    }
                });
    }

}
