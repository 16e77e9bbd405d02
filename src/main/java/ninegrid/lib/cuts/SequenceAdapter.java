/*
 * Shows an album's image paths as square thumbnails with countdown numbers and a colored overlay
 * that marks share progress. selectedPosition splits the cells into the selected one, those after
 * it and those before it. Tapping a cell selects it, shares its file through
 * NineShareActivity.shareToInstagram, and repaints every cell.
 */
package ninegrid.lib.cuts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import mobo.app.instrasave.R;

public class SequenceAdapter extends RecyclerView.Adapter {
    private List<String> paths;
    private Context context;
    /**
     * Total grid width in pixels; each cell is gridSize / 3 on a side.
     */
    int gridSize;
    int selectedPosition=0;
    public SequenceAdapter(Context context,List<String>paths,int gridSize){
        this.paths=paths;
        this.context=context;
        this.gridSize=gridSize;
    }
    /**
     * A null path list counts as zero cells.
     */
    @Override
    public int getItemCount()
    {
        if(paths!=null) {
            return paths.size();
        }
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createSequenceHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        bindSequence((SequenceViewHolder)holder,position);

    }

    /**
     * Glide loads the file scaled to 30 x 30 dp, caches it on disk and shows it without animation.
     * The overlay color is then chosen from the cell's position relative to selectedPosition.
     */
    public void bindSequence(SequenceViewHolder holder,int position){
        Glide.with(context).load(paths.get(position))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(MediaUtils.dpToPx(30), MediaUtils.dpToPx(30)).dontAnimate())
                .into(holder.thumbnail);

        // Numbers count down from the list size: with 9 paths, position 0 shows "9" and position 8
        // shows "1".
        holder.numberText.setText(""+ (paths.size()-position));
        // Example with 9 cells and selection 5: position 5 gets selectgrid, positions 6 to 8 get
        // selected, and positions 0 to 4 get normal.
        if(selectedPosition==position)
        {
            holder.overlay.setBackgroundColor(context
                    .getResources().getColor(R.color.selectgrid));
        }else if(selectedPosition<position)
        {
            holder.overlay.setBackgroundColor(context
                    .getResources().getColor(R.color.selected));
        }else
        {
            holder.overlay.setBackgroundColor(context
                    .getResources().getColor(R.color.normal));
        }
    }

    class SequenceViewHolder extends RecyclerView.ViewHolder {
        protected ImageView thumbnail;
        protected TextView numberText;
        LinearLayout overlay;
        FrameLayout cell;
        public SequenceViewHolder(View itemView) {
            super(itemView);
            thumbnail =(ImageView) itemView.findViewById(R.id.img);
            numberText=(TextView)itemView.findViewById(R.id.txtNumber);
            overlay=(LinearLayout)itemView.findViewById(R.id.lay_trans);
            cell=(FrameLayout)itemView.findViewById(R.id.cell);
            cell.setOnClickListener(new View.OnClickListener() {
                // The selection is set before the full refresh, so the repaint shows the new
                // colors; the position is read at tap time.
                @Override
                public void onClick(View view) {
                    setSelectedPosition(getAdapterPosition());
                    NineShareActivity.shareToInstagram(paths.get(getAdapterPosition()));
                    SequenceAdapter.this.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Does not notify; callers refresh afterwards, as the click handler does, or set it before
     * attaching the adapter, as NineShareActivity does.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition=position;

    }
    /**
     * Inflates with a null parent, so the cell's size comes only from the params set here. Integer
     * division gives the side: a 1080 px grid makes 360 px cells, and a 1000 px grid makes 333 px
     * cells.
     */
    public SequenceViewHolder createSequenceHolder(ViewGroup parent,int viewType){
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid,null);
        SequenceViewHolder holder=new SequenceViewHolder(view);
        int cellSize=gridSize/3;
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(cellSize,cellSize);
        holder.cell.setLayoutParams(params);
        return holder;
    }
}
