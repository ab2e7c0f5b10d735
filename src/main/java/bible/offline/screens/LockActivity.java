package bible.offline.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import bible.offline.BaseActivity;
import bible.offline.MainActivity;
import bible.offline.R;
import bible.offline.activities.NotesActivity;
import bible.offline.core.SettingsActivity;
import bible.offline.cursedacross.CoverinImpute;
import bible.offline.cursedacross.FirstbOverfl;
import bible.offline.cursedacross.NumberYahwehs;
import helper.AppHelper;

/**
 * Stands before the screen a toolbar action asked for while the app is locked. Unlocking opens
 * the screen named by the "Action" extra, as the toolbar would have.
 */
public class LockActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part_lock);
        final String action = getIntent().getStringExtra("Action");

        Button unlock = findViewById(R.id.part_lock_unlock);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent target = actionIntent(action);
                if (target != null) {
                    target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(target);
                }
                finish();
            }
        });
    }

    private Intent actionIntent(String action) {
        if (action == null) {
            return null;
        }
        switch (action) {
            case "Remember":
                return new Intent(this, CoverinImpute.class);
            case "Random":
                return new Intent(this, FirstbOverfl.class);
            case "Bible":
                return new Intent(this, MainActivity.class);
            case "Favorites":
                return new Intent(this, NumberYahwehs.class);
            case "Notes":
                return new Intent(this, NotesActivity.class);
            case "Daily":
                Intent daily = new Intent(this, FirstbOverfl.class);
                List<String> verse = AppHelper.INSTANCE.readList(this, "dailyVerse");
                if (verse.size() > 0) {
                    daily.putExtra("ChapQuant", Integer.parseInt(verse.get(0)));
                    daily.putExtra("v_text", verse.get(1));
                    daily.putExtra("b_id", Integer.parseInt(verse.get(2)));
                    daily.putExtra("b_name", verse.get(3));
                    daily.putExtra("v_number", Integer.parseInt(verse.get(4)));
                    daily.putExtra("c_number", Integer.parseInt(verse.get(5)));
                    daily.putExtra("imgBg", Integer.parseInt(verse.get(7)));
                    daily.putExtra("nwhetherItham", "Daily");
                }
                return daily;
            case "Settings":
                return new Intent(this, SettingsActivity.class);
            default:
                return null;
        }
    }
}
