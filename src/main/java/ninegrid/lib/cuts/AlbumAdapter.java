/*
 * Lists saved nine-grid album folders in a RecyclerView, showing each folder's name, and lets the
 * user open an album in NineShareActivity or delete its folder. When the network is connected,
 * getItemViewType marks every third position after the first as the ad type, and createAlbumHolder
 * then still builds an album row but also starts a native app-install ad load into that row's ad
 * container. Each AlbumViewHolder creates a fresh interstitial and stores it in the adapter-wide
 * interstitialAd field, so the most recently created holder decides which ad is shown. A card tap
 * stores its intent in shareIntent, then either shows the loaded interstitial, whose close
 * callback starts that intent, or starts it directly. Deleting removes the row first, then deletes
 * the folder's files on a background thread.
 */
package ninegrid.lib.cuts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import mobo.app.instrasave.R;
import mobo.app.instrasave.wd.MobTextView;

public class AlbumAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType and tested in createAlbumHolder; only TYPE_AD
     * gets the extra native-ad setup, and both types still produce an AlbumViewHolder.
     */
    int TYPE_AD=0;
    int TYPE_ALBUM=1;
    /**
     * One interstitial shared by all holders; it is replaced with a new, loading instance each
     * time an AlbumViewHolder is constructed.
     */
    private InterstitialAd interstitialAd;
    private int spanCount;
    private List<AlbumItem> albums;
    private Context context;

    /**
     * Intent from the last card tap, kept here so the interstitial's onAdClosed callback can open
     * the album after the ad is dismissed.
     */
    Intent shareIntent;

    /**
     * The list is held by reference, so confirmDelete's removals also shrink the caller's list.
     */
    public AlbumAdapter(List<AlbumItem> albums,int spanCount,Context context)
    {
        this.albums = albums;
        this.spanCount=spanCount;
        this.context = context;
    }
    /**
     * Registers each asset view of the inflated ad layout with the ad view, fills headline, body,
     * call to action and icon, then shows or hides the optional price, store and rating assets.
     * Missing assets are set INVISIBLE rather than GONE, so they keep their space and the layout
     * does not shift. setNativeAd is called last, after every asset view is registered and filled.
     */
    private void bindNativeAd(NativeAppInstallAd nativeAd, NativeAppInstallAdView nativeAppInstallAdView){
        nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(R.id.appinstall_headline));
        nativeAppInstallAdView.setBodyView(nativeAppInstallAdView.findViewById(R.id.appinstall_body));
        nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(R.id.appinstall_call_to_action));
        nativeAppInstallAdView.setIconView(nativeAppInstallAdView.findViewById(R.id.appinstall_app_icon));
        nativeAppInstallAdView.setPriceView(nativeAppInstallAdView.findViewById(R.id.appinstall_price));
        nativeAppInstallAdView.setStarRatingView(nativeAppInstallAdView.findViewById(R.id.appinstall_stars));
        nativeAppInstallAdView.setStoreView(nativeAppInstallAdView.findViewById(R.id.appinstall_store));
        nativeAppInstallAdView.setMediaView((MediaView) nativeAppInstallAdView.findViewById(R.id.appinstall_media));

        ((MobTextView) nativeAppInstallAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((MobTextView) nativeAppInstallAdView.getBodyView()).setText(nativeAd.getBody());
        ((Button) nativeAppInstallAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((ImageView) nativeAppInstallAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        if(nativeAd.getPrice() == null){
            nativeAppInstallAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            nativeAppInstallAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) nativeAppInstallAdView.getPriceView()).setText(nativeAd.getPrice());
        }
        if(nativeAd.getStore() == null){
            nativeAppInstallAdView.getStoreView().setVisibility(View.INVISIBLE);
        }else{
            nativeAppInstallAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) nativeAppInstallAdView.getStoreView()).setText(nativeAd.getStore());
        }
        if(nativeAd.getStarRating() == null){
            nativeAppInstallAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) nativeAppInstallAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            nativeAppInstallAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        nativeAppInstallAdView.setNativeAd(nativeAd);
    }
    /**
     * Request that adds two test-device ids, so ads served to those devices are test ads; used
     * only by the native ad load in createAlbumHolder.
     */
    private synchronized AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("2409894827B2061F63FAEFCB99717F6C")
                .build();

        return adRequest;
    }
    /**
     * A null list counts as zero rows.
     */
    @Override
    public int getItemCount() {
        if(albums == null)
            return 0;
        return albums.size();
    }

    /**
     * Example with a connection: positions 3, 6 and 9 give TYPE_AD, while 0 is excluded by the
     * position!=0 check even though 0 % 3 == 0. Offline, every position is TYPE_ALBUM, so no ad
     * holders are built. An ad position does not take a slot of its own; the album at that index
     * is still bound into the same row.
     */
    @Override
    public int getItemViewType(int position) {
        if (MediaUtils.isNetworkConnected(context)) {
            if (position % 3 == 0 && position!=0) {
                return TYPE_AD;
            }else {
                return TYPE_ALBUM;
            }
        } else {
            return TYPE_ALBUM;
        }

    }


    /**
     * All creation goes through createAlbumHolder, which returns an AlbumViewHolder for both view
     * types, so the cast in onBindViewHolder holds.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createAlbumHolder(parent,viewType);

    }

    /**
     * The dialog is built on the adapter's own context; the context parameter is not read. Cancel
     * only dismisses the dialog. Confirm runs an AsyncTask whose steps are ordered: the row is
     * removed on the UI thread, then the folder is deleted off it, then every row is refreshed.
     * position must still index albums when the user confirms.
     */
    public void confirmDelete(Context context,final String path,final int position) {
        new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("Won't be able to recover this file!")
                .setConfirmText("Yes, Delete it!")
                .setCancelText("Opps!No")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();

            }
        }).setConfirmClickListener (new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(final SweetAlertDialog sDialog) {


                        // Runs on the thread pool, so the deletion does not wait behind other
                        // AsyncTasks on the default serial executor.
                        new AsyncTask<Void,Void,Void>(){

                            // Runs on the UI thread before the background work, so the row
                            // disappears at once, whether or not the file deletion later succeeds.
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                                albums.remove(position);
                                AlbumAdapter.this.notifyItemRemoved(position);

                                sDialog.dismissWithAnimation();
                            }

                            // Deletes the folder on a worker thread; the removal from albums has
                            // already happened by this point.
                            @Override
                            protected Void doInBackground(Void... voids) {
                                deleteFolder(path);

                                return null;
                            }

                            // Back on the UI thread after deletion.
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);

                                   // Rebinds every row, so the position-based ad and album types
                                   // are recomputed for the shifted positions.
                                   AlbumAdapter.this.notifyDataSetChanged();

                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                })
                .show();

    }

    /**
     * Binds only the album name; the thumbnail view is not set here.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindAlbum((AlbumViewHolder)holder,position);
    }

    public void bindAlbum(AlbumViewHolder holder,int position){
        AlbumItem album = albums.get(position);
        holder.albumName.setText(album.getName());
    }

    void deleteFolder(String path){
        File file=new File(path);
        if(file.isDirectory()){
            File []files= file.listFiles();
            if(files!=null){
                for(int i=0;i<files.length;i++){
                    if(files[i].exists()) {
                        MediaUtils.removeFromMediaStore(context,files[i],"image/*");
                        files[i].delete();
                    }
                }
            }
        }
        // Runs for both files and folders. A folder delete succeeds only once its children are
        // gone, and the result is not checked.
        file.delete();
    }

    /**
     * Inner class, so it can reach the adapter's context, albums, interstitialAd and shareIntent.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView thumbnail;
        public MobTextView albumName;
       public CardView cardView;
       public ImageView deleteButton;
       public RelativeLayout adContainer;
        public AlbumViewHolder(View view) {
            super(view);
           // Each new holder replaces the adapter's single interstitial with a new instance for
           // the iid ad unit.
           interstitialAd = new InterstitialAd(context);
           interstitialAd.setAdUnitId(context.getString(R.string.iid));

           // After the user closes the interstitial, a new ad is requested if none is loading or
           // loaded, and then the intent saved from the last card tap is started.
           interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    interstitialAd.loadAd(adRequest);
                }
                context.startActivity(shareIntent);
             }
           });
            // Initial load for the new interstitial; the guard keeps it from requesting while a
            // load is already running or finished.
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                interstitialAd.loadAd(adRequest);
            }
            adContainer=(RelativeLayout)view.findViewById(R.id.lay_ads);
            albumName = (MobTextView) view.findViewById(R.id.al_name);
            thumbnail = (CircleImageView) view.findViewById(R.id.al_thumb);
            cardView=(CardView) view.findViewById(R.id.card_view);
            deleteButton=(ImageView)view.findViewById(R.id.al_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it reflects removals made since the
                    // row was bound.
                    AlbumItem album = albums.get(AlbumViewHolder.this.getAdapterPosition());
                    // Folder path example: an album named a1 resolves to <external storage
                    // root>/<app_name string>/9grids/a1. The card click builds the same path for
                    // NineShareActivity.
                    String folder = Environment.getExternalStorageDirectory().
                            toString() + "/" + context.getString(R.string.app_name) + "/9grids/" + album.getName();
                  confirmDelete(context,folder,getAdapterPosition());
                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent=new Intent(context, NineShareActivity.class);
                    intent.putExtra("albumpath", Environment.getExternalStorageDirectory().
                            toString() + "/" + context.getString(R.string.app_name) + "/9grids/" + albums.get(getAdapterPosition()).getName());
                    // Saved before showAdThenOpen, because if the ad is shown, onAdClosed starts
                    // this intent rather than this click handler.
                    shareIntent=intent;
                    showAdThenOpen(intent);
                }
            });
        }

        /**
         * If an interstitial is loaded, it is shown and the album opens only when the ad is
         * closed. Otherwise the album opens at once.
         */
        private void showAdThenOpen(Intent intent) {

            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }else {
                context.startActivity(intent);
            }
        }

    }

   /**
    * For TYPE_AD, builds a wrapper layout and a native app-install ad loader, then inflates a
    * normal album row and attaches the wrapper to its lay_ads container. The loaded ad is inflated
    * with NineGridCreationActivity's layout inflater, so context must be that activity for the
    * cast to succeed.
    */
   public AlbumViewHolder createAlbumHolder(ViewGroup parent,int viewType){
       AlbumViewHolder holder;
        if (viewType == TYPE_AD) {

            final RelativeLayout adContainer = new RelativeLayout(context);
            adContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            final AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.nt));
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                // Each loaded ad is inflated into a fresh ad view and bound by bindNativeAd.
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // Show the app install ad.

                    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((NineGridCreationActivity)context).getLayoutInflater().inflate(R.layout.ad_app_installbanner, null);
                    AlbumAdapter.this.bindNativeAd(nativeAppInstallAd, adView);
                    // Clears the wrapper first, so a later load replaces the earlier ad instead of
                    // stacking beside it.
                    adContainer.removeAllViews();

                    adContainer.addView(adView);
                }
            });

            // On failure, the same load handler is registered again on the builder; no new load
            // request is made here.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure, register the app install listener again.
                    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            NativeAppInstallAdView adView = (NativeAppInstallAdView) ((NineGridCreationActivity) context).getLayoutInflater().inflate(R.layout.ad_app_installbanner, null);
                            AlbumAdapter.this.bindNativeAd(nativeAppInstallAd, adView);
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                        }
                    });
                }
            };

            AdLoader adLoader = builder.withAdListener(adListener).build();
            // One native ad request per ad-type holder created.
            adLoader.loadAd(buildAdRequest());

            holder = new AlbumViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_album, parent, false));
            // The wrapper is attached and lay_ads shown only if the device is online when the
            // holder is created; otherwise the ad container stays in its layout default state.
            if (MediaUtils.isNetworkConnected(context)) {
                holder.adContainer.setVisibility(View.VISIBLE);
                holder.adContainer.addView(adContainer);
            }
        }else  {
            holder = new AlbumViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_album, parent, false));
        }

        return holder;
    }

}
