/*
 * Handles the player side of the platform. A login form or a token is posted, and a status-1
 * answer marks the player logged in, records them in PersonalCenterModel, keeps the play time and
 * attaches a floating ball. The ball's menu shares a card or logs out. Role upload and pay send
 * the same common parameters. Play-time notices run on a main-looper timer that logout clears.
 * Requests go through post, which turns every answer into JSON or null.
 */
package com.weldatra.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.ShareImageBean;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.WapPayOrderInfo;
import com.weldatra.paysdk.http.RequestUtil;
import com.weldatra.paysdk.http.request.ZFBWapPayOrderInfoRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;
import com.weldatra.share.ShareImageActivity;
import com.weldatra.share.ShareImageProcess;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform API: login, role, pay, the floating ball, the exit dialog and the share callback.
 */
public class MCApi {
    private static final String TAG = "MCApi";
    /** Seconds of play left at each notice "1", "2" and "3". */
    private static final int[] NOTICE_SECONDS = {300, 60, 0};
    /**
     * Main-looper handler that holds only the play-time notices, so removing all its callbacks
     * cancels exactly those.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());
    private Activity activity;
    /**
     * True from a successful login until 注销. onResume re-adds the ball only while it holds.
     */
    private boolean login;
    /**
     * Seconds of play taken from the login answer's "play_time". It is -1 when absent or after
     * logout, which turns the notices off.
     */
    private long playTime = -1;
    private LogoutCallback logoutCallback;
    private ShareCallback shareCallback;
    /**
     * The ball currently attached, if any. It is replaced on each showFloating.
     */
    private TextView floatingBall;

    /**
     * Receives the parsed answer, or null when the request failed or the body was not JSON.
     */
    private interface Answer {
        void on(JSONObject json);
    }

    /**
     * Fills the shared ChannelAndGameInfo and sets the base url. Until this runs, every platform
     * url is "" and params sends null ids, which the request body leaves out.
     */
    public void setParams(String promoteId, String promoteAccount, String gameId, String gameName,
                          String gameAppId, String accessKey, String sdkUrl) {
        ChannelAndGameInfo info = ChannelAndGameInfo.getInstance();
        info.promoteId = promoteId;
        info.promoteAccount = promoteAccount;
        info.gameId = gameId;
        info.gameName = gameName;
        info.gameAppId = gameAppId;
        MCHConstant.getInstance().setSdkUrl(sdkUrl);
    }

    public void init(Activity activity, boolean flag) {
        this.activity = activity;
    }

