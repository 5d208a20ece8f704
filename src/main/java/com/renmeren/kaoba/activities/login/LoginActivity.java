/*
 * Runs the login screen, which offers account and password login, anonymous device login and
 * third-party login through Sina Weibo, Tencent Weibo, QQ and WeChat. Every path ends in IMClient
 * login. The anonymous and third-party paths first go through handleSNSAuthComplete, which
 * registers a prefixed login name and then logs in. The outcome arrives as local broadcasts to
 * mAuthenReceiver, which calls loginSuccess to finish with RESULT_OK. The WeChat path is split in
 * two: the button sets a preference flag, and onResume later trades the stored code through two
 * chained HTTP requests whose replies come back on uiHandler.
 */
package com.renmeren.kaoba.activities.login;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.NonSplashBaseActivity;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.app.KaobaApp;
import com.renmeren.kaoba.dialog.AlertDialogFragment;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.dialog.ProgressDialogFragment;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.engine.dto.KBUserRegisterRsp;
import com.renmeren.kaoba.im.IMClient;
import com.renmeren.kaoba.uiutils.ToastUtils;
import com.renmeren.kaoba.utils.WeChatUtil;
import com.renmeren.kaoba.views.ResizeListener;
import com.renmeren.kaoba.views.ResizeScrollView;
import com.renmeren.kaoba.wxapi.HttpGetHelp;
import com.renmeren.kaoba.wxapi.WeChatOpenID;
import com.renmeren.kaoba.wxapi.WeChatUserInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tecent.weibo.TCAuthWebViewActivity;
import com.tecent.weibo.TCUserAPI;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.utils.IMUtils;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.GsonHelper;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHException;
import com.dratera.lib.util.MLog;
import com.dratera.lib.util.StringUtil;
import com.dratera.lib.util.Tools;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Acts as its own click, dialog, progress-cancel and resize listener, so every callback below runs
 * on this activity instance and shares its fields.
 */
