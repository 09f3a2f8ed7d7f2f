package cn.m4399.operate;

import android.content.Context;

/** Stand-in for the 4399 SDK's configuration; it only carries the game key. */
public class OperateConfig {
    public enum PopLogoStyle { POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO }

    public enum PopWinPosition { POS_LEFT, POS_RIGHT }

    final String gameKey;

    OperateConfig(String gameKey) {
        this.gameKey = gameKey;
    }

    public static class Builder {
        private String gameKey;

        public Builder(Context context) {
        }

        public Builder setDebugEnabled(boolean enabled) { return this; }

        public Builder setGameKey(String key) { gameKey = key; return this; }

        public Builder setOrientation(int orientation) { return this; }

        public Builder setPopLogoStyle(PopLogoStyle style) { return this; }

        public Builder setPopWinPosition(PopWinPosition position) { return this; }

        public Builder setSupportExcess(boolean support) { return this; }

        public Builder compatNotch(boolean compat) { return this; }

        public OperateConfig build() { return new OperateConfig(gameKey); }
    }
}
