/*
 * Shows one intro slide, picked by its position from four parallel resource arrays, and runs the
 * permission step that the slide's title id selects. Tapping the image or the link calls
 * runPermissionStep, which requests the phone-state permission, checks the overlay permission, or
 * opens an autostart or permission-editor settings screen. The application object holds an
 * app-wide pending action. This fragment reads it once in onCreate, replays it when a later slide
 * becomes visible, and then stores its own title id there. Permission results pass through
 * EasyPermissions into the granted and denied callbacks, which log analytics events; a denial also
 * shows a toast.
 */
package app.permissions.slides;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import bible.offline.BibleApp;
import bible.offline.R;

import java.lang.ref.WeakReference;
import java.util.List;

import helper.Analytics;
import helper.AppHelper;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Shows one intro slide, chosen by its position, and runs the permission step that the slide's
 * title stands for. It also receives permission results through the
 * EasyPermissions.PermissionCallbacks callbacks.
 */
public class PermissionSlideFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * The four arrays are parallel: the same position indexes each one, so each needs an entry for
     * every slide position, and all seven backgrounds are the same drawable.
     */
    private static final int[] backgroundIds = {
        R.drawable.rachel_priest,
        R.drawable.rachel_priest,
        R.drawable.rachel_priest,
        R.drawable.rachel_priest,
        R.drawable.rachel_priest,
        R.drawable.rachel_priest,
        R.drawable.rachel_priest
    };
    private static final int[] imageIds = {
            R.drawable.naphta_wouldnt,
            R.drawable.myrrh_valiant,
            R.drawable.brough_egypt,
            R.drawable.cjtoi_answer,
            R.drawable.passove_remain,
            R.drawable.philist_deliver,
            R.drawable.longer_grassh
    };
    /**
     * Title ids also act as the dispatch key: setMenuVisibility, runPermissionStep and
     * applyPermissionAction compare these entries with R.string ids. Reordering them changes which
     * step a slide runs, not just its text.
     */
    private static final int[] titleIds = {
            R.string.lanathotCounted,
            R.string.veasydSalvat,
            R.string.tpriestsKnees,
            R.string.crespectStran,
            R.string.kpdaetReconc,
            R.string.iahithoCultiva,
            R.string.thushaiDepth
    };
    private static final int[] descriptionIds = {
            R.string.fqzkpuJoyful,
            R.string.gincludiEvildoe,
            R.string.ypczmeXydoz,
            R.string.nourselvPorti,
            R.string.oshineDominio,
            R.string.oshineDominio,
            R.string.cinhabCounse
    };
    /**
     * Captured in onCreate. If the fragment is not attached yet it stays null, and prefs and
     * fontSize keep their defaults.
     */
    private Context context;
    /**
     * Holds the digits placed after "1." to form the font scale in onResume.
     */
    private int fontSize;
    private int position;
    private SharedPreferences prefs;
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Holds a title string id copied from the application object; 0 means none and matches no
     * branch in applyPermissionAction.
     */
    private int pendingAction = 0;
    /**
     * Both values go into the arguments bundle, so they survive re-creation of the fragment;
     * onCreate reads position back under the same "slider-position" key.
     */
    public static PermissionSlideFragment newInstance(int position, int quantity){
        PermissionSlideFragment fragment = new PermissionSlideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("slider-position", position);
        bundle.putInt("slider-quantity", quantity);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Keeps only a weak reference to the fragment; removing pendingRunnable in onPause, onDestroy
     * and runPermissionStep cancels any queued step.
     */
    private final SlideHandler handler = new SlideHandler(this);
    private Runnable pendingRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        context = getContext();
        if (context != null) {
            prefs = appHelper.getPreferences(context);
            // The default comes from a string resource parsed with Integer.parseInt, so that
            // resource must hold a plain integer.
            fontSize = prefs.getInt("fontSize",
                    Integer.parseInt(context.getString(R.string.lmelchiEvenin)));
        }
        // Read only once, so setPendingAction calls made by other slides after this point do not
        // change this fragment's copy.
        pendingAction = ((BibleApp) requireActivity().getApplication()).getPendingAction();
        if (getArguments() != null) {
            position = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.himsel_partner, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both the local copy and the app-wide value, so a slide shown later does not
        // replay this one's step.
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        pendingAction = 0;
        ((BibleApp) requireActivity().getApplication()).setPendingAction(0);
    }
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);

        // The first slide is excluded. For example, if the app held R.string.crespectStran when
        // this fragment was created, becoming visible calls checkOverlayPermission. The app value
        // is then replaced by this slide's title, but only if that title is one of the five ids
        // listed below.
        if (isVisibleToUser && position > 0) {
            applyPermissionAction(pendingAction);
            // Titles lanathotCounted and thushaiDepth are not stored, so showing those slides
            // leaves the app-wide pending action as it was.
            if (titleIds[position] == R.string.veasydSalvat
                    || titleIds[position] == R.string.tpriestsKnees
                    || titleIds[position] == R.string.crespectStran
                    || titleIds[position] == R.string.kpdaetReconc
                    || titleIds[position] == R.string.iahithoCultiva
            ) {
                ((BibleApp) requireActivity().getApplication()).setPendingAction(titleIds[position]);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
    }
    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            // Builds a float from text: fontSize 2 gives "1.2f", which parseFloat reads as 1.2;
            // fontSize 15 gives 1.15; and fontSize 0 gives 1.0.
            final String fontScale = "1." + fontSize + "f";
            appHelper.applyFontScale(context, getResources()
                    .getConfiguration(), Float.parseFloat(fontScale));
        }
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    private static class SlideHandler extends Handler {
        private final WeakReference<PermissionSlideFragment> fragment;
        public SlideHandler(PermissionSlideFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the context saved in onCreate, and the position from the arguments selects the
        // entry in every array.
        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[position]));

        TextView title = view.findViewById(R.id.mangryRebelli);
        TextView description = view.findViewById(R.id.description);
        ImageView imageView = view.findViewById(R.id.afloweHonor);

        title.setText(titleIds[position]);
        description.setText(descriptionIds[position]);
        imageView.setImageResource(imageIds[position]);
        TextView linkView = view.findViewById(R.id.qokeaqConte);

        // The link is hidden on the slide titled lanathotCounted. On the slide titled thushaiDepth
        // its text becomes rraisesShulam, which the click handler below checks for.
        if (linkView != null) {
            if (titleIds[position] == R.string.lanathotCounted) {
                linkView.setVisibility(View.GONE);
            } else if (titleIds[position] == R.string.thushaiDepth) {
                linkView.setText(getText(R.string.rraisesShulam));
            }
        }
        if (linkView != null) {
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The branch is chosen by comparing the link's current text, not the slide
                    // position. Only a link showing the rraisesShulam text opens the dialog; any
                    // other link text runs the slide's permission step.
                    if (linkView.getText().toString().contentEquals(context
                            .getText(R.string.rraisesShulam))) {
                        // setCancelable(false) makes the user pick a button. The negative button
                        // has a null listener, so it only closes the dialog.
                        new AlertDialog.Builder(context,
                                R.style.jalreadyFooli).setTitle(context
                                        .getString(R.string.wsyvadMeasur))
                                .setMessage(context
                                        .getString(R.string.mjeroboDeferre))
                                .setCancelable(false)
                                .setPositiveButton(context
                                        .getString(R.string.hmachiPhilis), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // Writes the "neverPermissions" flag only when prefs was
                                        // set up in onCreate; the analytics event is logged either
                                        // way.
                                        if (prefs != null) {
                                            prefs.edit().putBoolean("neverPermissions", true).apply();
                                        }
                                        analytics.logEvent(context,
                                                "Intro", "Click", "Never permissions");
                                }
                        }).setNegativeButton(context
                                        .getString(R.string.tdonkeyLovin), null).show();
                    } else {
                        runPermissionStep(position);
                    }
                }
            });
        }
        // The image runs the same step as a link that does not show the dialog text.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runPermissionStep(position);
            }
        });

    }
    /**
     * Cancels any queued runnable, then dispatches on this position's title id. Titles
     * lanathotCounted and thushaiDepth match no branch, so for them the method only does the
     * cancel.
     */
    public void runPermissionStep(int position) {
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);

        if (titleIds[position] == R.string.tpriestsKnees) {

            requestPhoneStatePermission();

        } else if (titleIds[position] == R.string.crespectStran) {

            // Logs a grant only when the check returns true. When it returns false nothing is
            // logged here; onActivityResult shows a toast if overlays are still not allowed.
            if (appHelper.checkOverlayPermission(context, this))
                // Permission granted
                analytics.logEvent(context,
                        "Permission", "Overlay", "Granted");

        } else if (titleIds[position] == R.string.kpdaetReconc) {

            // Open the first autostart settings screen this device can handle
            for (Intent intent : appHelper.autostartIntents) {
                // resolveActivity returns non-null only when some activity can handle the intent.
                // The break starts just the first match, and when nothing matches no preference is
                // written.
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                        != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        // Two stores are written: the app's own prefs get the integer flag set to
                        // 1, and the default shared preferences get "pref_perm_autostart". Both
                        // are written only after an activity was started.
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }

        } else if (titleIds[position] == R.string.iahithoCultiva) {

            // The component is named explicitly, and this app's package name goes in
            // "extra_pkgname" so the editor opens for this app.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed to EasyPermissions.onRequestPermissionsResult with this fragment as
        // the callback, which is how onPermissionsGranted and onPermissionsDenied get called.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs the same steps as runPermissionStep, but takes a string id directly, does not cancel a
     * queued runnable, and logs nothing when the overlay check returns true. 0 or any other id
     * does nothing.
     */
    private void applyPermissionAction(int stringId) {
        if (stringId == R.string.tpriestsKnees) {

            requestPhoneStatePermission();

        } else if (stringId == R.string.crespectStran) {

            appHelper.checkOverlayPermission(context, this);

        } else if (stringId == R.string.kpdaetReconc) {

            for (Intent intent : appHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                        != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }

        } else if (stringId == R.string.iahithoCultiva) {

            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked for every request code. Below API 23 canDrawOverlays is not called and no toast
        // is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context,
                        String.valueOf(getResources()
                                .getText(R.string.yseedLemue)), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Called from both dispatchers for the tpriestsKnees title.
     */
    private void requestPhoneStatePermission() {
        final String phoneStatePerm = Manifest.permission.READ_PHONE_STATE;
        // A request is made only when the permission is not already held. Code 35 must match the
        // branches in onPermissionsGranted and onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(context, phoneStatePerm)) {
            EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context,
                    this, 35, phoneStatePerm));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only codes 25 and 35 are mapped to labels; any other code logs nothing here.
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Granted");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Denied");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Denied");
        }

        // Shown after every denial, whatever the request code, and after the matching event (if
        // any) has been logged.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.yseedLemue)),
                Toast.LENGTH_LONG).show();
    }
}
