/*
 * The process-wide holder. onCreate publishes the instance, prepares preferences, registers for
 * bus events and installs a lifecycle listener that tracks live activities. The token lives in
 * preferences and survives restarts, while the user, camera and task id are held only in memory. A
 * 401 event ends the session and opens the registration screen, and removeActivityNoOne closes
 * every screen but one.
 */
package com.fenrivio.zhefan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenrivio.ptp.ptp.Camera;
import com.fenrivio.zhefan.api.result.UserInfoResult;
import com.fenrivio.zhefan.login.RegisterActivity;
import com.fenrivio.zhefan.service.UploadImageService;
import com.fenrivio.zhefan.utils.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the logged-in user, the token (kept across restarts), the connected
 * camera and the event that camera shots are uploaded to, and tracks the open activities.
 */
public class ZheFanApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance callers depend on the application having started.
     */
    private static ZheFanApplication instance;

    /**
     * Holds each activity from its creation until its destruction, in creation order.
     */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Kept only in memory and lost when the process ends.
     */
    private Camera camera;

    /**
     * Starts empty rather than null.
     */
    private String taskUuid = "";

    public UserInfoResult userInfo;

    public boolean isShowTipDialog;

    public boolean faceBeautyEnable;

    public String registerMessage;

    public String contactInformation;

    public String location;

    public String nickname;

    public String after_sales_service_wechat;

    public String after_sales_service_mobile;

    public static ZheFanApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Initialised before anything reads the token through getToken.
        SharedPreferenceUtils.init(this);
        // Registered for the whole process lifetime so that onFinish401 receives every
        // Finish401Event.
        EventBus.getDefault().register(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * The session expired (the backend answered 401): the screens close themselves; this ends the
     * session as log out does and opens the login screen, once per expired token.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinish401(Finish401Event event) {
        // Several failed requests can each post the event. The first clears the token, and the
        // rest stop here.
        if (TextUtils.isEmpty(getToken())) {
            return;
        }
        setToken("");
        userInfo = null;
        UploadImageService.stop(this);
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the Application
        // context instead of an activity.
        startActivity(new Intent(this, RegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public String getToken() {
        return SharedPreferenceUtils.getString("token", "");
    }

    /**
     * Null is stored as empty, so getToken never returns null and the emptiness check in
     * onFinish401 holds.
     */
    public void setToken(String token) {
        SharedPreferenceUtils.put("token", token == null ? "" : token);
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public String getTaskUuid() {
        return taskUuid;
    }

    public void setTaskUuid(String taskUuid) {
        this.taskUuid = taskUuid;
    }

    public boolean isFaceBeautyEnable() {
        return faceBeautyEnable;
    }

    /**
     * The analytics SDK is not part of this build: nothing is started after the consent.
     */
    public void initUm() {
    }

    /**
     * Finishes every open activity but the given one.
     */
    public void removeActivityNoOne(Activity keep) {
        // Iterates a copy so that removals by onActivityDestroyed can't change the list mid-loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }
}
