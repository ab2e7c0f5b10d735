/*
 * Handles broadcasts whose action string selects one of three jobs. Action "1", only for upgraded
 * users, picks a random verse from the database, stores it as "dailyVerse" and shows a
 * custom-layout notification that opens FirstbOverfl. Action "2" reconfigures and refreshes app
 * state. Action "3", when notifications are enabled, reminds the user of the last chapter read and
 * opens CoverinImpute. Actions 1 and 2 finish by rescheduling notifications through AppHelper when
 * notifications are enabled, passing the stored remember setting. Action "1" from a user who is
 * not upgraded matches no branch, so nothing further happens.
 */
package bible.offline.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.offline.BibleApp;
import bible.offline.R;
import bible.offline.MainActivity;
import bible.offline.cursedacross.CoverinImpute;
import bible.offline.cursedacross.FirstbOverfl;

import java.util.ArrayList;

import helper.AppHelper;
import helper.BibleDatabase;

public class NotificationReceiver extends BroadcastReceiver {
    
    /**
     * Reread from a string resource on each broadcast. channelId and notifyId are substrings of
     * it, so it must hold at least 7 characters, and the notifyId substrings must parse as
     * integers.
     */
    public String idSource;
    /**
     * Built only on Lollipop and later in the daily-verse branch. Otherwise it stays null.
     */
    private RemoteViews bigView;
    public String channelId;
    public String notifyId;

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // A null action is dropped here, so the equals calls below cannot throw.
        if (intent.getAction() == null)
            return;

        if (intent.getAction().equals(""))
            return;

        idSource = context.getResources().getString(R.string.zvksjaSoldier);
        final AppHelper appHelper = AppHelper.INSTANCE;

        SharedPreferences prefs = appHelper.getPreferences(context);
        // Any nonzero value turns the reminder on when notifications are rescheduled.
        int rememberSetting = prefs.getInt("isRemember", 0);

        boolean withRemember = (rememberSetting != 0);

        BibleDatabase db = BibleDatabase.getInstance(context);
        // Opened before branching. Actions 1 and 3 query it.
        db.open();
        NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int backgroundIndex, collapsedLayout, smallIcon;

        // The same random index selects the bitmap shown and is saved inside dailyVerse, so a
        // later screen can show the same background.
        backgroundIndex = appHelper.getRandomBackgroundId(context);
        Bitmap backgroundBitmap = appHelper.toBitmap(appHelper.getBackgroundDrawable(context, backgroundIndex));

        int sdk_int = Build.VERSION.SDK_INT;

        // S and later use a different collapsed layout and small icon. Levels 21 to 30 and levels
        // below 21 differ only in layout.
        if (sdk_int >= Build.VERSION_CODES.S) {
            collapsedLayout = R.layout.asaph_brothe;
            smallIcon = R.drawable.exultin_shadrac;
        } else if (sdk_int >= Build.VERSION_CODES.LOLLIPOP) {
            collapsedLayout = R.layout.takob_yahweh;
            smallIcon = R.drawable.ic_launcher;
        } else {
            collapsedLayout = R.layout.honeyc_today;
            smallIcon = R.drawable.ic_launcher;
        }

        Intent bibleIntent = new Intent(context, MainActivity.class);
        bibleIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        PendingIntent pIntent;

        Intent contentIntent;

        String txt, book;
        int vn,cn,bid, chp_q;
        // Every PendingIntent below uses baseFlag. On S and later, a second flag bit is
        // always OR-ed in, so both branches must change together.
        int baseFlag = PendingIntent.FLAG_ONE_SHOT;

        boolean isUpg = prefs.getBoolean("isUpgraded", false);
        // Configuration uses the application context, not the receiver's context.
        if (!appHelper.isConfigured(context))
            appHelper.configure(BibleApp.getAppContext());

