/*
 * Drives a three-column grid over the shared MediaUtils.savedFiles list and offers per-item
 * actions: share, share to one fixed package, set as wallpaper, delete and multi-select. Rows are
 * bound by list position, and the selected flag on each MediaItem drives the check mark while
 * selectionMode decides whether a tap toggles the flag or opens ImagePreviewActivity. Opening the
 * preview passes through an interstitial: the intent is parked in pendingIntent and started from
 * the ad's close callback, or started at once when no ad is loaded. The context and selectionMode
 * are static, so the last adapter built and the last mode set apply to every instance.
 */
package mobo.app.instrasave.adapter;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import mobo.app.instrasave.R;
import mobo.app.instrasave.activity.ImagePreviewActivity;
import mobo.app.instrasave.util.MediaUtils;
import mobo.app.instrasave.util.MediaItem;

/**
 * Grid over MediaUtils.savedFiles with a selection mode. Selection lives on each MediaItem, so every
 * reader of that list sees it.
 */
@SuppressLint("DefaultLocale")
public class GalleryAdapter extends RecyclerView.Adapter {
    /**
     * Static, so setSelectionMode on any adapter changes tap behaviour in every GalleryHolder;
     * onClick reads it, bindItem does not.
     */
    public static boolean selectionMode;
    /**
     * Static; each constructor overwrites it, and every toast, Glide load and startActivity here
     * uses the latest value.
     */
    static Context context;
    ItemLongClickListener listener;
    /**
     * Assigned just before openWithAd and started from the ad's onAdClosed, so it holds the intent
     * of the tap that brought up the ad.
     */
    Intent pendingIntent;
    /**
     * One field per adapter, reassigned by each GalleryHolder constructor, so openWithAd and the
     * close listener act on the ad made by the most recently created holder.
     */
    private InterstitialAd interstitialAd;

    public GalleryAdapter(Context context) {
        GalleryAdapter.context = context;
    }

