/*
 * Runs SMS billing requests through a single lazily built instance. The constructor starts a
 * purchase thread and a response HandlerThread, then links them so the purchase side posts results
 * to the response handler. smsInit and smsOrder check their arguments and claim a request slot in
 * Global with type 0 or 2. They then store the context and order data in Global and wrap the
 * callback in a PurchaseRequest. A nonzero code from the environment check, or for orders the
 * state check, goes straight to the callback. Otherwise the request is posted as message what 0 to
 * the purchase handler.
 */
package sms.purchasesdk.cartoon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import sms.purchasesdk.cartoon.util.Global;
import sms.purchasesdk.cartoon.util.Logger;
import sms.purchasesdk.cartoon.sms.SMSReceiver;
import sms.purchasesdk.cartoon.ui.UiManager;

public class SMSPaycode {
    
    /**
     * Built on the first getInstance call and reused after that.
     */
    private static SMSPaycode instance = null;
    
    private HandlerThread responseThread;
    
    Handler responseHandler;
    
    Handler purchaseHandler;
    
    public static final String TAG = SMSPaycode.class.getSimpleName();
    
    private SMSReceiver receiver = null;
    
    private PurchaseThread purchaseThread = new PurchaseThread("purchase-task");
    
    private SMSPaycode() {
    	
        // The response thread is started before getLooper is read, because a HandlerThread has a
        // looper only once it is running.
        purchaseThread.start();
        purchaseThread.init();
        responseThread = new HandlerThread("Response-thread");
        responseThread.start();
        receiver = new SMSReceiver();
		// ResponseHandler processes messages on the response thread. Giving it to the purchase
		// thread means purchase results come back on that thread instead of the caller's.
		responseHandler = new ResponseHandler(this, responseThread.getLooper());
		purchaseThread.setResponseHandler(responseHandler);
		purchaseHandler = purchaseThread.getPurchaseHandler();
    }
    
    private void placeOrder(Context ctx, String paycodeIn, int sendtime,
            boolean isTriPay, OnSMSPaycodeListener callback,
            String userData_) throws Exception
    {
    	
    	// smsOrder always passes sendtime 1 and isTriPay false. Validation below requires an
    	// Activity context, a callback, a paycode that is not blank, and a positive count.
    	Logger.debug(TAG, "enter order ");

        // 基本参数校验
        if (ctx == null || !(ctx instanceof Activity)) {
            throw new Exception(
                    "Context Object is null or Context Object is not instance of Activity");
        }
        if (callback == null) {
            throw new Exception("OnPaycodeListener Object is null");
        }
        if (paycodeIn == null || paycodeIn.trim().length() == 0) {
            throw new Exception("Paycode is null");
        }
        if (sendtime <= 0) {
            throw new Exception("orderCout must be greater than 0 ");
        }
        // The length check uses the trimmed text: 17 characters after trimming throws, exactly 16
        // is accepted.
        if (userData_ != null && userData_.trim().length() > 16) {
            throw new Exception("UserData Error! UserData's length must be greater than 16."
                    + "You have input " + userData_.length() + " bytes");
        }

        // A null userData is stored as an empty string, so Global receives a non-null value from
        // here.
        if (userData_ == null) {
            Global.setUserData("");
        } else {
            Global.setUserData(userData_);
        }

        // 防止重复请求
        if (!Global.beginRequest(2)) {
            // Reached when beginRequest(2) refuses while another request is in progress. The
            // argument checks above throw before any slot is claimed.
            throw new Exception("Another request (Global.ORDER_REQUEST) is processing");
        }
        Logger.debug(TAG, "enter order 1");
        // Context, paycode and count are written to Global only after the slot is held, so a
        // rejected call leaves them unchanged.
        Global.setContext(ctx);
        Global.setPaycode(paycodeIn);
        Global.setOrderCount(sendtime);
        UiManager.getInstance().reset();
        // 构造PurchaseReqeust对象,
        PurchaseRequest request = new PurchaseRequest(callback, purchaseHandler,
                responseHandler);

        if (receiver == null) {
            receiver = new SMSReceiver();
        }
        Global.prepare();

        // 检查运行环境
        int retcode = EnvironmentChecker.check(ctx);
        // A failed environment check is reported through onOrderResult right away, and nothing is
        // posted to the purchase thread.
        if (retcode != 0) {
            // 直接响应callback
            request.onOrderResult(retcode, null);
        } else {

            // 检查当前状态
            int checkCode = StateChecker.check();
            if (checkCode != 0) {
                request.onOrderResult(checkCode, null);
            } else {
                int status = Global.getOrderStatus();
                Global.setOrderStatus(status);
                // The request object travels as msg.obj, so the purchase thread reaches the
                // caller's callback through it.
                Message msgObj = purchaseHandler.obtainMessage();
                msgObj.what = 0;
                msgObj.obj = request;
                msgObj.sendToTarget();
                Logger.debug(TAG, "leave order ");
            }
        }
    }
    
