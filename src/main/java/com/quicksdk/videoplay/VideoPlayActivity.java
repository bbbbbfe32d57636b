/*
 * Plays a vertical, page-at-a-time feed of videos taken from VideoManager's shared video list, and
 * lets the user like videos and read and post comments. onCreate binds the views and the adapter,
 * hooks the pager callbacks and the keyboard listener, and then reads a login token and a product
 * id from the "params" JSON extra. The pager callbacks stop the video on the page being left and
 * start the video in the first attached child. Tapping a comment count fetches that video's
 * comments into VideoManager and opens a slide-up sheet. Posting from the sheet puts the returned
 * comment at the top of that shared list and raises the stored count. Keyboard show and hide
 * events move the input bar above the keyboard and hide it again.
 */
package com.quicksdk.videoplay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.kd.easybarrage.Barrage;
import com.kd.easybarrage.BarrageView;
import com.bumptech.glide.Glide;
import com.lanlabex.and.Constant;
import com.lanlabex.and.utils.NetUtil;
import com.lanlabex.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class VideoPlayActivity extends AppCompatActivity {
    private static final String TAG = "gamebox_video";
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;

    private RecyclerView recyclerViewCommit;
    private LinearLayout ll_cancel;
    private CommitAdapter commitAdapter;
    private View commit;
    private TextView commit_num;

    private TextView tv_shape, tv_shape2;
    private TextView tv_send;
    private EditText et_context;
    private TextView tv_context;
    private Animation showAction;
    private SoftKeyBoardListener softKeyBoardListener;
    private RelativeLayout rl_bottom;

    private BarrageView barrageView;
    private int x = 1;

    /**
     * Both stay empty until getInfo fills them from the launch intent; an empty authToken stops
     * comment posting in the send handler.
     */
    private String productId = "";
    private String authToken = "";


    /**
     * Id of the video whose comments the open sheet shows; it is set only when showCommitDialog
     * builds a new CommitAdapter, and posted comments go to it.
     */
    private int videoID = 0;
    private boolean isScroll = true;
    /**
     * Paging layout manager; its OnViewPagerListener decides when videos are released and played.
     */
    MyLayoutManager myLayoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_main);
        // initView must run first, because initListener uses myLayoutManager and the keyboard
        // listener uses et_context, rl_bottom and tv_shape2, which initView assigns.
        initView();
        initListener();
        setSoftKeyBoardListener();
        getInfo(getIntent().getStringExtra("params"));
    }

    private void getInfo(String params) {
        // If the extra is not valid JSON, the constructor throws, the catch only logs it, and both
        // fields keep their empty defaults; a key that is absent leaves its field empty.
        try {
            JSONObject json = new JSONObject(params);
            if(json.has("authToken"))
                authToken = json.getString("authToken");
            if(json.has("productId"))
                productId = json.getString("productId");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getInfo ex");
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler);
        myLayoutManager = new MyLayoutManager(this, OrientationHelper.VERTICAL,false);
        recyclerViewCommit = findViewById(R.id.recyclerViewCommit);
        commit = findViewById(R.id.commit);
        commit_num = findViewById(R.id.commit_num);
        // The adapter holds the shared VideoData itself, so VideoManager must already have it set;
        // like toggles edit that same object.
        mAdapter = new MyAdapter(this, VideoManager.getInstance().getVideoData());
        mRecyclerView.setLayoutManager(myLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        tv_shape = findViewById(R.id.tv_shape);
        tv_shape2 = findViewById(R.id.tv_shape2);
        ll_cancel = findViewById(R.id.ll_cancel);
        tv_send = findViewById(R.id.tv_send);
        tv_context = findViewById(R.id.tv_context);
        // These ids come from the com.qk.custom resource class, as does the video view id used in
        // each page.
        rl_bottom = findViewById(com.qk.custom.R.id.rl_bottom);
        et_context = findViewById(R.id.et_context);
        barrageView = findViewById(R.id.barrageView);
    }

    public void initSrc() {
        for (int i = 0; i < VideoManager.getInstance().getVideoData().getData().size(); i++) {
        }
    }


    /**
     * Adds 20 numbered sample barrage entries to barrageView.
     */
    public void add() {
        for (int i = 0; i < 20; i++) {
            Barrage barrage = new Barrage("测试弹幕" + i);
            barrageView.addBarrage(barrage);
        }
    }
    private void initListener() {
        myLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e(TAG, "释放位置:" + position + " 下一页:" + isNext);
                // The index is a position among the RecyclerView's currently attached children,
                // not an adapter position: moving forward releases child 0, and moving back
                // releases child 1.
                int index = 0;
                if (isNext) {
                    index = 0;
                } else {
                    index =  1;
                }
                releaseVideo(index);
            }

            @Override
            public void onPageSelected(int position, boolean bottom) {
                Log.e(TAG, "选择位置:" + position + " 下一页:" + bottom);
                // Starts the video in child view 0 rather than at the adapter position passed in,
                // so the selected page must be the first attached child.
                playVideo(0);
            }
        });
    }

    private void releaseVideo(int index) {
        // Stops playback, fades the poster back in and hides the play icon, so the page shows its
        // poster again before it is played next time.
        View itemView = mRecyclerView.getChildAt(index);
        VideoView videoView = itemView.findViewById(com.qk.custom.R.id.video_view);
        ImageView imgThumb = itemView.findViewById(R.id.img_thumb);
        ImageView imgPlay = itemView.findViewById(R.id.img_play);
        videoView.stopPlayback();
        imgThumb.animate().alpha(1f).start();
        imgPlay.animate().alpha(0f).start();
    }

    /**
     * 播放视频
     *
     * @param index
     */
    private void playVideo(int index) {
        // Sets the listeners before starting playback: when prepared, the view height is fitted to
        // the video, and on info events the player loops and the poster fades out over 200 ms.
        View itemView = mRecyclerView.getChildAt(index);
        FullWindowVideoView videoView = itemView.findViewById(com.qk.custom.R.id.video_view);
        ImageView imgPlay = itemView.findViewById(R.id.img_play);
        ImageView imgThumb = itemView.findViewById(R.id.img_thumb);
        RelativeLayout rootView = itemView.findViewById(R.id.root_view);
        // A one-element array lets the anonymous listener store the player it receives.
        MediaPlayer[] mediaPlayer = new MediaPlayer[1];

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                calcuateView(imgThumb, videoView, mp);
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                mediaPlayer[0] = mp;

                // This runs on every info event, so looping and the fade can be applied more than
                // once; returning false reports the event as not handled.
                mp.setLooping(true);
                imgThumb.animate().alpha(0f).setDuration(200).start();
                return false;
            }
        });
        videoView.start();
        // The toggle goes by the view's own playing state, and the isPlaying field only mirrors
        // it. When paused, the play icon shows at 0.7 alpha; when playing, it is hidden. Each call
        // of playVideo replaces this listener on that view.
        imgPlay.setOnClickListener(new View.OnClickListener() {
            boolean isPlaying = true;

            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    imgPlay.animate().alpha(0.7f).start();
                    videoView.pause();
                    isPlaying = false;
                } else {
                    imgPlay.animate().alpha(0f).start();
                    videoView.start();
                    isPlaying = true;
                }
            }
        });
    }

    /**
     * Opens the comment sheet for adapter position pos. A CommitAdapter over VideoManager's
     * current comment list is built only when none exists. Both close handlers null commitAdapter,
     * so the next open rebuilds it over the newly fetched list and records that video's id.
     */
    public void showCommitDialog(final int pos){
        commit_num.setText("全部评论(" + VideoManager.getInstance().getVideoData().getData().get(pos).getCommentNum() + ")");
        if(commitAdapter == null) {
            // getId returns a string; Integer.valueOf throws if it is not a decimal integer.
            videoID = Integer.valueOf(VideoManager.getInstance().getVideoData().getData().get(pos).getId());
            commitAdapter = new CommitAdapter(this, VideoManager.getInstance().getCommitData().getData());
            recyclerViewCommit.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewCommit.setAdapter(commitAdapter);
        }else{
            // This path reuses the existing adapter and videoID, so both stay tied to the video
            // that first opened the sheet.
            commitAdapter.notifyDataSetChanged();
        }
        showAction = AnimationUtils.loadAnimation(this, R.anim.actionsheet_dialog_in);
        commit.startAnimation(showAction);
        commit.setVisibility(View.VISIBLE);
        tv_shape.setVisibility(View.VISIBLE);
        isScroll = false;
        // Every open sets these listeners again, replacing the earlier ones on the same views; the
        // send handler captures this call's pos.
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit.setVisibility(View.GONE);
                commitAdapter = null;
                tv_shape.setVisibility(View.GONE);
                isScroll = true;
            }
        });
        // tv_shape is the backdrop shown behind the sheet; tapping it closes the sheet the same
        // way the cancel row does.
        tv_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit.setVisibility(View.GONE);
                tv_shape.setVisibility(View.GONE);
                commitAdapter = null;
                isScroll = true;
            }
        });
        // The prompt text and the keyboard backdrop both call the same SoftKeyHideShow helper.
        tv_context.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyHideShow.HideShowSoftKey(VideoPlayActivity.this);
            }
        });
        tv_shape2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyHideShow.HideShowSoftKey(VideoPlayActivity.this);
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs the login token from the launch params; when it is empty, only a
                // toast is shown and no request is made.
                if(authToken.equals("")){
                    Toast.makeText(VideoPlayActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The typed text is sent for videoID. The keyboard helper is called right after
                // the request is issued, without waiting for the reply, and a failed request
                // leaves the sheet as it was.
                NetUtil.postCommit(VideoPlayActivity.this,videoID, authToken, Constant.PRODUCT_ID, productId, et_context.getText().toString(), new VideoCallBack() {
                    @Override
                    public void onSuccess(final Object data) {
                        // The update runs through runOnUiThread, so the shared list, views and
                        // adapter change on the main thread.
                        VideoPlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Toast.makeText(VideoPlayActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                    // The reply is parsed as CommitData whose first entry is the
                                    // new comment; inserting it at index 0 of the shared list the
                                    // sheet shows puts it at the top.
                                    CommitData commitData = JSON.parseObject((String) data, CommitData.class);
                                    VideoManager.getInstance().getCommitData().getData().add(0,commitData.getData().get(0));
                                    // The video's stored comment count is raised as well, so the
                                    // next post and a reopened sheet count from it.
                                    int cnum = Integer.valueOf(VideoManager.getInstance().getVideoData().getData().get(pos).getCommentNum()) + 1;
                                    VideoManager.getInstance().getVideoData().getData().get(pos).setCommentNum("" + cnum);
                                    // For example, a stored count of "12" becomes "13", and the
                                    // header reads 全部评论(13).
                                    commit_num.setText("全部评论(" + cnum + ")");
                                    et_context.setText("");
                                    commitAdapter.notifyDataSetChanged();
                                }catch (Exception e){
                                    Log.e(TAG, " commit ex ");
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String errMsg) {

                    }
                });
                SoftKeyHideShow.HideShowSoftKey(VideoPlayActivity.this);
            }
        });
    }



    private void setSoftKeyBoardListener() {
        softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.setListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Padding rl_bottom by the keyboard height lifts the input bar above the keyboard;
                // setting the unchanged params again asks for a new layout.
                ViewGroup.LayoutParams layoutParams = rl_bottom.getLayoutParams();
                rl_bottom.setPadding(0, 0, 0, height);
                rl_bottom.setLayoutParams(layoutParams);
                rl_bottom.setVisibility(View.VISIBLE);
                tv_shape2.setVisibility(View.VISIBLE);
                et_context.setFocusable(true);
                et_context.setFocusableInTouchMode(true);
                et_context.setCursorVisible(true);
                et_context.requestFocus();
            }
            @Override
            public void keyBoardHide(int height) {
                // Hiding also removes focusability from the input, so it is not focusable until
                // the keyboard shows again or the touch counter below restores it.
                rl_bottom.setVisibility(View.GONE);
                tv_shape2.setVisibility(View.GONE);
                et_context.setFocusable(false);
                et_context.setFocusableInTouchMode(false);
                et_context.setCursorVisible(false);
            }
        });
        et_context.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the input toggles the soft keyboard, and the show or hide listener above
                // then adjusts the bar.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        et_context.setOnTouchListener(new View.OnTouchListener() {
            int flag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every second touch event turns focus and the cursor back on. A tap with no move
                // events gives down and up, which reaches 2 and resets the count; returning false
                // lets the click still fire.
                flag++;

                if (flag == 2) {
                    flag = 0;
                    et_context.setFocusable(true);
                    et_context.setFocusableInTouchMode(true);
                    et_context.setCursorVisible(true);
                }
                return false;
            }
        });
    }


    /**
     * Caps the video view's height at its current height. A taller video keeps the view's height,
     * and a shorter one shrinks the view to the video's pixel height. For example, with a view
     * 1920 tall, a 720 video sets the height to 720 and a 2160 video keeps 1920.
     */
    public void calcuateView(ImageView imgThumb, VideoView videoView, MediaPlayer mp) {
        int videoWigth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        if (videoHeight >= videoView.getHeight()){
            resetVideoView(imgThumb,videoView,videoView.getHeight());
        }else if(videoHeight < videoView.getHeight()){
            resetVideoView(imgThumb,videoView,videoHeight);
        }
    }

    public void resetVideoView(ImageView imgThumb, VideoView videoView,int scaleH){
        Log.d(TAG, "resetVideoView");
        ViewGroup.LayoutParams linearParams =videoView.getLayoutParams();
        linearParams.height = scaleH;
        videoView.setLayoutParams(linearParams);
    }
    /**
     * Binds one page per entry of the shared VideoData list: poster, video URI, author icon,
     * comment count and like state, plus per-page like and comment handlers.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private Context mContext;
        private VideoData mData;
        private int index = 0;

        public MyAdapter(Context context, VideoData data) {
            mContext = context;
            mData = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_pager, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            Glide.with(VideoPlayActivity.this).asBitmap().load(Uri.parse(mData.getData().get(position).getPoster())).into(viewHolder.img_thumb);
            // Setting the URI does not start playback; playVideo starts it when the page is
            // selected.
            viewHolder.videoView.setVideoURI(Uri.parse(mData.getData().get(position).getVideoSrc()));
            Glide.with(VideoPlayActivity.this).asBitmap().load(Uri.parse(mData.getData().get(position).getAutherIcon())).into(viewHolder.header_poster);
            viewHolder.commit_msg.setText(mData.getData().get(position).getCommentNum());
            // An isMyLike of 1 shows the filled heart; any other value shows the empty one.
            if (mData.getData().get(position).getIsMyLike() == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.heart_icon_click);
                viewHolder.like_num.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.heart_icon);
                viewHolder.like_num.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
            viewHolder.like_num.setText("" + mData.getData().get(position).getLikeNum());
            // The like toggle updates the count, the icon and the shared model before the request
            // is sent, and no reply is checked. For example, with 41 likes and isMyLike 0, a tap
            // shows and stores 42 with isMyLike 1, and a second tap goes back to 41. Any isMyLike
            // other than 0 takes the unlike path.
            viewHolder.like_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mData.getData().get(position).getIsMyLike() == 0) {
                        mData.getData().get(position).setIsMyLike(1);
                        viewHolder.like_num.setText("" + (mData.getData().get(position).getLikeNum() + 1));
                        mData.getData().get(position).setLikeNum(mData.getData().get(position).getLikeNum() + 1);
                        Drawable drawable = getResources().getDrawable(R.drawable.heart_icon_click);
                        viewHolder.like_num.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        NetUtil.postLike(VideoPlayActivity.this, productId, mData.getData().get(position).getId(), authToken, Constant.PRODUCT_ID);
                    } else {
                        mData.getData().get(position).setIsMyLike(0);
                        viewHolder.like_num.setText("" + (mData.getData().get(position).getLikeNum() - 1));
                        mData.getData().get(position).setLikeNum(mData.getData().get(position).getLikeNum() - 1);
                        Drawable drawable = getResources().getDrawable(R.drawable.heart_icon);
                        viewHolder.like_num.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        NetUtil.unLike(VideoPlayActivity.this,productId, mData.getData().get(position).getId(), authToken, Constant.PRODUCT_ID);
                    }
                }
            });
            viewHolder.commit_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetches this video's comments. On success, the result, cast to CommitData,
                    // replaces VideoManager's comment list before the sheet opens on the main
                    // thread for this bound position; a failure does nothing.
                    NetUtil.getCommit(VideoPlayActivity.this,productId,mData.getData().get(position).getId(), new VideoCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            VideoManager.getInstance().setCommitData((CommitData) data);
                            VideoPlayActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCommitDialog(position);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String errMsg) {

                        }
                    });
                }
            });
            index++;
            if (index >= mData.getData().size()-1) {
                index = 0;
            }

        }

        @Override
        public int getItemCount() {
            // The page count follows the shared list's current size.
            return mData.getData().size();
        }

        /**
         * Looks up each page's child views once; the video view id comes from com.qk.custom
         * resources, the same id that playVideo and releaseVideo use.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView img_thumb, img_play;
            VideoView videoView;
            RelativeLayout rootView;
            TextView commit_msg, like_num;
            CircleImageView header_poster;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                img_thumb = itemView.findViewById(R.id.img_thumb);
                videoView = itemView.findViewById(com.qk.custom.R.id.video_view);
                img_play = itemView.findViewById(R.id.img_play);
                rootView = itemView.findViewById(R.id.root_view);
                commit_msg = itemView.findViewById(R.id.commit_msg);
                like_num = itemView.findViewById(R.id.like_num);
                header_poster = itemView.findViewById(R.id.header_poster);
            }
        }
    }

}
