/*
 * Drives a screen's photo picker without its real UI: a click opens the picker, the recorded start
 * is answered with a result naming a file written into the screen's cache, and the helper waits
 * until the screen's upload dialog closes. Static time guards of the picker library are reset by
 * reflection, so taps and toasts in quick succession are not swallowed.
 */
package com.fenrivio.zhefan.me;

import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.luck.picture.lib.tools.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Steps the screens of this area share in tests: picking (and uploading) a photo through the app's picker. */
public final class Screens {

    private Screens() {
    }

    /** Taps the view that opens the picker and returns this file as the picked image. */
    static File pick(Activity screen, int viewId, String name) throws IOException {
        File file = new File(screen.getCacheDir(), name);
        // Content differs per name, e.g. "image front.jpg", so uploaded copies can be told apart.
        Files.write(file.toPath(), ("image " + name).getBytes());
        // Cleared before every click, since two picks in one test would otherwise fall inside the
        // library's double-click window.
        clearGuard(DoubleUtils.class, "lastClickTime");
        screen.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The result below is delivered under this same intent, so it must be the start made with
        // this request code.
        assertEquals(188, picker.requestCode);
        shadowOf(screen).getNextStartedActivity(); // the same start, off the plain list too
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        // A single LocalMedia whose real path is the written file, packed as the picker would
        // return it.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the screen's upload is done
        return file;
    }

    /**
     * The picker library ignores a second open within 800 ms and drops a toast within 1.5 s of the
     * last (real time, static): each step of a test starts from a clear state instead of waiting.
     */
    static void clearGuard(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            // A static field, so no instance is passed; zero puts the last event far in the past.
            f.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test at once instead of leaving the guard
            // set.
            throw new IllegalStateException(e);
        }
    }

    public static void clearToastGuard() {
        clearGuard(ToastUtils.class, "lastToastTime");
    }

    static boolean shown(View view) {
        // INVISIBLE and GONE both count as not shown.
        return view.getVisibility() == View.VISIBLE;
    }
}
