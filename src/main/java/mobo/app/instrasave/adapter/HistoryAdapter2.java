/*
 * Shows saved posts (PostInfo) in a RecyclerView, one item_history row each, with username,
 * comment text, a main image and a round profile picture loaded through Glide. The adapter keeps
 * the caller's list by reference, so the caller's changes to it show up when rows rebind. The
 * view, repost and delete buttons in each row all report to one ActionListener set through
 * setListener, with the row's current adapter position. Removing a post takes two steps: the
 * caller removes it from the list, then calls removeItem to animate the row away.
 */
package mobo.app.instrasave.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import mobo.app.instrasave.R;
import mobo.app.instrasave.util.PostInfo;
import mobo.app.instrasave.wd.MobTextView;

public class HistoryAdapter2 extends RecyclerView.Adapter {
    public static int thumbSize = 40;
    public static int spanCount = 2;
    Activity activity;
    /**
     * Same list object the constructor received, not a copy; getItemCount and bindItem read it
     * directly, so its size must match what RecyclerView was last notified of.
     */
    ArrayList<PostInfo> items;
    private ActionListener listener;

    private LayoutInflater inflater;
    String label;

    public HistoryAdapter2(Activity context, ArrayList<PostInfo> data) {
        inflater = LayoutInflater.from(context);
        activity = context;
        items = data;
    }

    /**
     * Each callback gets the tapped button and getAdapterPosition(), which is
     * RecyclerView.NO_POSITION (-1) if the holder is being removed or a layout pass is pending, so
     * implementations should check it before indexing the list.
     */
    public interface ActionListener {
        void onDeleteClick(View v, int position);

        void onRepostClick(View v, int position);

        void onViewClick(View v, int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder always builds a HistoryViewHolder through
        // newViewHolder.
        bindItem((HistoryViewHolder) viewHolder, position);
    }

    public void setListener(ActionListener actionListener) {
        listener = actionListener;
    }


    public void bindItem(final HistoryViewHolder holder, int index) {
        // Holders are recycled, so the type icon is set visible or gone on every bind, never only
        // one way. It is hidden only when isImage is "1".
        holder.typeIcon.setVisibility(items.get(index).isImage.equals("1") ? View.GONE : View.VISIBLE);
        holder.usernameView.setText(items.get(index).username);
        holder.hashTagsView.setText(items.get(index).comment);

        // The main image is center-cropped and shows the splash drawable until it loads;
        // DiskCacheStrategy.ALL keeps both the source and the cropped result on disk, so a
        // recycled row that binds the same URL again is served from cache. The profile picture is
        // circle-cropped and has no placeholder.
        Glide.with(activity).load(items.get(index).mediaUrl).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.splash)).into(holder.imageView);
        Glide.with(activity).load(items.get(index).profilePicUrl).apply(new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.profilePicView);
    }


    public HistoryViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_history, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * View references are looked up once per inflated row and reused across binds; the view button
     * is made visible and the download button hidden here, and bindItem never changes either, so
     * each row keeps that state.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MobTextView hashTagsView, usernameView;
        ImageView imageView,
                viewButton, downloadButton, deleteButton, typeIcon, repostButton, profilePicView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            usernameView = (MobTextView) itemView.findViewById(R.id.instaUsername);
            profilePicView = (ImageView) itemView.findViewById(R.id.imgProfPic);

            imageView = (ImageView) itemView.findViewById(R.id.imgMain);
            viewButton = (ImageView) itemView.findViewById(R.id.insta_view);
            downloadButton = (ImageView) itemView.findViewById(R.id.insta_download);
            viewButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_post);
            typeIcon = (ImageView) itemView.findViewById(R.id.isImg);
            repostButton = (ImageView) itemView.findViewById(R.id.insta_repost);
            hashTagsView = (MobTextView) itemView.findViewById(R.id.txtHasTags);


            viewButton.setOnClickListener(this);
            repostButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are routed by view id, and each case checks listener for null, so taps before
            // setListener is called are ignored.
            switch (view.getId()) {
                case R.id.insta_repost:
                    if (listener != null) {
                        listener.onRepostClick(view, getAdapterPosition());
                    }
                    break;
                case R.id.insta_view:
                    if (listener != null) {
                        listener.onViewClick(view, getAdapterPosition());
                    }
                    break;
                case R.id.delete_post:
                    if (listener != null) {
                        listener.onDeleteClick(view, getAdapterPosition());
                    }
                    break;
            }

        }
    }


    /**
     * Only sends the removal notice: the PostInfo must already be gone from the shared list,
     * otherwise getItemCount no longer matches and RecyclerView's consistency checks fail; rows
     * after position shift down by one.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
    }
}
