/*
 * Shows the images from the media-store bucket "Instra Image" in a three-column grid inside
 * MyDownloadActivity, with a long-press popup for one image and an options menu for multi-select,
 * sharing, deleting and a slideshow. Items live in the shared static list MediaUtils.savedFiles:
 * LoadImagesTask clears it on the main thread and queryImages refills it on a worker thread. A
 * GalleryAdapter is built only while that list is non-empty. inSelectionMode, allSelected, the
 * adapter's selection mode and the menu groups editmenu and smenu change together on entering or
 * leaving selection mode, which needs optionsMenu to be set by onCreateOptionsMenu first.
 */
package mobo.app.instrasave.gallery;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.ArrayList;

import mobo.app.instrasave.activity.ImagePreviewActivity;
import mobo.app.instrasave.activity.MyDownloadActivity;
import mobo.app.instrasave.adapter.GalleryAdapter;
import mobo.app.instrasave.util.MediaItem;
import mobo.app.instrasave.util.MediaUtils;

public class ImageFragment extends Fragment implements PopupMenu.OnMenuItemClickListener, GalleryAdapter.ItemLongClickListener, MyDownloadActivity.ImagesBackListener {


    GalleryAdapter adapter;
    RecyclerView recyclerView;
    Cursor cursor;
    LinearLayout emptyView;
    /**
     * Set by the edit item or the popup's multiselect, and cleared by the hide item or onBack.
     * onBack checks it to decide whether back leaves selection mode or unregisters the fragment.
     */
    boolean inSelectionMode = false;
    Menu optionsMenu = null;
    boolean allSelected = true;

    /**
     * Adapter position of the last long-pressed cell. Every popup action reads it, so
     * onItemLongClick sets it before the popup opens.
     */
    int selectedPosition = 0;

    public static ImageFragment newInstance() {
        return new ImageFragment();
    }



