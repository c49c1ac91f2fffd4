/*
 * Control screen from which a logged-in user sends fuel/power commands to vehicles or opens
 * command history. Every action first checks the login state and shows a "not logged in" toast
 * instead of acting when it fails. Each time the screen resumes, the vehicle groups and account
 * info are re-read from the private "beidouonline" preferences. The restore and cut actions then
 * start the vehicle selection screen with both objects and a command code. The tracking action
 * only shows a "not supported" toast.
 */
package com.dordatia.beidouonline.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.common.util.AccountUtil;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.control.activity.ControHistoryActivity;
import com.dordatia.beidouonline.main.entity.AccountInfo;

import java.util.ArrayList;

/**
 * 软件控制主界面
 */
public class ControlActivity extends Activity {


    /**
     * Each action has both a row layout and a button; they get the same listener, so tapping
     * either one does the same thing.
     */
    private Button btnHistory;
    private LinearLayout llRecoveroil;
    private LinearLayout llCutoffoil;
    private LinearLayout llTracking;
    private Button btnRecoveroil;
    private Button btnCutoffoil;
    private Button btnTracking;

    /**
     * Integer codes sent as the "control_command" extra so one selection screen serves both
     * actions: 1 restores fuel/power and 2 cuts it.
     */
    public static final int COMMAND_RECOVEROIL = 1;
    public static final int COMMAND_CUTOFFOIL = 2;

    /**
     * Refreshed in onResume, so the values passed on reflect the latest saved login data. This
     * also covers a login made on another screen while this one was paused.
     */
    private ArrayList<VehicleType> vehicleTypes;
    private AccountInfo accountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        // Views must be looked up before listeners are attached, because initializeListener
        // dereferences these fields.
        initializeView();
        initializeListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so the extras always hold the current
        // stored vehicles and account.
        loadUserVehicles();
        initAccountInfo();
    }

    private void initializeView() {
        btnHistory = (Button) this.findViewById(R.id.btn_history);
        llRecoveroil = (LinearLayout) this.findViewById(R.id.ll_recoveroil);
        llCutoffoil = (LinearLayout) this.findViewById(R.id.ll_cutoffoil);
        llTracking = (LinearLayout) this.findViewById(R.id.ll_tracking);

        btnRecoveroil = (Button) this.findViewById(R.id.btn_recoveroil);
        btnCutoffoil = (Button) this.findViewById(R.id.btn_cutoffoil);
        btnTracking = (Button) this.findViewById(R.id.btn_tracking);
    }

    private void initializeListener() {
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked on each click, not once at creation, because the user may log
                // in or out while this screen exists.
                if (!AccountUtil.checkLogin(getApplicationContext())) {
                    ToastUtil.showToast(getApplicationContext(), "您还没有登录");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ControlActivity.this,
                            ControHistoryActivity.class);
                    startActivity(intent);
                }
            }
        });

        /**
         * 恢复油电按钮
         */
        View.OnClickListener recoverOilListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountUtil.checkLogin(getApplicationContext())) {
                    ToastUtil.showToast(getApplicationContext(), "您还没有登录");
                } else {
                    openRecoverOilSelection();
                }
            }
        };
        // Same login gate as the restore listener; it differs only in launching the selection with
        // the cut command.
        View.OnClickListener cutoffOilListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountUtil.checkLogin(getApplicationContext())) {
                    ToastUtil.showToast(getApplicationContext(), "您还没有登录");
                } else {
                    openCutoffOilSelection();
                }
            }
        };
        View.OnClickListener trackingListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountUtil.checkLogin(getApplicationContext())) {
                    ToastUtil.showToast(getApplicationContext(), "您还没有登录");
                } else {
                    // Tracking has no implementation; a logged-in user only gets a "feature not
                    // supported yet" toast.
                    ToastUtil.showToast(ControlActivity.this, "此功能暂不支持");
                }
            }
        };
        // Each listener instance is shared by a row and its button.
        llRecoveroil.setOnClickListener(recoverOilListener);
        btnRecoveroil.setOnClickListener(recoverOilListener);
        llCutoffoil.setOnClickListener(cutoffOilListener);
        btnCutoffoil.setOnClickListener(cutoffOilListener);
        llTracking.setOnClickListener(trackingListener);
        btnTracking.setOnClickListener(trackingListener);
    }

    protected void openCutoffOilSelection() {
        Intent intent = new Intent();
        intent.setClass(ControlActivity.this,
                VehicleSelectionFCActivity.class);
        intent.putExtra("vehicleTypes", vehicleTypes);
        intent.putExtra("accountInfo", accountInfo);
        // Tells the selection screen which command to perform; the open methods differ only in
        // this value.
        intent.putExtra("control_command", COMMAND_CUTOFFOIL);//自定义命令，区分恢复油电和切断油电
        startActivity(intent);
    }

    protected void openRecoverOilSelection() {
        Intent intent = new Intent();
        intent.setClass(ControlActivity.this,
                VehicleSelectionFCActivity.class);
        intent.putExtra("vehicleTypes", vehicleTypes);
        intent.putExtra("accountInfo", accountInfo);
        intent.putExtra("control_command", COMMAND_RECOVEROIL);//自定义命令，区分恢复油电和切断油电
        startActivity(intent);
    }

    /**
     * 读取车辆信息
     */
    private void loadUserVehicles() {
        // Reads the same preferences file and key that initAccountInfo uses, in private mode.
        SharedPreferences sp = getSharedPreferences(
                "beidouonline", Context.MODE_PRIVATE);
        /*获取车辆组信息*/
        String vehicleinfoJson = sp.getString("vehicleinfoJson", "{}");
        // When no vehicle data has been saved yet, the "{}" default is what gets parsed.
        vehicleTypes = JsonUtil.parseVehicleGroup(vehicleinfoJson);
    }

    /**
     * 初始化账户信息
     */
    private void initAccountInfo() {
        SharedPreferences sp = getSharedPreferences(
                "beidouonline", Context.MODE_PRIVATE);
        /*获取登录账户信息*/
        String accountInfoJson = sp.getString("accountInfoJson", "{}");
        // As with the vehicles, "{}" is parsed when no account has been stored.
        accountInfo = JsonUtil.parseAccountInfo(accountInfoJson);
    }
}
