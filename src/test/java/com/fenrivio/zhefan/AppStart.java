/*
 * Walks the app from the splash screen onward by doing what the phone's system would. next turns
 * each recorded activity start into a built activity. runServices turns recorded service starts
 * into created, started and bound services. answerDialog clicks through whatever dialog is
 * showing. Every step first idles the main looper through idleUntil, because network results reach
 * the screens there, and show and save capture a screen after forcing a layout at its current
 * size. Each later step reads views of screens built by earlier ones, so the steps must run in the
 * order the app needs.
 */
package com.fenrivio.zhefan;

import static com.fenrivio.zhefan.AppTestSupport.backend;
import static com.fenrivio.zhefan.AppTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivio.ptp.standin.FakeCamera;
import com.fenrivio.zhefan.live.PictureLiveActivity;
import com.fenrivio.zhefan.upload.UploadActivity;

import com.fenrivio.zhefan.login.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this machine. Robolectric is the host: TestZheFanApplication starts the
 * backend stand-in and points the app at it, the launcher runs as on a phone, and each screen
 * reached is printed and saved as target/screenshots/NN-Name.png. Not a test (surefire's default
 * patterns skip it); the README's start command runs it:
 * mvn -B -ntp test -Dtest=AppStart [-Dphone=13800000000 [-Dcamera=true]]
 * With a phone number it logs in through the stand-in, typing the SMS code the stand-in sent,
 * creates an event on the create screen, agrees to the paid-download terms and opens the event
 * and its upload screen. With camera=true it then plugs the stand-in USB camera in and takes a
 * picture on it, which the upload screen queues and sends to the backend stand-in. As the phone's
 * system would, the start runs the services the app starts and binds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = FakeCamera.Connection.class)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Service controllers by class name, so a service already created is only started again and
     * never rebuilt.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Counts screenshots and gives each file its two-digit prefix.
     */
    private int shot;

    @Test
    public void start() throws IOException {
        System.out.println("backend stand-in at " + backend().baseUrl());
        // setup creates, starts and resumes the splash screen.
        Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        screen = show(next(screen));                       // the intro, on the first launches
        // The intro's button is present only while the intro shows; without it the screen reached
        // is already the login screen.
        if (screen.findViewById(R.id.iv_know) != null) {
            screen.findViewById(R.id.iv_know).performClick();
            screen = show(next(screen));                   // the login screen
        }
        // Each dialog is clicked only if it is showing and has that button, so a consent that is
        // not asked is skipped.
        answerDialog(R.id.tv_agree);                       // privacy consent
        answerDialog(R.id.tv_sure);                        // permission notice
        String phone = System.getProperty("phone");
        // Without a phone number the run ends at the login screen.
        if (phone == null || phone.isEmpty()) {
            return;
        }
        ((EditText) screen.findViewById(R.id.edt_phone)).setText(phone);
        screen.findViewById(R.id.ll_check).performClick();
        screen.findViewById(R.id.btn_send_sms).performClick();
        idleUntil(() -> backend().smsCode(phone) != null);
        ((EditText) screen.findViewById(R.id.edt_code)).setText(backend().smsCode(phone));
        // Captures the filled form before logging in.
        show(screen);
        screen.findViewById(R.id.btn_login).performClick();
        Activity main = show(next(screen));                // the main list of events
        // Robolectric only records service starts, so the services the main screen asked for are
        // run here.
        runServices();

        main.findViewById(R.id.iv_add).performClick();
        Activity create = show(next(main));
        // Each field is set through its dialog: open it, type the value, confirm.
        fill(create, R.id.create_task_task_name, "nameDialog", R.id.edt_name_name, "城市马拉松", R.id.tv_name_next);
        fill(create, R.id.create_task_price_price, "prizeDialog", R.id.edt_prize, "5", R.id.tv_next);
        show(create);
        create.findViewById(R.id.create_task_bottom_create).performClick();
        // The create screen closes itself once the event is created.
        idleUntil(create::isFinishing);
        RecyclerView events = main.findViewById(R.id.rv_main_content);
        // Waits for both data and a bound first row, because the click below needs the row's view
        // holder.
        idleUntil(() -> events.getAdapter().getItemCount() > 0 && events.findViewHolderForAdapterPosition(0) != null);
        show(main);

        events.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity terms = show(next(main));                 // the paid-download agreement, once
        terms.findViewById(R.id.tv_down_pro_agree).performClick();
        // With the agreement given, the same row now opens the event itself.
        events.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity event = show(next(main));
        // The event's details load asynchronously, and the screenshot waits for them.
        idleUntil(() -> ((PictureLiveActivity) event).getTaskDetailBean() != null);
        show(event);
        event.findViewById(R.id.tv_picture_live_image_upload).performClick();
        Activity upload = show(next(event));
        if (!Boolean.getBoolean("camera")) {
            return;
        }
        FakeCamera camera = FakeCamera.plugIn(app, 0x04A9);          // a Canon
        System.out.println("camera plugged in");
        // Plugging the camera in starts services again; services already created only receive the
        // new intent.
        runServices();
        View header = ((UploadActivity) upload).getUploadImageAdapter().getHeaderLayout();
        TextView status = header.findViewById(R.id.tv_upload_camera_status);
        // The camera counts as connected once the header's status is visible and shows the
        // connected text.
        idleUntil(() -> status.getVisibility() == View.VISIBLE && status.getText().toString().startsWith("相机已连接"));
        show(upload);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.takePicture(jpeg.toByteArray());
        System.out.println("picture taken on the camera");
        TextView done = header.findViewById(R.id.tv_upload_top_num);
        // contentEquals is used because getText returns a CharSequence; the wait ends when the
        // counter shows the finished text.
        idleUntil(() -> "上传完毕".contentEquals(done.getText()));
        show(upload);
        upload.onBackPressed();                            // back on the event page: the photo is in the live gallery
        event.onBackPressed();
        events.findViewHolderForAdapterPosition(0).itemView.performClick();
        // No terms screen this time, so the row opens the event directly.
        Activity gallery = next(main);
        // The live gallery loads asynchronously; it must hold at least the uploaded photo.
        idleUntil(() -> !((PictureLiveActivity) gallery).getLiveDetails().isEmpty());
        show(gallery);
    }

    /** Creates the services the app asked for (once each, as Android does), starts them and hands out their binders. */
    private void runServices() {
        // One idle pass lets pending startService calls be recorded before the queue is drained.
        idleUntil(() -> true);
        // Takes recorded starts until none are left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
                // Registers the binder from onBind once, when the service is created, so later
                // bindService calls for this component connect to it.
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
                System.out.println("service: " + intent.getComponent().getShortClassName());
            }
            // Every start, first or repeated, delivers its own intent; the start id passed is
            // always 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private static DialogFragment dialog(Activity screen, String tag) {
        // Null until the dialog fragment has been added under that tag; the cast requires a
        // FragmentActivity.
        return (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void fill(Activity screen, int button, String tag, int field, String value, int confirm) {
        screen.findViewById(button).performClick();
        // The dialog is shown asynchronously, so it is looked up again on each use rather than
        // held.
        idleUntil(() -> dialog(screen, tag) != null);
        ((EditText) dialog(screen, tag).requireView().findViewById(field)).setText(value);
        dialog(screen, tag).requireView().findViewById(confirm).performClick();
    }

    private Activity next(Activity from) {
        // Peeking waits without consuming; only then is the start taken from the queue.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Builds whatever class the intent names, hands it the intent and runs it to resumed.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answerDialog(int button) throws IOException {
        idleUntil(() -> true);
        // The latest dialog may already be dismissed, hence the showing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(button) != null) {
            save(dialog.getWindow().getDecorView(), "Dialog");
            dialog.findViewById(button).performClick();
        }
    }

    private Activity show(Activity activity) throws IOException {
        // Idles first so pending UI work is drawn into the capture.
        idleUntil(() -> true);
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        return activity;
    }

    private void save(View root, String name) throws IOException {
        // Measures exactly at the current size and lays out at the current bounds, so views
        // changed since the last pass are drawn in place; native graphics mode makes the drawing
        // real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Names run 01-SplashActivity.png, 02-…; from the hundredth shot on, the prefix grows to
        // three digits.
        File out = new File(String.format("target/screenshots/%02d-%s.png", ++shot, name));
        // The path is relative to the working directory, and the folder is created on first use.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + name + " -> " + out);
    }
}