    private void animateView(View viewToAnimate) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_animation_scale);
        viewToAnimate.startAnimation(animation);
    }

    /**
     * The type comes from the path's extension alone; MimeTypeMap gives null for an extension it
     * does not know.
     */
    private static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType;
    }

    @Override
    public int getItemCount() {
        return MediaUtils.savedFiles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GalleryHolder) holder, position);
    }

    public void setWallpaper(String filename) {
        try {
            // Any failure, including a file that does not decode (decodeStream returns null and
            // createBitmap then throws), lands in the catch and shows the error toast.
            FileInputStream fileInputStream = new FileInputStream(new File(filename));
            BufferedInputStream bis = new BufferedInputStream(fileInputStream);
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            Bitmap bitmap1 = Bitmap.createBitmap(bitmap);

            WallpaperManager.getInstance(context).setBitmap(bitmap1);
            Toast.makeText(context, "Wallpaper Applied Successfully!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Error to set wallpaper!", Toast.LENGTH_SHORT).show();
        }
    }

    public void bindItem(GalleryHolder holder, int position) {
        // Cells are square and a third of the screen wide; on a 1080 px screen each is 360 by 360
        // px.
        int itemWidth = MediaUtils.getScreenWidth() / 3;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemWidth);
        holder.cell.setLayoutParams(params);

        // Visibility follows the item's own selected flag, so toggling or select-all only needs a
        // rebind to update the mark.
        holder.checkMark.setVisibility(MediaUtils.savedFiles.get(position).selected ? View.VISIBLE : View.GONE);
        Glide.with(context).load(MediaUtils.savedFiles.get(position).path).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.image);

    }

    public void setItemClickListener(ItemLongClickListener listener) {
        this.listener = listener;
    }

    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
    }

    public GalleryHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_custom_image, parent, false);
        return new GalleryHolder(view);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View v, int position);
    }

    /**
     * Builds a new list in savedFiles order holding the same MediaItem objects, so an empty result
     * means nothing is selected.
     */
    public ArrayList<MediaItem> getSelectedItems() {

        ArrayList<MediaItem> newArrayList = new ArrayList<>();
        for (MediaItem item : MediaUtils.savedFiles) {
            if (item.selected)
                newArrayList.add(item);
        }
        return newArrayList;
    }

    /**
     * Only sets flags and notifies nothing, so the caller has to refresh the adapter before the
     * check marks appear.
     */
    public void selectAll() {
        for (MediaItem item : MediaUtils.savedFiles)
            item.selected = true;
    }

    public void shareItem(int position) {

        Uri imageUri = null;
        // Above API 23 a content URI under the FileProvider authority is used; older versions get
        // a plain file URI.
        if (Build.VERSION.SDK_INT > 23) {
            imageUri = FileProvider.getUriForFile(context, "mobo.app.instrasave.provider", new File(MediaUtils.savedFiles.get(position).path));
        } else {
            imageUri = Uri.fromFile(new File(MediaUtils.savedFiles.get(position).path));
        }


        Intent share = new Intent();

        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Hey check out our cool " + context.getResources().getString(R.string.app_name) + " app at: https://play.google.com/store/apps/details?id=" + context.getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.setType("image/*");
        // The read grant lets whichever app is picked in the chooser open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "Share Image"));
    }

    /**
     * Like selectAll, this clears flags without notifying, so the grid keeps old check marks until
     * rebound.
     */
    public void deselectAll() {
        for (MediaItem item : MediaUtils.savedFiles)
            item.selected = false;
    }

    public void applyWallpaper(int position) {
        // The toast is queued before decoding, which then runs on the calling thread inside
        // setWallpaper.
        Toast.makeText(context, "Applying...!", Toast.LENGTH_SHORT).show();
        setWallpaper(MediaUtils.savedFiles.get(position).path);
    }

    public void deleteItem(int position) {
        File imgFile = new File(MediaUtils.savedFiles.get(position).path);
        // Nothing happens unless the path names an existing regular file; otherwise the list and
        // grid stay as they are.
        if (imgFile.isFile() && imgFile.exists()) {
            if (imgFile.exists())
                imgFile.delete();

            // The media-store entry is removed first, and the list shrinks before
            // notifyItemRemoved so getItemCount already matches when the RecyclerView updates.
            MediaUtils.deleteMediaByPath(new String[]{imgFile.getAbsolutePath()}, context, "image/*");
            MediaUtils.savedFiles.remove(position);
            notifyItemRemoved(position);

        }
    }

    public void shareToInstagram(int position) {

        boolean isInstalled = false;

        PackageManager pm = context.getPackageManager();


        // Scans every installed application for the target package name and stops at the first
        // match.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.instagram.android")) {
                isInstalled = true;
                break;
            }
        }

        if (isInstalled) {
            // The intent's type comes from the file extension through getMimeType.
            String mimeType = getMimeType(MediaUtils.savedFiles.get(position).path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            File media = new File(MediaUtils.savedFiles.get(position).path);

            Intent feedIntent = new Intent(Intent.ACTION_SEND);
            feedIntent.setType(mimeType);
            Uri uri = null;
            if (Build.VERSION.SDK_INT > 23) {
                uri = FileProvider.getUriForFile(context, "mobo.app.instrasave.provider", media);
            } else {
                uri = Uri.fromFile(media);
            }

            feedIntent.putExtra(Intent.EXTRA_STREAM, uri);

            feedIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out our cool " + context.getResources().getString(R.string.app_name) + " app at: https://play.google.com/store/apps/details?id=" + context.getPackageName());

            // setPackage sends the intent straight to that one app rather than offering a chooser.
            feedIntent.setPackage("com.instagram.android");
            context.startActivity(feedIntent);
        } else {
            Toast.makeText(context, "You need to installed Instagram first!", Toast.LENGTH_SHORT).show();
        }

    }

    public void toggleSelection(int position) {
        // Flips the stored flag and rebinds just that row, which redraws its check mark.
        MediaUtils.savedFiles.get(position).selected = !MediaUtils.savedFiles.get(position).selected;
        notifyItemChanged(position);
    }

    /**
     * Each holder wires taps and long presses on its cell, and also creates and begins loading a
     * fresh interstitial, replacing the adapter's ad field.
     */
    public class GalleryHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView image;
        ImageView checkMark;
        View root;
        FrameLayout cell;

        public GalleryHolder(View itemView) {
            super(itemView);
            root = itemView;
            image = (ImageView) itemView.findViewById(R.id.image_drawee);
            checkMark = (ImageView) itemView.findViewById(R.id.image_checked);
            cell = (FrameLayout) itemView.findViewById(R.id.flGridRowCell);

            cell.setOnClickListener(this);
            cell.setOnLongClickListener(this);


            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.iid));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // request the next ad, then open the screen that was waiting for it
                    if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                    }
                    // Once the ad closes, the next ad is requested and the intent saved by the tap
                    // is started.
                    context.startActivity(pendingIntent);
                }
            });
            // The load starts at once so an ad may already be ready by the first tap.
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }

        private void openWithAd(Intent intent) {
            // With a loaded ad, the intent is not started here; onAdClosed starts pendingIntent
            // after the user dismisses the ad.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                context.startActivity(intent);
            }
        }

        @Override
        public void onClick(View v) {
            // In selection mode a tap toggles the item and plays the scale animation; otherwise it
            // tries to open the preview.
            if (!selectionMode) {
                // An empty path shows a toast instead of opening the preview.
                if (!MediaUtils.savedFiles.get(getAdapterPosition()).path.toString().equalsIgnoreCase("")) {
                    Intent intent = new Intent(context, ImagePreviewActivity.class);
                    // The preview learns which image to show from the static
                    // MediaUtils.imagePosition, set before the intent fires.
                    MediaUtils.imagePosition = getAdapterPosition();
                    pendingIntent = intent;
                    openWithAd(intent);
                } else
                    Toast.makeText(context, "Image Can't Loaded!", Toast.LENGTH_SHORT).show();
            } else {
                toggleSelection(getAdapterPosition());
                animateView(root);
            }

        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onItemLongClick(v, getAdapterPosition());


            // Returning false reports the long press as not consumed; the listener, if any, has
            // already received the position.
            return false;
        }

    }
}
