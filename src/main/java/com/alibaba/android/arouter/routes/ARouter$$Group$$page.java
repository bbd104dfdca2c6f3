/*
 * Fills a route table for the "page" group. Each call to loadInto puts eleven entries into the
 * caller's map, and each entry binds a path string to a RouteMeta for an activity class. Nothing
 * is read back or kept here, so a second call writes the same entries again.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.torletec.zhuozan.baby.community.activity.PostDetailsActivity;
import com.torletec.zhuozan.baby.feedback.activity.FeedbackActivity;
import com.torletec.zhuozan.baby.lesson.activity.IelListActivity;
import com.torletec.zhuozan.baby.lesson.activity.LessonListActivity;
import com.torletec.zhuozan.baby.lesson.activity.PearsonListActivity;
import com.torletec.zhuozan.baby.mine.activity.InvitationCodeActivity;
import com.torletec.zhuozan.baby.mine.activity.InvitedListActivity;
import com.torletec.zhuozan.baby.mine.activity.ModifyUserInfoActivity;
import com.torletec.zhuozan.baby.mine.activity.MyPostsActivity;
import com.torletec.zhuozan.baby.mine.activity.MySettingActivity;
import com.torletec.zhuozan.baby.mycoin.CoinActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$page implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Every entry passes ACTIVITY, group "page", -1 and Integer.MIN_VALUE alike. Only the key, the
    // class, the stored path and the parameter map vary. Map.put replaces any entry already held
    // under the same key.
    atlas.put("/page/community/detail", RouteMeta.build(RouteType.ACTIVITY, PostDetailsActivity.class, "/page/community/detail", "page", null, -1, -2147483648));
    // The key keeps its camel case, but the path passed to build is lowercased. So
    // "/page/community/myPost" is stored with the path "/page/community/mypost".
    atlas.put("/page/community/myPost", RouteMeta.build(RouteType.ACTIVITY, MyPostsActivity.class, "/page/community/mypost", "page", null, -1, -2147483648));
    // The parameter map is built as an anonymous HashMap subclass and names one parameter,
    // levelId, with the integer 8. Routes without parameters pass null instead.
    atlas.put("/page/home/IELLessonMap", RouteMeta.build(RouteType.ACTIVITY, IelListActivity.class, "/page/home/iellessonmap", "page", new HashMap<String, Integer>() {{put("levelId", 8); }}, -1, -2147483648));
    atlas.put("/page/home/myCoin", RouteMeta.build(RouteType.ACTIVITY, CoinActivity.class, "/page/home/mycoin", "page", null, -1, -2147483648));
    atlas.put("/page/home/pearsonMap", RouteMeta.build(RouteType.ACTIVITY, PearsonListActivity.class, "/page/home/pearsonmap", "page", null, -1, -2147483648));
    // Same pattern as the IELLessonMap route, with unitId as the single parameter and the same
    // value 8.
    atlas.put("/page/home/unitMap", RouteMeta.build(RouteType.ACTIVITY, LessonListActivity.class, "/page/home/unitmap", "page", new HashMap<String, Integer>() {{put("unitId", 8); }}, -1, -2147483648));
    atlas.put("/page/mine/feedback", RouteMeta.build(RouteType.ACTIVITY, FeedbackActivity.class, "/page/mine/feedback", "page", null, -1, -2147483648));
    atlas.put("/page/mine/friendList", RouteMeta.build(RouteType.ACTIVITY, InvitedListActivity.class, "/page/mine/friendlist", "page", null, -1, -2147483648));
    atlas.put("/page/mine/inviteCodeInput", RouteMeta.build(RouteType.ACTIVITY, InvitationCodeActivity.class, "/page/mine/invitecodeinput", "page", null, -1, -2147483648));
    atlas.put("/page/mine/settings", RouteMeta.build(RouteType.ACTIVITY, MySettingActivity.class, "/page/mine/settings", "page", null, -1, -2147483648));
    // As with feedback and settings, the key and path match here because the key contains no
    // capitals.
    atlas.put("/page/mine/userinfo", RouteMeta.build(RouteType.ACTIVITY, ModifyUserInfoActivity.class, "/page/mine/userinfo", "page", null, -1, -2147483648));
  }
}
