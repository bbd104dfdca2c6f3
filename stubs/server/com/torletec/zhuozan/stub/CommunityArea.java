/*
 * Stand-in for the community part of the app's REST server (the calls of CommunityApi): topics,
 * banners, posts with pictures, replies and replies inside them, likes, reports, deletes, and
 * the uploads of post pictures and voice replies. Seeded from the "community" key of
 * stand-in-data.json; what users add lives in memory for the life of the server.
 */
package com.torletec.zhuozan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.torletec.zhuozan.stub.StandInService.BAD_INPUT;
import static com.torletec.zhuozan.stub.StandInService.DENIED;
import static com.torletec.zhuozan.stub.StandInService.NOT_FOUND;
import static com.torletec.zhuozan.stub.StandInService.json;
import static com.torletec.zhuozan.stub.StandInService.ok;
import static com.torletec.zhuozan.stub.StandInService.require;

/**
 * Posts are kept newest first, the replies of a post oldest first; a reply on a reply joins the
 * floor (the reply on the post) it belongs to.
 */
final class CommunityArea {

    /** The home feed's first page; later pages take the size the app asks for. */
    private static final int HOME_PAGE = 20;
    /** PostDetailsPresenter shows the empty state for this code. */
    private static final int NO_POST = 2;
    /**
     * newPost refuses a post whose batch holds more picture URLs than this, before it creates
     * anything, so the batch stays.
     */
    private static final int MAX_PICTURES = 9;
    /** The user permission for replies inside a floor. */
    private static final String FLOOR_REPLY = "1001";
    /**
     * Minute precision, so two replies made within the same minute show the same time.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /**
     * Copied from the account when a post or reply is written, so a later change of the account's
     * name or avatar does not reach older content.
     */
    static final class Author {
        String uid;
        String name;
        /**
         * Gson fills these through the no-arg constructor, so an author in the data file without
         * an avatar keeps the empty string here.
         */
        String avatar = "";
    }

    static final class Topic {
        String id;
        String tag;
        String color;
    }

    static final class Banner {
        String imageUrl;
        String topic;
    }

    /**
     * Seeded replies take their text from the data file, and seedReply builds their contents from
     * it; replies written through the server get both from newReply.
     */
    static final class Reply {
        String id;
        Author author;
        String time;
        String text;
        /**
         * The seeded like count; the shown likeCount adds likedBy's size to it, so a seeded like
         * can never be taken back.
         */
        int likes;
        /** The name of the user replied to, for a reply inside a floor. */
        String parent;
        List<Map<String, Object>> contents;
        /**
         * Filled only for floors; a reply inside a floor keeps this list empty, since a reply on
         * it joins the floor instead.
         */
        List<Reply> children = new ArrayList<>();
        /**
         * The uids that liked through the server; a set, so a second like from one user is refused
         * rather than counted.
         */
        Set<String> likedBy = new HashSet<>();
    }

    static final class Post {
        /**
         * Any id in the data file is overwritten when the constructor numbers the seed.
         */
        String id;
        String topic;
        boolean recommend;
        Author author;
        String title;
        String content;
        String time;
        List<String> images = new ArrayList<>();
        List<Reply> replies = new ArrayList<>();
    }

    /** The "community" key of the data file. */
    private static final class Seed {
        /**
         * Field initializers survive Gson's no-arg construction, so a key missing from the data
         * gives an empty list, not null.
         */
        List<Topic> topics = new ArrayList<>();
        List<Banner> banners = new ArrayList<>();
        List<Post> posts = new ArrayList<>();
    }

    private final StandInServer server;
    private final Seed seed;
    /**
     * The same list object as seed.posts, so adding and deleting posts changes the seed in memory
     * too.
     */
    private final List<Post> posts;
    /** batchId -> the URLs uploaded under it (post pictures or voice replies). */
    private final Map<String, List<String>> batches = new HashMap<>();
    /** "type:id:uid" of every report made. */
    private final Set<String> reports = new HashSet<>();
    /**
     * One counter shared by posts, replies and content pieces, with prefixes p, r and c, so no two
     * ids clash; one seeded post with a floor holding one child gets p1, r2, c3, r4, c5.
     */
    private int lastId;

