/*
 * Login screen that either offers app and phone/web login buttons or, when the intent carries an
 * APP or H5 login type, stays invisible and starts that login at once. It registers itself as the
 * factory's login handler on construction and clears that in onFinish, so results are routed to
 * onLoginResult only between those points. Web login results come back through onActivityResult
 * with request code 1000 and are exchanged for a game token off the main thread. They are then
 * passed to onLoginResult, which forwards success to the handler activity and failures to client
 * listeners. onFinish uses the errorShown, loginSucceeded and tokenVerified flags to send a cancel
 * callback only when no other outcome was reported.
 */
package com.kwai.opensdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.ILoginListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.KwaiLoginListenerType;
import com.kwai.opensdk.KwaiScopes;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.util.DensityUtil;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.gametoken.GameTokenManager;
import com.kwai.opensdk.login.request.GameLoginRequest;
import com.kwai.opensdk.login.request.h5.LoginResultParser;
import com.kwai.opensdk.view.BaseLoginView;

import java.util.List;

public class KwaiLoginView extends BaseLoginView implements LoginHandler {


    private final View view;
    private RelativeLayout kwaiLoginLayout;
    private RelativeLayout phoneLoginLayout;
    private ImageView closeButton;
    private View centerPoint;
    private TextView userProtoText;

    private ProgressDialog loadingDialog;
    /**
     * Set once a failure has been sent to listeners, so onFinish does not also report a cancel.
     */
    private boolean errorShown = false;
    /**
     * Debounce flag shared by both login buttons; checkRepeatClick holds it for 500 ms.
     */
    private boolean clickLocked = false;
    /**
     * -1 means no APP or H5 login type was passed in; otherwise it holds a KwaiLoginType ordinal
     * from the intent.
     */
    private int loginTypeOrdinal = -1;


    private IKwaiAPI kwaiAPI;

    /**
     * Set only in the 3001 flow after a web login succeeds; the close button then returns
     * RESULT_OK instead of RESULT_CANCELED, and onFinish skips the cancel callback.
     */
    private boolean tokenVerified;
    /**
     * Set when a successful result is finishing the view, so onFinish does not report a cancel.
     */
    private boolean loginSucceeded;

    public KwaiLoginView(Activity activity, Intent intent) {
        super(activity, intent);
        view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(getActivity(), "activity_kwai_login"), null);

        // Must follow the inflate, because it calls getView to hide the screen, and must precede
        // initViews, because it creates kwaiAPI (used by isKwaiAppSupported) and sets
        // loginTypeOrdinal (which makes initViews skip the buttons).
        handleIntent(intent);

        // Registering before any login starts lets the login result find this view.
        KwaiAPIFactory.setLoginHandler(this);

