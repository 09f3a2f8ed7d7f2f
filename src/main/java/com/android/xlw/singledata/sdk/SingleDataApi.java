/*
 * A singleton facade that a game calls to record analytics events and measure play-session length.
 * Before anything else, init must run: it stores the application context and loads the channel and
 * game ids from config, and the event methods forward these with their arguments to
 * SingleReported. Session timing is shared through SPUtils timestamps. onLoginStart persists the
 * start time, onPause records a pause time, onResume may close a session, and onEixtGame closes
 * the current one. A closed session is stored through EventDao, then sent by Reporter. If no game
 * user id is stored yet, the user is registered first, and the report or login is sent in the
 * registration callback.
 */
package com.android.xlw.singledata.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.xlw.singledata.sdk.db.EventDao;
import com.android.xlw.singledata.sdk.interf.RegistCallback;
import com.android.xlw.singledata.sdk.net.NetworkStatusHandler;
import com.android.xlw.singledata.sdk.operation.Reporter;
import com.android.xlw.singledata.sdk.operation.SingleReported;
import com.android.xlw.singledata.sdk.util.ConfigReader;
import com.android.xlw.singledata.sdk.util.LogUtils;
import com.android.xlw.singledata.sdk.util.PackageInfoGetter;
import com.android.xlw.singledata.sdk.util.SPUtils;
import com.android.xlw.singledata.sdk.util.TimeFormatter;
import com.android.xlw.singledata.sdk.util.TimerHandler;

/**
 * 单机游戏对外的api
 */

public class SingleDataApi {

    private static final String TAG = "SingleDataApi";

    /**
     * Created lazily by getInstance; one instance serves the whole process.
     */
    private static SingleDataApi singleDataApi;
    /**
     * Holds the application context set by init, and stays null until init gets a non-null
     * context.
     */
    private Context mContext;
    /**
     * Starts as an empty string, so the TextUtils.isEmpty checks treat the SDK as uninitialised
     * until init reads a non-empty CHANNEL_ID.
     */
    private String mChannelId = "";
    private String gameId;
    /**
     * Wall-clock milliseconds taken by a successful init. It stays 0 if init returned early, and
     * onLoginStart sends and persists this value.
     */
    private long gameStartTime;

    private SingleDataApi() {
    }

    /**
     * Logs the first missing prerequisite it finds, in this order: context, channel id, game id,
     * stored game user id. It returns nothing to its callers.
     */
    private void checkParameters() {
        if (mContext == null) {
            LogUtils.i(TAG, "context is null");
            return;
        }
        if (TextUtils.isEmpty(mChannelId)) {
            LogUtils.i(TAG, "channelId is null");
            return;
        }

        if (TextUtils.isEmpty(gameId)) {
            LogUtils.i(TAG, "gameId is null");
            return;
        }

        if (TextUtils.isEmpty(SPUtils.getGameUserId(mContext))) {
            LogUtils.i(TAG, "gameUserId is null");
            return;
        }
    }


    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating one.
     */
    public static SingleDataApi getInstance() {
        if (singleDataApi == null) {
            synchronized (SingleDataApi.class) {
                if (singleDataApi == null) {
                    singleDataApi = new SingleDataApi();
                }
            }
        }
        return singleDataApi;
    }

    public void init(Context context) {
        LogUtils.i(TAG, "init");
        if (context == null) {
            LogUtils.i(TAG, "init failed, context is null");
            return;
        }

        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
        mChannelId = ConfigReader.getString(mContext, "CHANNEL_ID");
        // An early return here leaves mContext set but gameId unset and gameStartTime unchanged.
        if (TextUtils.isEmpty(mChannelId)) {
            LogUtils.i(TAG, "init failed, channelId is null");
            return;
        }

        gameId = ConfigReader.getString(mContext, "GAME_ID");
        if (TextUtils.isEmpty(gameId)) {
            LogUtils.i(TAG, "init failed, gameId is null");
            return;
        }

        // 清空上次暂停时间，记录本次启动时间
        SPUtils.clearGameOnPauseTime(mContext);
        // The pause record was cleared just above, so the first onResume after init reads -1 and
        // treats the resume as part of the same session.
        gameStartTime = System.currentTimeMillis();
        LogUtils.i(TAG, "init success");
    }

