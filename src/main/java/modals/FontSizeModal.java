/*
 * A single enum constant keeps at most one dialog open: show dismisses the previous one, reads the
 * stored size, and wires a seek bar whose every move resizes a sample line. Nothing is saved until
 * the apply button is pressed. That button writes the seek bar position, then starts either the
 * settings screen or the reading screen. The reading screen gets the book, chapter, verse, chapter
 * count, name and origin, so it reopens at the same place with the new size.
 */
package modals;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bible.offline.R;
import bible.offline.core.SettingsActivity;
import bible.offline.cursedacross.CoverinImpute;
import helper.AppHelper;

/**
 * Text size picker. The stored "fontSize" is one digit (0..9), read by every screen as the font
 * scale "1." + fontSize. Applying it re-opens the screen it came from so the size takes effect:
 * the reading screen at the same book, chapter and verse, or the settings screen (origin 7).
 */
public enum FontSizeModal {
    zconductFulfil;

    /**
     * Keeps the progress to one digit: at 10 the scale string would read 1.10, which parses to 1.1
     * and is smaller than 1.9.
     */
    private static final int MAX_SIZE = 9;
    private static final float SAMPLE_DP = 16f;

    private Dialog dialog;

    public void show(final Context ctx, final int verse, final int book, final int chap, final int chapQuant,
                     final String bookName, final int daily) {
        close();
        final SharedPreferences sizePrefs = AppHelper.INSTANCE.getPreferences(ctx);
        // With no stored size, the default is the integer held in the lmelchiEvenin string
        // resource.
        int current = sizePrefs.getInt("fontSize", Integer.parseInt(ctx.getString(R.string.lmelchiEvenin)));

        View layout = LayoutInflater.from(ctx).inflate(R.layout.part_font_size, null);
        final TextView sample = layout.findViewById(R.id.part_font_sample);
        final SeekBar seekBar = layout.findViewById(R.id.part_font_seek);
        seekBar.setMax(MAX_SIZE);
        // SeekBar clamps the progress to 0..MAX_SIZE, and the sample below reads it back from the
        // bar, so it shows the clamped value.
        seekBar.setProgress(current);
        // The listener is attached only afterwards, so this call draws the first sample.
        showSample(sample, seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showSample(sample, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        dialog = new AlertDialog.Builder(ctx, R.style.jalreadyFooli)
                .setTitle(R.string.part_font_title)
                .setView(layout)
                .setPositiveButton(R.string.part_font_apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Written before the screen starts so that the new screen reads the new
                        // value; apply updates the in-memory preferences at once.
                        sizePrefs.edit().putInt("fontSize", seekBar.getProgress()).apply();
                        Intent intent;
                        if (daily == 7) {
                            intent = new Intent(ctx, SettingsActivity.class);
                        } else {
                            intent = new Intent(ctx, CoverinImpute.class);
                            intent.putExtra("Book", book);
                            intent.putExtra("Chap", chap);
                            intent.putExtra("Ver", verse);
                            intent.putExtra("ChapQuant", chapQuant);
                            intent.putExtra("BookName", bookName);
                            intent.putExtra("Daily", daily);
                            intent.putExtra("nwhetherItham", "After");
                        }
                        // CLEAR_TOP finishes the open screen and starts it again with the new scale.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ctx.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.part_cancel, null)
                .create();
        dialog.show();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static void showSample(TextView sample, int size) {
        // Appends the digit after "1." to form the scale: size 3 gives 1.3, so the sample is 16 ×
        // 1.3 = 20.8 dp, while size 0 leaves it at 16 dp.
        sample.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SAMPLE_DP * Float.parseFloat("1." + size));
    }
}
