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

import com.a.a.c.b.i;
import com.a.a.c_2;

import mobo.app.instrasave.R;
import mobo.app.instrasave.activity.ImagePreviewActivity;
import mobo.app.instrasave.util.AppUtils;

/**
 * The grid reads the shared AppUtils.savedFiles list. The context is static so the static holder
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
        return AppUtils.savedFiles.size();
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
        int itemWidth = AppUtils.getScreenWidth() / 5 - AppUtils.dpToPx(4);

        // Cells are square. On a 1080 px wide screen each side is 216 px minus the margin.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemWidth);
        holder.cell.setLayoutParams(params);

        c_2.b(context).a(AppUtils.savedFiles.get(position).path).a(new com.a.a.g.e().h().b(i.a)).a(holder.image);

    }

    public ImageGridHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.round_custom_image, parent, false);
        return new ImageGridHolder(view);
    }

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


                    // An empty path shows a toast instead of opening the preview.
                    if (!AppUtils.savedFiles.get(f()).path.toString().equalsIgnoreCase("")) {
                        Intent intent = new Intent(context, ImagePreviewActivity.class);
                        // The tapped index reaches the preview through the static
                        // AppUtils.pendingCount, not an intent extra.
                        AppUtils.pendingCount = f();
                        context.startActivity(intent);
                    } else
                        Toast.makeText(context, "Image Can't loaded!", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }
}
