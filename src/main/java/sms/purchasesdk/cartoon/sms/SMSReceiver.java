/*
 * Listens for the SMS sent and delivered broadcasts of a billing request. While finished is false,
 * a send reported as RESULT_OK or a delivery marks SMSSendState done and may save a local record
 * through IdentifyApp. It then sends the shared result message with a success code chosen by
 * Global.requestType. A generic send failure sends a failure code the same way. setResultMessage
 * must supply the message before a broadcast arrives.
 */
package sms.purchasesdk.cartoon.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;

import sms.purchasesdk.cartoon.util.Global;
import sms.purchasesdk.cartoon.util.Logger;
import sms.purchasesdk.cartoon.fingerprint.IdentifyApp;

/**
 * <p>SMSReceiver</p> 
 * <p>功能说明：广播接收机</p> 
 *
 */
public class SMSReceiver extends BroadcastReceiver {

    
    /**
     * 此回复就是发送短信的action
     */
    public static String sendAction = "aspire.iap.SMS_SEND_ACTIOIN";

    /**
     *此回复就是短信发送到并被接收到的广播 
     */
    public static String deliveredAction = "aspire.iap.SMS_DELIVERED_ACTION";
    
    /**
     * When true, onReceive ignores every broadcast; this class only reads it.
     */
    public static Boolean finished = false;
    
    /**
     * 短信发送结果消息
     */
    private static Message resultMessage;

    private final String TAG = "SMSReceiver";

    /**
     * <p>SMSReceiver</p>
     * <p>构造函数</p>
     */
    public SMSReceiver() {
    }

    /**
     * <p>setResultMessage</p>
     * @param resultMessage
     */
    public static void setResultMessage(Message resultMessage) {
        // The message is static, so all SMSReceiver instances fill in and send the same Message
        // object.
        SMSReceiver.resultMessage = resultMessage;
    }

    /**
     * 根据当前的业务需求得到短信发送失败的错误码.<br>
     *            <br>
     * 
     * @return SmsSendFailErrCode 返回短信发送失败是的错误码
     */
    private int getSendFailureCode() {
        // requestType 0 gives 1110, 2 gives 1213, and any other type gives -1.
        int code = -1;
        switch (Global.requestType) {
        case 0: {
            code = 1110;
            break;
        }
        case 2: {
            code = 1213;
            break;
        }
        default:
            break;
        }
        return code;
    }
    /**
     * 根据当前的业务需求得到短信发送成功的结果码.
     * 
     * @return result 返回短信发送成功是的结果码
     */
    private int getResult() {
        // Mirrors getSendFailureCode: requestType 0 gives 1000, 2 gives 1001, and any other type
        // gives -1.
        int result = -1;
        switch (Global.requestType) {
        case 0: {
            result = 1000;
            break;
        }
        case 2: {
            result = 1001;
            break;
        }
        default:
            break;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "is receiver finished：" + finished);
        if(!finished){
            
        	// A null action returns here before equals could be called on it.
        	if (intent.getAction() == null) {
        		return;
        	}
        	if (intent.getAction().equals(sendAction)) {
        		Log.d(TAG, "getAction().equals(SMS_SEND_ACTIOIN)");
        		try {
        			// Only RESULT_OK and RESULT_ERROR_GENERIC_FAILURE send a message; any other
        			// result code falls through with nothing sent.
        			switch (getResultCode()) {
        			case Activity.RESULT_OK:
        				SMSSendState.setDone(true);
        				//保存本地计费指纹信息
        				if (Global.shouldSaveSMS())
        				    IdentifyApp.saveSMS(Global.getAppId(),
        				            Global.getImei(), Global.getImsi(), Global.getPaycode(),
        				            Global.getOrderId());
        				// arg1 is set before sendToTarget, so the handler reads the code chosen by
        				// the current requestType.
        				resultMessage.arg1 = getResult();
        				resultMessage.sendToTarget();
        				break;
        			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
        				SMSSendState.setDone(true);
        				resultMessage.arg1 = getSendFailureCode();
        				resultMessage.sendToTarget();
        				break;
        			}
        		} catch (Exception e) {
        			e.getStackTrace();
        		}
        	} else if (intent.getAction().equals(deliveredAction)) {
        		Log.d(TAG, "getAction().equals(SMS_DELIVERED_ACTION)");
        		try {
        			Logger.debug(TAG, "SMS_DELIVERED_ACTION");
        			// A delivery report is handled like a successful send and returns the same
        			// getResult code.
        			SMSSendState.setDone(true);
        			// 保存本地计费指纹信息
        			if (Global.shouldSaveSMS())
        				IdentifyApp.saveSMS(Global.getAppId(), Global.getImei(),
        						Global.getImsi(), Global.getPaycode(),
        						Global.getOrderId());
        			Logger.debug(TAG, "Before getResult");
        			resultMessage.arg1 = getResult();
        			Logger.debug(TAG, "Before sendToTarget");
        			resultMessage.sendToTarget();
        			Logger.debug(TAG, "After sendToTarget");
        		} catch (Exception e) {
        			e.getStackTrace();
        		}
        	}
        }
    }
}
