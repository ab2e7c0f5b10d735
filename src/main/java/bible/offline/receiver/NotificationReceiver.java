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
    
    public String idSource;
    private RemoteViews bigView;
    public String channelId;
    public String notifyId;

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Null and empty actions are ignored before any preference or database work starts.
        if (intent.getAction() == null)
            return;

        if (intent.getAction().equals(""))
            return;

        // Both channel and notification ids are cut from this string. The string must be at least
        // 7 characters long, and the parts used as notify ids must be digits, or parseInt throws.
        idSource = context.getResources().getString(R.string.zvksjaSoldier);
        final AppHelper s = AppHelper.INSTANCE;

        SharedPreferences prefs = s.getPreferences(context);
        // isRemember is stored as an int: any non-zero value enables it. The flag is forwarded
        // unchanged to every scheduleNotifications call below.
        int isR = prefs.getInt("isRemember", 0);

        boolean hasR = (isR != 0);

        BibleDatabase db = BibleDatabase.getInstance(context);
        db.open();
        NotificationManager mNT = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri mNS = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int ibg, rt, noty;

        ibg = s.getRandomBackgroundId(context);
        Bitmap bBg = s.toBitmap(s.getBackgroundDrawable(context, ibg));

        int sdk_int = android.os.Build.VERSION.SDK_INT;

        // Pick the collapsed layout and small icon by platform level. Action 3 overrides the icon
        // again.
        if (sdk_int >= Build.VERSION_CODES.S) {
            rt = R.layout.asaph_brothe;
            noty = R.drawable.exultin_shadrac;
        } else if (sdk_int >= Build.VERSION_CODES.LOLLIPOP) {
            rt = R.layout.takob_yahweh;
            noty = R.drawable.ic_launcher;
        } else {
            rt = R.layout.honeyc_today;
            noty = R.drawable.ic_launcher;
        }

        Intent iBible = new Intent(context, MainActivity.class);
        iBible.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        PendingIntent pIntent;

        Intent iV;

        String txt, book;
        int vn,cn,bid, chp_q;
        // Every PendingIntent below uses fg as its base flag. On S and later, a second flag bit is
        // always OR-ed in, so both branches must change together.
        int fg = 1073741824;

        boolean isUpg = prefs.getBoolean("isUpgraded", false);
        // Configuration uses the application context, not the receiver's context.
        if (!s.isConfigured(context))
            s.configure(BibleApp.getAppContext());

        // Action 1 is the daily-verse notification and is gated on isUpgraded. When not upgraded,
        // "1" matches no branch, so nothing is shown and nothing is rescheduled.
        if (intent.getAction().equals("1") && isUpg) {
            // The channel id is characters 0–3 and the notify id is characters 2–5. They differ
            // from action 3's ids, so the two notifications never replace each other.
            channelId = idSource.substring(0,4);
            notifyId = idSource.substring(2,6);

            // Expected layout: 0 verse number, 1 book id, 2 chapter, 3 book name, 4 text. An empty
            // list skips the notification but still reschedules.
            ArrayList<String> getV = db.getRandomVerse();
            if (getV.size() > 0) {
                txt = getV.get(4);
                book = getV.get(3);
                vn = Integer.parseInt(getV.get(0));
                cn = Integer.parseInt(getV.get(2));
                bid = Integer.parseInt(getV.get(1));
                chp_q = db.getChapterCount(bid);

                String fullVerse = book + " " + cn + ":" + vn + " \"" + txt + "\"";
                SharedPreferences.Editor prf_editor = prefs.edit();
                // Pipe-joined fields: chapter count, text, book id, book name, verse, chapter, book
                // key, background index. For example, book 43, chapter 3, verse 16, background 2
                // and 21 chapters give "21|<text>|43|<name>|16|3|<key>|2". A "|" inside the text
                // adds an extra field.
                prf_editor.putString("dailyVerse",chp_q+"|"+txt+"|"+bid+"|"+book+"|"+vn+"|"+cn+"|"+db.getBookKey(bid)+"|"+ibg);
                prf_editor.apply();

                iV = new Intent(context, FirstbOverfl.class);
                iV.putExtra("Action", "Daily");
                iV.putExtra("ChapQuant", chp_q);
                iV.putExtra("v_text", txt);
                iV.putExtra("b_name", book);
                iV.putExtra("v_number", vn);
                iV.putExtra("c_number", cn);
                iV.putExtra("b_id", bid);
                iV.putExtra("imgBg", ibg);
                iV.putExtra("nwhetherItham", "Daily");
                // A unique action makes each Intent distinct under filterEquals, so a new
                // PendingIntent is not matched to an older one carrying stale extras.
                iV.setAction(Long.toString(System.currentTimeMillis()));
                iBible.putExtra("Daily",1);
                
                // The pending intent for the main screen is created but not attached to the notification
                if (sdk_int >= Build.VERSION_CODES.S) {
                    // The request code is the low 32 bits of the clock and may be negative.
                    pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), iV, fg | 67108864);
                    PendingIntent.getActivity(context, (int)System.currentTimeMillis(), iBible, fg | 67108864);
                } else {
                    pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), iV, fg);
                    PendingIntent.getActivity(context, (int)System.currentTimeMillis(), iBible, fg);
                }
                

                // bigView stays null below Lollipop.
                if (sdk_int >= Build.VERSION_CODES.LOLLIPOP) {
                    bigView = new RemoteViews(context.getPackageName(), R.layout.wicke_earth);
                    bigView.setTextViewText(R.id.cdeclaPierced, "\"" + txt + "\"");
                    bigView.setTextViewText(R.id.gelishahAchish, book + " " + cn + ":" + vn );
                    bigView.setImageViewBitmap(R.id.snazaretEjwan, bBg);
                }

                RemoteViews notyView = new RemoteViews(context.getPackageName(), rt);
                notyView.setTextViewText(R.id.cdeclaPierced, "\"" + txt + "\" (+)");
                notyView.setTextViewText(R.id.gelishahAchish, book + " " + cn + ":" + vn );
                notyView.setImageViewBitmap(R.id.snazaretEjwan, bBg);

                NotificationCompat.Builder mNB =
                        new NotificationCompat.Builder(context, channelId).setSmallIcon(noty)
                                .setContentTitle(context.getResources().getString(R.string.xformePerfec))
                                .setContentText(fullVerse).setAutoCancel(true)
                                .setContent(notyView).setPriority(Notification.PRIORITY_HIGH)
                                .setSound(mNS);

                // From N the expanded view goes through the builder. Levels 21–23 assign it after
                // build().
                if (sdk_int >= Build.VERSION_CODES.N ) {
                    mNB.setCustomBigContentView(bigView);
                }

                mNB.setContentIntent(pIntent);

                // On O and later, notifications need a channel. Recreating an existing channel id
                // does not change its importance.
                if (sdk_int >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel =
                            new NotificationChannel(channelId, context.getPackageName(),
                                    NotificationManager.IMPORTANCE_HIGH);
                    if (mNT != null) {
                        mNT.createNotificationChannel(notificationChannel);
                    }
                    mNB.setChannelId(channelId);
                }

                Notification notification = mNB.build();

                // From LOLLIPOP up to but not including N, so levels 21 to 23.
                if (sdk_int < Build.VERSION_CODES.N && sdk_int >= Build.VERSION_CODES.LOLLIPOP) {
                    notification.bigContentView = bigView;
                }

                if (mNT != null)
                    mNT.notify(Integer.parseInt(notifyId), notification);
            }
            // Rescheduling happens whether or not a verse was found.
            if (!s.notificationsEnabled(context))
                return;
            
            s.scheduleNotifications(context, hasR);

            return;
            
        }

        else if (intent.getAction().equals("2")) {
            s.configure(BibleApp.getAppContext());
            if (s.needsRefresh(context))
                s.refresh(context);

            if (!s.notificationsEnabled(context))
                return;

            s.scheduleNotifications(context, hasR);

            return;
            
        }

        else if (intent.getAction().equals("3") && s.notificationsEnabled(context)) {
            // Channel id is characters 1–4 and notify id is characters 3–6.
            channelId = idSource.substring(1,5);
            notifyId = idSource.substring(3,7);

            // Only above Lollipop. Lower levels keep ic_launcher from the earlier branch.
            if (sdk_int > Build.VERSION_CODES.LOLLIPOP) {
                noty = R.drawable.exultin_shadrac;
                // Keep the default icon when none can be resolved
                try {
                    noty = s.getNotificationIcon();
                } catch (Exception e) {
                }
            }

            // 0 means no book has been read yet, and no reminder is posted.
            int LB = prefs.getInt("lastBook", 0);

            if (LB != 0) {
                String LastB = db.getBookName(LB);
                if (LastB != null && !LastB.equals("") ) {

                    // The last chapter is stored per book under "last" plus the book name, as a
                    // string. It must be numeric, or parseInt below throws.
                    String LC = prefs.getString("last"+LastB, null);
                    if (LC != null && !LC.equals("")) {
                        // Same field order as dailyVerse, with verse fixed at 1, background
                        // index 0 and a single-space text.
                        String lastRV = db.getChapterCount(LB)+"| |"+LB+"|"+LastB+"|1|"+LC+"|"+db.getBookKey(LB)+"|0";
                        SharedPreferences.Editor prf_editor = prefs.edit();
                        prf_editor.putString("rememberVerse",lastRV);
                        prf_editor.apply();
                        
                        iV = new Intent(context, CoverinImpute.class);
                        iV.putExtra("Action", "Remember");
                        iV.putExtra("Book", LB);
                        iV.putExtra("Chap", Integer.parseInt(LC));
                        iV.putExtra("ChapQuant", db.getChapterCount(LB));
                        iV.putExtra("BookName", LastB);
                        iV.putExtra("nwhetherItham", "Remember");
                        if (sdk_int >= Build.VERSION_CODES.S) {
                            pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), iV, fg | 67108864);
                        } else {
                            pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), iV, fg);
                        }
                        
                        
                        String sTitle = s.getStringByName(context,"tjfabwRegim")+" "+s.getStringByName(context,"dcommerHarde");
                        String prefix = s.getStringByName(context,"sfiveDecep");
                        String bookPart = " "+LastB+" "+LC;
                        String suffix = context.getResources().getString(R.string.xformePerfec);
                        String tot = prefix+bookPart+", "+suffix;

                        Spannable sTape = new SpannableString(tot);
                        int ls = prefix.length();
                        int ue = tot.length();
                        // Bold runs from the end of the prefix to the end of the text. With a
                        // 10-character prefix and a 30-character total, characters 10–29 are bold.
                        sTape.setSpan(new StyleSpan(Typeface.BOLD), ls, ue ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Covers a helper that returns 0 instead of throwing.
                        if (noty == 0)
                            noty = R.drawable.exultin_shadrac;

                        NotificationCompat.Builder mNB =
                                new NotificationCompat.Builder(context, channelId)
                                        .setSmallIcon(noty)
                                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                                        .setContentTitle(sTitle)
                                        .setContentText(sTape)
                                        .setAutoCancel(true)
                                        .setContentIntent(pIntent)
                                        .setPriority(Notification.PRIORITY_HIGH)
                                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sTape))
                                        .setSound(mNS);

                        if (sdk_int >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel =
                                    new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                            if (mNT != null) {
                                mNT.createNotificationChannel(notificationChannel);
                            }
                            mNB.setChannelId(channelId);
                        }

                        Notification notification = mNB.build();

                        if (mNT != null)
                            mNT.notify(Integer.parseInt(notifyId), notification);

                    }
                }

            }

            // Action 3 refreshes but does not reschedule.
            if (s.needsRefresh(context))
                s.refresh(context);

        }
    }
}