    /**
     * Runs on LoadImagesTask's worker thread. It appends one MediaItem per row whose bucket
     * display name equals the argument, newest first by DATE_ADDED. It never clears savedFiles, so
     * callers clear it first. A null or empty cursor leaves the list as it was. The cursor starts
     * before the first row, so getCount calls to moveToNext visit each row once, and the cursor is
     * closed on both return paths.
     */
    private void queryImages(String bucketname) {

        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? ";
        String[] selectionArgs = {bucketname};
        Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = getActivity().getContentResolver();

        cursor = cr.query(externalUri, null, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");


        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return;
        }

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)); // query id
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // query data path
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));// query title


            MediaItem mediaItem = new MediaItem(id, path, name, false);
            MediaUtils.savedFiles.add(mediaItem);

        }
        cursor.close();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(mobo.app.instrasave.R.layout.imagefragment, container, false);
        recyclerView = view.findViewById(mobo.app.instrasave.R.id.rc_image);
        emptyView = view.findViewById(mobo.app.instrasave.R.id.noDataFound);
        // getContext returns an activity held statically by MyDownloadActivity. A null there, or a
        // missing view, falls into the NullPointerException catch below, which only shows a toast.
        try {
            MyDownloadActivity myDownloadActivity = (MyDownloadActivity) MyDownloadActivity.getContext();
            myDownloadActivity.setImagesListener(this);

            RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(getActivity(), 3);

            recyclerView.setLayoutManager(recyclerViewLayoutManager);
            // A non-empty savedFiles left from an earlier load is shown without a new query. An
            // empty one shows the empty view and starts LoadImagesTask, which swaps the grid back
            // in if it finds images.
            if (MediaUtils.savedFiles.size() > 0) {
                adapter = new GalleryAdapter(getActivity());
                adapter.setItemClickListener(ImageFragment.this);

                recyclerView.setAdapter(adapter);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                new LoadImagesTask().execute();
            }


        } catch (NullPointerException ex) {
            Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_SHORT).show();
        }


        return view;


    }

    /**
     * This fragment is registered with MyDownloadActivity as its images listener in onCreateView.
     * In selection mode, back clears the adapter's selection, resets allSelected and shows the
     * normal menu group again. Otherwise it unregisters the fragment. A null adapter or menu here
     * is caught and shown as a toast.
     */
    @Override
    public void onBack() {
        try {
            if (inSelectionMode) {
                inSelectionMode = false;
                allSelected = true;
                adapter.deselectAll();
                adapter.notifyDataSetChanged();
                adapter.setSelectionMode(false);
                optionsMenu.setGroupVisible(mobo.app.instrasave.R.id.editmenu, false);
                optionsMenu.setGroupVisible(mobo.app.instrasave.R.id.smenu, true);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.stopScroll();
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                MyDownloadActivity.clearImagesListener();

            }
        } catch (NullPointerException ex) {
            Toast.makeText(MyDownloadActivity.getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The fragment receives onCreateOptionsMenu and onOptionsItemSelected only with this call.
        // The casts need the host to be MyDownloadActivity with a support action bar; the up arrow
        // it enables arrives as android.R.id.home.
        setHasOptionsMenu(true);

        ((MyDownloadActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(mobo.app.instrasave.R.drawable.back_selector);
        ((MyDownloadActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MyDownloadActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((MyDownloadActivity) getActivity()).getSupportActionBar().setTitle("My Downloads");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(mobo.app.instrasave.R.menu.menu, menu);
        // Kept so selection-mode changes can swap the editmenu and smenu groups; it stays null
        // until the host builds its menu.
        optionsMenu = menu;


        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The position is saved before the popup shows because the popup's callback receives only the
     * menu item.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        selectedPosition = position;
        showPopupMenu(view);
    }

    /**
     * Builds one URI per selected item: a FileProvider content URI above API 23 and a file URI
     * otherwise. All of them go out in a single ACTION_SEND_MULTIPLE with a text naming the app
     * and a store link built from its package name. Every file is typed image/jpeg, and the
     * read-grant flag lets the chosen app open the content URIs. A null list does nothing.
     */
    public void shareImages(ArrayList<MediaItem> selectedItems) {

        if (selectedItems != null) {
            try {
                ArrayList<Uri> uris = new ArrayList<Uri>();

                for (MediaItem items : selectedItems) {
                    Uri uri;
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                        uri = FileProvider.getUriForFile(getActivity(), "mobo.app.instrasave.provider", new File(items.path));
                    } else {
                        uri = Uri.fromFile(new File(items.path));
                    }
                    uris.add(uri);
                }

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);


                String message = "Hey check out our cool " + (getResources().getString(mobo.app.instrasave.R.string.app_name)) + " app at: https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "";
                share.putExtra(Intent.EXTRA_TEXT, message);
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                share.setType("image/jpeg");

                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Images"));
            } catch (NullPointerException ex) {
                Toast.makeText(MyDownloadActivity.getContext(), "Try again to share images!", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Handled items return true and unknown ones go to the superclass. A NullPointerException, for
     * example from a null adapter or optionsMenu, shows a toast and still reports the item as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {

                case mobo.app.instrasave.R.id.item_edit: {

                    inSelectionMode = true;
                    adapter.setSelectionMode(true);
                    optionsMenu.setGroupVisible(mobo.app.instrasave.R.id.editmenu, true);
                    optionsMenu.setGroupVisible(mobo.app.instrasave.R.id.smenu, false);
                    break;
                }
                case mobo.app.instrasave.R.id.item_delete: {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Are you sure?")
                            .setContentText("It will delete selected images permanently!")
                            .setConfirmText("Yes, Delete it!")
                            .setCancelText("Opps, No")
                            .setCancelClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();

                                            return;
                                        }
                                    })
                            .setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            // Deletes whatever the adapter has selected when the
                                            // task's worker reads it. The dialog goes to the task
                                            // so it can show the success message.
                                            new DeleteImagesTask(sDialog).execute();

                                        }
                                    })
                            .show();
                    break;
                }
                case mobo.app.instrasave.R.id.item_share:

                    if (adapter.getSelectedItems().size() > 0) {
                        shareImages(adapter.getSelectedItems());
                    } else {
                        Toast.makeText(getActivity(), "Select at least one item to share!", Toast.LENGTH_SHORT).show();
                    }


                    break;
                case android.R.id.home: {
                    getActivity().onBackPressed();
                    break;
                }
                case mobo.app.instrasave.R.id.item_slideshow: {
                    // The preview gets its start index through the shared
                    // MediaUtils.imagePosition, set to the first item before startActivity; the
                    // intent carries only the isSlideshow flag.
                    if (MediaUtils.savedFiles.size() > 0) {
                        MediaUtils.imagePosition = 0;
                        Intent intent = new Intent(ImageFragment.this.getActivity(), ImagePreviewActivity.class).putExtra("isSlideshow", true);

                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "No Images Found!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }


                case mobo.app.instrasave.R.id.item_selectallitem:
                    // When allSelected is true, the press selects every item and sets the flag to
                    // false, so the next press deselects; every exit from selection mode sets it
                    // back to true. notifyDataSetChanged then redraws every cell.
                    if (allSelected) {
                        allSelected = false;
                        adapter.selectAll();
                    } else {
                        allSelected = true;
                        adapter.deselectAll();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case mobo.app.instrasave.R.id.item_hide:
                    adapter.deselectAll();
                    adapter.notifyDataSetChanged();
                    adapter.setSelectionMode(false);
                    inSelectionMode = false;
                    allSelected = true;
                    optionsMenu.setGroupVisible(mobo.app.instrasave.R.id.editmenu, false);
                    optionsMenu.setGroupVisible(mobo.app.instrasave.R.id.smenu, true);
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
            return true;

        } catch (NullPointerException ex) {
            Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            return true;

        }

    }

    /**
     * Clicks in the popup come back to onMenuItemClick on this fragment.
     */
    public void showPopupMenu(View v) {

        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(mobo.app.instrasave.R.menu.popmenu);
        popup.show();

    }

    /**
     * Repost, share, wallpaper and single delete go through the adapter at selectedPosition. The
     * delete waits for confirmation and does not reload the list here. mmultiselect enters
     * selection mode with the long-pressed cell already selected. Unknown items return false so
     * other handlers may take them.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

            case mobo.app.instrasave.R.id.mrepost:
                adapter.shareToInstagram(selectedPosition);
                return true;
            case mobo.app.instrasave.R.id.mshare:
                adapter.shareItem(selectedPosition);
                break;

            case mobo.app.instrasave.R.id.mdelete:

                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("It will delete selected image permanently!")
                        .setConfirmText("Yes, Delete it!")
                        .setCancelText("Opps!, No")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                return;
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                adapter.deleteItem(selectedPosition);

                            }
                        })
                        .show();
                return true;
            case mobo.app.instrasave.R.id.msetwall:
                adapter.applyWallpaper(selectedPosition);
                return true;


            case mobo.app.instrasave.R.id.mlock:
                break;

            case mobo.app.instrasave.R.id.mmultiselect:
                inSelectionMode = true;
                adapter.setSelectionMode(true);
                adapter.toggleSelection(selectedPosition);
                optionsMenu.setGroupVisible(mobo.app.instrasave.R.id.editmenu, true);
                optionsMenu.setGroupVisible(mobo.app.instrasave.R.id.smenu, false);
                break;
            case mobo.app.instrasave.R.id.mView:
                Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                // Set before startActivity because the preview gets its start index through this
                // shared field.
                MediaUtils.imagePosition = selectedPosition;
                startActivity(intent);
                return true;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and handle the dialog, the list reset
     * and the grid. Only queryImages runs on the worker.
     */
    public class LoadImagesTask extends AsyncTask<Void, Integer, Boolean> {

        SweetAlertDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            // The dialog shows only while the host is still open, because showing a dialog over a
            // finishing activity can throw. The list is cleared in either case.
            if (!getActivity().isFinishing()) {
                progressDialog.getProgressHelper().setBarColor(mobo.app.instrasave.R.color.colorPrimary);
                progressDialog.setTitleText("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            // The grid lets go of its adapter, which reads savedFiles, until onPostExecute sets a
            // new one over the refilled list.
            recyclerView.setAdapter(null);
            MediaUtils.savedFiles.clear();


        }

        @Override
        protected Boolean doInBackground(Void... params) {
            queryImages("Instra Image");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            // A fresh adapter and layout manager are built over the refilled list. When there are
            // no rows, the empty view replaces the grid.
            if (MediaUtils.savedFiles.size() > 0) {
                RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(getActivity(), 3);
                adapter = new GalleryAdapter(getActivity());
                adapter.setItemClickListener(ImageFragment.this);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(recyclerViewLayoutManager);
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {

                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Deletes the selected images off the main thread, then reloads the list, which shows its own
     * "Loading" dialog.
     */
    class DeleteImagesTask extends AsyncTask<Void, Void, Void> {

        SweetAlertDialog progressDialog;

        public DeleteImagesTask(SweetAlertDialog sDialog) {
            progressDialog = sDialog;
        }

        /**
         * Looper.prepare throws if the thread already has a Looper, and AsyncTask reuses its pool
         * threads, so the check keeps a second run on the same thread from failing.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Log.d("asd","1");
            if (Looper.myLooper() == null)
            {
                Looper.prepare();
            }


            ArrayList<MediaItem> items = adapter.getSelectedItems();
            String[] paths = new String[items.size()];
            int index = 0;
            for (MediaItem item : items) {
                paths[index] = item.path;
                index++;
            }
            MediaUtils.deleteMediaByPath(paths, MyDownloadActivity.getContext(), "image/*");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.setTitleText("Deleted!")
                    .setContentText("Your Image file has been deleted!")
                    .setConfirmText("OK")
                    .setConfirmClickListener(null)
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            progressDialog.dismiss();
            // execute runs LoadImagesTask.onPreExecute right away on this thread, so savedFiles is
            // cleared and the reload's own "Loading" dialog shows; it dismisses that one when done.
            new LoadImagesTask().execute();
            progressDialog.getProgressHelper().setBarColor(mobo.app.instrasave.R.color.colorPrimary);
            progressDialog.setTitleText("Loading");
            progressDialog.setCancelable(false);

        }
    }
}
