/*
 * Shows one card per font name, each rendering "Sample Text" in that typeface, and reports taps to
 * the hosting EditTextActivity. The adapter itself is the single click listener for every card,
 * and each card carries its holder as a tag so onClick can look up the current position.
 */
package ninegrid.lib.cuts;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobo.app.instrasave.R;
import mobo.app.instrasave.wd.MobTextView;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    String[] fonts;
    public FontAdapter(Context context,String[] fonts){
        this.context=context;
        this.fonts=fonts;
    }
    /**
     * A null font array counts as zero rows.
     */
    @Override
    public int getItemCount() {
        if(fonts!=null){
            return  fonts.length;
        }
        return 0;
    }

    /**
     * Child views are looked up once here and kept in holder fields, so binding needs no lookups.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view= LayoutInflater.from(context).inflate(R.layout.font_type,parent,false);
        FontViewHolder holder=new FontViewHolder(view);
        holder.fontText = (MobTextView)view.findViewById(R.id.txtFonts);
        holder.cardView = (CardView)view.findViewById(R.id.card_view);
        return holder;
    }

    /**
     * The tag and listener are set on every bind because holders are reused for other positions.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((FontViewHolder)holder).fontText.loadTypeface(context, fonts[position]);
        ((FontViewHolder)holder).fontText.setText("Sample Text");
        ((FontViewHolder)holder).cardView.setTag(holder);
        ((FontViewHolder)holder).cardView.setOnClickListener(this);
    }

    /**
     * The tag holds the tapped card's holder. context must be an EditTextActivity; fontIndex is
     * set before applyFont is called with the same position, read at tap time.
     */
    @Override
    public void onClick(View view) {
        FontViewHolder fontViewHolder = (FontViewHolder)view.getTag();
        ((EditTextActivity)context).fontIndex = fontViewHolder.getAdapterPosition();
        ((EditTextActivity)context).applyFont(fontViewHolder.getAdapterPosition());
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        public MobTextView fontText;
        public CardView cardView;
        public FontViewHolder(View itemView) {
            super(itemView);
        }
    }
}