        initViews();
    }


    /**
     * 回调给用户登入失败
     */
    private void notifyLoginFail(final int errorCode, final String errorMsg) {


        // Same main-thread fan-out as the other notify methods: one posted Runnable per listener,
        // and nothing happens when the list is null or empty.
        final List<ILoginListener> clientLoginListeners = KwaiAPIFactory.getClientLoginListenerList();
        if (clientLoginListeners != null && clientLoginListeners.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener loginListener : clientLoginListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginListener.onFail(errorCode, errorMsg, KwaiLoginListenerType.APP_OR_PHONE);
                    }
                });
            }
        }
    }


    private void showProgress(String progressMsg) {
        // The dialog is created once and reused, and its message is set only at creation; a later
        // call with different text still shows the first message until dismissProgress clears the
        // field.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            loadingDialog.setMessage(progressMsg);
        }
        loadingDialog.show();
    }

    private void showDebugDialog(String title, String message) {
        // Outside debug mode no dialog appears, so a null login result closes only the progress
        // dialog.
        if (!KwaiAPIFactory.iSDebug()) {
            return;
        }


        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes a first back key press, and the dialog is also not cancelable, so the
                // OK button is the way to close it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        };
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setOnKeyListener(keyListener).show();
        // The custom layout is put on the window of the already shown dialog, replacing the
        // builder's default content.
        Window window = dialog.getWindow();
        window.setContentView(ResourceUtil.getLayoutId(getActivity(), "alert_dialog_kwai_pay"));

        TextView dialogTitle = (TextView) ResourceUtil.findView(getActivity(), window, "tv_dialog_title");
        dialogTitle.setText(title);

        TextView dialogMessage = (TextView) ResourceUtil.findView(getActivity(), window, "tv_dialog_message");
        dialogMessage.setText(message);
        Button negative = (Button) ResourceUtil.findView(getActivity(), window, "tv_dialog_ok");
        negative.setText(ResourceUtil.getString(getActivity(), "kwai_opensdk_sure"));
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private boolean checkRepeatClick(View v) {
        // Returns true when the click should be ignored. The first click sets the lock and posts
        // an unlock 500 ms later. Example: clicks at 0 ms and 300 ms leave the second ignored, and
        // a click at 600 ms goes through.
        if (clickLocked) {
            Logger.debug("KwaiLoginView", "repeat click");
            return true;
        } else {
            clickLocked = true;
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("KwaiLoginView", "reset click");
                    clickLocked = false;
                }
            }, 500);
        }
        return false;

    }

    private void initViews() {
        // For APP or H5 logins the request is already started and the view is transparent, so no
        // buttons are wired.
        if (isAppOrH5Login()) {
            return;
        }
        closeButton = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        kwaiLoginLayout = view.findViewById(ResourceUtil.getId(getActivity(), "kwai_login_tv"));
        phoneLoginLayout = view.findViewById(ResourceUtil.getId(getActivity(), "phone_kwai_tv"));
        centerPoint = view.findViewById(ResourceUtil.getId(getActivity(), "center_point"));
        userProtoText = view.findViewById(ResourceUtil.getId(getActivity(), "user_proto_tv"));
        // Phone login is always offered; the app button is counted only when the external app
        // validates and supports the API.
        int buttonCount = 1;
        if (isKwaiAppSupported()) {
            buttonCount += 1;
        }
        RelativeLayout.LayoutParams params;
        if (buttonCount > 1) {
            // With two buttons, each sits on one side of the center_point view, 27.5 dp from it;
            // with one, the app button is gone and phone login is centered.
            int margin = DensityUtil.dpToPx(getActivity(), 27.5f);
            params = (RelativeLayout.LayoutParams) kwaiLoginLayout.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, centerPoint.getId());
            params.rightMargin = margin;
            kwaiLoginLayout.setLayoutParams(params);
            kwaiLoginLayout.setVisibility(View.VISIBLE);

            params = (RelativeLayout.LayoutParams) phoneLoginLayout.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, centerPoint.getId());
            params.leftMargin = margin;
        } else {
            kwaiLoginLayout.setVisibility(View.GONE);
            params = (RelativeLayout.LayoutParams) phoneLoginLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        phoneLoginLayout.setLayoutParams(params);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the 3001 flow the caller expects an activity result: RESULT_OK without data
                // if a web login already verified a token, otherwise RESULT_CANCELED. onFinish
                // then decides whether a cancel callback is still due.
                if (extraCode == 3001) {
                    if (tokenVerified) {
                        setResult(Activity.RESULT_OK, null);
                    } else {
                        setResultCode(Activity.RESULT_CANCELED);
                    }
                }
                onFinish();
            }
        });
        userProtoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user agreement page in the SDK's web view activity with its title bar
                // shown.
                Intent intent = new Intent(getActivity(), KwaiWebViewActivity.class);

                Bundle protoBundle = new Bundle();
                protoBundle.putString("extra_title", ResourceUtil.getString(getActivity(), "kwai_opensdk_user_proto"));
                protoBundle.putString("extra_url", "http://policy.example/game/gmpolicy");
                protoBundle.putBoolean("extra_need_show_title", true);
                intent.putExtras(protoBundle);
                getActivity().startActivity(intent);
            }
        });

        kwaiLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkRepeatClick(v)) {
                    return;
                }
                // Each press that passes the debounce starts a new login request, typed APP here
                // and H5 for the phone button.
                new GameLoginRequest(KwaiScopes.getLoginScope(),KwaiScopes.defaultAppId, KwaiScopes.codeScope, KwaiLoginType.APP).login(getActivity());
            }
        });

        phoneLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkRepeatClick(v)) {
                    return;
                }
                new GameLoginRequest(KwaiScopes.getLoginScope(), KwaiScopes.defaultAppId, KwaiScopes.codeScope, KwaiLoginType.H5).login(getActivity());
            }
        });
    }


    /**
     * 寻找是否有当前快手app可用
     */
    private boolean isKwaiAppSupported() {
        // validateApp is checked first, so kwaiAPI is asked about API support only when the app
        // validates.
        return KwaiAPIFactory.validateApp() &&kwaiAPI.isKwaiAppSupportAPI();
    }

    private void dismissProgress() {
        // Clearing the field lets the next showProgress build a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 回调给用户登入取消
     */
    private void notifyLoginCancel() {
        // Reports the cancel as a failure with LOGIN_FAIL_CANCEL_BY_USER, posted per listener on
        // the main thread.
        final List<ILoginListener> clientLoginListeners = KwaiAPIFactory.getClientLoginListenerList();
        if (clientLoginListeners != null && clientLoginListeners.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener loginListener : clientLoginListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginListener.onFail(ResultCode.LOGIN_FAIL_CANCEL_BY_USER, "login cancel by user", KwaiLoginListenerType.APP_OR_PHONE);
                    }
                });
            }
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 1000 carries web login results. Any non-null data is handled regardless of
        // resultCode, and the parser decides between code and error.
        if (requestCode == 1000 && data != null) {
            showProgress(ResourceUtil.getString(getActivity(), "kwai_opensdk_logining"));
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    LoginResultParser parser = new LoginResultParser(data);

                    LoginCommand loginCommand;
                    // A non-empty auth code is exchanged for a game token on this worker thread;
                    // otherwise the parser's error code is wrapped in a command with no token.
                    if (!TextUtils.isEmpty(parser.getCode())) {
                        //web login
                        loginCommand = GameTokenManager.loginByKwai(getActivity(),
                                KwaiAPIFactory.getAppId(), parser.getCode(), false, false, KwaiLoginType.H5);
                        if (loginCommand.isSuccess()) {
                            // In the 3001 flow, if the factory held a token for a different game
                            // id, that earlier token is logged out in the background. The
                            // comparison uses the token from before onGetGameToken below replaces
                            // it.
                            if (extraCode == 3001) {
                                tokenVerified = true;
                                if (KwaiAPIFactory.getGameToken() != null && !KwaiAPIFactory.getGameToken().getGameId().equals(loginCommand.getToken().getGameId())) {
                                    new LocalTokenUploader(KwaiAPIFactory.getGameToken().getGameId(),
                                            KwaiAPIFactory.getGameToken().getGameToken(), KwaiAPIFactory.getAppId()).execute(null);
                                }
                            }
                            // The factory's token is replaced only when the exchange succeeded.
                            KwaiAPIFactory.onGetGameToken(loginCommand.getToken());
                        }
                    } else {
                        loginCommand = new LoginCommand();
                        loginCommand.setErrorCode(parser.getErrorCode());
                    }
                    onLoginResult(loginCommand);
                }
            });
        } else if (resultCode == Activity.RESULT_CANCELED && loginTypeOrdinal == KwaiLoginType.H5.ordinal()) {
            setResultCode(Activity.RESULT_CANCELED);
            onFinish();
        }
    }

    /**
     * 把token登入结果交给KwaiHandlerActivity
     *
     * @param switchAccount 是否切换账号
     */
    public void startTokenLogin(final Activity activity, final GameToken gameToken, final boolean switchAccount) {
        // Success is handed to the handler activity as a local-token login command. switchAccount
        // is true in the 3001 flow. The progress dialog is dismissed after the intent is sent.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginCommand command = new LoginCommand();
                command.setErrorCode(1);
                command.setToken(gameToken);
                command.setSwitchAccount(switchAccount); //是否切换账号
                command.setCommand("kwai.localtoken.login");
                Intent intent = new Intent();
                intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
                command.writeToIntent(intent);
                activity.startActivity(intent);
                dismissProgress();
            }
        });
    }


    @Override
    public void handleIntent(Intent intent) {
        // A new API instance is created on each call.
        kwaiAPI = KwaiAPIFactory.createKwaiAPI();
        // extraCode is inherited from BaseLoginView and is 0 when the intent lacks the extra.
        extraCode = intent.getIntExtra("EXTRA_CODE", 0);
        loginTypeOrdinal = intent.getIntExtra("EXTRA_CODE_LOGIN_V2_TYPE", -1);
        if (isAppOrH5Login()) {
            // Alpha 0 keeps the screen invisible while the started login request takes over.
            this.getView().setAlpha(0);
            GameLoginRequest gameLoginRequest;
            if (loginTypeOrdinal == KwaiLoginType.APP.ordinal()) {
                gameLoginRequest = new GameLoginRequest(KwaiScopes.getLoginScope(), KwaiScopes.defaultAppId, KwaiScopes.codeScope, KwaiLoginType.APP);
                gameLoginRequest.login(getActivity());
            } else if (loginTypeOrdinal == KwaiLoginType.H5.ordinal()) {
                gameLoginRequest = new GameLoginRequest(KwaiScopes.getLoginScope(), KwaiScopes.defaultAppId, KwaiScopes.codeScope, KwaiLoginType.H5);
                gameLoginRequest.login(getActivity());
            }
        }
    }

    @Override
    public void onLoginResult(final LoginCommand command) {
        // Results that arrive while active is false are only logged, together with whether they
        // succeeded.
        if (active) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (command != null) {
                        if (command.getErrorCode() == 1) {
                            // In the 3001 flow the command is also written into the result intent
                            // returned with RESULT_OK. loginSucceeded is set before onFinish so no
                            // cancel callback follows.
                            startTokenLogin(getActivity(), command.getToken(), extraCode == 3001);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (extraCode == 3001) {
                                        Intent intent = new Intent();
                                        command.writeToIntent(intent);

                                        setResult(Activity.RESULT_OK, intent);
                                    }
                                    loginSucceeded = true;
                                    onFinish();
                                }
                            });
                            // Returning here skips the dismissProgress at the end; startTokenLogin
                            // dismisses the dialog on this path.
                            return;
                        } else {
                            //登入失败
                            if (!TextUtils.isEmpty(command.getErrorMsg())) {
                                notifyLoginFail(command.getErrorCode(), command.getErrorMsg());
                                errorShown = true;
                            } else {
                                String errorMsg = GameTokenManager.getErrorMessage(command.getErrorCode(), command.getErrorMsg());
                                errorShown = true;
                                notifyLoginFail(command.getErrorCode(), errorMsg);
                            }

                            onFinish();
                        }
                    } else {
                        // A null command only shows the debug dialog and leaves the view open.
                        showDebugDialog(ResourceUtil.getString(getActivity(), "kwai_opensdk_login_fail"), ResourceUtil.getString(getActivity(), "kwai_opensdk_check_network"));
                    }

                    dismissProgress();
                }
            });
        } else {
            Logger.e("KwaiLoginView", "\u91cd\u590d\u6536\u5230\u767b\u5f55\u7ed3\u679c\uff1a" + (command != null && command.isSuccess()));
        }
    }

    @Override
    public void onFinish() {
        // Clearing the login handler stops later results from being routed here. Example:
        // extraCode 0 with no error or success sends a cancel; extraCode 3001 with tokenVerified
        // true sends none, even without a finished success.
        super.onFinish();
        KwaiAPIFactory.setLoginHandler(null);
        if ((extraCode != 3001 && !errorShown && !loginSucceeded)
                || (extraCode == 3001 && !tokenVerified && !errorShown && !loginSucceeded)) {
            notifyLoginCancel();
        }
    }


    /**
     * 是否为快手app或H5登入
     */
    public boolean isAppOrH5Login() {
        // True only when the intent carried the APP or H5 ordinal, not for the default -1.
        return loginTypeOrdinal == KwaiLoginType.APP.ordinal() || loginTypeOrdinal == KwaiLoginType.H5.ordinal();
    }

    /**
     * 是否快手app登入
     */
    public boolean isKwaiAppLogin() {
        return loginTypeOrdinal == KwaiLoginType.APP.ordinal();
    }

}
