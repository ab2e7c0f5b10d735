package bible.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import helper.Analytics;
import helper.AppHelper;
import helper.BibleDatabase;

/**
 * Base of the app's screens. The fields stand under every name the screens use for them.
 */
public class BaseActivity extends AppCompatActivity {

    // The Activity itself, so dialogs and inflation get a themed window context.
    protected Context context;
    protected Context appContext;
    // The "BiblePreferences" file.
    protected SharedPreferences prefs;
    protected SharedPreferences preferences;
    protected AppHelper appHelper;
    protected AppHelper helper;
    protected AppHelper utils;
    protected Analytics analytics;
    protected BibleDatabase database;
    protected BibleDatabase dataHelper;
    protected BibleDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        appContext = this;
        appHelper = AppHelper.INSTANCE;
        helper = appHelper;
        utils = appHelper;
        analytics = Analytics.INSTANCE;
        prefs = appHelper.getPreferences(this);
        preferences = prefs;
        database = BibleDatabase.getInstance(this);
        if (!database.isOpen())
            database.open();
        dataHelper = database;
        db = database;
        super.onCreate(savedInstanceState);
    }
}
