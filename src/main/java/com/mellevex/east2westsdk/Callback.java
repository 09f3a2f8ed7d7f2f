/*
 * Declares the two listener interfaces through which the SDK reports outcomes to the game:
 * CallbackListener for login, account, ad visibility, redemption, purchase, license and item-state
 * events, and VideoAdCallback for the result of a video ad.
 */
package com.mellevex.east2westsdk;

import java.util.ArrayList;

public class Callback {

    public interface CallbackListener {
        void onLoginSuccessCallBack(Const.GameUser userInfo);

        void onLoginSuccessCallBack(String accountId);

        void onLoginFailedCallBack();

        void onLoginCancelCallBack();

        void onLoginInvalidCallBack();

        void onChannelAccountLogoutCallBack();

        void onChannelAccountSwitchedCallBack(String accountId);

        /**
         * Utils.getParamUrl passes true only when the network parameter adv is exactly "1".
         */
        void onIsShowAds(boolean status);

        void onExchangeCancelCallBack();

        void onExchangeFailedCallBack(String errcode, String errMsg);

        /**
         * Implementations must provide this overload, but the single-string batch overload has an
         * empty default, so a listener that does not override it silently ignores batch
         * redemptions.
         */
        void onExchangeSuccessCallBack(String type, String number);

        /** A batch of redeemed items, as the server's JSON array. */
        default void onExchangeSuccessCallBack(String items) {
        }

        void onPurchaseCancelCallBack(Const.GameItem item);

        void onPurchaseFailedCallBack(Const.GameItem item);

        void onPurchaseSuccessCallBack(Const.GameItem item);

        void onSupplementPurchaseSuccessCallBack(Const.GameItem item);

        void onSupplementPurchaseFailedCallBack(Const.GameItem item, String orderID, String error);

        void onLicenseFailed();

        void onLicenseSuccess();

        void onGameItemState(ArrayList<Const.GameItem> itemStateList);

        void onGameItemPackage(ArrayList<Const.PackageGameItem> gameItemList);
    }

    public interface VideoAdCallback {
        void onVideoCompleted();

        void onVideoFailed(int code);
    }
}