        if (intent.getAction().equals("1") && isUpg) {
            // Characters 0 to 3 give the channel id and characters 2 to 5 the notification id. The
            // two overlap in two characters.
            channelId = idSource.substring(0,4);
            notifyId = idSource.substring(2,6);

            // The list holds verse number, book id, chapter, book name and text at indices 0 to 4.
            // Fields 0 to 2 must be numeric, or parseInt throws. An empty list skips the
            // notification but still reaches the reschedule step.
            ArrayList<String> randomVerse = db.getRandomVerse();
            if (randomVerse.size() > 0) {
                txt = randomVerse.get(4);
                book = randomVerse.get(3);
                vn = Integer.parseInt(randomVerse.get(0));
                cn = Integer.parseInt(randomVerse.get(2));
                bid = Integer.parseInt(randomVerse.get(1));
                chp_q = db.getChapterCount(bid);

                // For example, book "Genesis", chapter 1 and verse 1 give Genesis 1:1 "<text>".
                String fullVerse = book + " " + cn + ":" + vn + " \"" + txt + "\"";
                SharedPreferences.Editor prf_editor = prefs.edit();
                // Pipe-joined fields: chapter count, text, book id, book name, verse, chapter, book
                // key, background index. For example, book 43, chapter 3, verse 16, background 2
                // and 21 chapters give "21|<text>|43|<name>|16|3|<key>|2". A "|" inside the text
                // adds an extra field.
                prf_editor.putString("dailyVerse",chp_q+"|"+txt+"|"+bid+"|"+book+"|"+vn+"|"+cn+"|"+db.getBookKey(bid)+"|"+backgroundIndex);
                prf_editor.apply();

                contentIntent = new Intent(context, FirstbOverfl.class);
                contentIntent.putExtra("Action", "Daily");
                contentIntent.putExtra("ChapQuant", chp_q);
                contentIntent.putExtra("v_text", txt);
                contentIntent.putExtra("b_name", book);
                contentIntent.putExtra("v_number", vn);
                contentIntent.putExtra("c_number", cn);
                contentIntent.putExtra("b_id", bid);
                contentIntent.putExtra("imgBg", backgroundIndex);
                contentIntent.putExtra("nwhetherItham", "Daily");
                // A unique action makes this intent differ from earlier ones. PendingIntent
                // matching ignores extras, so without it an older pending intent and its stale
                // extras could be reused.
                contentIntent.setAction(Long.toString(System.currentTimeMillis()));
                bibleIntent.putExtra("Daily",1);
                
                // The pending intent for the main screen is created but not attached to the notification
                if (sdk_int >= Build.VERSION_CODES.S) {
                    // The request code is the current time cast to int. FLAG_ONE_SHOT lets the
                    // intent fire only once, and S and later require a mutability flag.
                    pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), contentIntent, baseFlag | PendingIntent.FLAG_IMMUTABLE);
                    PendingIntent.getActivity(context, (int)System.currentTimeMillis(), bibleIntent, baseFlag | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), contentIntent, baseFlag);
                    PendingIntent.getActivity(context, (int)System.currentTimeMillis(), bibleIntent, baseFlag);
                }
                

                if (sdk_int >= Build.VERSION_CODES.LOLLIPOP) {
                    // The expanded view shows the quoted text, the reference and the background
                    // bitmap.
                    bigView = new RemoteViews(context.getPackageName(), R.layout.wicke_earth);
                    bigView.setTextViewText(R.id.cdeclaPierced, "\"" + txt + "\"");
                    bigView.setTextViewText(R.id.gelishahAchish, book + " " + cn + ":" + vn );
                    bigView.setImageViewBitmap(R.id.snazaretEjwan, backgroundBitmap);
                }

                RemoteViews notyView = new RemoteViews(context.getPackageName(), collapsedLayout);
                // The collapsed view adds " (+)" after the quote, and is otherwise filled the same
                // way as the expanded view.
                notyView.setTextViewText(R.id.cdeclaPierced, "\"" + txt + "\" (+)");
                notyView.setTextViewText(R.id.gelishahAchish, book + " " + cn + ":" + vn );
                notyView.setImageViewBitmap(R.id.snazaretEjwan, backgroundBitmap);

                // setContent supplies the collapsed custom view. PRIORITY_HIGH matters below O,
                // while from O the channel importance set below applies.
                NotificationCompat.Builder notifyBuilder =
                        new NotificationCompat.Builder(context, channelId).setSmallIcon(smallIcon)
                                .setContentTitle(context.getResources().getString(R.string.xformePerfec))
                                .setContentText(fullVerse).setAutoCancel(true)
                                .setContent(notyView).setPriority(Notification.PRIORITY_HIGH)
                                .setSound(soundUri);

                // From N the expanded view goes through the builder. Levels 21–23 assign it after
                // build().
                if (sdk_int >= Build.VERSION_CODES.N ) {
                    notifyBuilder.setCustomBigContentView(bigView);
                }

                notifyBuilder.setContentIntent(pIntent);

                if (sdk_int >= Build.VERSION_CODES.O) {
                    // The channel is named after the package. Creating a channel whose id already
                    // exists only updates its name, so repeating this on every broadcast does no
                    // harm.
                    NotificationChannel notificationChannel =
                            new NotificationChannel(channelId, context.getPackageName(),
                                    NotificationManager.IMPORTANCE_HIGH);
                    if (notifyManager != null) {
                        notifyManager.createNotificationChannel(notificationChannel);
                    }
                    notifyBuilder.setChannelId(channelId);
                }

                Notification notification = notifyBuilder.build();

                // From LOLLIPOP up to but not including N, so levels 21 to 23.
                if (sdk_int < Build.VERSION_CODES.N && sdk_int >= Build.VERSION_CODES.LOLLIPOP) {
                    notification.bigContentView = bigView;
                }

                // The fixed id means each new daily verse replaces the previous one instead of
                // stacking up.
                if (notifyManager != null)
                    notifyManager.notify(Integer.parseInt(notifyId), notification);
            }
            // Rescheduling happens even when no verse was found, but only if notifications are
            // enabled.
            if (!appHelper.notificationsEnabled(context))
                return;
            
            appHelper.scheduleNotifications(context, withRemember);

            return;
            
        }

        else if (intent.getAction().equals("2")) {
            // Unlike action 1, this branch always reconfigures, without checking isConfigured
            // first.
            appHelper.configure(BibleApp.getAppContext());
            if (appHelper.needsRefresh(context))
                appHelper.refresh(context);

            if (!appHelper.notificationsEnabled(context))
                return;

            appHelper.scheduleNotifications(context, withRemember);

            return;
            
        }

        else if (intent.getAction().equals("3") && appHelper.notificationsEnabled(context)) {
            // Characters 1 to 4 and 3 to 6 give the reminder's channel and notification ids, taken
            // from different positions than the daily verse's ids.
            channelId = idSource.substring(1,5);
            notifyId = idSource.substring(3,7);

            // The test is strictly greater, so level 21 keeps the launcher icon chosen earlier,
            // and levels 22 and up try AppHelper's icon.
            if (sdk_int > Build.VERSION_CODES.LOLLIPOP) {
                smallIcon = R.drawable.exultin_shadrac;
                // Keep the default icon when none can be resolved
                try {
                    smallIcon = appHelper.getNotificationIcon();
                } catch (Exception e) {
                }
            }

            // 0 means no book has been recorded. In that case only the refresh at the end runs.
            int lastBookId = prefs.getInt("lastBook", 0);

            if (lastBookId != 0) {
                String lastBookName = db.getBookName(lastBookId);
                if (lastBookName != null && !lastBookName.equals("") ) {

                    // The chapter is stored as a string under "last" plus the book name, for
                    // example "lastGenesis". It must be numeric, or the parseInt below throws.
                    String lastChap = prefs.getString("last"+lastBookName, null);
                    if (lastChap != null && !lastChap.equals("")) {
                        // Same field order as dailyVerse, with verse fixed at 1, background
                        // index 0 and a single-space text.
                        String lastRV = db.getChapterCount(lastBookId)+"| |"+lastBookId+"|"+lastBookName+"|1|"+lastChap+"|"+db.getBookKey(lastBookId)+"|0";
                        SharedPreferences.Editor prf_editor = prefs.edit();
                        prf_editor.putString("rememberVerse",lastRV);
                        prf_editor.apply();
                        
                        contentIntent = new Intent(context, CoverinImpute.class);
                        contentIntent.putExtra("Action", "Remember");
                        contentIntent.putExtra("Book", lastBookId);
                        contentIntent.putExtra("Chap", Integer.parseInt(lastChap));
                        contentIntent.putExtra("ChapQuant", db.getChapterCount(lastBookId));
                        contentIntent.putExtra("BookName", lastBookName);
                        contentIntent.putExtra("nwhetherItham", "Remember");
                        if (sdk_int >= Build.VERSION_CODES.S) {
                            pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), contentIntent, baseFlag | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), contentIntent, baseFlag);
                        }
                        
                        
                        // Text comes from resources looked up by name through AppHelper.
                        String sTitle = appHelper.getStringByName(context,"tjfabwRegim")+" "+appHelper.getStringByName(context,"dcommerHarde");
                        String prefix = appHelper.getStringByName(context,"sfiveDecep");
                        String bookPart = " "+lastBookName+" "+lastChap;
                        String suffix = context.getResources().getString(R.string.xformePerfec);
                        String tot = prefix+bookPart+", "+suffix;

                        Spannable reminderText = new SpannableString(tot);
                        // Bold runs from the end of the prefix to the end of the text. For an
                        // 8-character prefix, "Continue Genesis 3, X" is bolded from index 8,
                        // covering the book, the chapter, the comma and the suffix.
                        int boldStart = prefix.length();
                        int boldEnd = tot.length();
                        reminderText.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // A resolved icon of 0 would be no resource, so it falls back to the
                        // default.
                        if (smallIcon == 0)
                            smallIcon = R.drawable.exultin_shadrac;

                        NotificationCompat.Builder notifyBuilder =
                                new NotificationCompat.Builder(context, channelId)
                                        .setSmallIcon(smallIcon)
                                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                                        .setContentTitle(sTitle)
                                        .setContentText(reminderText)
                                        .setAutoCancel(true)
                                        .setContentIntent(pIntent)
                                        .setPriority(Notification.PRIORITY_HIGH)
                                        .setStyle(new NotificationCompat.BigTextStyle().bigText(reminderText))
                                        .setSound(soundUri);

                        if (sdk_int >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel =
                                    new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                            if (notifyManager != null) {
                                notifyManager.createNotificationChannel(notificationChannel);
                            }
                            notifyBuilder.setChannelId(channelId);
                        }

                        Notification notification = notifyBuilder.build();

                        if (notifyManager != null)
                            notifyManager.notify(Integer.parseInt(notifyId), notification);

                    }
                }

            }

            // Runs whether or not a reminder was shown. This branch never reschedules
            // notifications.
            if (appHelper.needsRefresh(context))
                appHelper.refresh(context);

        }
    }
}
