/*
 * One page of the friend list handed to the game: the total over all pages and the friends on this
 * page, each with a ucid and nickname. Friends are added through the list getFriends returns, as
 * FriendListRequester does.
 */
package cn.uc.gamesdk.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表（一页），随好友列表回调给游戏
 */
public class UCFriendList {

    /** 一个好友 */
    public static class UCFriend {
        private int ucid;
        private String nickName;

        public UCFriend(int ucid, String nickName) {
            this.ucid = ucid;
            this.nickName = nickName;
        }

        public int getUcid() {
            return ucid;
        }

        public String getNickName() {
            return nickName;
        }
    }

    private int totalCount;
    private List<UCFriend> friends = new ArrayList<UCFriend>();

    /** 好友总数（所有页） */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /** 本页的好友 */
    public List<UCFriend> getFriends() {
        return friends;
    }
}