public class LoginActivity extends NonSplashBaseActivity implements View.OnClickListener,
        AlertDialogFragment.AlertDialogFragmentListener,
        ProgressDialogFragment.ProgressDialogFragmentListener, ResizeListener {

    private static final String TAG = "LoginActivity";

    // UI references
    private EditText userEditor;
    private EditText pwdEditor;
    private Button loginButton;
    private Button login_niming;
    private TextView registerTextView;
    private TextView findPwdTextView;

    private LinearLayout emailLay;
    private LinearLayout pwdLay;

    private FrameLayout login_top;

    // 软键盘升起
    private ResizeScrollView loginScrollView;

    private ImageView wbLoginBtn;
    private ImageView txLoginBtn;
    private ImageView wechatLoginBtn;

    private static final int REQUEST_CODE_TC_AUTH = 1;
    /**
     * Tracks whether mAuthenReceiver is registered, so that registering or unregistering twice is
     * skipped.
     */
    private boolean hasRegistered;

    @Override
    protected void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);

        initViews();
        // registerSessionReceiver returns early when IMClient has no service, and then this
        // activity never receives the broadcasts that trigger loginSuccess.
        registerSessionReceiver();
        // mTencent is assigned only here, and both qqLogin and onActivityResult dereference it, so
        // they depend on continueCreate having run first.
        mTencent = Tencent.a("YOUR_QQ_APP_ID",getApplicationContext());
    }

    private void initViews() {
        loginScrollView = (ResizeScrollView) findViewById(R.id.login_scroll);
        loginScrollView.setListener(this);

        login_top = (FrameLayout) findViewById(R.id.login_top);

        emailLay = (LinearLayout) findViewById(R.id.email_lay);
        pwdLay = (LinearLayout) findViewById(R.id.pwd_lay);
        emailLay.setOnClickListener(this);
        pwdLay.setOnClickListener(this);

        userEditor = (EditText) findViewById(R.id.account_login_user_editor);
        pwdEditor = (EditText) findViewById(R.id.account_login_password_editor);
        loginButton = (Button) findViewById(R.id.account_login_button);
        loginButton.setOnClickListener(this);
        login_niming = (Button) findViewById(R.id.account_login_button_niming);
        login_niming.setOnClickListener(this);
        registerTextView = (TextView) findViewById(R.id.account_login_create_account_button);
        findPwdTextView = (TextView) findViewById(R.id.account_find_password_button);
        registerTextView.setOnClickListener(this);
        findPwdTextView.setOnClickListener(this);

        wbLoginBtn = (ImageView) findViewById(R.id.wb_login_button);
        txLoginBtn = (ImageView) findViewById(R.id.tx_login_button);
        wechatLoginBtn = (ImageView) findViewById(R.id.wechat_login_button);

        // Prefills the user name that login() stored on an earlier attempt, whether or not that
        // attempt succeeded.
        String preName = AppPreference.getInstance().getUserName();
        if (preName != null) {
            userEditor.setText(preName);
        }

        // The third-party buttons get click listeners only when this returns true. Otherwise they
        // are INVISIBLE rather than GONE, so they still take up layout space.
        if (KaobaApp.isThirdPartyLoginEnabled()) {
            wbLoginBtn.setVisibility(View.VISIBLE);
            txLoginBtn.setVisibility(View.VISIBLE);
            wechatLoginBtn.setVisibility(View.VISIBLE);

            wbLoginBtn.setOnClickListener(this);
            txLoginBtn.setOnClickListener(this);
            wechatLoginBtn.setOnClickListener(this);
        } else {
            wbLoginBtn.setVisibility(View.INVISIBLE);
            txLoginBtn.setVisibility(View.INVISIBLE);
            wechatLoginBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, each time the screen comes back to the
        // foreground.
        notificationManager.cancelAll();

        // Both a stored WeChat code and the flag set by the WeChat button must be present. The
        // flag and the code are cleared right after the request thread starts, so a later resume
        // does not repeat the exchange. The thread posts its reply to uiHandler under
        // wechat_req_openid.
        if (PreferenceUtil.getWechatCode() != null && PreferenceUtil.isWechatLogin()) {
            showWaitingDialog("微信授权登录中");
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WeChatUtil.APP_ID + "&secret=" + WeChatUtil.APP_SECRET + "&code=" + PreferenceUtil.getWechatCode() + "&grant_type=authorization_code";
            new Thread(new HttpGetHelp(url, uiHandler, wechat_req_openid)).start();
            PreferenceUtil.setWechatLogin(false);
            PreferenceUtil.setWechatCode(null);
        }
    }

    /**
     * Only a ZHException thrown synchronously is handled here. Success or rejection arrives later
     * through the SESSION_DID_* broadcasts, which close the waiting dialog.
     */
    private void login(String username, String password) {
        showWaitingDialog(getString(R.string.kb_login_connecting_server_loading));
        try {
            // The name is saved before the login attempt, so it is prefilled next time even if
            // this attempt fails.
            AppPreference.getInstance().setUserName(username);

            IMClient.getInstance().login(username, password);
        } catch (ZHException ze) {
            MLog.e(TAG, ze.getMessage());
            hideWaitingDialog();
            DialogUtil.showFailureToast(this, new Failure(null, ze));
        }
    }

    /**
     * Reached only from the SESSION_DID_CONNECT broadcast. It unregisters before finish, so the
     * unregister in onDestroy then returns early because hasRegistered is false.
     */
    final void loginSuccess() {
        hideWaitingDialog();
        unregisterSessionReceiver();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Both values must be non-empty. onClick passes trimmed text, so a field holding only spaces
     * also fails and shows the toast 50 pixels below the top.
     */
    private boolean isValidInput(String username, String password) {
        boolean ret = true;
        if (username == null || username.length() <= 0
                || password == null || password.length() <= 0) {
            ret = false;
            Toast toast = Toast.makeText(this, "请输入用户名密码", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 50);
            toast.show();
        }
        return ret;
    }

    // ==============
    // wechat login
    // ==============
    private static final int wechat_req_openid = 1001;
    private static final int wechat_req_userInfo = 1002;
    /**
     * Holds the WeChat access token between the two requests. The user-info reply is never read
     * for it, so the token taken from the first reply is what later becomes the password.
     */
    String access_token;
    /**
     * A Handler created without a looper binds to the thread that builds the activity. Replies
     * from the HttpGetHelp threads therefore run here on the UI thread, and UI calls in these
     * branches are allowed.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == wechat_req_openid) { // 获取access_token请求返回的结果
                String resultJsonStr = (String) msg.obj;
                Type listType = new TypeToken<WeChatOpenID>() {
                }.getType();
                WeChatOpenID weChatOpenID = GsonHelper.getGson().fromJson(resultJsonStr, listType);

                // A reply that cannot be parsed or has no openid ends the flow: the dialog is
                // hidden and the user is asked to authorize again.
                if (weChatOpenID == null || weChatOpenID.openid == null) {
                    hideWaitingDialog();
                    DialogUtil.showToast(LoginActivity.this, "获取openid 失败，请重新微信授权");
                    access_token = "";
                } else {
                    String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + weChatOpenID.access_token + "&openid=" + weChatOpenID.openid;
                    access_token = weChatOpenID.access_token;
                    // The second request uses the token and openid from the first reply, and its
                    // answer returns under wechat_req_userInfo.
                    new Thread(new HttpGetHelp(url, uiHandler, wechat_req_userInfo)).start();
                }
            } else if (msg.what == wechat_req_userInfo) { // 获取到用户信息返回的结果
                String userinfoStr = (String) msg.obj;
                Type listType = new TypeToken<WeChatUserInfo>() {
                }.getType();

                WeChatUserInfo weChatUserInfo = GsonHelper.getGson().fromJson(userinfoStr, listType);
                if (weChatUserInfo == null || weChatUserInfo.openid == null) {
                    hideWaitingDialog();
                    DialogUtil.showToast(LoginActivity.this, "获取微信用户信息失败，请重新微信授权");
                } else {
                    // Type 2 produces a login name with the "wx_" prefix, and the WeChat access
                    // token serves as the password.
                    handleSNSAuthComplete(weChatUserInfo.openid, access_token, weChatUserInfo.nickname, weChatUserInfo.sex, 2);
                }
            }
        }
    };

    /**
     * Only sends the authorization request. The resulting code is picked up from preferences in
     * onResume once the user comes back to this screen.
     */
    void wechatLogin() {
        WeChatUtil.getInstance().sendAuthRequest();
    }


    // ///////////////
    // QQ login
    // ///////////////
    Tencent mTencent;
    UserInfo mInfo;
    /**
     * The whole flow runs only when the check on mTencent is false; otherwise nothing happens. The
     * login reply supplies openid, access_token and expires_in, which are stored on mTencent
     * before the user-info request is built from it. No waiting dialog is shown on this path, and
     * error or cancel callbacks do nothing.
     */
    void qqLogin() {
        if (!mTencent.c()) {
            mTencent.a(this, "", new IUiListener() {
                @Override
                public void onComplete(Object loginResponse) {
                    try {
                        mTencent.a(getApplicationContext());
                        JSONObject json = (JSONObject) loginResponse;
                        // getString throws JSONException if a key is missing. The catch below only
                        // logs it, so the user sees no message.
                        final String openId = json.getString("openid");
                        final String accessToken = json.getString("access_token");
                        String expiresIn = json.getString("expires_in");
                        mTencent.a(accessToken, expiresIn);
                        mTencent.a(openId);
                        mInfo = new UserInfo(getApplicationContext(), mTencent.i());
                        mInfo.a(new IUiListener() {
                            @Override
                            public void onComplete(Object userInfoResponse) {
                                try {
                                    JSONObject json = (JSONObject) userInfoResponse;
                                    MLog.i(TAG, json.toString());
                                    int sex = 0;
                                    // Maps the gender text "男" to 0 and anything else to 1. This
                                    // coding differs from the Sina path (1 or 2) and the Tencent
                                    // Weibo path (sex, defaulting to 2).
                                    if ("男".equals(json.getString("gender"))) {
                                        sex = 0;
                                    } else {
                                        sex = 1;
                                    }
                                    // Type 1 produces the "qq_" prefix, and the QQ access token
                                    // becomes the password.
                                    handleSNSAuthComplete(openId, accessToken, json.getString("nickname"),
                                            sex, 1);

                                } catch (Exception e) {
                                    MLog.e(TAG, "login onComplete ", e);
                                }
                            }

                            @Override
                            public void onError(UiError error) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } catch (Exception e) {
                        MLog.e(TAG, "login onComplete ", e);
                    }
                }

                @Override
                public void onError(UiError error) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_login_button: {
                // Both fields are trimmed before validation and login, so leading or trailing
                // spaces are never sent.
                String username = userEditor.getText().toString().trim();
                String password = pwdEditor.getText().toString().trim();
                if (isValidInput(username, password)) {
                    login(username, password);
                    // The keyboard is collapsed only after login has started, and only when
                    // validation passed.
                    collapseSoftInputMethod();
                }
                break;
            }

            case R.id.account_login_button_niming: {
                String deviceId = IMUtils.getDeviceId();
                // The password is the six characters ending one before the last character of the
                // device id. For example, with an id of length 15, substring(8, 14) takes indices
                // 8 to 13. The id must be at least 7 characters long, or substring throws.
                String devicePassword = deviceId.substring(deviceId.length() - 7, deviceId.length() - 1);

                showWaitingDialog(getString(R.string.kb_login_connecting_server_loading));
                // Anonymous login uses gender 2 and type 3, which gives the "dev_" prefix and
                // credential_type 0.
                handleSNSAuthComplete(deviceId, devicePassword, "匿名", 2, 3);
                break;
            }
            // 注册
            case R.id.account_login_create_account_button: {
                Intent intent = new Intent(LoginActivity.this, CheckExistActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.account_find_password_button: {
                Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.wb_login_button: {
                // The WeiboAuth instance is created on the first click and reused on later clicks.
                if (mSinaWeiboAuth == null) {
                    mSinaWeiboAuth = new WeiboAuth(this, getString(R.string.sina_weibo_appkey), "http://www.examapp.example/web/w_user/weibo_callback", null);
                }
                mSinaWeiboAuth.a(new WeiboAuthListener() {
                    @Override
                    public void a(WeiboException e) {
                        DialogUtil.showToast(LoginActivity.this, getResources().getText(R.string.kb_comm_taost_get_info_failure));
                    }

                    @Override
                    public void a() {
                    }

                    @Override
                    public void a(Bundle values) {
                        Oauth2AccessToken token = Oauth2AccessToken.a(values);
                        // Only when the check on the token passes is the dialog shown and the user
                        // fetched. Otherwise only the failure toast appears.
                        if (token.a()) {
                            showWaitingDialog(getString(R.string.kb_login_connecting_server_loading));
                            UsersAPI mUsersAPI = new UsersAPI(token);
                            // The token value parsed as a long here is the same value later passed
                            // as openid, so the Sina login name is "sina_" plus that value.
                            mUsersAPI.a(Long.parseLong(token.c()), new RequestListener() {
                                @Override
                                public void a(WeiboException e) {
                                    hideWaitingDialog();
                                    DialogUtil.showToast(LoginActivity.this, getResources().getText(R.string.kb_comm_taost_get_info_failure));
                                }

                                @Override
                                public void a(String response) {
                                    if(!TextUtils.isEmpty(response)){
                                        User user = User
                                                .a(response);
                                        int gender = 2;
                                        // Gender "m" maps to 1 and anything else to 2. Type 0 then
                                        // selects the "sina_" prefix.
                                        if(TextUtils.equals(user.n,"m")){
                                            gender = 1;
                                        }
                                        handleSNSAuthComplete(token.c(), token.d(), user.d, gender, 0);
                                    }
                                    }
                            });
                        } else {
                            DialogUtil.showToast(LoginActivity.this, getResources().getText(R.string.kb_comm_taost_get_info_failure));
                        }
                    }
                }, 1);
                break;
            }
            case R.id.tx_login_button: {
                // Without a network connection, a toast is shown and the auth screen is never
                // opened.
                if (!Tools.isNetworkAvailable(this)) {
                    ToastUtils.show(this,getString(R.string.network_not_available),0);
                    break;
                }
                Intent intent = new Intent(this, TCAuthWebViewActivity.class);
                // The Tencent Weibo authorization runs in TCAuthWebViewActivity, and its result
                // returns to onActivityResult under REQUEST_CODE_TC_AUTH.
                startActivityForResult(intent, REQUEST_CODE_TC_AUTH);
                break;
            }
            case R.id.wechat_login_button: {
                wechatLogin();
                // The flag is set after the request is sent, so the onResume that follows the
                // return from WeChat knows to process the stored code.
                PreferenceUtil.setWechatLogin(true);
                break;
            }
            case R.id.email_lay: {
                // Tapping the row around a field focuses that field and forces the keyboard up
                // through showPan.
                userEditor.requestFocus();
                showPan(userEditor);
                break;

            }
            case R.id.pwd_lay: {
                pwdEditor.requestFocus();
                showPan(pwdEditor);
                break;
            }

            default:
                break;
        }
    }

    /**
     * 第三方调起腾讯微博授权的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is handed to mTencent first. Only after that is the Tencent Weibo
        // auth result, request code 1 with RESULT_OK, handled here.
        mTencent.a(requestCode,resultCode,data);
        if (requestCode == REQUEST_CODE_TC_AUTH && resultCode == RESULT_OK) {
            // The auth screen returns "accesstoken" and "uid" extras. An empty token shows the
            // failure toast without any network call.
            final String accessToken = data.getStringExtra("accesstoken");
            if (!TextUtils.isEmpty(accessToken)) {
                showWaitingDialog(getString(R.string.kb_login_connecting_server_loading));
                final String uid = data.getStringExtra("uid");
                TCUserAPI.a(this, accessToken, uid, new HttpCallback() {
                    @Override
                    public void a(Object obj) {
                        if (obj != null && obj instanceof ModelResult) {
                            ModelResult result = (ModelResult) obj;
                            if (result.j()) {
                                JSONObject json = (JSONObject) result.c();
                                json = json.optJSONObject("data");
                                // Reads "nick" and "sex" from the nested "data" object, with sex
                                // defaulting to 2. Type 1 gives the same "qq_" prefix that QQ
                                // login uses.
                                handleSNSAuthComplete(uid, accessToken, json.optString("nick"), json.optInt("sex", 2), 1);
                                return;
                            }
                        }

                        // 获取微博用户信息失败
                        hideWaitingDialog();
                        DialogUtil.showToast(
                                LoginActivity.this, getResources().getText(R.string.kb_comm_taost_get_info_failure));
                    }
                });
            } else {
                DialogUtil.showToast(this, getResources().getText(R.string.kb_comm_taost_get_info_failure));
            }
        }
    }

    /**
     * Kept as a field because the register callbacks read it later. It holds whatever the most
     * recent handleSNSAuthComplete call set.
     */
    String loginName = "";

    /**
     * 使用第三方的授权信息进行注册，然后登录
     * @param openid 第三方用户标识
     * @param token 第三方授权token，同时用作登录密码
     * @param nickname 昵称
     * @param gender 性别
     * @param type 0 - 新浪微博，1 - 腾讯, 2 - 微信, 3 - 匿名
     */
    final void handleSNSAuthComplete(String openid, final String token,
                                     String nickname, int gender, int type) {

        // Every third-party type keeps credential_type 1. Only the anonymous type switches it to
        // 0.
        int credential_type = 1;

        if(type == 0){
            loginName = "sina_" + openid;
        }
        else if(type == 1){
            loginName = "qq_" + openid;
        }
        else if(type == 2){
            loginName = "wx_" + openid;
        }
        else if(type == 3){
            loginName = "dev_" + openid;
            credential_type = 0;
        }

        // The third-party token is sent both as the registration password and, below, as the IM
        // login password.
        KBEngineFactory.getLoginApi().register(this, loginName, token, nickname, gender, 0, 0, credential_type, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                onRegisterSuccess((KBUserRegisterRsp) result);
            }

            @Override
            public void onFailure(Object result) {
                onRegisterFailure((Failure) result);
            }

            // After registration, IM login uses the same name and token. Its result also arrives
            // through the session broadcasts.
            public void onRegisterSuccess(KBUserRegisterRsp result) {
                try {
                    IMClient.getInstance().login(loginName, token);
                } catch (ZHException ze) {
                    MLog.e(TAG, ze.getMessage());
                    hideWaitingDialog();
                    DialogUtil.showFailureToast(LoginActivity.this, new Failure(null, ze));
                }
            }

            public void onRegisterFailure(Failure failure) {
                // A ZHException with status_code 5001 is treated like success, and IM login
                // proceeds. Any other failure, including a null one, hides the dialog and shows
                // the failure toast.
                if (failure != null
                        && failure.getThrowable() instanceof ZHException
                        && ((ZHException) failure.getThrowable()).status_code == 5001) {
                    try {
                        IMClient.getInstance().login(loginName, token);
                    } catch (ZHException ze) {
                        MLog.e(TAG, ze.getMessage());
                        hideWaitingDialog();
                        DialogUtil.showFailureToast(LoginActivity.this, new Failure(null, ze));
                    }
                } else {
                    hideWaitingDialog();
                    DialogUtil.showFailureToast(
                            LoginActivity.this, failure);
                }

            }
        });
    }

    @Override
    public void onProgressCancelled(ProgressDialogFragment fragment) {
        cancelTask();
        //接口取消
        IMClient.getInstance().getSession().cancel();
        hideWaitingDialog();
    }

    @Override
    public void doPositiveClick(AlertDialogFragment fragment) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void doNegativeClick(AlertDialogFragment fragment) {
    }

    /**
     * Listens through LocalBroadcastManager, so only broadcasts sent inside this process arrive.
     * The three actions are the ones mAuthenReceiver distinguishes.
     */
    private void registerSessionReceiver() {
        if (IMClient.getInstance().getService() == null || hasRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT");
        filter.addAction("com.renmeren.kaoba.intent.action.SESSION_DID_NOT_AUTH");
        filter.addAction("com.renmeren.kaoba.intent.action.SESSION_DID_DISCONNECT");
        LocalBroadcastManager.getInstance(this).registerReceiver(mAuthenReceiver, filter);
        hasRegistered = true;
    }

    private void unregisterSessionReceiver() {
        if (!hasRegistered) {
            return;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAuthenReceiver);
        hasRegistered = false;
    }

    private final BroadcastReceiver mAuthenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT".equals(intent.getAction())) {
                // A connected session is the only route to loginSuccess.
                loginSuccess();
            } else if ("com.renmeren.kaoba.intent.action.SESSION_DID_NOT_AUTH".equals(intent.getAction())) {
                hideWaitingDialog();
                ZHException ze = (ZHException) intent
                        .getSerializableExtra("zhexception");
                // Status 112 shows no toast at all. A null exception, status 105 or an empty desc
                // falls back to the generic network-error text. Any other status shows the
                // server's desc.
                if (ze == null || ze.status_code != 112) {
                    if (ze != null && ze.status_code != 105 && !StringUtil.isNullOrEmpty(ze.desc)) {
                        DialogUtil.showToast(LoginActivity.this, ze.desc);
                    } else {
                        DialogUtil.showToast(
                                LoginActivity.this,
                                getResources().getText(R.string.ui_error_net_error));
                    }
                }
            } else if ("com.renmeren.kaoba.intent.action.SESSION_DID_DISCONNECT".equals(intent.getAction())) {
                hideWaitingDialog();
                ZHException ze = (ZHException) intent
                        .getSerializableExtra("zhexception");
                // A disconnect shows a toast only when the exception carries a non-empty desc;
                // otherwise the dialog simply closes.
                if (ze != null) {
                    String toast = ze.desc;
                    if (StringUtil.isNullOrEmpty(toast)) {
                        return;
                    }
                    DialogUtil.showToast(LoginActivity.this, toast);
                }
            }
        }
    };

    /**
     * Calls showSoftInput for the given field and then toggleSoftInput with SHOW_FORCED.
     */
    public void showPan(EditText edittext) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    protected int layoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly. It opens the confirm dialog, whose positive button calls
        // doPositiveClick.
        showAlertDialog(String.format("是否退出%s客户端?", getString(R.string.app_name)));
    }

    @Override
    public void onSizeChanged(View v, int oldWidth, int oldHeight, int newWidth, int newHeight) {

        // Delayed by 300 ms so scroTo measures after the resize has been laid out. A posted
        // Runnable is run as the message callback, so it never reaches the what checks in
        // handleMessage.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scroTo();
            }
        }, 300);


    }

    /**
     * Written and read only inside scroTo.
     */
    private int topH;

    public void scroTo() {
        topH = login_top.getMeasuredHeight();
        // Worked example: top height 200 and heightChange -400 give sTop 600. With currentHeight
        // 500, the view scrolls to y = 100. When currentHeight is at least sTop, nothing scrolls.
        int sTop = Math.abs(loginScrollView.heightChange) + topH;
        if (loginScrollView.currentHeight < sTop) {
            int toH = Math.abs(sTop - loginScrollView.currentHeight);

            loginScrollView.smoothScrollTo(0, toH);
        }
    }

    private void collapseSoftInputMethod() {
        // Scrolling back to the top undoes any offset set by scroTo before the keyboard is hidden
        // for both fields.
        loginScrollView.scrollTo(0, 0);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userEditor.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(pwdEditor.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Needed when the activity is destroyed without loginSuccess. After loginSuccess,
        // hasRegistered is already false and this call returns at once.
        unregisterSessionReceiver();
        super.onDestroy();
    }

    //新浪微博授权辅助类
    private WeiboAuth mSinaWeiboAuth;

}
