/*
 * Shows, in a landscape six-column table, how a task's revenue is split among its members, loaded
 * from the server for the uuid passed in the starting intent. start builds that intent; onCreate
 * reads the uuid, wires the back button, configures the grid's columns through setDataView and
 * then calls initData. initData requests the task income, turns each member record into a DataBean
 * of display strings held in dataSource, and hands the list to the grid. A loading dialog covers
 * the request from subscription until success or error.
 */
package com.fenrivio.zhefan.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.ApiModel;
import com.fenrivio.zhefan.api.result.MembersInfo;
import com.fenrivio.zhefan.api.result.TaskIncomeInfo;
import com.fenrivio.zhefan.base.BaseActivity;
import com.fenrivio.zhefan.dataview.datagridview.DataGridView;
import com.fenrivio.zhefan.utils.NumberUtils2;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务统计数据
 */
public class StatisticsDataActivity extends BaseActivity {
    private DataGridView mDataGridView;
    /**
     * Reused row list; it is cleared before each fill, so a repeated result does not duplicate
     * rows.
     */
    private ArrayList<DataBean> dataSource = new ArrayList<>();
    private ImageView back;
    private String uuid;

    public static void start(Context context, String uuid) {
        // The "uuid" extra key must match the one read in onCreate.
        Intent intent = new Intent(context, StatisticsDataActivity.class);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_data);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        uuid = getIntent().getStringExtra("uuid");
        if (TextUtils.isEmpty(uuid)) {
            toast("数据出错，请重新打开");
            finish();
        }
        back = findViewById(R.id.iv_back);
        mDataGridView = findViewById(R.id.data_view);
        back.setOnClickListener(v -> finish());
        // The grid layout is configured before the request starts; initDataGridView runs only
        // later, in the success callback, once rows exist.
        setDataView();
        initData();
    }

    private void initData() {
        // Single-value request tied to the activity through BaseActivity's bindToLifecycle.
        ApiModel.Companion.getInstance().getTaskIncome(uuid)
                .compose(bindToLifecycle())
                .subscribe(new SingleObserver<TaskIncomeInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(TaskIncomeInfo info) {
                        dismissLoadingDialog();
                        // A missing response, revenue or member list, or an empty one, ends here
                        // with the dialog already dismissed and the grid left as it was.
                        if (info == null) return;
                        if (info.getRevenue() == null) return;
                        if (info.getRevenue().getMembers() == null || info.getRevenue().getMembers().isEmpty())
                            return;
                        List<MembersInfo> list = info.getRevenue().getMembers();
                        dataSource.clear();
                        for (MembersInfo members : list) {
                            DataBean bean = new DataBean();
                            // Revenue is divided by 100 into yuan, so 1234 becomes "12.34元".
                            bean.setIncome(members.getRevenue() / 100.0 + "元");
                            // Percentage is scaled by 100 before formatting, so 0.25 is passed as
                            // 25.0 and shown with a "%" suffix.
                            bean.setProportion(NumberUtils2.INSTANCE.formatGoldNum(members.getPercentage() * 100.0) + "%");
                            bean.setPhoto(members.getPhoto_count() + "张");
                            // Without a member object the row keeps only income, share and photo
                            // count.
                            if (members.getMember() != null){
                                bean.setNick(members.getMember().getNickname());
                                bean.setPhone(members.getMember().getMobile());
                                // Types 0 to 3 map to photographer, creator, beneficiary and
                                // platform labels; any other value leaves the type cell unset.
                                switch (members.getMember().getType()){
                                    case 0:
                                        bean.setType("摄影师");
                                        break;
                                    case 1:
                                        bean.setType("创建人");
                                        break;
                                    case 2:
                                        bean.setType("受益人");
                                        break;
                                    case 3:
                                        bean.setType("平台");
                                        break;
                                }
                            }

                            dataSource.add(bean);
                        }
                        // Grid data is replaced and rebuilt only when at least one row was
                        // produced.
                        if (!dataSource.isEmpty()) {
                            mDataGridView.setDataSource(dataSource);
                            mDataGridView.initDataGridView();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoadingDialog();
                        // The error's message is shown as it is.
                        toast(e.getMessage());
                    }
                });
    }

    private void setDataView() {
        // The six entries in each array below line up by index: header text, DataBean field name
        // and cell view class for the same column.
        mDataGridView.setColunms(6);
        mDataGridView.setHeaderContentByStringId(new int[]{R.string.nick,
                R.string.type,
                R.string.phone,
                R.string.photo,
                R.string.income,
                R.string.proportion});
        mDataGridView.setFieldNames(new String[]{
                "nick",
                "type",
                "phone",
                "photo",
                "income",
                "proportion",
        });
        mDataGridView.setCellContentView(new Class[]{
                TextView.class,
                TextView.class,
                TextView.class,
                TextView.class,
                TextView.class,
                TextView.class});
        //设置选中行
        mDataGridView.setSelectedMode(1);
        // Weights total 7, so the phone column gets twice the share of any other column.
        mDataGridView.setColunmWeight(new float[]{1f, 1f, 2f, 1f, 1f, 1f});
        //行高与表头高度
        mDataGridView.setRowHeight(dp2px(60));
        mDataGridView.setHeaderHeight(dp2px(60));
        //分隔线宽度
        mDataGridView.setDividerSize(dp2px(0.5f));

        mDataGridView.setSlidable(true);//是否支持滑动
    }


    /**
     * Converts dp to whole pixels by truncating; at density 3, 0.5dp gives 1.5, which becomes 1
     * px.
     */
    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Same conversion for sp units, which also follow the user's font scale.
     */
    private int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
