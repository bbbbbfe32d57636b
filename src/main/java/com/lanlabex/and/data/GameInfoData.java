package com.lanlabex.and.data;

/**
 * Reply of NetUtil.getGameInfo. wxLogin 1 means the game asks for a WeChat authorization first.
 */
public class GameInfoData {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * 0 when the key is absent, since Gson leaves an int field at its default.
         */
        private int wxLogin;

        public int getWxLogin() {
            return wxLogin;
        }
    }
}
