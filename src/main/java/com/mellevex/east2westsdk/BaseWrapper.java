/*
 * Runs the SDK side of an Android game: startup splash images, runtime permissions, an
 * anti-addiction library, login, purchases, recovery of unconfirmed orders and redeem codes.
 * Public entry points such as Login, purchase and CheckLience do not act directly. They push
 * ActionState steps through setAction into a queue, and excuteAction runs one step at a time. A
 * step moves the queue on by calling excuteNextAction, or fails every pending step through
 * clearNextAction. Subclasses override the protected *Action hooks. Initialise must come first,
 * because most methods read the activity, callback and persisted order map it sets up.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.antiaddiction.sdk.AntiAddictionKit;
import com.mellevex.statistics.WrapperStatistics;

import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseWrapper {

    /**
     * Login hands this straight to the login callback when mLoginState is eLogined or eNotAccount,
     * so it is null unless a subclass assigns it.
     */
    protected Const.GameUser mUser;


    protected Callback.CallbackListener mCallback;
    /**
     * Set by Initialise; redeem, exchange, exitGame and supplementPurchase() check it for null
     * before use.
     */
    protected Activity mActivity = null;
    protected ConfigProducts mProduct = null;

    //splash
    protected boolean mIsSplash = false;

    /**
     * Read by Login, purchase and the checkNameAuthen step. While it is eNotLogin, any
     * checkNameAuthen step fails the whole queue.
     */
    protected LoginState mLoginState = LoginState.eNotLogin;
    /**
     * While false, login and purchase add a checkNameAuthen step. The default
     * nameAuthenticationAction sets it to true, so the step is only added once.
     */
    protected boolean isNameAuthentication = false;


    /**
     * Preference key under which the whole order map is written by addRequestId and
     * removeRequestId, and read back in Initialise.
     */
    protected static final String UNCHECKPAYREQUESTID = "UN_CHECK_PAY_REQUEST_IDS";
    /**
     * Static, so it is shared by every wrapper instance. It stays null until Initialise loads it,
     * so addRequestId or supplementPurchase() before that throws a NullPointerException.
     */
    protected static Map<String, String> CheckPayRequestIdmap = null; //**CP订单号,商品ID**//
    /**
     * Kept in a field so the kit's result listener stays referenced after InitSDK returns.
     */
    private AntiAddictionKit.AntiAddictionCallback protectCallBack;
    private ConfigProducts.Item tmpPurchaseItem;//暂存商品信息，支付额度检查通过后使用
    /**
     * Endpoint for both supplementPurchase variants, read once in Initialise.
     */
    protected String mE2WSupplementUrl;
    protected String mSku;
    /**
     * Age band from 0 to 4, set by SetUserType or forced to 4 by the default
     * nameAuthenticationAction. It is sent to AntiAddictionKit.login, and the value 4 lets a
     * Purchase step skip the pay-limit check.
     */
    private int userType = 0;

    /**
     * Stays true until the first onPause, so onResume ignores the resume that follows startup.
     */
    private boolean isFirstStart = true;

    /**
     * Built in the Purchase step only when userType is not 4. The pay-limit failure callback and
     * onResume's delayed order query both read it.
     */
    protected Const.GameItem mPurchaseItem;
    /**
     * Sent as userID in both order queries and passed to AntiAddictionKit.login.
     */
    protected String mUUid;

    /**
     * When true, supplementPurchase() only shows a toast instead of starting another query.
     */
    protected boolean mIsSupplement = false;

    /**
     * The step now running; empty means the queue is idle and the next setAction runs at once.
     */
    private ActionState mAction = ActionState.empty;
    /**
     * FIFO of pending steps. setAction keeps at most one item per ActionState in it.
     */
    private Queue<ActionItem> mActionQueue = new LinkedList<ActionItem>();
    protected String[] mRequestPermissions;

    /**
     * The handler is built without a Looper, so it binds to the looper of the thread that
     * constructs BaseWrapper, which must have one. It serves three message kinds.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Const.H_GET_PARAM_URL: {
                    final String sku = (String) msg.obj;
                    // getParamUrl runs on its own thread so the handler's thread is not held while
                    // it works. mHandler and mCallback are passed along to it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.getParamUrl(mActivity, mHandler, sku, mCallback);
                        }
                    }).start();

                    break;
                }
                // arg1 counts the images. 0 opens e2wsdk_splash.png, 1 opens e2wsdk_splash1.png, 2
                // opens e2wsdk_splash2.png, and so on until the first missing asset ends the
                // chain.
                case Const.H_SHOW_SPLASH: {//show splash..
                    final Activity activity = (Activity) msg.obj;
                    final int count = msg.arg1;
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    String name = "e2wsdk_splash.png";
                    if (count > 0) {
                        name = "e2wsdk_splash" + count + ".png";
                    }
                    InputStream in = null;
                    // A missing asset only leaves in as null. This is how the chain normally
                    // stops, not an error path.
                    try {
                        in = activity.getResources().getAssets().open(name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (in != null) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Posting to the decor view puts the view changes on the UI thread,
                        // wherever this handler runs.
                        activity.getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                final ImageView image = new ImageView(activity);
                                image.setImageBitmap(bitmap);
                                activity.addContentView(image, params);
                                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // The 3 second wait happens on a background thread so the UI
                                // thread keeps drawing.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //splash display time
                                        try {
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Removal is delayed 300 ms while the next splash message
                                        // is posted at once. The next image is therefore added on
                                        // top before the current one is removed, so the two
                                        // overlap briefly.
                                        activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ViewGroup vg = (ViewGroup) (image.getParent());
                                                vg.removeView(image);

                                            }
                                        }, 300);

                                        //show the next splash image, if any
                                        activity.getWindow().getDecorView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Message message = mHandler.obtainMessage();
                                                message.what = Const.H_SHOW_SPLASH;
                                                message.obj = activity;
                                                message.arg1 = count + 1;
                                                mHandler.sendMessage(message);
                                            }
                                        });
                                    }
                                }).start();
                            }
                        });
                    } else {
                        // Marks the splash sequence finished once no further image exists.
                        mIsSplash = true;
                    }

                }
                break;
                case Const.H_EXCHANGE: {//exchange
                    final Const.ExchangeParam ep = (Const.ExchangeParam) msg.obj;

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final EditText codeInput = new EditText(mActivity);
                            // Redeem codes are capped at 10 characters.
                            codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle("请输入兑换码:").setView(codeInput).setNegativeButton(
                                    "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The cancel callback is fired on a new thread rather
                                            // than the UI thread that runs the click.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ep.callback.onExchangeCancelCallBack();
                                                }
                                            }).start();
                                        }
                                    });


                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {//exchange....

                                            // RedeemCode performs a blocking HTTP post and fires
                                            // its callbacks on this worker thread.
                                            RedeemCode(codeInput.getText().toString());
                                        }
                                    }).start();
                                }
                            });
                            // Not cancelable, so the dialog closes only through a button. Each
                            // showing therefore ends in either the cancel callback or a redeem
                            // attempt.
                            builder.setCancelable(false);
                            builder.show();
                        }
                    });

                    break;
                }
            }
        }
    };


    public BaseWrapper() {
        mIsSplash = false;
    }

    public Callback.CallbackListener GetCallback() {
        return mCallback;
    }

    /**
     * Stores the SKU and asks the handler to fetch the parameter URL for it in the background.
     */
    protected void setSku(String sku) {
        mSku = sku;
        Message msg = mHandler.obtainMessage();
        msg.what = Const.H_GET_PARAM_URL;
        msg.obj = sku;
        mHandler.sendMessage(msg);
    }

    /**
     * Empty hook; Initialise calls it once with the orientation read from config.
     */
    protected void setScreentOrient(Const.ScreentOrient screentOrient) {

    }

    public ConfigProducts getProduct() {
        return mProduct;
    }

    public boolean IsTencentChannel() {
        return false;
    }

    /**
     * Order matters here. The splash message is queued first. The persisted order map is loaded
     * before any purchase can record into it. CheckPermission then runs immediately because the
     * queue is idle, and Init waits behind it, so InitSDK starts only after
     * onRequestPermissionsResult sees every permission granted.
     */
    public void Initialise(Activity activity, Callback.CallbackListener callback) {
        mActivity = activity;
        mCallback = callback;

        Logger.LOGD("[basewrapper]init-");
        mProduct = new ConfigProducts(activity);
        //show splash..
        Message msg = mHandler.obtainMessage();
        msg.what = Const.H_SHOW_SPLASH;
        msg.obj = activity;
        msg.arg1 = 0;
        mHandler.sendMessage(msg);


        // The preference store named pay_request_ids is opened before getHashMapData reads from
        // it.
        SharedPreferencesUtil.getInstance(activity, "pay_request_ids");
        //保存请求ID集合，以备查看漏单用
        CheckPayRequestIdmap
                = SharedPreferencesUtil.getHashMapData(UNCHECKPAYREQUESTID, String.class);

        setSku(ConfigParam.getInstance(activity).SKU);
        //设置屏幕朝向
        String strScreenOrient = ConfigParam.getInstance(activity).ScreenOrient;
        Const.ScreentOrient screenOrient = Const.ScreentOrient.HORIZONTA;
        // compareTo is case-sensitive, so only the exact text VERTICAL picks vertical. For
        // example, vertical in lower case falls back to HORIZONTA.
        if (strScreenOrient.compareTo("VERTICAL") == 0) {
            screenOrient = Const.ScreentOrient.VERTICAL;
        }
        setScreentOrient(screenOrient);

        mE2WSupplementUrl = ConfigParam.getInstance(mActivity).E2WSupplementUrl;
        //CheckPermission当权限获取成功后，自动执行Init操作
        setAction(ActionState.CheckPermission, true);
        setAction(ActionState.Init, null);
        // Statistics are set up last; onPause and onResume later reach them through getInstance.
        WrapperStatistics.Instance(activity);
    }

    //实例化实名防沉迷
    protected void InitSDK() {
        Logger.LOGD(GetStoreName() + "[InitSDK]");
        // The appearance and feature switches are applied to the kit before AntiAddictionKit.init
        // below.
        AntiAddictionKit.getCommonConfig().dialogBackground(Const.AntiDialogBackgroud)
                .dialogTitleTextColor(Const.AntiDialogTitleTextColor)
                .dialogContentTextColor(Const.AntiDialogContentTextColor)
                .dialogButtonBackground(Const.AntiDialogButtonBackgroud)
                .dialogButtonTextColor(Const.AntiDialogButtonTextColor);
        AntiAddictionKit.getFunctionConfig()
                .useSdkRealName(Const.AntiIsRealName)
                .useSdkOnlineTimeLimit(Const.AntiIsOnlineTime)
                .useSdkPaymentLimit(Const.AntiIsPaymentLimit)
                .showSwitchAccountButton(Const.AntiIsAccountButton);

        protectCallBack = new AntiAddictionKit.AntiAddictionCallback() {
            @Override
            public void onAntiAddictionResult(int resultCode, String msg) {

                // Only a few codes change state. 1000 logs back into the kit with the current
                // mUUid and userType. 1020 continues the waiting purchase. 1025 fails it and
                // clears the queue. 1060 queues a name-auth step. Every other code is only logged.
                switch (resultCode) {
                    case 1000:
                        Logger.LOGD("logout success", true);
                        AntiAddictionKit.login(mUUid, userType);
                        break;
                    case 1010:
                        Logger.LOGD("[no use]realName success", true);
                        break;
                    case 1015:
                        Logger.LOGD("[no use]realName fail", true);
                        break;
                    case 1020:

                        // tmpPurchaseItem was stored by the Purchase step just before
                        // checkPayLimit, so it holds the item being bought. mAction is still
                        // Purchase while purchaseAction runs.
                        purchaseAction(tmpPurchaseItem);
                        Logger.LOGD(" pay no limit", true);
                        break;
                    case 1025:
                        Logger.LOGD("pay limit", true);
                        // The failure reports mPurchaseItem, including the order id it was given.
                        // clearNextAction then fails everything still queued behind the purchase.
                        mCallback.onPurchaseFailedCallBack(mPurchaseItem);
                        clearNextAction();
                        break;
                    case 1030:
                        Logger.LOGD("[no use]time limit --[current userType]" + userType, true);
                        break;
                    case 1060:
                        Logger.LOGD("[no use]open realName", true);

                        //拉起实名防沉迷视窗
                        setAction(ActionState.checkNameAuthen, null);
                        break;
                    case 1080:
                        Logger.LOGD("[no use]chat no limit", true);
                        break;
                    case 1090:
                        Logger.LOGD("[no use]chat limit", true);
                        break;
                    case 1500:
                        Logger.LOGD("[no uses]USER TYPE CHANGE", true);
                        break;
                    case 2000:
                        Logger.LOGD("[no use]config:AAK WINDOW SHOW", true);
                        break;
                    case 2500:
                        Logger.LOGD("[no use]config:AAK WINDOW DISMISS", true);
                        break;
                    default:
                        break;
                }
            }
        };
        AntiAddictionKit.init(mActivity, protectCallBack);
    }

    private void CheckPermission(boolean isStartCheck) {
        // Reads every permission the manifest requests and asks again for each one not yet
        // granted. For example, with A, B and C requested and only B granted, A and C are
        // requested. The first check uses state Enter and later re-checks use Reject.
        Logger.LOGD(GetStoreName() + "[CheckPermission]" + "" + isStartCheck);
        try {

            String[] permissions;
            permissions = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;

            //Request every permission not granted yet
            List<String> permissionReqeust = new LinkedList<String>();
            for (int i = 0; i < permissions.length; i++) {
                int checkSelfPermission = ContextCompat.checkSelfPermission(mActivity, permissions[i]);
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    permissionReqeust.add(permissions[i]);
                    Logger.LOGD("[basewrapper]CheckPermission-" + permissions[i]);
                }
            }
            Utils.requestPermissions(mActivity, permissionReqeust.toArray(new String[permissionReqeust.size()]), isStartCheck ? Const.PermissionRequestState.Enter : Const.PermissionRequestState.Reject);

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and the queue stays in the CheckPermission step.
            e.printStackTrace();
        }
    }

    public void onRestart() {
        Logger.LOGI(GetStoreName() + "[onRestart]");
    }

    public void onPause() {
        Logger.LOGI(GetStoreName() + "[onPause]");
        // After the first pause, later onResume calls do their checks.
        isFirstStart = false;
        WrapperStatistics.getInstance().onPause();
    }

    public void onResume() {
        Logger.LOGI(GetStoreName() + "[onResume]");
        if (!isFirstStart) {
            // Coming back to the foreground while still blocked on permissions runs the check
            // again as a re-check.
            if (mAction == ActionState.CheckPermission) {
                CheckPermission(false);
            }
            if (mAction == ActionState.Purchase) {
                //still purchasing after 5 seconds: query the order
                final Timer timer = new Timer();
                // A one-shot Timer fires after 5 seconds on the timer's own thread. It re-reads
                // mAction then, so a purchase that finished in the meantime is not queried. cancel
                // ends the timer thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mAction == ActionState.Purchase) {
                            supplementPurchase(mPurchaseItem);
                        }
                        timer.cancel();
                    }
                }, 5 * 1000);
            }
            WrapperStatistics.getInstance().onResume();
            // The kit's resume is skipped on the first resume, like the rest of this block.
            AntiAddictionKit.onResume();
        }
    }

    public void onStop() {
        Logger.LOGI(GetStoreName() + "[onStop]");
        AntiAddictionKit.onStop();
    }

    public void onDestroy() {
        Logger.LOGI(GetStoreName() + "[onDestroy]");
    }

    public void Message(String news) {
        Logger.LOGI(GetStoreName() + "[Message]" + news);
    }

    public String GetStoreName() {
        return getClass().getSimpleName();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Logger.LOGI(GetStoreName() + "[onConfigurationChanged]");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.LOGI(GetStoreName() + "[onActivityResult]");
    }

    public void onNewIntent(Intent intent) {
        Logger.LOGI(GetStoreName() + "[onNewIntent]");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.LOGI(GetStoreName() + "[onRequestPermissionsResult]");
        // permissions and grantResults are parallel arrays. Any denied entry is requested again
        // with state Reject and the queue does not move. For example, with three permissions and
        // one denied, only that one is asked for again.
        List<String> requestPermission = new LinkedList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                requestPermission.add(permissions[i]);
            }
        }
        if (requestPermission.size() > 0) {
            Utils.requestPermissions(mActivity, requestPermission.toArray(new String[requestPermission.size()]), Const.PermissionRequestState.Reject);
        } else {
            // With everything granted, the queue advances, which after Initialise starts the Init
            // step.
            excuteNextAction();
        }
    }

    /**
     * Queues the licence step instead of running it; it is dropped if one is already waiting.
     */
    public final void CheckLience() {
        setAction(ActionState.CheckLience, null);
    }

    /**
     * The default reports licence success and advances at once. An override must call
     * excuteNextAction or clearNextAction itself, or the queue stays stuck in CheckLience.
     */
    protected void checkLienceAction() {
        Logger.LOGD(GetStoreName() + "[CheckLience]");
        if (mCallback != null) {
            mCallback.onLicenseSuccess();
        }
        excuteNextAction();
    }

    public final void Login() {
        // A cached login answers synchronously without touching the queue; any other state goes
        // through the queued login path.
        if (mLoginState == LoginState.eLogined) {
            mCallback.onLoginSuccessCallBack(mUser);
        } else if (mLoginState == LoginState.eNotAccount) {
            mCallback.onLoginSuccessCallBack(mUser);
        } else {
            login(Const.LoginType.LOGIN_HUAWEI_OPTIONAL);
        }
    }

    public final void login(Const.LoginType loginType) {
        // Login is queued before checkNameAuthen so the name check runs after login. If either
        // step is already waiting, its duplicate is dropped.
        setAction(ActionState.Login, loginType);
        if (!isNameAuthentication) {//如果没有实名 需要得到额外的通知和工作
            setAction(ActionState.checkNameAuthen, null);
        }
    }

    public final void logout() {
        setAction(ActionState.Logout, null);
    }

    /**
     * The base version only logs and does not advance, so mAction stays Login until a subclass
     * calls excuteNextAction or clearNextAction.
     */
    protected void loginAction(Const.LoginType loginType) {
        Logger.LOGI(GetStoreName() + "[loginAction]" + loginType);
    }

    protected void logoutAction() {
        Logger.LOGI(GetStoreName() + "[logoutAction]");
        // The default logout has nothing to do, so it hands over to the next step at once.
        excuteNextAction();
    }

    //default name authentication: treat the user as having a real name
    protected void nameAuthenticationAction() {
        // Forcing userType to 4 makes later Purchase steps skip the pay-limit check. Because
        // mAction is still checkNameAuthen when excuteNextAction runs, that call also logs the
        // user into the kit.
        Logger.LOGE(GetStoreName() + "[nameAuthenticationAction] if channel has name function,please not call ", true);
        isNameAuthentication = true;//dispatch just one time
        userType = 4;
        excuteNextAction();

    }

    public final void purchase(String id) {
        // An unknown id is reported as a purchase failure right away. The GameItem carries only
        // the index, and nothing is queued.
        ConfigProducts.Item item = mProduct.getItem(id);
        if (item == null ){
            Logger.LOGE("item error[item is null]" + id);
            Const.GameItem productItem = new Const.GameItem();
            productItem.index = id;
            mCallback.onPurchaseFailedCallBack(productItem);
        } else{
            purchase(item);
        }
    }

    public final void purchase(String id, String price, String name) {
        ConfigProducts.Item item = mProduct.getItem(id);
        // An unknown id falls back to purchase(id), which reports the failure. Otherwise the given
        // price and name are written onto the item returned by mProduct before queuing.
        if (item == null) {
            purchase(id);
            return;
        }
        item.sProductPrice = price;
        item.sProductName = name;
        purchase(item);
    }

    public final void purchase(ConfigProducts.Item item) {

        // Queues up to three steps in the order Login, checkNameAuthen, Purchase, skipping each
        // one that is already satisfied or already waiting. For example, when idle, not logged in
        // and not authenticated, Login starts immediately and the other two wait.
        if (mLoginState == LoginState.eNotLogin) {
            setAction(ActionState.Login, Const.LoginType.LOGIN_HUAWEI_OPTIONAL);

        }
        if (!isNameAuthentication) {
            setAction(ActionState.checkNameAuthen, null);
        }
        setAction(ActionState.Purchase, item);
    }

    protected void purchaseAction(ConfigProducts.Item item) {
        // The base hook only logs. It receives the item either from the queue or from the kit's
        // pay-limit callback.
        Logger.LOGI(GetStoreName() + "[purchaseAction:" + item.sProductIndex + "," + item.sProductPrice + "," + item.sProductName + "]");
    }

    protected void addRequestId(String requestid, String productid) {
        // Entries stay in the persisted map until removeRequestId, so supplementPurchase() can
        // query them on a later run. The whole map is rewritten on each change.
        CheckPayRequestIdmap.put(requestid, productid);
        SharedPreferencesUtil.putHashMapData(UNCHECKPAYREQUESTID, CheckPayRequestIdmap);
    }

    protected void removeRequestId(String requestid) {
        CheckPayRequestIdmap.remove(requestid);
        SharedPreferencesUtil.putHashMapData(UNCHECKPAYREQUESTID, CheckPayRequestIdmap);
    }

    public void supplementPurchase() {
        // Called before Initialise, it queues Init and a SupplementPurchase step for later and
        // returns.
        if (mCallback == null || mActivity == null) {
            Logger.LOGE("init fail. please check if not Initialise.", true);
            setAction(ActionState.Init, null);
            setAction(ActionState.SupplementPurchase, null);
            return;
        }
        if (mIsSupplement) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "查询中，请稍候...", Toast.LENGTH_LONG).show();
                }
            });

        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.LOGE("start supplement!");
                    Map<String, String> checkpaymapCopy = new HashMap<String, String>();
                    // The loop walks a copy, so removeRequestId, running on the UI thread, can
                    // change the shared map while the loop is still going.
                    checkpaymapCopy.putAll(CheckPayRequestIdmap);
                    ContentValues content;
                    Iterator<Map.Entry<String, String>> it = checkpaymapCopy.entrySet().iterator();
                    while (it.hasNext()) {

                        Map.Entry<String, String> entry = it.next();
                        final String reqId = entry.getKey();
                        Logger.LOGI("requid:" + reqId, true);
                        content = new ContentValues();


                        String channel = Utils.getCurrentChannel(mActivity);
                        // Each request gets a fresh SecureRandom value, which is also part of the
                        // signed text.
                        Random random = new SecureRandom();
                        String rand = "" + random.nextInt();

                        content.put("userID", mUUid);

                        content.put("requestId", reqId);
                        content.put("channel", channel);
                        content.put("rand", rand);

                        // For example, request id A1 with rand -42 gives the signed text
                        // requestId=A1&-42.
                        String data = "requestId=" + reqId + "&" + rand;
                        String url = mE2WSupplementUrl;
                        String privateKey = ConfigParam.getInstance(mActivity).E2WSupplementPirvateKey;
                        String sign = Utils.rsaSign(data, privateKey);

                        content.put("sign", sign);
                        content.put("appid", ConfigParam.getInstance(mActivity).SKU);
                        String req = Utils.httpPost(url, content);

                        final String goodsid = entry.getValue();
                        Logger.LOGI("req:" + req, true);
                        // A null or empty reply skips this entry with no callback, and it stays
                        // stored for a later call.
                        if (req != null && !req.isEmpty()) {
                            JSONTokener jsonTokener = new JSONTokener(req);
                            try {
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                if (jsonObject != null) {
                                    final int code = jsonObject.getInt("code");
                                    // Code 0 confirms the order. The success callback and the
                                    // removal from the persisted map both run on the UI thread.
                                    if (code == 0) {
                                        it.remove();
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Const.GameItem item = new Const.GameItem();
                                                item.index = goodsid;
                                                item.cpOrderID = reqId;
                                                mCallback.onSupplementPurchaseSuccessCallBack(item);
                                                removeRequestId(reqId);
                                            }
                                        });
                                    } else if (code == 1) {
                                        final String msg = jsonObject.getString("msg");

                                        Logger.LOGI(new StringBuilder(String.valueOf(code)).append("[").append(msg).append("]").toString());
                                        it.remove();

                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Const.GameItem item = new Const.GameItem();
                                                item.index = goodsid;
                                                item.cpOrderID = reqId;
                                                mCallback.onSupplementPurchaseFailedCallBack(item, "" + code, msg);
                                            }
                                        });
                                    } else {

                                        // Any other code also reports failure and keeps the entry
                                        // stored.
                                        final String msg = jsonObject.getString("msg");
                                        Logger.LOGD(new StringBuilder(String.valueOf(code)).append("[").append(msg).append("]").toString());
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Const.GameItem item = new Const.GameItem();
                                                item.index = goodsid;
                                                item.cpOrderID = reqId;
                                                mCallback.onSupplementPurchaseFailedCallBack(item, "" + code, msg);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                // Errors are caught per entry, so the remaining orders are still
                                // queried.
                                e.printStackTrace();
                                Logger.LOGE(e.toString(), true);
                            }
                        }

                    }


                }
            }).start();
        }
    }

    //专门补当前支付的漏单
    protected void supplementPurchase(final Const.GameItem purchaseitem) {
        // Queries only the given order. Code 0 reports success, removes the stored id and advances
        // the queue on the UI thread. Any other code or a parse error reports failure and clears
        // the queue on this worker thread. A null or empty reply produces no callback and leaves
        // the queue where it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues content = new ContentValues();
                content.put("userID", mUUid);
                content.put("requestId", purchaseitem.cpOrderID);
                content.put("channel", Utils.getCurrentChannel(mActivity));
                Random random = new SecureRandom();
                String rand = String.valueOf(random.nextInt());
                content.put("rand", rand);
                // The signed text uses the same requestId=<id>&<rand> form as the batch query.
                String data = "requestId=" + purchaseitem.cpOrderID + "&" + rand;
                String url = mE2WSupplementUrl;
                String privateKey = ConfigParam.getInstance(mActivity).E2WSupplementPirvateKey;
                String sign = Utils.rsaSign(data, privateKey);

                content.put("sign", sign);
                content.put("appid", ConfigParam.getInstance(mActivity).SKU);
                String req = Utils.httpPost(url, content);
                if (req != null && !req.isEmpty()) {
                    JSONTokener jsonTokener = new JSONTokener(req);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        if (jsonObject != null) {
                            int code = jsonObject.getInt("code");

                            if (code == 0) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCallback.onPurchaseSuccessCallBack(purchaseitem);
                                        //移出本地补单
                                        removeRequestId(purchaseitem.cpOrderID);
                                        excuteNextAction();
                                    }
                                });
                            } else {
                                mCallback.onPurchaseFailedCallBack(purchaseitem);
                                clearNextAction();
                            }
                        }
                    } catch (Exception e) {
                        Logger.LOGE("purchase supplement err-" + e.toString(), true);
                        mCallback.onPurchaseFailedCallBack(purchaseitem);
                        clearNextAction();
                    }
                }
            }
        }).start();
    }

    public void RedeemCode(String exchangeCode) {
        // Single-callback mode: each redeemed item is reported as its own key and amount.
        RedeemCode(exchangeCode, false);
    }

    /**
     * param exchangeCode
     * param callbackString 支持批量兑换码回调
     */

    public void RedeemCode(String exchangeCode, boolean callbackString) {
        // The sign is Utils.encryptionMD5 of the exchange token immediately followed by the code.
        // For example, token T with code ABC hashes TABC.
        String prKey = ConfigParam.getInstance(mActivity).E2WExchangeToken + exchangeCode;
        String sign = Utils.encryptionMD5(prKey);

        ContentValues content = new ContentValues();
        content.put("appid", ConfigParam.getInstance(mActivity).E2WExchangeAppid);
        content.put("sign", sign);
        content.put("cdkey", exchangeCode);

        String responseText = Utils.httpPost(ConfigParam.getInstance(mActivity).E2WExchangeUrl, content);
        // The post blocks the calling thread. A null reply produces no callback at all.
        if (responseText != null) {
            JSONTokener jsonParser = new JSONTokener(responseText);

            try {
                JSONObject response = (JSONObject) jsonParser.nextValue();
                String errorcodeString = response.getString("code");
                // The code is compared as text, so only 0 counts as success.
                if (errorcodeString.equalsIgnoreCase("0")) {
                    JSONArray items = response.getJSONArray("msg");

                    int count = items.length();
                    // The whole array is passed back as one string only in batch mode with more
                    // than one item. A single item always goes through the per-key path.
                    if (count > 1 && callbackString) {
                        mCallback.onExchangeSuccessCallBack(items.toString());
                    } else {
                        for (int i = 0; i < count; i++) {
                            // Each array entry is a JSON object given as a string, and each key
                            // and value becomes one callback. For example, an entry holding gold
                            // mapped to 100 gives the callback (gold, 100).
                            String itemText = items.getString(i);
                            JSONObject jsonObject = new JSONObject(itemText);
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String num = jsonObject.getString(key);
                                //the amount must be numeric
                                Integer.parseInt(num);

                                mCallback.onExchangeSuccessCallBack(key, num);
                            }

                        }
                    }
                } else {
                    String errorMsg = response.getString("msg");
                    // A non-zero reply forwards the server's code and msg unchanged.
                    mCallback.onExchangeFailedCallBack(errorcodeString, errorMsg);
                    Logger.LOGI("exchange errcode-" + errorcodeString + errorMsg);
                }

            } catch (JSONException | NumberFormatException e) {
                Logger.LOGI("exchange err-" + e);
                mCallback.onExchangeFailedCallBack("-1001", "json err");
            }
        }
    }

    public void redeem() {
        if (mCallback == null || mActivity == null) {
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }
        // redeem, redeem(url) and exchange each add config values and end in an H_EXCHANGE message
        // that shows the code dialog.
        String exchangeUrl = ConfigParam.getInstance(mActivity).E2WExchangeUrl;
        redeem(exchangeUrl);
    }

    public void redeem(String exchangeUrl) {
        if (mCallback == null || mActivity == null) {
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }

        String appid = ConfigParam.getInstance(mActivity).E2WExchangeAppid;
        String accesstoken = ConfigParam.getInstance(mActivity).E2WExchangeToken;
        exchange(appid, accesstoken, exchangeUrl);
    }

    public void exchange(String appid, String accesstoken, String exchangeUrl) {
        if (mCallback == null || mActivity == null) {
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }
        // The handler message carries the parameters and the callback; the dialog is then built on
        // the UI thread through runOnUiThread.
        Message msg = mHandler.obtainMessage();
        msg.what = Const.H_EXCHANGE;
        Const.ExchangeParam ep = new Const.ExchangeParam();
        ep.appid = appid;
        ep.accesstoken = accesstoken;
        ep.exchangeUrl = exchangeUrl;
        ep.callback = mCallback;
        msg.obj = ep;
        mHandler.sendMessage(msg);
    }

    public void exitGame() {
        if (mCallback == null || mActivity == null) {
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }
        // The dialog is posted to the decor view so it is built on the UI thread. Confirm finishes
        // the activity and then kills the whole process; cancel only closes the dialog.
        mActivity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("确认退出吗?");

                builder.setTitle("提示");


                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
    }

    public void exitGame(final ArrayList<Activity> activity) {
        // A null list is ignored. The dialog is built on mActivity, so Initialise must have run.
        if (activity == null) {
            return;
        }
        mActivity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("确认退出吗?");

                builder.setTitle("提示");


                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every listed activity is finished in list order before the process is
                        // killed.
                        for (int i = 0; i < activity.size(); i++)
                            activity.get(i).finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
    }

    protected String getOutTradeNoIn() {
        // The order number starts with the local time down to milliseconds, followed by digits
        // from SecureRandom. The Purchase step uses it as cpOrderID.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new SecureRandom();
        key = key + r.nextInt(10000) + 10000;
        return key;
    }


    /**
     * 设置用户年龄
     */
    protected void SetUserType(int userAge) {
        // Maps age to a band. 0 gives 0, anything below 8 including negatives gives 1, 8 to 15
        // gives 2, 16 and 17 give 3, and 18 or more gives 4. For example, age 12 gives 2.
        if (userAge == 0) {
            userType = 0;
        } else if (userAge < 8) {
            userType = 1;
        } else if (userAge >= 8 && userAge < 16) {
            userType = 2;
        } else if (userAge == 16 || userAge == 17) {
            userType = 3;
        } else {
            userType = 4;
        }
    }

    protected ActionState getCurrentstate() {
        return mAction;
    }

    protected void setAction(ActionState nextAction, Object paramData) {

        // An empty state is ignored, so callers cannot queue an idle marker.
        if (nextAction != ActionState.empty) {
            // While busy or with steps waiting, a new step is checked only against pending items,
            // not the one running; excuteAction later skips a repeat of the running step. For
            // example, with Login running and Purchase queued, a second Purchase is dropped and
            // Logout is appended.
            if (mAction != ActionState.empty || mActionQueue.size() != 0) {
                for (ActionItem targetaction : mActionQueue) {
                    if (targetaction.mState == nextAction) {
                        //exist, Input failed
                        return;
                    }
                }
                mActionQueue.offer(new ActionItem(nextAction, paramData));

                // When idle with items still waiting, the queue is started so the new item is not
                // left stranded.
                if (mAction == ActionState.empty) {
                    excuteNextAction();
                }
            } else {
                // Idle with an empty queue, the step runs at once on the caller's thread.
                excuteAction(new ActionItem(nextAction, paramData));
            }
        }
    }

    //next step....
    protected void excuteNextAction() {
        //实名成功后 登录防沉迷

        if (mAction == ActionState.checkNameAuthen) {
            // This must come before poll, which overwrites mAction. Leaving the name-auth step
            // logs the user into the kit with the current mUUid and userType.
            AntiAddictionKit.login(mUUid, userType);
        }

        if (mActionQueue.size() > 0) {
            excuteAction(mActionQueue.poll());
        } else {
            mAction = ActionState.empty;
        }

    }

    //取消所有等待中的操作，并回调失败
    protected void clearNextAction() {
        //实名清除
        if (mAction == ActionState.checkNameAuthen) {
            // If the name-auth step is the one being abandoned, the kit is logged out.
            AntiAddictionKit.logout();
        }
        mAction = ActionState.empty;

        // Licence, login and purchase steps get failure callbacks. A queued SupplementPurchase is
        // run instead of failed, and every other state is dropped silently. A Purchase item's
        // parameter must be a ConfigProducts.Item.
        for (ActionItem targetaction : mActionQueue) {
            switch (targetaction.mState) {
                case CheckLience:
                    mCallback.onLicenseFailed();
                    break;
                case Login:
                    mCallback.onLoginFailedCallBack();
                    break;
                case Purchase:
                    ConfigProducts.Item purchaseitem = (ConfigProducts.Item) targetaction.mParamdata;
                    Const.GameItem reitem = new Const.GameItem();
                    reitem.index = purchaseitem.sProductIndex;
                    mCallback.onPurchaseFailedCallBack(reitem);
                    break;
                case SupplementPurchase:
                    supplementPurchase();
                    break;
                default:
                    break;
            }
        }
        // A fresh list replaces the queue, discarding everything that was pending.
        mActionQueue = new LinkedList<ActionItem>();
    }

    private void excuteAction(ActionItem nextAction) {
        // mAction is set before dispatch so handlers and callbacks see the new step. A step equal
        // to the running one is skipped and the next one runs, so back-to-back duplicates
        // collapse.
        if (mAction != nextAction.mState) {
            mAction = nextAction.mState;
            switch (mAction) {
                case empty:
                    break;
                case CheckPermission:
                    CheckPermission((Boolean) nextAction.mParamdata);
                    break;
                case Init:
                    InitSDK();
                    break;
                case CheckLience:
                    checkLienceAction();
                    break;
                case Login:
                    loginAction((Const.LoginType) nextAction.mParamdata);
                    break;
                case Logout:
                    logoutAction();
                    break;
                case Purchase:
                    // userType 4 buys at once without a limit check. Otherwise the amount is
                    // checked in cents first; for example, price 6.5 gives 650. sProductPrice must
                    // parse as a float, or a NumberFormatException escapes. The kit answers
                    // through protectCallBack.
                    if (userType == 4) {
                        purchaseAction((ConfigProducts.Item) nextAction.mParamdata);
                    } else {
                        tmpPurchaseItem = (ConfigProducts.Item) nextAction.mParamdata;
                        mPurchaseItem = new Const.GameItem();
                        mPurchaseItem.cpOrderID = getOutTradeNoIn();
                        mPurchaseItem.index = tmpPurchaseItem.sProductIndex;
                        mPurchaseItem.name = tmpPurchaseItem.sProductName;
                        mPurchaseItem.price = Float.parseFloat(tmpPurchaseItem.sProductPrice);
                        //如果想在使用其他支付方式的时候限额，先调用此函数进行查询额度是否足够，然后在执行支付
                        AntiAddictionKit.checkPayLimit(Math.round(mPurchaseItem.price * 100));
                    }
                    break;
                case SupplementPurchase:
                    supplementPurchase();
                    break;
                case checkNameAuthen:

                    if (mLoginState == LoginState.eNotLogin) {//当前为没有登录状态不会成功拉起名称授权
                        // Resetting mAction first makes clearNextAction skip the kit logout it
                        // does when leaving checkNameAuthen.
                        mAction = ActionState.empty;
                        clearNextAction();
                    } else {
                        nameAuthenticationAction();
                    }
                    break;
                default:
                    // Exchange has no handler here, so it simply advances the queue.
                    excuteNextAction();
                    break;
            }
        } else {
            excuteNextAction();
        }
    }

    protected enum ActionState {
        empty,
        CheckPermission,
        Init,
        CheckLience,
        Login,
        Logout,
        Purchase,
        Exchange, SupplementPurchase,
        checkNameAuthen
    }

    /**
     * Pairs a queued step with its parameter: a Boolean for CheckPermission, a LoginType for
     * Login, a ConfigProducts.Item for Purchase, and null for the other states.
     */
    private class ActionItem {
        public ActionItem(ActionState state, Object paramData) {
            mState = state;
            mParamdata = paramData;
        }

        public ActionState mState;
        public Object mParamdata;
    }

    /**
     * Login treats eNotAccount the same as eLogined and hands back the cached mUser.
     */
    protected enum LoginState {
        eNotLogin,
        eLogined,
        eNotAccount,
    }


}