    /**
     * Turns LogUtils output on or off for the whole process and echoes the flag back.
     */
    public boolean isDebug(boolean debug) {
        LogUtils.isLogEnabled = debug;
        return debug;
    }


    /**
     * 开始关卡接口
     */
    public void onBeginMission(String mission) {
        LogUtils.i(TAG, "开始关卡接口触发,关卡ID:" + mission);
        // Context and ids come from init; the mission id is passed through unchanged.
        checkParameters();
        SingleReported.getInstance().onBeginMission(mContext, gameId, mChannelId, mission);
    }

    /**
     * 结束关卡接口
     */
    public void onComplateMission(String mission) {
        LogUtils.i(TAG, "开始结束接口触发,关卡ID:" + mission);
        checkParameters();
        SingleReported.getInstance().onComplateMission(mContext, gameId, mChannelId, mission);
    }

    /**
     * 虚拟物品使用接口
     */
    public void onConsume(String virtualItemName, String itemAmount, String reason, String currentVRemain) {
        LogUtils.i(TAG, "虚拟物品使用接口触发," +
                "虚拟物品名称:" + virtualItemName + ",消耗物品数量:" + itemAmount + ",理由:"
                + reason + ",当前剩余虚拟货币:" + currentVRemain);
        checkParameters();
        // Item amount and remaining currency are passed as strings, exactly as the game supplied
        // them.
        SingleReported.getInstance().onConsume(mContext, gameId, mChannelId,
                virtualItemName, itemAmount, reason, currentVRemain);
    }

    /**
     * 自定义事件分析
     */
    public void onCustom(String eventName, String eventValue) {
        LogUtils.i(TAG, "自定义事件触发," + "自定义事件名称:" + eventName + ", 自定义事件值:" + eventValue);
        checkParameters();
        SingleReported.getInstance().onCustom(mContext, gameId, mChannelId, eventName, eventValue);
    }

    /**
     * 退出游戏事件,用来保存玩家的此次游戏时长
     */
    public void onEixtGame() {
        LogUtils.i(TAG, "eixtGame事件");
        // 停止计时器
        TimerHandler.stopTimer();
        if (mContext == null) {
            LogUtils.i(TAG, "context is null");
            return;
        }

        if (TextUtils.isEmpty(mChannelId)) {
            LogUtils.i(TAG, "channelId is null");
            return;
        }

        if (TextUtils.isEmpty(gameId)) {
            LogUtils.i(TAG, "gameId is null");
            return;
        }

        // The end time is written to SPUtils and read back, while the start time comes from what
        // onLoginStart or onResume saved.
        SPUtils.setGameEndTime(mContext);
        // 开始时间
        long start = SPUtils.getGameStartTime(mContext);
        // 结束时间
        long end = SPUtils.getGameEndTime(mContext);
        // 本次游戏时长
        long totleTime = (end - start) / 1000;
        // The times are in milliseconds and divided to whole seconds. For example, start 1,000,000
        // and end 1,090,500 give 90 seconds, whereas a gap under 1000 ms gives 0 and is rejected.
        boolean error = start == -1 || end <= start || totleTime <= 0;
        if (error) {
            LogUtils.i(TAG, "时间数据异常，不进行上报");
        } else {
            LogUtils.d(TAG, "起始时间：" + TimeFormatter.format1(start) + ",结束时间：" + TimeFormatter.format1(end));
            // 存入数据库
            EventDao.getInstance(mContext).insertSessionTime(String.valueOf(totleTime), String.valueOf(end),
                    PackageInfoGetter.getAppVersionName(mContext), TimeFormatter.format6(end));
            // Without a user id, the session row is still inserted, but reporting waits for
            // registration to succeed. Offline, no registration or report is attempted here.
            if (TextUtils.isEmpty(SPUtils.getGameUserId(mContext))) {
                LogUtils.d(TAG, "gameUserId is null, need to fetch promptly");
                boolean isNetWorkAvaliable = NetworkStatusHandler.isNetWorkAvaliable(mContext);
                if (isNetWorkAvaliable) {
                    SingleReported.getInstance().onRegisterUser(mContext, gameId, mChannelId, new RegistCallback() {
                        @Override
                        public void registSuccess() {
                            Reporter.reportTime(mContext);
                        }
                    });
                } else {
                    LogUtils.d(TAG, "没有可用网络");
                }
            } else {
                // 立即上报
                Reporter.reportTime(mContext);
            }
        }

        // Both timestamps are cleared whether or not the session was valid. The next onLoginStart
        // therefore reads -1 and knows nothing is left to recover.
        SPUtils.clearGameEndTime(mContext);
        SPUtils.clearGameStartTime(mContext);
    }