    CommunityArea(StandInServer server, JsonElement content) {
        this.server = server;
        // No "community" content gives an empty community rather than a failure.
        this.seed = content == null ? new Seed() : new Gson().fromJson(content, Seed.class);
        this.posts = seed.posts;
        // Seeded posts are numbered in file order, and the file order is kept as the newest-first
        // order.
        for (Post post : posts) {
            post.id = "p" + (++lastId);
            for (Reply floor : post.replies) {
                seedReply(floor);
                // Children are numbered after their floor, matching the trace in the lastId
                // example.
                floor.children.forEach(this::seedReply);
            }
        }
        server.open("GET /appapi/community/home", r -> home());
        server.open("GET /appapi/community/posts", r -> page(topicPosts(r.param("category")), r));
        server.signedIn("GET /appapi/community/myPosts", r -> page(postsOf(r.account), r));
        server.open("GET /appapi/community/post/detail", this::detail);
        // post() refuses an unknown postId; offset and limit default to 0, so a call without limit
        // returns no replies.
        server.open("GET /appapi/community/post/replies", r -> replies(r.account, post(r.param("postId")), number(r, "offset"), number(r, "limit")));
        server.signedIn("POST /appapi/community/post/delete", this::deletePost);
        server.signedIn("POST /appapi/community/reply/delete", this::deleteReply);
        server.signedIn("POST /appapi/community/report", this::report);
        server.signedIn("POST /appapi/community/reply/like", r -> like(r, true));
        server.signedIn("POST /appapi/community/reply/dislike", r -> like(r, false));
        server.signedIn("POST /appapi/community/reply/upload", this::upload);
        server.signedIn("POST /appapi/community/post/upload", this::upload);
        server.signedIn("POST /appapi/community/reply", this::replyOnPost);
        server.signedIn("POST /appapi/community/comment", r -> replyInFloor(r, false));
        server.signedIn("POST /appapi/community/comment/advanced", r -> replyInFloor(r, true));
        server.signedIn("POST /appapi/community/post", this::newPost);
    }

    /**
     * Turns a seeded reply's plain text into the one-piece contents list that replyRow sends, with
     * no duration.
     */
    private void seedReply(Reply reply) {
        reply.id = "r" + (++lastId);
        reply.contents = new ArrayList<>();
        reply.contents.add(json("id", "c" + (++lastId), "type", "text", "content", reply.text, "duration", null));
    }

    // ---- lists ----

    private StandInService.Reply home() {
        // The topic's tag becomes the banner's title, or an empty title when the banner names an
        // unknown topic.
        List<Map<String, Object>> banners = new ArrayList<>();
        for (Banner banner : seed.banners) {
            Topic topic = topic(banner.topic);
            Map<String, Object> params = json("categoryId", banner.topic);
            banners.add(json("imageUrl", banner.imageUrl, "action", json("type", "nativeCommunityList",
                    "title", topic == null ? "" : topic.tag, "params", params)));
        }
        // Recommended posts keep feed order; an unknown topic gives a null color.
        List<Map<String, Object>> recommends = new ArrayList<>();
        for (Post post : posts) {
            Topic topic = topic(post.topic);
            if (post.recommend) {
                recommends.add(json("title", post.title, "color", topic == null ? null : topic.color, "postId", post.id));
            }
        }
        // The home feed ignores any offset or limit sent and always starts at the newest post.
        List<Map<String, Object>> first = rows(posts, 0, HOME_PAGE);
        // The returned offset is where the next posts call should start; with 25 posts the home
        // feed sends 20 and offset 20.
        return ok(json("offset", first.size(), "bannerList", banners, "recommendList", recommends, "posts", first));
    }

    private StandInService.Reply page(List<Post> list, StandInServer.Request r) {
        int offset = number(r, "offset");
        // With 25 posts, offset 20 and limit 20 yield 5 rows and a next offset of 25; an offset
        // past the end yields no rows and returns the same offset.
        List<Map<String, Object>> rows = rows(list, offset, number(r, "limit"));
        return ok(json("offset", offset + rows.size(), "posts", rows));
    }