    public void initLogoutCallback(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public void initShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public ShareCallback getmShareCallback() {
        return shareCallback;
    }

    public boolean isLogin() {
        return login;
    }

    /** The login dialog: account and password, posted to the platform. */
    public void startlogin(final Activity activity, final IGPUserObsv obsv) {
        final EditText account = new EditText(activity);
        account.setHint("账号");
        final EditText password = new EditText(activity);
        password.setHint("密码");
        // Masks the password as it is typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(account);
        layout.addView(password);
        // The dialog is not cancelable, so it can only be left through 登录. It closes on that
        // press, and a failed login does not reopen it.
        new AlertDialog.Builder(activity).setTitle("登录").setView(layout).setCancelable(false)
                .setPositiveButton("登录", (dialog, which) -> loginPost(activity, MCHConstant.getInstance().getLoginUrl(),
                        params("account", account.getText().toString(), "password", password.getText().toString()), obsv))
                .show();
    }

    /**
     * Same flow as the form, with the token in place of account and password.
     */
    public void getTokenLogin(Activity activity, String token, IGPUserObsv obsv) {
        loginPost(activity, MCHConstant.getInstance().getTokenLoginUrl(), params("token", token), obsv);
    }

    private void loginPost(final Activity activity, String url, Map<String, String> params, final IGPUserObsv obsv) {
        post(url, params, json -> {
            GPUserResult result = new GPUserResult();
            // Only status 1 counts as logged in. Any other answer leaves mErrCode at -1 and login
            // unchanged.
            if (json != null && json.optInt("status") == 1) {
                login = true;
                result.mErrCode = 1;
                result.accountNo = json.optString("user_id");
                result.token = json.optString("token");
                result.account = json.optString("account");
                result.ageStatus = json.optString("age_status");
                result.birthday = json.optString("birthday");
                PersonalCenterModel.getInstance().account = result.account;
                PersonalCenterModel.getInstance().userId = result.accountNo;
                // A missing play_time keeps -1, so initAnnounceTimeCallBack then posts nothing.
                playTime = json.optLong("play_time", -1);
                showFloating(activity);
            } else if (json != null) {
                Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
            }
            // The observer hears every attempt, whether it succeeded or not.
            obsv.onFinish(result);
        });
    }

    /** With play time left, the callback hears "1" and "2" as it runs low and "3" when it is over. */
    public void initAnnounceTimeCallBack(final AnnounceTimeCallBack callBack) {
        // Cleared first, so a second registration, or one with no play time, leaves no earlier
        // notices pending.
        timer.removeCallbacksAndMessages(null);
        if (playTime < 0) {
            return;
        }
        for (int i = 0; i < NOTICE_SECONDS.length; i++) {
            final String notice = String.valueOf(i + 1);
            // Each notice fires at playTime minus its lead, floored at zero. For 1000 s: "1" at
            // 700 s, "2" at 940 s, "3" at 1000 s. For 120 s: "1" at once, "2" at 60 s, "3" at 120
            // s.
            timer.postDelayed(() -> callBack.callback(notice), Math.max(0, playTime - NOTICE_SECONDS[i]) * 1000);
        }
    }

    /**
     * The callback gets the answer's status as text ("" when the answer has none), or "-1" when
     * the post failed.
     */
    public void uploadRole(RoleInfo role, final UploadRoleCallBack callBack) {
        // Before login, user_id is null and drops out of the request body.
        post(MCHConstant.getInstance().getUploadRoleUrl(), params("user_id", PersonalCenterModel.getInstance().getUserId(),
                "server_id", role.serverId, "server_name", role.serverName, "role_id", role.roleId,
                "role_name", role.roleName, "role_level", role.roleLevel),
                json -> callBack.onUploadComplete(json == null ? "-1" : json.optString("status")));
    }

    /** Orders through the WAP pay url: "0" once the pay page is open, "-1" when the order failed. */
    public void payNew(final Activity activity, OrderInfo order, final PayCallback callback) {
        // The amount goes out as decimal text, so 600 is sent as "600".
        RequestParams params = body(params("user_id", PersonalCenterModel.getInstance().getUserId(),
                "amount", String.valueOf(order.amount), "product_name", order.productName,
                "product_desc", order.productDesc, "game_version", order.gameVersion, "extend", order.extendInfo));
        // The request reports back through messages to this main-looper handler.
        new ZFBWapPayOrderInfoRequest(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message with what 120 carries a WapPayOrderInfo whose url is opened with
                // ACTION_VIEW. Any other message's obj is shown as a toast.
                if (msg.what == 120) {
                    String url = ((WapPayOrderInfo) msg.obj).getUrl();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    callback.callback("0");
                } else {
                    Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    callback.callback("-1");
                }
            }
        }).post(MCHConstant.getInstance().getWapPayUrl(), params);
    }

    /**
     * Restores the ball that onStop removed, but only for a logged-in player.
     */
    public void onResume(Activity activity) {
        if (login) {
            showFloating(activity);
        }
    }

    public void stopFloating(Activity activity) {
        // Does nothing when the ball was never made or is already detached, so it can be called
        // repeatedly.
        if (floatingBall != null && floatingBall.getParent() != null) {
            ((ViewGroup) floatingBall.getParent()).removeView(floatingBall);
        }
    }

    public void onStop(Activity activity) {
        stopFloating(activity);
    }

    /** The floating ball over the game: tapped, it offers 分享 and 注销. */
    private void showFloating(final Activity activity) {
        // Detaches any earlier ball first, so repeated logins or resumes leave exactly one
        // attached.
        stopFloating(activity);
        floatingBall = new TextView(activity);
        floatingBall.setText("悬浮球");
        floatingBall.setTextColor(Color.WHITE);
        floatingBall.setBackgroundColor(0xFF1565C0);
        floatingBall.setPadding(24, 24, 24, 24);
        // Item 0 (分享) shares; any other index (注销) logs out.
        floatingBall.setOnClickListener(v -> new AlertDialog.Builder(activity)
                .setItems(new String[]{"分享", "注销"}, (dialog, which) -> {
                    if (which == 0) {
                        share(activity);
                    } else {
                        logout(activity);
                    }
                }).show());
        // Added over the content, at the start edge and centered vertically.
        activity.addContentView(floatingBall, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    private void share(final Activity activity) {
        // A message with what 134 carries the ShareImageBean for ShareImageActivity. Any other
        // message's obj becomes a toast.
        new ShareImageProcess().post(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 134) {
                    activity.startActivity(new Intent(activity, ShareImageActivity.class)
                            .putExtra("shareImageBean", (ShareImageBean) msg.obj));
                } else {
                    Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void logout(Activity activity) {
        // Resets login and play time, cancels pending notices and removes the ball before telling
        // the game. The game hears "1" only if it registered a callback.
        login = false;
        playTime = -1;
        timer.removeCallbacksAndMessages(null);
        stopFloating(activity);
        if (logoutCallback != null) {
            logoutCallback.logoutResult("1");
        }
    }

    /** Asks whether to quit: 确定 gives -2; a dialog that cannot be shown gives -1. */
    public void exitDialog(Activity activity, final IGPExitObsv obsv) {
        // A null or finishing activity cannot host the dialog, so the observer hears -1 at once.
        if (activity == null || activity.isFinishing()) {
            obsv.onExitFinish(new GPExitResult(-1));
            return;
        }
        // 取消 only closes the dialog, and the observer hears nothing in that case.
        try {
            new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗?")
                    .setPositiveButton("确定", (dialog, which) -> obsv.onExitFinish(new GPExitResult(-2)))
                    .setNegativeButton("取消", null).show();
        } catch (WindowManager.BadTokenException e) {
            // show() can throw BadTokenException when the window is gone, and that also reports
            // -1.
            obsv.onExitFinish(new GPExitResult(-1));
        }
    }

    /**
     * Takes key, value pairs, so the count must be even. game_id and promote_id go in first, and a
     * caller key with the same name replaces them. For example, params("token", "t") gives
     * game_id, promote_id and token.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
        params.put("promote_id", ChannelAndGameInfo.getInstance().promoteId);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static RequestParams body(Map<String, String> params) {
        RequestParams requestParams = new RequestParams();
        // The body is the parameter map as a JSON string in UTF-8, with null values removed by
        // RequestParamUtil.
        requestParams.setBodyEntity(new StringEntity(RequestParamUtil.getRequestParamString(params), StandardCharsets.UTF_8));
        return requestParams;
    }

    /** Posts to the platform; the answer is its JSON, or null on a failed or unreadable answer. */
    private static void post(String url, Map<String, String> params, final Answer answer) {
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, body(params), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // An empty body becomes "", which JSONObject rejects, so it reaches the answer
                    // as null.
                    answer.on(new JSONObject(RequestUtil.getResponse(responseInfo)));
                } catch (JSONException e) {
                    MCLog.e(TAG, "fun#post " + e);
                    answer.on(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(TAG, "fun#post onFailure " + msg);
                // Network failures also reach the answer as null, so callers need to test only for
                // null.
                answer.on(null);
            }
        });
    }
}
