package com.quicksdk.videoplay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlabex.and.BoxPage;
import com.lanlabex.and.Constant;
import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;


/**
 * Short videos: the page's showShortVideo opens VideoPlayActivity on the box server's feed;
 * a like and an unlike reach the server, the comment sheet lists the video's comments, and a
 * posted comment is stored and shown; without a token the sheet asks to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    private MainActivity main;
    private WebView page;

    @Before
    public void setUp() {
        BoxPage.serve();
        // Saved before MainActivity is built, so its setup already sees the value.
        GBUtils.saveString(RuntimeEnvironment.getApplication(), "agreenProvince", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.findViewById(GBUtils.getResId(main, "R.id.mainWebview"));
    }

    /** The page asks for the videos; the feed opens on what the server holds. */
    private VideoPlayActivity openFeed(String authToken) throws Exception {
        JSONObject params = new JSONObject().put("productId", "7");
        // With no token the params carry no authToken key at all, which is the logged-out case.
        if (authToken != null) {
            params.put("authToken", authToken);
        }
        // The bridge gets {"action":"showShortVideo","params":{"productId":"7","authToken":token}}
        // as one JSON string.
        BoxPage.call(page, new JSONObject().put("action", "showShortVideo").put("params", params).toString());
        // The page answers asynchronously. peek only checks for the start, and getNext then takes
        // it off the queue so later starts are seen fresh.
        BoxPage.await(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the very intent the page started, so the activity gets whatever extras the
        // page put in.
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    @Test
    public void feedLikesAndCommentsReachTheServer() throws Exception {
        // A second user comments on video 1 before the feed opens, so the sheet starts at one
        // comment that is not the viewer's.
        String other = register("viewer02");
        BoxPage.post("/v1/video/postCommit", "videoId=1&content=" + java.net.URLEncoder.encode("早到的评论", "UTF-8")
                + "&authToken=" + other);
        String token = register("viewer01");
        VideoPlayActivity video = openFeed(token);
        RecyclerView feed = video.findViewById(R.id.recycler);
        assertEquals(3, feed.getAdapter().getItemCount());
        View first = feed.getChildAt(0);
        TextView like = first.findViewById(R.id.like_num);
        assertEquals("0", like.getText().toString());

        like.performClick();
        // The label changes at once on click, but the server is updated in the background, so the
        // test waits before reading likeNum back.
        assertEquals("1", like.getText().toString());
        BoxPage.await(() -> likes(token, 0) == 1);
        assertEquals(1, likes(token, 0));
        like.performClick();
        assertEquals("0", like.getText().toString());
        BoxPage.await(() -> likes(token, 0) == 0);
        assertEquals(0, likes(token, 0));

        TextView count = video.findViewById(R.id.commit_num);
        first.findViewById(R.id.commit_msg).performClick();
        BoxPage.await(() -> video.findViewById(R.id.commit).getVisibility() == View.VISIBLE);
        // The one comment counted here is the one viewer02 posted in advance.
        assertEquals("全部评论(1)", count.getText().toString());
        RecyclerView comments = video.findViewById(R.id.recyclerViewCommit);
        assertEquals(1, comments.getAdapter().getItemCount());

        ((EditText) video.findViewById(R.id.et_context)).setText("第一条评论");
        video.findViewById(R.id.tv_send).performClick();
        BoxPage.await(() -> comments.getAdapter().getItemCount() == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("全部评论(2)", count.getText().toString());
        // Laid out by hand at 720x1000 so the list binds its rows; getChildAt sees only rows that
        // were laid out.
        comments.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        comments.layout(0, 0, 720, 1000);
        View row = comments.getChildAt(0);
        assertEquals("第一条评论", ((TextView) row.findViewById(R.id.tv_context)).getText().toString());
        assertEquals("viewer01", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("早到的评论", ((TextView) comments.getChildAt(1).findViewById(R.id.tv_context)).getText().toString());
        // The server lists video 1's comments newest first.
        assertEquals("[第一条评论,早到的评论]", commentsOf("1"));
    }

    @Test
    public void theCountFollowsEachPostAndAReopenedSheet() throws Exception {
        VideoPlayActivity video = openFeed(register("viewer03"));
        View first = ((RecyclerView) video.findViewById(R.id.recycler)).getChildAt(0);
        TextView count = video.findViewById(R.id.commit_num);
        first.findViewById(R.id.commit_msg).performClick();
        BoxPage.await(() -> video.findViewById(R.id.commit).getVisibility() == View.VISIBLE);
        for (int n = 1; n <= 2; n++) {
            // An effectively final copy of n, which the await lambda needs.
            int rows = n;
            ((EditText) video.findViewById(R.id.et_context)).setText("评论" + n);
            video.findViewById(R.id.tv_send).performClick();
            // Each post waits until its row is listed, so the second send starts after the first
            // is stored.
            BoxPage.await(() -> ((RecyclerView) video.findViewById(R.id.recyclerViewCommit)).getAdapter().getItemCount() == rows);
        }
        assertEquals("全部评论(2)", count.getText().toString());
        video.findViewById(R.id.ll_cancel).performClick();
        // Reopening the sheet must show the server's count again, still 2.
        first.findViewById(R.id.commit_msg).performClick();
        BoxPage.await(() -> video.findViewById(R.id.commit).getVisibility() == View.VISIBLE);
        assertEquals("全部评论(2)", count.getText().toString());
    }

    @Test
    public void withoutATokenACommentAsksToLogIn() throws Exception {
        VideoPlayActivity video = openFeed(null);
        RecyclerView feed = video.findViewById(R.id.recycler);
        feed.getChildAt(0).findViewById(R.id.commit_msg).performClick();
        BoxPage.await(() -> video.findViewById(R.id.commit).getVisibility() == View.VISIBLE);
        ((EditText) video.findViewById(R.id.et_context)).setText("匿名评论");
        video.findViewById(R.id.tv_send).performClick();
        // The login prompt comes from the click itself, so there is no wait before reading the
        // toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // A request that should never be sent gives nothing to wait for, so a fixed pause gives a
        // stray one time to land before the check.
        Thread.sleep(300);
        assertEquals("[]", commentsOf("1"));
    }

    // ---- the server's side, read over HTTP as the app reads it ----

    private static String register(String user) throws Exception {
        JSONObject reply = BoxPage.post("/v1/user/register", "userName=" + user + "&password=abc12345");
        return reply.getJSONObject("data").getString("authToken");
    }

    /**
     * Checked exceptions are rethrown unchecked so this can sit inside the await conditions.
     */
    private static int likes(String token, int index) {
        try {
            return BoxPage.post("/v1/video/getVideo", "authToken=" + token).getJSONArray("data")
                    .getJSONObject(index).getInt("likeNum");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Formats the comments as "[a,b]" with no spaces; two comments give "[第一条评论,早到的评论]", and none
     * gives "[]".
     */
    private static String commentsOf(String videoId) throws Exception {
        org.json.JSONArray data = BoxPage.post("/v1/video/getCommit", "videoId=" + videoId).getJSONArray("data");
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < data.length(); i++) {
            text.append(i > 0 ? "," : "").append(data.getJSONObject(i).getString("comment"));
        }
        return text.append("]").toString();
    }

}