    private List<Post> topicPosts(String topic) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts) {
            // A missing or empty category means every post; the filtered list keeps the
            // newest-first order.
            if (topic == null || topic.isEmpty() || topic.equals(post.topic)) {
                list.add(post);
            }
        }
        return list;
    }

    /**
     * The signed-in user's own posts, matched by the uid stored in each post's author.
     */
    private List<Post> postsOf(StandInService.Account account) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts) {
            if (post.author.uid.equals(account.uid)) {
                list.add(post);
            }
        }
        return list;
    }

    private static List<Map<String, Object>> rows(List<Post> list, int offset, int limit) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Stops at the end of the list or once limit rows are taken, whichever comes first; a
        // limit of 0 gives none.
        for (int i = offset; i < list.size() && rows.size() < limit; i++) {
            Post post = list.get(i);
            // imageUrl carries the author's avatar, and formData the post's picture URLs.
            rows.add(json("postId", post.id, "imageUrl", post.author.avatar, "nickName", post.author.name, "title", post.title,
                    "time", post.time, "replyNum", replyCount(post), "formData", post.images));
        }
        return rows;
    }

    // ---- a post and its replies ----

    /** The post by id, else the newest of the topic categoryId. */
    private StandInService.Reply detail(StandInServer.Request r) {
        // postId wins when both are given; the categoryId route opens the newest post of that
        // topic.
        String id = r.param("postId");
        String topic = r.param("categoryId");
        // An unknown postId gives null here and so the NO_POST answer, not the NOT_FOUND refusal
        // that post() would raise.
        Post post = id != null && !id.isEmpty() ? find(id) : topic != null && !topic.isEmpty() ? first(topicPosts(topic)) : null;
        if (post == null) {
            return StandInService.fail(NO_POST, "帖子不存在或已删除");
        }
        // Without a limit the detail carries no replies; replyOffset then is 0 for the first
        // replies call.
        int limit = number(r, "limit");
        List<Map<String, Object>> replies = replyRows(r.account, post, 0, limit);
        // menuState 0 for the post's author and 1 for anyone else, signed out included.
        boolean own = r.account != null && r.account.uid.equals(post.author.uid);
        return ok(json("postId", post.id, "title", post.title, "content", post.content, "nickName", post.author.name,
                "avatarUrl", post.author.avatar, "time", post.time, "images", post.images, "replyNum", replyCount(post),
                "replyOffset", replies.size(), "menuState", own ? 0 : 1, "replies", replies, "shareUrl", "{host}/stub/community/post?postId=" + post.id,
                "shareTitle", post.title, "shareDescription", post.content, "shareImageUrl", first(post.images)));
    }

    /**
     * Pages by floor; offset and the returned offset count floors, not replies inside them.
     */
    private StandInService.Reply replies(StandInService.Account viewer, Post post, int offset, int limit) {
        List<Map<String, Object>> replies = replyRows(viewer, post, offset, limit);
        return ok(json("offset", offset + replies.size(), "replies", replies));
    }

    private List<Map<String, Object>> replyRows(StandInService.Account viewer, Post post, int offset, int limit) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // limit counts floors only: each floor brings all of its children, however many.
        for (int i = offset; i < post.replies.size() && rows.size() < limit; i++) {
            Reply floor = post.replies.get(i);
            List<Map<String, Object>> children = new ArrayList<>();
            for (Reply child : floor.children) {
                children.add(replyRow(viewer, post, floor, child));
            }
            // The floor's row is built with an empty children list, then the rows built above
            // replace it.
            Map<String, Object> row = replyRow(viewer, post, null, floor);
            row.put("children", children);
            rows.add(row);
        }
        return rows;
    }

    /** A reply as ReplyDetail reads it; deleteStatus 0 when the viewer wrote it. */
    private static Map<String, Object> replyRow(StandInService.Account viewer, Post post, Reply floor, Reply reply) {
        // A signed-out viewer owns nothing and has liked nothing.
        boolean own = viewer != null && viewer.uid.equals(reply.author.uid);
        // replyId is the floor's id for a reply inside a floor and empty for a floor itself; level
        // 1 marks a floor and 2 a reply inside one.
        return json("id", reply.id, "replyId", floor == null ? "" : floor.id, "postId", post.id, "userName", reply.author.name,
                "avatarUrl", reply.author.avatar, "createdAt", reply.time, "likeCount", reply.likes + reply.likedBy.size(),
                "contents", reply.contents, "text", reply.text, "deleteStatus", own ? 0 : 1,
                "liked", viewer != null && reply.likedBy.contains(viewer.uid), "level", floor == null ? 1 : 2,
                "parent", reply.parent, "children", new ArrayList<>());
    }

    private static int replyCount(Post post) {
        int count = 0;
        for (Reply floor : post.replies) {
            // Each floor counts itself and its children: two floors holding three and zero replies
            // give 5.
            count += 1 + floor.children.size();
        }
        return count;
    }

    // ---- writing ----

    /** Keeps the file through the server's upload and notes its URL under the batch. */
    private StandInService.Reply upload(StandInServer.Request r) {
        // The batchId is checked before the server keeps the file, so a call without it stores
        // nothing.
        String batchId = r.param("batchId");
        require(batchId != null && !batchId.isEmpty(), BAD_INPUT, "缺少 batchId");
        StandInService.Reply reply = server.upload(r);
        if (reply.code == StandInService.OK) {
            // Only a successful upload is noted; the URL is read from the url key of the answer's
            // data map.
            batches.computeIfAbsent(batchId, b -> new ArrayList<>()).add((String) ((Map<?, ?>) reply.data).get("url"));
        }
        return reply;
    }

    private StandInService.Reply newPost(StandInServer.Request r) {
        String title = r.param("title");
        require(title != null && !title.trim().isEmpty(), BAD_INPUT, "请填写标题");
        // No batchId, or a batch never uploaded to, gives no pictures; the post is still made.
        List<String> pictures = batches.getOrDefault(r.param("batchId"), new ArrayList<>());
        require(pictures.size() <= MAX_PICTURES, BAD_INPUT, "最多 " + MAX_PICTURES + " 张图片");
        Post post = new Post();
        post.id = "p" + (++lastId);
        post.author = author(r.account);
        post.title = title.trim();
        post.content = r.param("content") == null ? "" : r.param("content");
        post.time = now();
        post.images.addAll(pictures);
        // The batch is dropped once used, so its pictures cannot be attached to a second post or
        // reply.
        batches.remove(r.param("batchId"));
        // Inserted at the front to keep the list newest first.
        posts.add(0, post);
        return ok(json("postId", post.id));
    }

    private StandInService.Reply replyOnPost(StandInServer.Request r) {
        // The post is looked up before the reply is built, so a reply to a missing post leaves its
        // uploaded batch in place.
        Post post = post(r.param("postId"));
        Reply reply = newReply(r);
        // Floors are appended, keeping them oldest first.
        post.replies.add(reply);
        return ok(json("contents", reply.contents, "message", null));
    }

    /** A reply on the reply replyId, kept in its floor; inside a floor only with permission 1001. */
    private StandInService.Reply replyInFloor(StandInServer.Request r, boolean advanced) {
        // Only the advanced call needs permission 1001; the plain comment call has no permission
        // check.
        require(!advanced || r.account.permissions.contains(FLOOR_REPLY), DENIED, "没有楼中回复的权限");
        Post post = post(r.param("postId"));
        String id = r.param("replyId");
        Reply floor = null;
        Reply target = null;
        // Each floor's children are searched before the floor's own id is compared; the first
        // floor holding the id ends the search.
        for (Reply f : post.replies) {
            for (Reply c : f.children) {
                target = c.id.equals(id) ? c : target;
            }
            // target is either the child that matched or, when the id is the floor's own, the
            // floor itself.
            if (f.id.equals(id) || target != null) {
                floor = f;
                target = target == null ? f : target;
                break;
            }
        }
        require(floor != null, NOT_FOUND, "回复不存在或已删除");
        Reply reply = newReply(r);
        // The new reply names the author of the reply it answers; answering child r4 inside floor
        // r2 adds the new reply to r2's children with parent set to r4's author.
        reply.parent = target.author.name;
        floor.children.add(reply);
        return ok(json("id", reply.id, "contents", reply.contents, "userName", reply.author.name, "avatarUrl", reply.author.avatar,
                "createdAt", reply.time, "likeCount", 0, "text", reply.text, "level", 2, "parent", reply.parent, "message", null));
    }

    /** A reply from the "content" field: a JSON array of {type "text"|"audio", data, duration}. */
    private Reply newReply(StandInServer.Request r) {
        JsonArray pieces;
        try {
            // A missing content is parsed as an empty string; it and any text that is not a JSON
            // array end in the same BAD_INPUT refusal.
            pieces = new JsonParser().parse(r.param("content") == null ? "" : r.param("content")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new StandInService.Refusal(BAD_INPUT, "回复内容格式不正确");
        }
        // An empty array is refused before any id is taken.
        require(pieces.size() > 0, BAD_INPUT, "回复不能为空");
        Reply reply = new Reply();
        reply.id = "r" + (++lastId);
        reply.author = author(r.account);
        reply.time = now();
        reply.contents = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        // Audio pieces are valid only when their data is a URL uploaded under this request's
        // batchId.
        List<String> uploaded = batches.getOrDefault(r.param("batchId"), new ArrayList<>());
        for (JsonElement element : pieces) {
            JsonObject piece = element.getAsJsonObject();
            String type = piece.has("type") ? piece.get("type").getAsString() : "";
            String data = piece.has("data") && !piece.get("data").isJsonNull() ? piece.get("data").getAsString() : "";
            // Text must hold more than whitespace; any other type is refused with the empty-reply
            // message.
            require(type.equals("text") && !data.trim().isEmpty() || type.equals("audio") && uploaded.contains(data),
                    BAD_INPUT, type.equals("audio") ? "语音没有上传" : "回复不能为空");
            if (type.equals("text")) {
                // Only text pieces make up reply.text: pieces text "hi", an uploaded audio URL and
                // text "!" give "hi!".
                text.append(data);
            }
            Integer duration = piece.has("duration") ? piece.get("duration").getAsInt() : null;
            reply.contents.add(json("id", "c" + (++lastId), "type", type, "content", data, "duration", duration));
        }
        reply.text = text.toString();
        // The batch is dropped only after every piece has passed, so a refused reply leaves its
        // uploads usable for a retry.
        batches.remove(r.param("batchId"));
        return reply;
    }

    private StandInService.Reply deletePost(StandInServer.Request r) {
        Post post = post(r.param("postId"));
        // Only the post's own author may delete it.
        require(post.author.uid.equals(r.account.uid), DENIED, "只能删除自己的帖子");
        posts.remove(post);
        return ok(null);
    }

    /**
     * Finds the reply as a floor or as a reply inside one, then removes it wherever it sits.
     */
    private StandInService.Reply deleteReply(StandInServer.Request r) {
        Reply reply = reply(r.param("replyId"));
        require(reply != null, NOT_FOUND, "回复不存在或已删除");
        require(reply.author.uid.equals(r.account.uid), DENIED, "只能删除自己的回复");
        // The remove calls run for every post and floor; only the list that holds the reply
        // changes.
        for (Post post : posts) {
            // A floor goes with the replies inside it.
            post.replies.remove(reply);
            for (Reply floor : post.replies) {
                floor.children.remove(reply);
            }
        }
        return ok(null);
    }

    /**
     * type must be post or reply and the content must still exist.
     */
    private StandInService.Reply report(StandInServer.Request r) {
        String type = r.param("type");
        String id = r.param("id");
        require("post".equals(type) && find(id) != null || "reply".equals(type) && reply(id) != null, NOT_FOUND, "内容不存在或已删除");
        // Set.add returns false for a repeat, so one user reporting the same content twice, say
        // key "post:p1:u9", is refused; different users may each report it.
        require(reports.add(type + ":" + id + ":" + r.account.uid), DENIED, "已经举报过了");
        return ok(null);
    }

    private StandInService.Reply like(StandInServer.Request r, boolean like) {
        Reply reply = reply(r.param("replyId"));
        require(reply != null, NOT_FOUND, "回复不存在或已删除");
        // add and remove return whether the set changed, so liking twice or taking back a like
        // never made is refused.
        boolean changed = like ? reply.likedBy.add(r.account.uid) : reply.likedBy.remove(r.account.uid);
        require(changed, DENIED, like ? "已经赞过了" : "还没有赞过");
        return ok(null);
    }

    // ---- helpers ----

    private Post find(String id) {
        // A linear search over the posts still held, so a deleted post is not found.
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    /** The post, or a refusal when it is gone. */
    private Post post(String id) {
        // Unlike find, a missing post ends the request with a NOT_FOUND refusal.
        Post post = find(id);
        require(post != null, NOT_FOUND, "帖子不存在或已删除");
        return post;
    }

    /**
     * Searches every post's floors and their children; the first reply whose id matches is
     * returned, or null.
     */
    private Reply reply(String id) {
        for (Post post : posts) {
            for (Reply floor : post.replies) {
                if (floor.id.equals(id)) {
                    return floor;
                }
                for (Reply child : floor.children) {
                    if (child.id.equals(id)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Null for an unknown or null topic id, which the callers turn into an empty title or a null
     * color.
     */
    private Topic topic(String id) {
        for (Topic topic : seed.topics) {
            if (topic.id.equals(id)) {
                return topic;
            }
        }
        return null;
    }

    /**
     * A null name or avatar on the account becomes an empty string, so the rows never carry null
     * for either.
     */
    private static Author author(StandInService.Account account) {
        Author author = new Author();
        author.uid = account.uid;
        author.name = account.name == null ? "" : account.name;
        author.avatar = account.headUrl == null ? "" : account.headUrl;
        return author;
    }

    /**
     * Null for an empty list, which detail sends as the share image of a post without pictures.
     */
    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /** A whole number parameter, 0 when absent. */
    private static int number(StandInServer.Request r, String name) {
        // One to six digits only, so the value fits an int; an empty value, a sign or a negative
        // number is refused.
        String value = r.param(name);
        require(value == null || value.matches("\\d{1,6}"), BAD_INPUT, name + " 应为非负整数");
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Local time of the server's machine, in the TIME pattern.
     */
    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
