/*
 * Holds a fixed demo list of ten game entries behind a single INSTANCE, each entry pairing an id
 * string with a display name. The static block runs once, on first use of the class: it creates
 * INSTANCE and then fills the list in order.
 */
package com.lanlabex.and.data;

import java.util.ArrayList;

public final class MiniQQGameDemoList {
    public static MiniQQGameDemoList INSTANCE;
    private static ArrayList<MiniQQGameData> miniGameList = new ArrayList<>();

    /**
     * Returns the shared static list itself, so any change one caller makes is seen by every other
     * caller.
     */
    public final ArrayList<MiniQQGameData> getMiniGameList(){
        return miniGameList;
    }

    private MiniQQGameDemoList(){

    }

    static {
        INSTANCE = new MiniQQGameDemoList();
        MiniQQGameDemoList.miniGameList.add(new MiniQQGameData("1112241340", "羊了个羊"));
        MiniQQGameDemoList.miniGameList.add(new MiniQQGameData("1112173744", "咸鱼之王"));
        MiniQQGameDemoList.miniGameList.add(new MiniQQGameData("1109508198", "胡莱三国"));
        MiniQQGameDemoList.miniGameList.add(new MiniQQGameData("1109183081", "欢乐斗地主"));
        MiniQQGameDemoList.miniGameList.add(new MiniQQGameData("1109836759", "火柴人神射手"));
        MiniQQGameDemoList.miniGameList.add(new MiniQQGameData("1109877621", "末日之路"));
        MiniQQGameDemoList.miniGameList.add(new MiniQQGameData("1110905462", "水排序谜题"));
        MiniQQGameDemoList.miniGameList.add(new MiniQQGameData("1112192534", "塔防精灵"));
        MiniQQGameDemoList.miniGameList.add(new MiniQQGameData("1112189549", "不知名的游戏"));
        MiniQQGameDemoList.miniGameList.add(new MiniQQGameData("0", "更多游戏"));


    }
}
