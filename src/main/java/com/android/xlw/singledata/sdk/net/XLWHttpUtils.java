/*
 * Sends HTTP requests and wraps each outcome in a ResultObject holding a ResultCode, a message and
 * the response text. doPost sends the parameter map as a JSON body, while doGet appends a query
 * string built by ParamsBuilder to the URL. Both first check network availability through
 * NetworkStatusHandler, apply 5-second connect and read timeouts, treat only status 200 as success
 * and disconnect in a finally block. Failures are not thrown; they come back as HTTP_ERROR
 * results.
 */
package com.android.xlw.singledata.sdk.net;

import android.content.Context;

import com.android.xlw.singledata.sdk.util.LogUtils;

import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

/**
 * HttpGet,post请求工具类
 */
public class XLWHttpUtils {

	
	private static final String TAG = "XLWHttpUtils";
	/** HTTP请求调用成功 */
	private static final int HTTP_200 = 200;
	/** 默认编码utf-8 */
	private static final String DEFAULT_CHAR_SET = "UTF-8";
	/**超时时间,5s*/
	private static final int CONNECT_TIME_OUT = 5000;

	/**
	 * HTTP POST请求方式
	 * @param context
	 * @param url
	 * @param paramsMap
	 * @return ResultObject
	 */
	public static ResultObject doPost(Context context,String url, Map<String,Object> paramsMap) {
		
		ResultObject resultObject = new ResultObject(ResultCode.HTTP_ERROR, null, null);
		
		String httpArg = ParamsBuilder.buildGetRequestParams(paramsMap);
		// 仅用于日志输出,请求本身使用原始url
		String logUrl = url + httpArg;
		try {
			LogUtils.v("url",URLDecoder.decode(logUrl, DEFAULT_CHAR_SET));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// 检查是否有可用网络
		if (!NetworkStatusHandler.isNetWorkAvaliable(context)) {
			resultObject = new ResultObject(ResultCode.HTTP_ERROR, "没有可用网络连接", "");
			LogUtils.v(TAG, "没有可用网络连接");
			return resultObject;
		}

		HttpURLConnection connection = null;
		try {
			String jsonParam = ParamsBuilder.buildPostRequestJsonParams(paramsMap);
			LogUtils.d("SingleDataApi", "param:"+jsonParam);
			URL requestUrl = new URL(url);
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setConnectTimeout(CONNECT_TIME_OUT);
			connection.setReadTimeout(CONNECT_TIME_OUT);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Connection", "keep-alive");
            // The length comes from the same getBytes() conversion that writes the body below, so
            // the header matches the bytes actually sent.
            connection.setRequestProperty("Content-Length",String.valueOf(jsonParam.getBytes().length));  
            connection.setRequestProperty("Content-Type", "application/json");
			connection.connect();
			DataOutputStream wr = new DataOutputStream(
					connection.getOutputStream());
			wr.write(jsonParam.getBytes());// 将要传递的数据写入数据输出流
			LogUtils.d(TAG, "params:" + jsonParam);
			wr.flush();// 输出缓存
			wr.close();// 关闭数据输出流
			LogUtils.v(TAG, "respinseCode:" + connection.getResponseCode());
			// getResponseCode blocks until the server replies or the read timeout expires. Any
			// other code, including other 2xx codes, becomes HTTP_ERROR with the code in the
			// message and empty data.
			if (HTTP_200 == connection.getResponseCode()) {
				resultObject = new ResultObject(ResultCode.HTTP_OK, "请求成功",
						StreamParser.parseStream(connection.getInputStream()));// 得到服务端返回的结果
			} else {
				LogUtils.v(TAG, "Post方式请求失败,response返回码："
						+ connection.getResponseCode());
				resultObject = new ResultObject(ResultCode.HTTP_ERROR, "请求失败,http返回码:"
						+ connection.getResponseCode(), "");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultObject = new ResultObject(ResultCode.HTTP_ERROR,
					e.getMessage(), null);
		} finally {
			LogUtils.v(TAG, "关闭所有的连接");
			if (connection != null) {
				connection.disconnect();
			}
		}
		return resultObject;

	}

	

	/**
	 * HTTP GET请求方式
	 * @param url
	 * @param paramsMap
	 * @return ResultObject
	 */
	public static ResultObject doGet(Context context, String url, Map<String,Object> paramsMap) {
		ResultObject resultObject = new ResultObject(ResultCode.HTTP_ERROR, null, null);
		// 检查是否有可用网络
		if (!NetworkStatusHandler.isNetWorkAvaliable(context)) {
			resultObject = new ResultObject(ResultCode.HTTP_ERROR, "没有可用网络连接", "");
			LogUtils.v(TAG, "没有可用网络连接");
			return resultObject;
		}
		
		 // The built string is joined to url with no separator added here.
		 String httpArg = ParamsBuilder.buildGetRequestParams(paramsMap);
		 url = url + httpArg;
		
		HttpURLConnection connection = null;
		try {
			URL requestUrl = new URL(url);
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setConnectTimeout(CONNECT_TIME_OUT);
			connection.setReadTimeout(CONNECT_TIME_OUT);
			connection.connect();
			// As in doPost, only exactly 200 counts as success, and the response body is read
			// through StreamParser.
			if(HTTP_200 == connection.getResponseCode()) {
				resultObject = new ResultObject(ResultCode.HTTP_OK, "请求成功",
						StreamParser.parseStream(connection.getInputStream()));
			} else {
				LogUtils.v(TAG, "Get方式请求失败");
				resultObject = new ResultObject(ResultCode.HTTP_ERROR, "请求失败,http返回码:"+connection.getResponseCode(), "");
				LogUtils.v(TAG, "Post方式请求失败,response返回码："
						+ connection.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultObject = new ResultObject(ResultCode.HTTP_ERROR, e.getMessage(), null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return resultObject;

	}


	
	/**
	 * Plain mutable holder. getErrorMsg and getHttpMessge both read the httpMessge field, and
	 * setErrorMsg and setHttpMessge both write it.
	 */
	public static class ResultObject {
		
		public ResultObject(ResultCode status, String httpMessge,String data) {
			this.status = status;
			this.data = data;
			this.httpMessge = httpMessge;
		}
		private ResultCode status;
		/** 请求返回的数据 */
		private String data;
		/** httpMessge 网络请求返回码转换的信息*/
		private String httpMessge;
		
		public String getData() {
			return data;
		}
		public String getErrorMsg() {
			return httpMessge;
		}
		public String getHttpMessge() {
			return httpMessge;
		}
		public ResultCode getStatus() {
			return status;
		}
		public void setData(String data) {
			this.data = data;
		}
		public void setErrorMsg(String errorMsg) {
			this.httpMessge = errorMsg;
		}
		public void setHttpMessge(String httpMessge) {
			this.httpMessge = httpMessge;
		}
		public void setStatus(ResultCode status) {
			this.status = status;
		}

	}
	
	/**
	 * HTTP_OK is set only for status 200; no network, other status codes and exceptions all give
	 * HTTP_ERROR.
	 */
	public enum ResultCode {
		
		HTTP_OK,HTTP_ERROR;
		
	}
}
