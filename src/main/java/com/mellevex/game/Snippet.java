/*
 * Declares one protected user-info field for subclasses or package classes to use.
 */
package com.mellevex.game;

import com.mellevex.game.util.QihooUserInfo;

public class Snippet {

    // QihooUserInfo: 保存已登录用户的信息
    protected QihooUserInfo mQihooUserInfo;
}
