/*
 * Lists history posts from a PostInfo list held by reference, showing username, caption text, a
 * media thumbnail, a round profile picture and a video marker per row. Each row's download, delete
 * and repost buttons report their view and adapter position to a single HistoryActionListener; the
 * adapter carries out none of these actions itself. Removal is split: the owner changes its list,
 * then calls removeAt, which only notifies the RecyclerView.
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

public class HistoryAdapter extends RecyclerView.Adapter {

    Activity activity;
    /**
     * The same list object the caller passed in; getItemCount and bindItem read it live, so caller
     * changes show after a notify.
     */
    ArrayList<PostInfo> items;
    String caption;
    /**
     * Optional; while null, button taps do nothing.
     */
    private HistoryActionListener listener;
    private LayoutInflater inflater;

    public HistoryAdapter(Activity activity, ArrayList<PostInfo> items) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryHolder) holder, position);
    }

    public void setListener(HistoryActionListener listener) {
        this.listener = listener;
    }

    public void bindItem(HistoryHolder holder, int position) {


        // The icon is hidden only when isImage is exactly "1", and a null isImage throws.
        holder.isVideoIcon.setVisibility(items.get(position).isImage.equals("1") ? View.GONE : View.VISIBLE);
        holder.username.setText(items.get(position).username);
        holder.hashtags.setText(items.get(position).comment);
        // The main image shows the splash drawable while loading and is centre-cropped; the
        // profile picture is circle-cropped. Both are cached on disk.
        Glide.with(activity)
                .load(items.get(position).mediaUrl)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.splash))
                .into(holder.mainImage);
        Glide.with(activity)
                .load(items.get(position).profilePicUrl)
                .apply(new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.profilePic);
    }

    public HistoryHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_history, parent, false);
        return new HistoryHolder(view);
    }

    /**
     * Only notifies; the caller must already have removed the entry from the constructor's list,
     * since getItemCount reads that list's size.
     */
    public void removeAt(int position) {
        notifyItemRemoved(position);
    }

    public interface HistoryActionListener {
        void onDownload(View v, int position);

        void onDelete(View v, int position);

        void onRepost(View v, int position);
    }

    /**
     * Every row hides the view button and shows the download button; only download, delete and
     * repost get click listeners.
     */
    public class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MobTextView username, hashtags;
        ImageView profilePic, mainImage, viewButton, isVideoIcon;
        ImageView deleteButton, repostButton, downloadButton;

        public HistoryHolder(View itemView) {
            super(itemView);
            username = (MobTextView) itemView.findViewById(R.id.instaUsername);
            profilePic = (ImageView) itemView.findViewById(R.id.imgProfPic);
            mainImage = (ImageView) itemView.findViewById(R.id.imgMain);
            viewButton = (ImageView) itemView.findViewById(R.id.insta_view);
            downloadButton = (ImageView) itemView.findViewById(R.id.insta_download);
            viewButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_post);
            isVideoIcon = (ImageView) itemView.findViewById(R.id.isImg);
            repostButton = (ImageView) itemView.findViewById(R.id.insta_repost);
            hashtags = (MobTextView) itemView.findViewById(R.id.txtHasTags);


            downloadButton.setOnClickListener(this);
            repostButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // Position is read at tap time, so it reflects moves and removals made after binding.
            int pos = getAdapterPosition();
            switch (v.getId()) {
                case R.id.insta_download:
                    if (listener != null)
                        listener.onDownload(v, pos);

                    break;
                case R.id.delete_post:

                    if (listener != null)
                        listener.onDelete(v, pos);

                    break;
                case R.id.insta_repost:
                    if (listener != null)
                        listener.onRepost(v, pos);

                    break;

                // The view button has no listener attached, so this case simply falls through to
                // default.
                case R.id.insta_view:
                default:
                    break;
            }
        }
    }


}
