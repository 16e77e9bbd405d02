/*
 * Shows a row of thumbnails loaded from URI strings and passes the tapped position to the hosting
 * NineGridActivity through loadSticker, then redraws every row.
 */
package ninegrid.lib.cuts;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import mobo.app.instrasave.R;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    String[] paths;
    private Context context;

    public FilterAdapter(Context context, String[] paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        // A null array is treated as an empty list.
        return paths != null ? paths.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.filter_row, parent, false);
        FilterHolder holder = new FilterHolder(v);
        holder.image = (ImageView) v.findViewById(R.id.ivframe);
        holder.card = (CardView) v.findViewById(R.id.framelayout);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterHolder gridHolder = (FilterHolder) holder;
        // Tagging the card with its holder lets the single adapter-wide click listener find which
        // row was tapped.
        gridHolder.card.setTag(gridHolder);
        gridHolder.card.setOnClickListener(this);
        Glide.with(context).load(Uri.parse(paths[position])).into(gridHolder.image);
    }

    @Override
    public void onClick(View view) {
        // The context given to the constructor must be a NineGridActivity, or this cast throws
        // ClassCastException.
        FilterHolder holder = (FilterHolder) view.getTag();
        ((NineGridActivity) context).loadSticker(holder.getAdapterPosition());
        // Rebinds every row after the activity has handled the choice.
        notifyDataSetChanged();
    }

    public static class FilterHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView image;

        public FilterHolder(View itemView) {
            super(itemView);
        }
    }
}
