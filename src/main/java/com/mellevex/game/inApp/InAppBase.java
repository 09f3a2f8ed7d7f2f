package com.mellevex.game.inApp;

import com.unity3d.player.UnityPlayer;

/**
 * Hands in-app results (a share's answer) on to the game.
 */
public class InAppBase {
    public void ShareResult(int result) {
        // The game receives the result as text; for example, 1 arrives as "1".
        UnityPlayer.UnitySendMessage("InteractiveManager", "ShareResult", String.valueOf(result));
    }
}
