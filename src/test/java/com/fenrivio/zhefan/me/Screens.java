package com.fenrivio.zhefan.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.shadows.ShadowActivity;

/** Steps the screens of this area share in tests: picking a photo through the app's picker. */
final class Screens {

    private Screens() {
    }

    /** Taps the view that opens the picker and returns this file as the picked image. */
    static File pick(Activity screen, int viewId, String name) throws IOException, InterruptedException {
        File file = new File(screen.getCacheDir(), name);
        Files.write(file.toPath(), ("image " + name).getBytes());
        Thread.sleep(850); // the picker ignores a second open within 800 ms of real time
        screen.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(188, picker.requestCode);
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        return file;
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
