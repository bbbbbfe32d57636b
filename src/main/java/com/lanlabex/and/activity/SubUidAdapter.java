/*
 * Lists sub-accounts from a SubUidData list in a RecyclerView, with one inflated row per entry
 * showing its nickname. The first row also shows a last-selected label tinted with the stored
 * theme color. Tapping a row hands that entry's uid to the callback set through
 * setItemClickListener, which has to be set before any row is clicked.
 */
package com.lanlabex.and.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlabex.and.data.SubUidData;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;

public class SubUidAdapter extends RecyclerView.Adapter<SubUidAdapter.MiniGameVH> {

    private String subUid;

    private String scene;

    private Activity mContext;

    private SubUidData data;

    /**
     * Holds the position of the most recently bound row.
     */
    private int pos;

    public SubUidAdapter(Activity mContext ,String subUid, String scene,SubUidData data) {
        super();
        this.mContext = mContext;
        this.subUid = subUid;
        this.scene = scene;
        this.data = data;
    }

    @Override
    public MiniGameVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 将item layout转成 ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_uid_view, parent, false);
        return new MiniGameVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MiniGameVH vh, int position) {

        pos = position;

        vh.tvTitle.setText(data.getData().get(position).getNickName());
        // Only position 0 shows the label. The else branch hides it again because recycled holders
        // keep the visibility from their previous row. The stored color string must be one
        // Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
        if(position == 0){
            vh.tvLastLogin.setVisibility(View.VISIBLE);
            vh.tvLastLogin.setTextColor(Color.parseColor(GBUtils.getString(mContext,"themecolor")));
        }else {
            vh.tvLastLogin.setVisibility(View.GONE);
        }


        // The uid stored as the tag is what itemClickListener reads back.
        vh.itemView.setTag(data.getData().get(position).getUid());
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so the uid passed is the one for the row's
                // bound position.
                onItemClick.onClick(data.getData().get(position).getUid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.getData().size();
    }

    private onItemClick onItemClick;


    public class MiniGameVH extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        private final TextView tvLastLogin;

        private final RelativeLayout rlEnterGame;


        public MiniGameVH(View view) {
            super(view);
            tvTitle = view.findViewById(com.qk.custom.R.id.tv_title);
            tvLastLogin = view.findViewById(R.id.tv_last_select);
            rlEnterGame = view.findViewById(R.id.rl_enter_game);
        }
    }

    /**
     * 类似onclick事件，外部自行实现。
     */
    public interface onItemClick {
        void onClick(String  sub);
    }

    public void setItemClickListener(onItemClick itemclick) {
        this.onItemClick = itemclick;
    }

    /**
     * Reads the uid from the tag set in onBindViewHolder and passes it to the callback.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick.onClick(v.getTag().toString());
        }
    };

}
