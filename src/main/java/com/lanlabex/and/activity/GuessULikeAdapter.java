/*
 * Shows games from a GuessLikeData in a RecyclerView, one row per entry of data.getData(), each
 * with the app name and an icon loaded by Glide. Each row stores its app id as the view tag. One
 * shared click listener reads that tag back and hands it to the callback registered through
 * setItemClickListener.
 */
package com.lanlabex.and.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanlabex.and.data.GuessLikeData;
import com.lanlabex.app.R;
import com.quicksdkzxing.DisplayUtil;

public class GuessULikeAdapter extends RecyclerView.Adapter<GuessULikeAdapter.MiniGameVH> {
    private Activity mContext;
    private GuessLikeData data;

    /**
     * data and its list must be non-null, since getItemCount reads the list size directly.
     */
    public GuessULikeAdapter(Activity mContext, GuessLikeData data) {
        this.mContext = mContext;
        this.data = data;
    }
    /**
     * Replaces the whole data set and redraws every row, with no per-item change notifications.
     */
    public void setData(GuessLikeData data) {
        this.data = data;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public MiniGameVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guess_like_view, parent, false);
        return new MiniGameVH(view);
    }

    @Override
    public void onBindViewHolder(MiniGameVH holder, int position) {
        holder.tvGameName.setText(data.getData().get(position).getAppName());
        // The app id is kept as the row's tag, so the shared listener can tell which game was
        // tapped without holding a position.
        holder.itemView.setTag(data.getData().get(position).getAppid());
        holder.itemView.setOnClickListener(itemClickListener);
        RequestOptions options = new RequestOptions();
        // The corner radius is 10 dp converted to pixels for this screen; the bitmap is rounded
        // before it is put into the icon view.
        options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dip2px(mContext, 10.0F)));
        Glide.with(mContext).asBitmap().load(data.getData().get(position).getAppIcon()).apply(options).into(holder.ivGameIcon);
    }

    @Override
    public int getItemCount() {
        return data.getData().size();
    }

    public class MiniGameVH extends RecyclerView.ViewHolder {
        private final ImageView ivGameIcon;
        private final TextView tvGameName;
        public MiniGameVH(@NonNull View itemView) {
            super(itemView);
            ivGameIcon = itemView.findViewById(R.id.iv_game_icon);
            tvGameName = itemView.findViewById(R.id.tv_game_name);
        }
    }
    /**
     * One listener serves all rows. onItemClick must be set before a row is tapped, since it is
     * called without a null check. The tag's toString() becomes the id string.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick.onClick(v.getTag().toString());
        }
    };
    private GuessULikeAdapter.onItemClick onItemClick;
    public interface onItemClick {
        void onClick(String gameId);
    }

    public void setItemClickListener(GuessULikeAdapter.onItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
}