    public static String getDescription(int code)
    {
        return PurchaseCode.getDescription(code);
    }
    
    
    public static SMSPaycode getInstance()
    {
        if (instance == null) {
            instance = new SMSPaycode();
        }
        return instance;
    }
    
    public static String getReason(int code)
    {
        return PurchaseCode.getReason(code);
    }
    
    /**
     * 
     * <P>setAppInfo</p>
     * <p>方法功能说明：设置APP信息</p>
     * @param appId
     * @param appKey
     * @throws Exception 设定参数如果为null或者空串，则抛出异常
     */
    public void setAppInfo(String appId, String appKey) throws Exception {
        // Whitespace-only values count as empty, and the stored id and key are trimmed.
        if (null == appId || null == appKey || appId.trim().length() == 0
                || appKey.trim().length() == 0) {
            throw new Exception("invalid app parameter, pls check it");
        }
        Logger.init();
        Global.setAppInfo(appId.trim(), appKey.trim());
        
    }
    
    /**
     * 
     * <p>SMS init</p>
     * <p>初始化</p>
     * @param ctx Activity实例
     * @param callback 回调接口
     * @throws Exception
     */
    public void smsInit(Context ctx, OnSMSPaycodeListener callback)
            throws Exception
    {
        // 基本参数校验
        if (ctx == null || !(ctx instanceof Activity)) {
            // Follows the same steps as placeOrder, except it uses request type 0, takes no
            // paycode or user data, and runs no state check.
            throw new Exception(
                    "Context Object is null or Context Object is not instance of Activity");
        }
        if (callback == null) {
            throw new Exception("OnPurchaseListener Object is null");
        }

        // 防止重复请求
        if (!Global.beginRequest(0)) {
            throw new Exception("Another request (Global.INIT_REQUEST) is processing");
        }

        Global.setContext(ctx);
        // 构造PurchaseReqeust对象,
        PurchaseRequest request = new PurchaseRequest(callback, purchaseHandler,
                responseHandler);

        if (receiver == null) {
            receiver = new SMSReceiver();
        }
        Global.prepare();

        // 检查运行环境
        int retcode = EnvironmentChecker.check(ctx);
        // A nonzero environment code is delivered through onInitResult without queuing any
        // message.
        if (retcode != 0) {
            // 直接响应callback
            request.onInitResult(retcode);
        } else {
            Message msgObj = purchaseHandler.obtainMessage();
            msgObj.what = 0;
            msgObj.obj = request;
            msgObj.sendToTarget();
        }

    }

    /**
     * 
     * <P>smsOrder</p>
     * <p>短信计费</p>
     * @param ctx Activity实例
     * @param paycodeIn 计费代码
     * @param callback 回调接口
     * @throws Exception
     */
    public void smsOrder(Context ctx, String paycodeIn,
            OnSMSPaycodeListener callback) throws Exception {
        // Both overloads place a single order without tri-pay; this one passes null userData,
        // which becomes an empty string.
        placeOrder(ctx, paycodeIn, 1, false, callback, null);
    }
    
    public void smsOrder(Context ctx, String paycodeIn,
            OnSMSPaycodeListener callback, String userData_) throws Exception {
        placeOrder(ctx, paycodeIn, 1, false, callback, userData_);
    }
}
