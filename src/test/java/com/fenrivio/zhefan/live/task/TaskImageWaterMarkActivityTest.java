/*
 * Exercises the watermark screens by handing them a real image file as a picker result and reading
 * back the marks they return. picture and picked build the file and the picker's result intent and
 * are reused by the create-screen test for its cover. edit opens TaskImageWaterMarkActivity on a
 * list of marks, optionally adds a picked image, waits until the mark is drawn, lets the caller
 * inspect the canvas, confirms and returns the result list. The last test checks that the
 * text-mark screen passes existing image marks on when it starts the next screen.
 */
package com.fenrivio.zhefan.live.task;

import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.request.ImageMarksBean;
import com.fenrivio.zhefan.api.request.WaterMarksResult;
import com.fenrivio.zhefan.live.task.view.ImageMoveView;
import com.fenrivio.zhefan.live.task.view.MoveViewLayout;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TaskImageWaterMarkActivityTest {

    /** A real image file, as the picker would hand it over. */
    static File picture() throws Exception {
        File f = File.createTempFile("pick", ".png");
        // A blank 80 by 40 RGB PNG written with ImageIO on the JVM, enough to decode and upload as
        // a real file.
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The picker's result for one picked file. */
    static Intent picked(File f) {
        LocalMedia media = new LocalMedia();
        media.setRealPath(f.getPath());
        ArrayList<LocalMedia> list = new ArrayList<>();
        // The list holds a single item, so each call adds exactly one mark.
        list.add(media);
        return new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, list);
    }

    /** Opens the editor on these marks, waits until every mark is drawn and confirms; returns the result. */
    static ArrayList<WaterMarksResult> edit(ArrayList<WaterMarksResult> marks, File picked) {
        // A no-op callback for callers that only need the returned marks.
        return edit(marks, picked, canvas -> { });
    }

    static ArrayList<WaterMarksResult> edit(ArrayList<WaterMarksResult> marks, File picked, Consumer<MoveViewLayout> drawn) {
        // Passing null marks opens the editor with none, as the upload test does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskImageWaterMarkActivity.class).putExtra("waterMarksResults", marks);
        ActivityController<TaskImageWaterMarkActivity> c = Robolectric.buildActivity(TaskImageWaterMarkActivity.class, intent).setup();
        TaskImageWaterMarkActivity a = c.get();
        MoveViewLayout canvas = a.findViewById(R.id.create_task_top_water_image_content);
        // The canvas background is the sample photo; waiting for it before handing over the picked
        // file means the mark is placed on a canvas that already has its photo.
        idleUntil(() -> canvas.getBackground() != null);
        if (picked != null) a.onActivityResult(188, Activity.RESULT_OK, picked(picked));
        // The mark counts as drawn only with exactly one child, its image loaded (width above 0)
        // and the view itself laid out; checking earlier would see a zero-size view.
        idleUntil(() -> canvas.getChildCount() == 1 && ((ImageMoveView) canvas.getChildAt(0)).getImageWidth() > 0
                && canvas.getChildAt(0).getWidth() > 0);
        // The callback runs after layout and before confirm, so it sees the mark where the editor
        // placed it.
        drawn.accept(canvas);
        a.findViewById(R.id.create_task_top_water_image_sure).performClick();
        // Marks come back under the same extra key they went in with.
        ArrayList<WaterMarksResult> r = (ArrayList<WaterMarksResult>) shadowOf(a).getResultIntent().getSerializableExtra("waterMarksResults");
        c.destroy();
        return r;
    }

    @Test
    public void addsAnUploadedImageMark() throws Exception {
        login("13900000421");
        File picked = picture();
        ArrayList<WaterMarksResult> r = edit(null, picked);
        assertEquals(1, r.size());
        ImageMarksBean mark = r.get(0).getImage();
        // An uploaded image becomes one type 3 mark with SouthEast as its starting corner, and its
        // bytes are stored under images/ plus its uid and .jpg.
        assertEquals(3, r.get(0).getType());
        assertEquals("SouthEast", mark.getGravity());
        assertArrayEquals(Files.readAllBytes(picked.toPath()), backend().storedObject("images/" + mark.getUid() + ".jpg"));
    }

    @Test
    public void keepsAMarkAtItsCornerAndOffsetOnThePhoto() throws Exception {
        // No file is picked later, so this is the only mark; its gravity, offsets and scale must
        // survive the open-and-confirm round trip.
        ImageMarksBean mark = new ImageMarksBean("u1", null, picture().getPath(), "SouthWest", 0.1f, 0.05f, 0.2f, 100);
        WaterMarksResult w = new WaterMarksResult();
        w.setType(3);
        w.setImage(mark);
        ArrayList<WaterMarksResult> marks = new ArrayList<>();
        marks.add(w);
        ImageMarksBean back = edit(marks, null, canvas -> {
            // the canvas is the sample photo as shown: the mark sits 5% of its height above its bottom
            int photoHeight = ((BitmapDrawable) canvas.getBackground()).getBitmap().getHeight();
            assertEquals(photoHeight, canvas.getHeight(), 1);
            ImageMoveView view = (ImageMoveView) canvas.getChildAt(0);
            int contentHeight = (int) (view.getImageHeight() * view.getScale());
            // Worked example: for a photo 400 px tall and content 60 px tall, the top is 400 - 20
            // - 60 = 320; the 2 px tolerance absorbs the int truncation of both terms.
            assertEquals(photoHeight - (int) (0.05f * photoHeight) - contentHeight, view.getTop(), 2);
        }).get(0).getImage();
        assertEquals("SouthWest", back.getGravity());
        // Offsets and scale are compared within 0.01, so small float drift through the editor
        // still passes.
        assertEquals(0.1f, back.getDx(), 0.01f);
        assertEquals(0.05f, back.getDy(), 0.01f);
        assertEquals(0.2f, back.getScale(), 0.01f);
    }

    @Test
    public void turningTheTextMarkOnKeepsTheImageMarks() {
        WaterMarksResult image = new WaterMarksResult();
        image.setType(3);
        ArrayList<WaterMarksResult> marks = new ArrayList<>();
        marks.add(image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskWaterMarkActivity.class).putExtra("waterMarksResults", marks);
        TaskWaterMarkActivity a = Robolectric.buildActivity(TaskWaterMarkActivity.class, intent).setup().get();
        // Pressing the toggle and then add starts the next screen, whose intent must carry the
        // existing type 3 mark first and a type 1 mark appended after it.
        a.findViewById(R.id.create_task_watermark_btn).performClick();
        a.findViewById(R.id.create_task_watermark_add).performClick();
        ArrayList<WaterMarksResult> r = (ArrayList<WaterMarksResult>) shadowOf(a).getNextStartedActivity().getSerializableExtra("waterMarksResults");
        assertEquals(2, r.size());
        assertEquals(3, r.get(0).getType());
        assertEquals(1, r.get(1).getType());
    }
}
