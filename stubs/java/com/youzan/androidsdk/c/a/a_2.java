// Stand-in for the Youzan shop SDK's share data (obfuscated name as the app calls it): what the
// shop page asks to share.
package com.youzan.androidsdk.c.a;

public class a_2 {
    private final String title;
    private final String link;
    private final String imgUrl;
    private final String desc;

    public a_2(String title, String link, String imgUrl, String desc) {
        this.title = title;
        this.link = link;
        this.imgUrl = imgUrl;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDesc() {
        return desc;
    }
}
