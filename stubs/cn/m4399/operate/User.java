package cn.m4399.operate;

/** Stand-in for the 4399 SDK's user. */
public class User {
    private final String uid;
    private final String nick;
    private final boolean idCheckedReal;

    public User(String uid, String nick, boolean idCheckedReal) {
        this.uid = uid;
        this.nick = nick;
        this.idCheckedReal = idCheckedReal;
    }

    public String getUid() { return uid; }

    public String getNick() { return nick; }

    public boolean isIdCheckedReal() { return idCheckedReal; }
}