    /**
     * 关卡失败接口
     */
    public void onFailedMission(String reason, String mission) {
        LogUtils.i(TAG, "开始失败接口触发," + "关卡ID:" + mission + ",失败理由:" + reason);
        checkParameters();
        SingleReported.getInstance().onFailedMission(mContext, gameId, mChannelId, reason, mission);
    }

    /**
     * 账号登录事件
     */
    public void onLoginStart() {
        LogUtils.i(TAG, "登录事件触发");
        if (mContext == null) {
            LogUtils.i(TAG, "context is null");
            return;
        }

        if (TextUtils.isEmpty(mChannelId)) {
            LogUtils.i(TAG, "channelId is null");
            return;
        }

        if (TextUtils.isEmpty(gameId)) {
            LogUtils.i(TAG, "gameId is null");
            return;
        }

        // 获取用户id，判断是否是新用户
        if (TextUtils.isEmpty(SPUtils.getGameUserId(mContext))) {
            // A new user is only registered when the network is up. The login event and a time
            // report are sent from the registration callback, so offline nothing is sent in this
            // call.
            LogUtils.i(TAG, "gameUserId is null, need to fetch promptly");
            boolean isNetWorkAvaliable = NetworkStatusHandler.isNetWorkAvaliable(mContext);
            if (isNetWorkAvaliable) {
                // 新用户
                SingleReported.getInstance().onRegisterUser(mContext, gameId, mChannelId, new RegistCallback() {
                    @Override
                    public void registSuccess() {
                        SingleReported.getInstance().onLoginStart(mContext, mChannelId, String.valueOf(gameStartTime), gameId);
                        // 上报时长
                        Reporter.reportTime(mContext);
                    }
                });
            } else {
                LogUtils.i(TAG, "没有可用网络");
            }
        } else {
            LogUtils.i(TAG, "不是新用户,用户唯一标识为:" + SPUtils.getGameUserId(mContext));
            // 不是新用户，读取保存的启动时间，判断是否失败补偿
            long start = SPUtils.getGameStartTime(mContext);
            if (start != -1) {
                LogUtils.i(TAG, "上次游戏启动时间:" + TimeFormatter.format1(start));
                LogUtils.d(TAG, "上次的游戏时长没有上报？上次运行可能被强制关闭或程序崩溃，从计时器中记录的信息来追溯运行时长，如果合法，进行上报");
                long stickyTimerStartTime = SPUtils.getStickTimerRecordTime(mContext);
                LogUtils.d(TAG, "计时器中记录的时间：" + TimeFormatter.format1(stickyTimerStartTime));
                long sessionLength = (stickyTimerStartTime - start) / 1000;
                // The timer record must fall after the saved start and before now. For example,
                // start 10:00:00 and record 10:05:30 give 330 seconds, while a record at or before
                // the start is discarded.
                if ((stickyTimerStartTime > start) && (System.currentTimeMillis() > stickyTimerStartTime) && (sessionLength > 0)) {
                    // 合法
                    // 存入数据库，然后上报
                    EventDao.getInstance(mContext).insertSessionTime(String.valueOf(sessionLength), String.valueOf(stickyTimerStartTime),
                            PackageInfoGetter.getAppVersionName(mContext), TimeFormatter.format6(stickyTimerStartTime));
                    LogUtils.d(TAG, "计时器中记录的时间数据合法，进行上报");
                    Reporter.reportTime(mContext);
                } else {
                    LogUtils.d(TAG, "计时器中记录的时间数据不合法，不进行上报");
                }
            } else {
                LogUtils.d(TAG, "上次的游戏时长在上次游戏退出时候已经上报");
            }

            // 记录登录事件
            SingleReported.getInstance().onLoginStart(mContext, mChannelId, String.valueOf(gameStartTime), gameId);
        }

        // 持久化游戏开始时间，方便失败补偿
        SPUtils.setGameStartTime(mContext, gameStartTime);
    }

