/*
 * Shows the shared saved-files list as a grid of round thumbnails, each a fifth of the screen wide
 * less a margin, and opens ImagePreviewActivity on a tap with no ad step. It reads
 * MediaUtils.savedFiles live on every count and bind, so changes to that list show only after this
 * adapter is notified.
 */
package mobo.app.instrasave.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import mobo.app.instrasave.R;
import mobo.app.instrasave.activity.ImagePreviewActivity;
import mobo.app.instrasave.util.MediaUtils;

/**
 * The grid reads the shared MediaUtils.savedFiles list. The context is static so the static holder
 * can reach it, and each new adapter replaces it.
 */
@SuppressLint("DefaultLocale")
public class ImageGridAdapter extends RecyclerView.Adapter {
    static Context context;

    public ImageGridAdapter(Context context) {
        ImageGridAdapter.context = context;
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
        bindItem((ImageGridHolder) holder, position);
    }

    public void bindItem(ImageGridHolder holder, int position) {

        // five cells per row, minus a small margin
        int itemWidth = MediaUtils.getScreenWidth() / 5 - MediaUtils.dpToPx(4);

        // For example, 1080 px wide at density 3 gives 216 - 12 = 204 px square cells.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemWidth);
        holder.cell.setLayoutParams(params);

        // Circle-cropped thumbnail loaded from the local path and cached on disk.
        Glide.with(context).load(MediaUtils.savedFiles.get(position).path).apply(new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.image);

    }

    public ImageGridHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.round_custom_image, parent, false);
        return new ImageGridHolder(view);
    }

    /**
     * A static nested class has no adapter instance, so it reaches the context through the static
     * field.
     */
    public static class ImageGridHolder extends RecyclerView.ViewHolder {
        ImageView image;
        FrameLayout cell;


        public ImageGridHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image_drawee);
            cell = (FrameLayout) itemView.findViewById(R.id.flGridRowCell);

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // An empty path shows a toast instead of the preview; the position is read at
                    // tap time.
                    if (!MediaUtils.savedFiles.get(getAdapterPosition()).path.toString().equalsIgnoreCase("")) {
                        Intent intent = new Intent(context, ImagePreviewActivity.class);
                        // The tapped index reaches the preview through the static
                        // MediaUtils.imagePosition, not an intent extra.
                        MediaUtils.imagePosition = getAdapterPosition();
                        // Started directly on the static context, unlike GalleryAdapter, which may
                        // show an interstitial first.
                        context.startActivity(intent);
                    } else
                        Toast.makeText(context, "Image Can't loaded!", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }
}
