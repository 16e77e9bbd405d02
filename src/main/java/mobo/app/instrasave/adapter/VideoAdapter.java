/*
 * Shows the videos in MediaUtils.albumList as a two-column grid of square thumbnails, and opens,
 * selects, shares and deletes them. The adapter keeps no list of its own: counting, binding,
 * selection flags and deletion all act on that static list, and selectionMode is a static flag, so
 * other code that changes either one changes this grid too. A tap opens VideoPreviewActivity, with
 * the index passed through MediaUtils.videoPosition, or, in selection mode, toggles the item's
 * selected flag. A long press goes to the ItemClickListener. The share and delete methods take a
 * position in albumList and act on the file at that item's path.
 */
package mobo.app.instrasave.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import mobo.app.instrasave.R;
import mobo.app.instrasave.activity.VideoPreviewActivity;
import mobo.app.instrasave.util.MediaUtils;
import mobo.app.instrasave.util.VideoItem;

@SuppressLint({"DefaultLocale"})
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    // Static, so every VideoAdapter instance and GridViewHolder.onClick read the same value;
    // setSelectionMode writes it even though it is an instance method.
    public static boolean selectionMode = false;
    VideoAdapter.ItemClickListener clickListener;

    public VideoAdapter(Context context) {
        this.context = context;
    }

    // For example, a path ending in "clip.mp4" gives extension "mp4" and type "video/mp4"; an
    // extension MimeTypeMap does not know yields null.
    private static String getMimeType(String url) {
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
    }

    private void animateView(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.item_animation_scale));
    }

    @Override
    public int getItemCount() {
        return MediaUtils.albumList.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {


        VideoAdapter.GridViewHolder holder = (VideoAdapter.GridViewHolder) viewHolder;
        // Half the screen width gives two square columns, e.g. 1080 px wide → 540×540 cells; the
        // size is applied again on every bind as well as in newViewHolder.
        int cellSize = MediaUtils.getScreenWidth() / 2;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(cellSize, cellSize);
        holder.gridCell.setLayoutParams(layoutParams);
        // Set both ways on each bind because holders are recycled; toggleSelection relies on this
        // rebind to show or hide the check mark.
        holder.checkIcon.setVisibility(MediaUtils.albumList.get(position).selected ? View.VISIBLE : View.GONE);
        Glide.with(context)
                .load(MediaUtils.albumList.get(position).path)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.imageView);
    }

    public void setClickListener(VideoAdapter.ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
    }

    public VideoAdapter.GridViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_custom_image, viewGroup, false);
        GridViewHolder gridViewHolder = new GridViewHolder(view);
        // Shown once when the cell is created and never changed in onBindViewHolder, so every
        // video cell keeps its play icon.
        gridViewHolder.playIcon.setVisibility(View.VISIBLE);
        int cellSize = MediaUtils.getScreenWidth() / 2;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cellSize, cellSize);
        gridViewHolder.gridCell.setLayoutParams(layoutParams);
        return gridViewHolder;
    }

    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        View itemView;
        ImageView imageView;
        ImageView checkIcon;
        FrameLayout gridCell;
        ImageView playIcon;

        public GridViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.imageView = (ImageView) itemView.findViewById(R.id.image_drawee);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.image_checked);
            this.playIcon = (ImageView) itemView.findViewById(R.id.playicon);
            this.gridCell = (FrameLayout) itemView.findViewById(R.id.flGridRowCell);
            this.gridCell.setOnClickListener(this);
            this.gridCell.setOnLongClickListener(this);
        }

        // Handles the row being clicked
        @Override
        public void onClick(View view) {
            if (!VideoAdapter.selectionMode) {
                // An empty path string counts as a video that has not loaded, and only a toast is
                // shown.
                if (!MediaUtils.albumList.get(getAdapterPosition()).path.toString().equalsIgnoreCase("")) {
                    Intent intent = new Intent(VideoAdapter.this.context, VideoPreviewActivity.class);
                    // The chosen index goes through MediaUtils.videoPosition rather than an
                    // intent extra, so it is stored before the activity starts.
                    MediaUtils.videoPosition = getAdapterPosition();
                    VideoAdapter.this.context.startActivity(intent);
                } else {
                    Toast.makeText(VideoAdapter.this.context, "Video Not Loaded!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // In selection mode a tap only flips the item's flag and plays the scale
                // animation; no activity is started.
                VideoAdapter.this.toggleSelection(getAdapterPosition());
                VideoAdapter.this.animateView(itemView);
                return;
            }
        }

        // Handles the row being LONG clicked
        @Override
        public boolean onLongClick(View view) {
            if (VideoAdapter.this.clickListener != null) {
                VideoAdapter.this.clickListener.onItemClick(view, getAdapterPosition());
            }
            // Returning false marks the long press as not consumed by this handler.
            return false;
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // Walks albumList in order and returns a new list holding the same VideoItem objects, so
    // changing their fields changes the albumList entries; the result is empty when nothing is
    // selected.
    public ArrayList<VideoItem> getSelectedItems() {
        ArrayList<VideoItem> arrayList = new ArrayList<>();
        Iterator<VideoItem> it = MediaUtils.albumList.iterator();
        while (it.hasNext()) {
            VideoItem albumItem = it.next();
            if (albumItem.selected) {
                arrayList.add(albumItem);
            }
        }
        return arrayList;
    }


    // Only sets the flags and sends no notify call, so the check marks of visible cells change
    // only when those cells are rebound, e.g. after the caller calls notifyDataSetChanged.
    public void selectAll() {
        Iterator<VideoItem> it = MediaUtils.albumList.iterator();
        while (it.hasNext()) {
            it.next().selected = true;
        }
    }


    public void shareItem(int position) {
        Uri uri;
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(context, "mobo.app.instrasave.provider", new File(MediaUtils.albumList.get(position).path));
        } else {
            uri = Uri.fromFile(new File(MediaUtils.albumList.get(position).path));
        }
        // The send intent carries a promotional text that links to this package's store page, plus
        // the video stream; the chooser lets the user pick the target app.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        StringBuilder sb = new StringBuilder();
        sb.append("Hey check out our cool ");
        sb.append(context.getResources().getString(R.string.app_name));
        sb.append(" app at: https://play.google.com/store/apps/details?id=");
        sb.append(context.getPackageName());
        intent.putExtra("android.intent.extra.TEXT", sb.toString());
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.setType("video/*");
        // The read grant lets the receiving app open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share Video"));
    }

    // Like selectAll, this changes only the flags and does not notify, so visible check marks
    // update on the next rebind.
    public void deselectAll() {
        Iterator<VideoItem> it = MediaUtils.albumList.iterator();
        while (it.hasNext()) {
            it.next().selected = false;
        }
    }


    // Nothing happens unless the path names an existing regular file; in that case albumList and
    // the grid are left as they are.
    public void deleteItem(int position) {
        File file = new File(MediaUtils.albumList.get(position).path);
        if (file.isFile() && file.exists()) {
            if (file.exists()) {
                file.delete();
            }
            MediaUtils.deleteMediaByPath(new String[]{file.getAbsolutePath()}, context, "video/*");
            // The entry leaves the shared list before notifyItemRemoved(position), so getItemCount already reflects the
            // removal.
            MediaUtils.albumList.remove(position);
            notifyItemRemoved(position);
        }
    }


    public void shareToInstagram(int position) {
        boolean isInstalled;
        // Look for the Instagram app among the installed packages
        Iterator<ApplicationInfo> it = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA).iterator();
        while (true) {
            if (!it.hasNext()) {
                isInstalled = false;
                break;
            }
            ApplicationInfo next = it.next();
            Log.d("Installed package", " : " + next.packageName);
            if (next.packageName.equals("com.instagram.android")) {
                isInstalled = true;
                break;
            }
        }
        if (!isInstalled) {
            Toast.makeText(context, "You need to installed instagram first", Toast.LENGTH_SHORT).show();
        } else {
            String mimeType = getMimeType(MediaUtils.albumList.get(position).path);
            File file = new File(MediaUtils.albumList.get(position).path);
            Uri uri;
            if (Build.VERSION.SDK_INT > 23) {
                uri = FileProvider.getUriForFile(context, "mobo.app.instrasave.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType(mimeType);
            intent.putExtra("android.intent.extra.STREAM", uri);
            StringBuilder sb = new StringBuilder();
            sb.append("Hey check out our cool ");
            sb.append(context.getResources().getString(R.string.app_name));
            sb.append(" app at: https://play.google.com/store/apps/details?id=");
            sb.append(context.getPackageName());
            intent.putExtra("android.intent.extra.TEXT", sb.toString());
            // setPackage sends the intent straight to the Instagram app with no chooser;
            // startActivity throws ActivityNotFoundException if that package has no activity that
            // accepts this send intent.
            intent.setPackage("com.instagram.android");
            context.startActivity(intent);
        }
    }

    // Flips the flag, then notifyItemChanged rebinds only that cell, where onBindViewHolder sets
    // the check mark from the new value.
    public void toggleSelection(int position) {
        MediaUtils.albumList.get(position).selected = !MediaUtils.albumList.get(position).selected;
        notifyItemChanged(position);
    }
}
