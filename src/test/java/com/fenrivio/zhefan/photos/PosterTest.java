/*
 * Opens the poster screen from an event page, changes the first poster's content line through its
 * title dialog and saves the poster, then reads the saved image back from disk. Native graphics
 * mode makes views draw real pixels, so the file can be checked for a near-white corner and dark
 * pixels inside the title's bounds.
 */
package com.fenrivio.zhefan.photos;

import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static com.fenrivio.zhefan.AppTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.live.PictureLiveActivity;
import com.fenrivio.zhefan.live.qr.NewQRLiveActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PosterTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void retitlesThePosterAndSavesItToTheGallery() throws Exception {
        login("13855550001");
        String event = Photos.event("校运会");
        Photos.photo(event, "2024-05-01 12:00:00", new byte[]{61});
        PictureLiveActivity page = Photos.openEvent(event);
        page.findViewById(R.id.tv_picture_live_bottom_qr).performClick();
        NewQRLiveActivity posters = Robolectric.buildActivity(NewQRLiveActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The first poster is a fragment created after the screen loads, so both it and its view
        // are awaited.
        idleUntil(() -> posters.getQr1() != null && posters.getQr1().getView() != null);
        assertEquals("校运会", ((TextView) posters.getQr1().requireView().findViewById(R.id.tv_title)).getText().toString());

        posters.getQr1().requireView().findViewById(R.id.iv_edit).performClick();
        idleUntil(() -> posters.getSupportFragmentManager().findFragmentByTag("settingQrTitleDialog") != null);
        DialogFragment title = (DialogFragment) posters.getSupportFragmentManager().findFragmentByTag("settingQrTitleDialog");
        ((EditText) title.requireView().findViewById(R.id.edt_name_name)).setText("扫码看照片");
        // The dialog's next button applies the text to the poster's content line, not its title.
        title.requireView().findViewById(R.id.tv_name_next).performClick();
        assertEquals("扫码看照片", ((TextView) posters.getQr1().requireView().findViewById(R.id.tv_content)).getText().toString());

        posters.findViewById(R.id.tv_save_qr).performClick();
        // Saving is asynchronous; the toast carries the saved path after its prefix.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("二维码已保存在："));
        // the saved picture looks as the poster does on screen: white behind its title and texts
        BufferedImage saved = ImageIO.read(new File(ShadowToast.getTextOfLatestToast().substring(8)));
        TextView titleView = posters.getQr1().requireView().findViewById(R.id.tv_title);
        // The top-right pixel is background and must be near white.
        assertTrue(brightness(saved.getRGB(saved.getWidth() - 1, 0)) > 240);
        boolean titleShows = false;
        // The title's bounds within its parent serve as pixel coordinates in the saved image; one
        // dark pixel there proves the title was drawn.
        for (int y = titleView.getTop(); y < titleView.getBottom(); y++) {
            for (int x = titleView.getLeft(); x < titleView.getRight(); x++) {
                titleShows |= brightness(saved.getRGB(x, y)) < 128;
            }
        }
        assertTrue(titleShows);
    }

    private static int brightness(int rgb) {
        // Mean of red, green and blue in 0 to 255: white 0xFFFFFF gives 255, black gives 0.
        return ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
    }
}
