/*
 * Runs cloud save and load requests for the game over HTTP, authenticating first when no session
 * is stored. Syncronize checks the static session and credential fields, then either calls
 * SyncronizeToLoad or SyncronizeToSave directly or starts ThirdAuth with a callback that does so.
 * Every request method builds a JSON object, sends it through sendPost on its own background
 * thread, and reads ret, msg and data from the reply. sendPost encrypts the JSON with a built-in
 * RSA public key, Base64-encodes it and posts it as one form field. All state is held in static
 * fields, so callers on any thread share it.
 */
package com.mellevex.game;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CloudManager {



    /**
     * Callback used by the auth methods; it is invoked on the auth worker thread only after the
     * server answers with ret equal to "0".
     */
    public interface OnRequestAuth
    {
        void finishRequestAuthProcess();
    }


    /**
     * The open id and the token (PlayerSessionId) are sent by ThirdAuth; the "xm" branch of
     * Syncronize requires both to be non-empty.
     */
    public  static  String      PlayerOpenId="";
    public  static  String      PlayerSessionId="";
    /**
     * Username and password are sent by E2wAuth; the "e2w" branch of Syncronize requires both to
     * be non-empty before it authenticates.
     */
    public  static  String      e2wUsername="";
    public  static  String      e2wPasswd="";
    /**
     * Sent as "sessionid" in load and save requests; while it is non-empty, Syncronize skips
     * authentication entirely.
     */
    private static  String      e2wSession="";
    public  static  boolean     isE2wLogin=true;

    /**
     * Base64 key text that sendPost parses with RSAUtils.loadPublicKey on every call.
     */
    private static  String      PublicKey="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDpoODVtnSztGyb//p+g/Ob36jb3jzWzS2qovOjpY/rrTjwlVcQpB2m1nZDQNpTFsG8ZBl7uPw3M81lr7NRRn6tY7Om8tbOOsRgY6u0xwbgdRStFFvwPzZ1HehiQ6WB8za8cucCyvuqmBRp7HOjO4Aa9t0rIvZ/hoWMeSvjnAVbMwIDAQAB";
    /**
     * Sent as "gameid" in load and save requests and as "appid" in auth requests.
     */
    private static  String      GameId="YOUR_GAME_ID";
    /**
     * Sent as "version" only in save requests.
     */
    private static  String      apkVersion="1.7.5";

    /**
     * Type must be "load" or "save"; any other value is only logged. For example, Type "save" with
     * a stored session goes straight to SyncronizeToSave. With no session, on channel "xm" and
     * with an empty open id, the method asks the activity for a login and drops the request
     * without queuing it. The method returns before any network work finishes.
     */
    public  static void Syncronize(final String Type, final String back_name, final String back_data )
    {
        if(e2wSession.isEmpty())
        {
            // Switching on a String throws NullPointerException if channelname is null.
            switch(SdkApplication.channelname)
            {
                case "e2w":
                {
                    // Missing credentials only produce a log line; nothing is sent and the caller
                    // gets no signal.
                    if(e2wUsername.isEmpty()||e2wPasswd.isEmpty())
                    {
                        Log.e("IAP","Syncronize login by e2w!");
                    }
                    else
                    {
                        // This callback runs on ThirdAuth's worker thread, and load or save then
                        // starts a further thread from there.
                        ThirdAuth(new OnRequestAuth() {
                            @Override
                            public void finishRequestAuthProcess() {
                                switch (Type)
                                {
                                    case "load":SyncronizeToLoad(back_name,back_data);Log.e("IAP","Syncronize--SyncronizeToLoad");break;
                                    case "save":SyncronizeToSave(back_name,back_data);Log.e("IAP","Syncronize--SyncronizeToSave");break;
                                    default:Log.e("IAP","Syncronize err!type err!");break;
                                }
                            }
                        });
                    }
                    break;
                }
                case "xm":
                {
                    		if(PlayerOpenId.isEmpty()||PlayerSessionId.isEmpty())
                    		{
                                Log.e("IAP","Syncronize login by third!");
                                // Starts the login flow, but this call does not retry the sync
                                // afterwards.
                                E2WApp.activityforappbase.letUserLogin();
                    		}
                    		else
                    		{
                                ThirdAuth(new OnRequestAuth() {
                                    @Override
                                    public void finishRequestAuthProcess() {
                                    switch (Type)
                                    {
                                        case "load":SyncronizeToLoad(back_name,back_data);Log.e("IAP","Syncronize--SyncronizeToLoad");break;
                                        case "save":SyncronizeToSave(back_name,back_data);Log.e("IAP","Syncronize--SyncronizeToSave");break;
                                        default:Log.e("IAP","Syncronize err!type err!");break;
                                    }
                                    }
                                });
                    		}
                    break;
                }
                // Channels other than "e2w" and "xm" cannot authenticate here and only log.
                default:{Log.e("IAP","Syncronize login by null fun!");}
            }
        }
        else
        {
            // A session is already present, so the request goes out without authentication.
            switch (Type)
            {
                case "load":SyncronizeToLoad(back_name,back_data);Log.e("IAP","Syncronize--SyncronizeToLoad");break;
                case "save":SyncronizeToSave(back_name,back_data);Log.e("IAP","Syncronize--SyncronizeToSave");break;
                default:Log.e("IAP","Syncronize err!type err!");break;
            }
        }
    }

    /**
     * Posts gameid, tag, version, back_data and sessionid on a new thread; the outcome is only
     * written to the log.
     */
    private static void SyncronizeToSave(final String back_name,final String back_data)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                String                  postStr;
                try
                {
                    JSONObject          resJsonObj = new JSONObject();
                    resJsonObj.put("gameid",GameId);
                    resJsonObj.put("tag", back_name);
                    resJsonObj.put("version", apkVersion);
                    resJsonObj.put("back_data", back_data);
                    resJsonObj.put("sessionid",e2wSession);
                    postStr=resJsonObj.toString();
                    Log.e("IAP","SyncronizeToSave request prepared");
                }
                catch(JSONException e)
                {
                    Log.e("IAP", "SyncronizeToSave resJsonObj err="+e);
                    return;
                }
                String          url="http://203.0.113.10:9000/Auth/thirdpartyauth";
                String          requestText=sendPost(url,postStr);
                Log.e("IAP","SyncronizeToSave back:"+requestText);
                // sendPost returns "" for a non-200 status or any exception, so an empty body
                // means the transport failed.
                if(requestText.isEmpty())
                {
                    Log.e("IAP","SyncronizeToSave post err");
                }
                else
                {
                    JSONTokener     jsonParser = new JSONTokener(requestText);
                    try
                    {
                        // The reply must be a JSON object that holds ret, msg, data and tm; if any
                        // key is missing, getString throws JSONException, which is logged below.
                        JSONObject      Parameter = (JSONObject) jsonParser.nextValue();
                        String          errorcodeString=Parameter.getString("ret");
                        String          msgString=Parameter.getString("msg");
                        String          dataString=Parameter.getString("data");
                        String          tmString=Parameter.getString("tm");
                        Log.e("IAP","SyncronizeToSave code="+errorcodeString);
                        Log.e("IAP","SyncronizeToSave msg="+msgString);
                        Log.e("IAP","SyncronizeToSave data="+dataString);
                        Log.e("IAP","SyncronizeToSave tm="+tmString);
                        // Only the exact text "0" counts as success, and on success there is
                        // nothing more to do.
                        if (errorcodeString.equalsIgnoreCase("0")){}
                        else
                        {
                            Log.e("IAP","requestorder msg="+msgString);
                            return;
                        }
                    } catch (JSONException e) {
                        Log.e("IAP","SyncronizeToSave err="+e);
                    }
                }
            }
        }).start();
    }
    /**
     * Public and callable without going through Syncronize; it sends only gameid, tag and
     * sessionid, so the sessionid field is whatever e2wSession holds at that moment.
     */
    public  static void SyncronizeToLoad(final String back_name, final String back_data)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                String                  postStr;
                try
                {
                    JSONObject          resJsonObj = new JSONObject();
                    resJsonObj.put("gameid",GameId);
                    resJsonObj.put("tag", back_name);
                    resJsonObj.put("sessionid",e2wSession);
                    postStr=resJsonObj.toString();
                    Log.e("IAP","SyncronizeToLoad request prepared");
                }
                catch(JSONException e)
                {
                    Log.e("IAP", "SyncronizeToLoad resJsonObj err="+e);
                    return;
                }
                String          url="http://203.0.113.10:9000/Auth/getcloudstorage";
                String          requestText=sendPost(url,postStr);
                Log.e("IAP","SyncronizeToLoad back:"+requestText);
                if(requestText.isEmpty())
                {
                    Log.e("IAP","SyncronizeToLoad post err");
                }
                else
                {
                    JSONTokener     jsonParser = new JSONTokener(requestText);
                    try
                    {
                        JSONObject      Parameter = (JSONObject) jsonParser.nextValue();
                        String          errorcodeString=Parameter.getString("ret");
                        String          msgString=Parameter.getString("msg");
                        // data must be present in the reply; unlike the save reply, tm is not read
                        // here.
                        String          dataString=Parameter.getString("data");
                        Log.e("IAP","SyncronizeToLoad code="+errorcodeString);
                        Log.e("IAP","SyncronizeToLoad msg="+msgString);
                        Log.e("IAP","SyncronizeToLoad data="+dataString);
                        // On ret "0" the method ends; any other code logs msg and returns.
                        if (errorcodeString.equalsIgnoreCase("0")){}
                        else
                        {
                            Log.e("IAP","requestorder msg="+msgString);
                            return;
                        }
                    } catch (JSONException e) {
                        Log.e("IAP","SyncronizeToLoad err="+e);
                    }
                }
            }
        }).start();
    }
    /**
     * Sends the username and password, together with the channel, package signature digest and
     * game id, then calls requestAuth only when ret is "0". It returns false right after starting
     * the thread, so the return value says nothing about the outcome.
     */
    public  static boolean E2wAuth( final OnRequestAuth requestAuth)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                String                  postStr;
                try
                {
                    Context     mContext = E2WApp.mContext;
                    // Reads the app's own signing certificates so that the digest can be sent as
                    // "packsign".
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
                    String      digest = PackageUtils.getInstance().getSignatureDigest(packageInfo);
                    String      packSign=digest.toUpperCase();
                    JSONObject  resJsonObj=new JSONObject();
                    resJsonObj.put("username",e2wUsername);
                    resJsonObj.put("passwd",e2wPasswd);
                    resJsonObj.put("channel",SdkApplication.channelname);
                    resJsonObj.put("packsign",packSign);
                    resJsonObj.put("appid",GameId);
                    postStr=resJsonObj.toString();
                    Log.e("IAP","E2wAuth request prepared");
                }
                catch(Exception e)
                {
                    // The broad catch also covers NameNotFoundException from getPackageInfo and a
                    // NullPointerException if E2WApp.mContext is null; either case aborts before
                    // any post.
                    Log.e("IAP", "E2wAuth resJsonObj err="+e);
                    return;
                }
                String          url="http://203.0.113.10:9000/Auth/getcloudstorage";
                String          requestText=sendPost(url,postStr);
                Log.e("IAP","E2wAuth back:"+requestText);
                if(requestText.isEmpty())
                {
                    Log.e("IAP","E2wAuth post err");
                }
                else
                {
                    JSONTokener     jsonParser = new JSONTokener(requestText);
                    try
                    {
                        JSONObject      Parameter = (JSONObject) jsonParser.nextValue();
                        String          errorcodeString=Parameter.getString("ret");
                        String          msgString=Parameter.getString("msg");
                        String          dataString=Parameter.getString("data");
                        Log.e("IAP","E2wAuth code="+errorcodeString);
                        Log.e("IAP","E2wAuth msg="+msgString);
                        Log.e("IAP","E2wAuth data="+dataString);
                        if (errorcodeString.equalsIgnoreCase("0"))
                        {
                            Log.e("IAP","E2wAuth sucess!");
                            // The callback runs synchronously on this worker thread, not on the UI
                            // thread.
                            requestAuth.finishRequestAuthProcess();
                        }
                        else
                        {
                            Log.e("IAP","E2wAuth err msg="+msgString);
                            return;
                        }
                    } catch (JSONException e) {
                        Log.e("IAP","E2wAuth err="+e);
                    }
                }
            }
        }).start();
        return false;
    }

    /**
     * Sends the open id, the token as "token", the channel and the signature digest as "sign". On
     * a transport failure, a parse error or a non-zero ret, requestAuth is never called, so the
     * pending load or save is silently dropped.
     */
    public  static void ThirdAuth( final OnRequestAuth requestAuth)
    {
    	new Thread(new Runnable()
    	{
    		public void run()
    		{
    			String                  postStr;
    			try
    			{
                    Context     mContext = E2WApp.mContext;
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
                    String      digest = PackageUtils.getInstance().getSignatureDigest(packageInfo);
                    // The digest is upper-cased here and sent under the key "sign", whereas
                    // E2wAuth sends it under "packsign".
                    String      packSign=digest.toUpperCase();
    				JSONObject  resJsonObj=new JSONObject();
    				resJsonObj.put("openid",PlayerOpenId);
    				resJsonObj.put("appid",GameId);
    				resJsonObj.put("token",PlayerSessionId);
    				resJsonObj.put("channel",SdkApplication.channelname);
    				resJsonObj.put("sign",packSign);
    				postStr=resJsonObj.toString();
    				Log.e("IAP","ThirdAuth request prepared");
    			}
    			catch(Exception e)
    			{
    				Log.e("IAP", "ThirdAuth resJsonObj err="+e);
    				return;
    			}
    			String          url="http://203.0.113.10:9000/Auth/thirdpartyauth";
    			String          requestText=sendPost(url,postStr);
    			Log.e("IAP","ThirdAuth back:"+requestText);
    			if(requestText.isEmpty())
    			{
    				Log.e("IAP","ThirdAuth post err");
    			}
    			else
    			{
    				JSONTokener     jsonParser = new JSONTokener(requestText);
    				try 
    				{
    					JSONObject      Parameter = (JSONObject) jsonParser.nextValue();
    					String          errorcodeString=Parameter.getString("ret");
    					String          msgString=Parameter.getString("msg");
    					String          dataString=Parameter.getString("data");
    					Log.e("IAP","ThirdAuth code="+errorcodeString);
    					Log.e("IAP","ThirdAuth msg="+msgString);
    					Log.e("IAP","ThirdAuth data="+dataString);
    					if (errorcodeString.equalsIgnoreCase("0"))
    					{
                            Log.e("IAP","ThirdAuth sucess!");
                            // Runs the pending load or save on this thread before run returns.
                            requestAuth.finishRequestAuthProcess();
    					}
    					else
    					{
        					Log.e("IAP","ThirdAuth msg="+msgString);
    						return;
    					}
    				} catch (JSONException e) {
    					Log.e("IAP","ThirdAuth err="+e);
    				}
    			}
    		}
    	}).start();
    }

    /**
     * Blocks until the server replies, so it must run off the main thread; on Android a network
     * call on the main thread throws, and that exception is caught here and turns into "". The
     * whole param text is RSA-encrypted and Base64-encoded, then sent as the single url-encoded
     * form field "data".
     */
    public static String sendPost(String strUrl, String param) {


        try
        {
            PublicKey pubKey=RSAUtils.loadPublicKey(PublicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] encryptByte = RSAUtils.encryptData(param.getBytes(), pubKey);
            String encryData = Base64Utils.encode(encryptByte);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("data", encryData));
            HttpPost Http_Post = new HttpPost(strUrl);
            // A new client is built on every call, so connections are not reused between requests.
            HttpClient client = new DefaultHttpClient();
            //SetClientHeads
            Http_Post.addHeader("Client-Agent", "CLIENT.EXAMPLE");
            Http_Post.setEntity(new UrlEncodedFormEntity(pairs,"UTF-8"));
            HttpResponse httpResponse = client.execute(Http_Post);
            int httpstatus=httpResponse.getStatusLine().getStatusCode();
            // Only status 200 returns the body; any other code, including other 2xx codes, falls
            // through to "".
            if(httpstatus==HttpURLConnection.HTTP_OK)
            {
                String httprespose=EntityUtils.toString(httpResponse.getEntity());
                return  httprespose;
            }else
            {
                Log.e("IAP","sendPost Internet unaccessable:code="+httpstatus);
            }
        }
        catch (Exception e){
            Log.e("IAP","sendPost error="+e.toString()+" url:"+strUrl);
        }
        // An empty string is the shared failure value that every caller tests with isEmpty.
        return "";
    }
}
