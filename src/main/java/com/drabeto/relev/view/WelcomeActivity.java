/*
 * Shows a splash screen and routes from it by two saved flags. On a first launch with no connected
 * device it fades in a panel with connect and buy buttons; in every other case it opens a tips
 * screen or the main screen after 1.5 seconds and then finishes. Timing runs through
 * WelcomeHandler, which holds the activity weakly and checks that it is still alive before acting.
 * The buy button fetches a link from the server and opens it, and Back closes the Bluetooth
 * connection and exits the process.
 */
package com.drabeto.relev.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drabeto.relev.activity.MainActivity2;
import com.drabeto.relev.activity.WarmTipsActivity;
import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.common.ActivityCollector;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.utils.SystemBarTintManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for WelcomeHandler: SHOW_HOMEPAGE picks the route, and FINISH_WELCOME closes
     * this screen after the next one starts.
     */
    private static final int SHOW_HOMEPAGE = 1;
    private static final int FINISH_WELCOME = 2;
    /**
     * Delay in ms before leaving the splash when the panel is not shown.
     */
    private static final int WECLOME_PAGE_TIME = 1500;
    private Button btn_conn_device, btn_buy_or_know;
    /**
     * The flags are static so the static WelcomeHandler can read them; it reaches the layout
     * through the activity it holds. Each onCreate sets them again.
     */
    LinearLayout welcome_layout;
    static boolean isFirstIn = false;
    static boolean isConnect = false;
    /**
     * Created per instance with a weak reference, so a pending delayed post does not keep a
     * finished activity alive.
     */
    Handler welcomeHandler = new WelcomeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBanner();
        setContentLayout(R.layout.activity_welcome);
        //启动应用，沉浸式状体栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#ffffff"));
        initView();

        SharedPreferences sharedPreferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        // Both flags have defaults when unset: a fresh install reads isFirstIn true and isConnect
        // false, which selects the panel.
        isFirstIn = sharedPreferences.getBoolean("isFirstIn", true);
        SharedPreferences sharedPreferences2 = getSharedPreferences("device", MODE_PRIVATE);
        isConnect = sharedPreferences2.getBoolean("connected", false);
        // Routing runs as a message, so it happens after onCreate returns.
        welcomeHandler.obtainMessage(SHOW_HOMEPAGE).sendToTarget();


    }

    /**
     * 初始化视图
     */
    private void initView() {
        welcome_layout = (LinearLayout)findViewById(R.id.welcome_layout);
        btn_conn_device = (Button)findViewById(R.id.btn_conn_device);
        btn_buy_or_know = (Button)findViewById(R.id.btn_buy_or_know);
        btn_conn_device.setOnClickListener(this);
        btn_buy_or_know.setOnClickListener(this);
        // The panel starts fully transparent but visible, so the fade posted by SHOW_HOMEPAGE can
        // reveal it.
        welcome_layout.setAlpha(0);
        welcome_layout.setVisibility(View.VISIBLE);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    static class WelcomeHandler extends Handler {
        WeakReference<WelcomeActivity> welcomeWeakReference;

        WelcomeHandler(final WelcomeActivity welcome) {
            welcomeWeakReference = new WeakReference<>(welcome);
        }

        /**
         * True when the activity was collected, is finishing or is destroyed; each message and
         * delayed task checks it first.
         */
        boolean isFinish() {
            return welcomeWeakReference == null || welcomeWeakReference.get() == null ||
                    welcomeWeakReference.get().isFinishing() || welcomeWeakReference.get().isDestroyed();
        }

        @Override
        public void handleMessage(Message msg) {
            final WelcomeActivity welcome = welcomeWeakReference.get();
            final Intent intent = new Intent();

            if (!isFinish()) {
                switch (msg.what) {
                    case SHOW_HOMEPAGE:
                        // On a first launch with no connection, the panel fades in over 1 s after
                        // a 1 s wait. On a first launch with a connection, the app goes to
                        // WarmTipsActivity. When it is not the first launch, it goes to
                        // MainActivity2 whatever the connection state.
                        if (isFirstIn && !isConnect) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    welcome.welcome_layout.animate().alpha(1).setDuration(1000)
                                            .setListener(null);
                                }
                            }, 1000);

                        } else {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the activity may have ended during the
                                    // 1.5 s wait.
                                    if (isFinish()) {
                                        return;
                                    }
                                    if (isConnect && isFirstIn) {
                                        intent.setClass(welcome, WarmTipsActivity.class);
                                    } else {
                                        intent.setClass(welcome, MainActivity2.class);
                                    }
                                    welcome.startActivity(intent);
                                    // Finishing goes through FINISH_WELCOME, which again checks
                                    // that the activity is alive.
                                    obtainMessage(FINISH_WELCOME).sendToTarget();
                                }
                            }, WECLOME_PAGE_TIME);
                        }

                        break;
                    case FINISH_WELCOME:
                        // The splash is removed, so Back from the next screen does not return to
                        // it.
                        welcome.finish();
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Opens the guide that leads to scanning or to the device list.
            case R.id.btn_conn_device:
                intent.setClass(this, ScanGuideActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_buy_or_know:
                // Without a network only a toast is shown and no request is made.
                if (AppUtils.isNetworkConnected(this)) {
                    RelevHttp.GetBuyLink(new HttpDataCallBack() {
                        @Override
                        public void HttpSuccess(String json) {
                            try {
                                JSONObject jsobject = new JSONObject(json);
                                // A result of 0 only shows msg. Any other result requires
                                // buyLinkUrl. A malformed reply or a missing key shows the
                                // server-failure toast.
                                int code = jsobject.getInt("result");
                                String msg = jsobject.getString("msg");
                                if (code == 0) {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    String urlString = jsobject.getString("buyLinkUrl");
                                    Uri uri = Uri.parse(urlString);
                                    // ACTION_VIEW lets the system pick an app for the link's
                                    // scheme.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void HttpFail(int code) {
                            // Any HTTP failure, whatever its code, shows the same server-failure
                            // toast.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_your_network), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBackPressed = false;
        // Only the first Back press acts; held-key repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // The shared GATT connection is closed before System.exit ends the process, so the
            // link is not left open.
            if (VanchApplication.mCurBluetoothGatt != null)
                VanchApplication.mCurBluetoothGatt.close();
            ActivityCollector.finishAll();

            System.exit(0);
            isBackPressed = true;
        } else {
            isBackPressed = super.onKeyDown(keyCode, event);
        }
        return isBackPressed;

    }


}
