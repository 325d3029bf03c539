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

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PosterTest {

    @Test
    public void retitlesThePosterAndSavesItToTheGallery() throws Exception {
        login("13855550001");
        String event = Photos.event("校运会");
        Photos.photo(event, "2024-05-01 12:00:00", new byte[]{61});
        PictureLiveActivity page = Photos.openEvent(event);
        page.findViewById(R.id.tv_picture_live_bottom_qr).performClick();
        NewQRLiveActivity posters = Robolectric.buildActivity(NewQRLiveActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        idleUntil(() -> posters.getQr1() != null && posters.getQr1().getView() != null);
        assertEquals("校运会", ((TextView) posters.getQr1().requireView().findViewById(R.id.tv_title)).getText().toString());

        posters.getQr1().requireView().findViewById(R.id.iv_edit).performClick();
        idleUntil(() -> posters.getSupportFragmentManager().findFragmentByTag("settingQrTitleDialog") != null);
        DialogFragment title = (DialogFragment) posters.getSupportFragmentManager().findFragmentByTag("settingQrTitleDialog");
        ((EditText) title.requireView().findViewById(R.id.edt_name_name)).setText("扫码看照片");
        title.requireView().findViewById(R.id.tv_name_next).performClick();
        assertEquals("扫码看照片", ((TextView) posters.getQr1().requireView().findViewById(R.id.tv_content)).getText().toString());

        posters.findViewById(R.id.tv_save_qr).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("二维码已保存在："));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(8)).length() > 0);
    }
}
