/* Stand-in for the dianxinos app-update SDK: one release the server offers. */
package com.dianxinos.appupdate;

public class UpdateArchiveInfo {
    /** version code */
    public int a;
    /** version name */
    public String b;
    /** update type: 0 optional, 1 recommended, 2 forced */
    public int c;
    /** release notes */
    public String d;
    /** download url */
    public String e;
}
