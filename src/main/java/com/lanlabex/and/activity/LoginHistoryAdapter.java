package com.lanlabex.and.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlabex.and.data.LoginUserData;
import com.lanlabex.app.R;

import java.util.ArrayList;

/**
 * LoginActivity's saved accounts: a row per account. A tap on the row hands the account to the
 * listener with the row as the view; a tap on its delete mark (rl_show_user) hands it over with
 * that view, which LoginActivity takes as "delete this account".
 */
public class LoginHistoryAdapter extends RecyclerView.Adapter<LoginHistoryAdapter.ViewHolder> {

    private final Context mContext;
    private ArrayList<LoginUserData> mData;
    /**
     * May stay null; the click handler checks it before use.
     */
    private onItemClick mItemClickListener;

    public LoginHistoryAdapter(Context context, ArrayList<LoginUserData> data) {
        mContext = context;
        mData = data;
    }

    public void setItemClickListener(onItemClick itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setData(ArrayList<LoginUserData> data) {
        // The list is held, not copied. Changes made to it later show only after another notify.
        mData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_login_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the listener keeps this row's account, even after the holder is bound to
        // another row.
        final LoginUserData data = mData.get(position);
        holder.tvUserName.setText(data.getUserName());
        // One listener serves both the row and the delete mark. Callers tell them apart by the
        // view passed.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, data.getUserName(), data.getPassword());
                }
            }
        };
        // Listeners are set again on every bind, since holders are reused for other rows.
        holder.itemView.setOnClickListener(listener);
        holder.rlShowUser.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface onItemClick {
        void onItemClick(View view, String userName, String password);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserName;
        View rlShowUser;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            rlShowUser = itemView.findViewById(R.id.rl_show_user);
        }
    }
}