    /**
     * onPause事件
     */
    public void onPause(@NonNull Context context) {
        // The pause time saved here is what onResume measures the gap against.
        LogUtils.i(TAG, "onPause");
        // 停止计时器
        TimerHandler.stopTimer();
        // 记录暂停时间
        SPUtils.setGameOnPauseTime(context);
    }

    /**
     * onResume事件
     */
    public void onResume(@NonNull Context context) {
        LogUtils.i(TAG, "onResume事件触发");

        long onResumeTime = System.currentTimeMillis();
        long start = SPUtils.getGameOnPauseTime(context);
        // A gap of more than 10 s since the pause closes the old session at the pause time and
        // makes the resume time the new start. For example, resuming 15,000 ms after pausing
        // starts a new session, but resuming after 8,000 ms does not. Either way the timer
        // restarts and the pause record is cleared.
        if (start != -1 && onResumeTime - start > 10 * 1000) {
            // 本次恢复时间与上次暂停时间间隔10s以上
            LogUtils.d(TAG, "onResume 新的会话");
            // 读取保存的时间，计算时间差
            // 开始时间
            long sessionStart = SPUtils.getGameStartTime(context);
            // 结束时间
            long sessionEnd = start;
            // 本次游戏时长
            long totleTime = (sessionEnd - sessionStart) / 1000;
            // The session ends at the pause time, not at resume. For example, a start of 0 ms and
            // a pause at 125,400 ms give 125 seconds, while a start of -1 means no session was
            // saved.
            boolean error = sessionStart == -1 || sessionEnd <= sessionStart || totleTime <= 0;
            if (error) {
                LogUtils.i(TAG, "时间数据异常，不进行上报");
            } else {
                LogUtils.d(TAG, "起始时间：" + TimeFormatter.format1(sessionStart) + ",结束时间：" + TimeFormatter.format1(sessionEnd));
                // 存入数据库
                EventDao.getInstance(context).insertSessionTime(String.valueOf(totleTime), String.valueOf(sessionEnd),
                        PackageInfoGetter.getAppVersionName(context), TimeFormatter.format6(sessionEnd));
                // Without a user id, the row is kept but no report is sent, and no registration is
                // attempted from this path.
                if (TextUtils.isEmpty(SPUtils.getGameUserId(context))) {
                    LogUtils.d(TAG, "gameUserId is null");
                } else {
                    // 立即上报
                    Reporter.reportTime(context);
                }
            }
            // 重新设置开始时间
            SPUtils.setGameStartTime(context, onResumeTime);
        } else {
            // start = (-1 || 10s之内 ) , 不能单独判断start = -1的情况 例：没有记录退出时间的时候点击打开，相当于重启
            LogUtils.d(TAG, "onResume 是同一个会话");
        }

        // 启动计时器
        TimerHandler.startTimer(context);
        // 清除上一次onPause的记录时间
        SPUtils.clearGameOnPauseTime(context);
    }

    /**
     * 金币获赠记录接口
     */
    public void onReward(String goldName, String itemAmount, String reason, String currentVRemain) {
        LogUtils.i(TAG, "金币获赠记录接口触发," +
                "奖励名称:" + goldName + ",虚拟货币金额:" + itemAmount + ",获赠理由:"
                + reason + ",当前剩余虚拟货币:" + currentVRemain);
        checkParameters();
        // Passed on in the same parameter order as onConsume.
        SingleReported.getInstance().onReward(mContext, gameId, mChannelId,
                goldName, itemAmount, reason, currentVRemain);
    }

    /**
     * 玩家升级等级接口
     */
    public void onUserLevel(String userLevel) {
        LogUtils.i(TAG, "玩家升级接口触发,玩家等级:" + userLevel);
        checkParameters();
        // The level is passed through as given, with no numeric check.
        SingleReported.getInstance().onUserLevel(mContext, gameId, mChannelId, userLevel);
    }


}
