/*
 * Shows a list of comment entries in a RecyclerView, one row per element, each inflated from
 * item_video_commit. The holder finds the icon, text and name views once; binding then loads the
 * entry's author icon with Glide and sets the comment and sender nickname.
 */
package com.quicksdk.videoplay;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanlabex.app.R;

import java.util.List;

public class CommitAdapter extends RecyclerView.Adapter<CommitAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, not copied, so the caller's later changes show once the adapter is
     * notified.
     */
    private List<CommitData.Data> commitData;



    public interface OnItemClickListener {
        void onItemClick(int position, String fileCode);
    }

    public OnItemClickListener mOnItemClickListerer;


    public void setmOnItemClickListerer(OnItemClickListener onItemClickListerer) {

        mOnItemClickListerer = onItemClickListerer;
    }

    public CommitAdapter(Context context, List<CommitData.Data> commitData) {
        this.context = context;
        this.commitData = commitData;
        // Calling size here means a null list fails at construction rather than at first layout.
        Log.d("quickgame.commitAdapter", "getItemCount: " + commitData.size());


        inflater = LayoutInflater.from(context);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.item_video_commit, parent, false);

        return new MyViewHolder(view);


    }

    @Override
    public void onBindViewHolder(CommitAdapter.MyViewHolder holder, int position) {

        // The icon string is parsed as a Uri and decoded as a bitmap by Glide, which loads it
        // asynchronously into the row's ImageView.
        Glide.with(context).asBitmap().load(Uri.parse(commitData.get(position).getAutherIcon())).into(holder.iv_icon);
        holder.tv_context.setText(commitData.get(position).getComment());
        holder.tv_name.setText(commitData.get(position).getSendNickName());

    }


    @Override
    public int getItemCount() {
        return commitData.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder  {
        private ImageView iv_icon;
        private TextView tv_context;
        private TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);

            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_context = itemView.findViewById(R.id.tv_context);
            tv_name = itemView.findViewById(R.id.tv_name);

        }

    }
}
