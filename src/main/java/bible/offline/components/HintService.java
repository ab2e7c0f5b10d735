package bible.offline.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import helper.AppHelper;

/**
 * Hint service. It only records whether it is running; ToolbarService stops it.
 */
public class HintService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.INSTANCE.setHintServiceActive(this, true);
    }

    @Override
    public void onDestroy() {
        AppHelper.INSTANCE.setHintServiceActive(this, false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
