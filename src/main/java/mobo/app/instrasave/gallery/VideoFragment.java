/*
 * Lists the videos in the MediaStore bucket "Instra Video" in a two-column grid and lets the user
 * play, share, repost or delete them one at a time or in bulk. LoadVideosTask clears and refills
 * the shared MediaUtils.albumList on a worker thread, then installs a fresh VideoAdapter with this
 * fragment as its click listener. Tapping a cell stores selectedPosition and opens a popup whose
 * actions use that position. The options menu switches an edit mode whose selection drives bulk
 * share and DeleteVideosTask, which reloads the list when it finishes. The fragment registers
 * itself as MyDownloadActivity's VideosBackListener, so onBack leaves edit mode first and
 * otherwise unregisters it.
 */
package mobo.app.instrasave.gallery;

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

import mobo.app.instrasave.R;
import mobo.app.instrasave.adapter.VideoAdapter;
import mobo.app.instrasave.activity.MyDownloadActivity;
import mobo.app.instrasave.activity.VideoPreviewActivity;
import mobo.app.instrasave.util.MediaUtils;
import mobo.app.instrasave.util.VideoItem;

public class VideoFragment extends Fragment implements PopupMenu.OnMenuItemClickListener,
        VideoAdapter.ItemClickListener, MyDownloadActivity.VideosBackListener {
    /**
     * Used only inside loadVideos, where it is closed after reading, so later code must not read
     * from it.
     */
    Cursor cursor;
    /**
     * Null until the first LoadVideosTask reaches onPreExecute, and replaced on every reload.
     * Handlers that use it catch NullPointerException for the case where it is still null.
     */
    VideoAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout emptyView;

    /**
     * True while multi-select is on. item_edit and mmultiselect set it, and item_hide and onBack
     * clear it.
     */
    boolean editMode = false;
    /**
     * Null until onCreateOptionsMenu runs. Every edit-mode switch toggles its editmenu and smenu
     * groups, so those paths need it set.
     */
    Menu optionsMenu = null;
    /**
     * Means "the next select-all tap selects everything". It starts true, so the first tap calls
     * selectAll and sets it false, and the second tap calls deselectAll and sets it true again.
     */
    boolean allSelected = true;
    /**
     * Last adapter position passed to onItemClick. Every popup action reads it, so it must be set
     * before the popup is shown.
     */
    int selectedPosition = 0;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    /**
     * Appends every video in the MediaStore bucket named by bucketName to the shared
     * MediaUtils.albumList, newest first by DATE_ADDED. It never clears the list, so callers must
     * clear it first. Each item starts unselected.
     */
    private void loadVideos(String bucketName) {
        // The bucket name goes in as a selection argument for the "?" placeholder, so it is never
        // spliced into the SQL text.
        cursor = getActivity().getContentResolver().
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? ",
                        new String[]{bucketName},
                        MediaStore.Video.Media.DATE_ADDED + " DESC");
        // The cursor starts before the first row, so the first moveToNext lands on row 0. With 3
        // rows, j = 0, 1, 2 reads rows 0, 1, 2, and the call count equals getCount.
        if (cursor.getCount() > 0) {
            for (int j = 0; j < cursor.getCount(); j++) {
                cursor.moveToNext();
                // The id, path, duration and title columns are all read as strings, and the last
                // argument marks the item as unselected.
                VideoItem item = new VideoItem(
                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)),
                        false);
                MediaUtils.albumList.add(item);
            }
        }
        // The field keeps this closed cursor until the next load replaces it.
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videofragment, container, false);
        recyclerView = view.findViewById(R.id.rc_video);
        emptyView = view.findViewById(R.id.noDataFound);
        // A NullPointerException here, such as from a null context, becomes a toast. The view is
        // still returned, but the list stays empty.
        try {
            ((MyDownloadActivity) MyDownloadActivity.getContext()).setVideosListener(VideoFragment.this);
            // onPreExecute runs right away on this thread, which needs recyclerView already
            // assigned.
            new LoadVideosTask().execute();
        } catch (NullPointerException e) {
            Toast.makeText(MyDownloadActivity.getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onBack() {
        try {
            // This branch repeats the item_hide steps, and resetting allSelected to true makes the
            // next select-all tap select everything.
            if (editMode) {
                editMode = false;
                allSelected = true;
                // Deselecting and then notifying redraws the cells without their check state
                // before selection mode is turned off.
                adapter.deselectAll();
                adapter.notifyDataSetChanged();
                adapter.setSelectionMode(false);
                optionsMenu.setGroupVisible(R.id.editmenu, false);
                optionsMenu.setGroupVisible(R.id.smenu, true);
                // Posted to the UI thread so that any running fling on the grid is stopped after
                // leaving edit mode.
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
                // Outside edit mode the fragment removes itself as the activity's back listener.
                MyDownloadActivity.clearVideosListener();
            }
        } catch (NullPointerException e) {
            Toast.makeText(MyDownloadActivity.getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These casts require the host to be MyDownloadActivity. Any other host throws
        // ClassCastException.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((MyDownloadActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_selector);
        ((MyDownloadActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MyDownloadActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((MyDownloadActivity) getActivity()).getSupportActionBar().setTitle("My Downloads");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu reference is kept so the edit and normal groups can be toggled later without
        // waiting for another menu callback.
        inflater.inflate(R.menu.menu, menu);
        optionsMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is stored before the popup opens because onMenuItemClick only receives the
        // menu item.
        selectedPosition = position;
        showPopupMenu(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Each handled id returns true, and ids not listed fall through to the superclass call
            // at the end.
            switch (item.getItemId()) {
                case R.id.item_edit:
                    editMode = true;
                    adapter.setSelectionMode(true);
                    optionsMenu.setGroupVisible(R.id.editmenu, true);
                    optionsMenu.setGroupVisible(R.id.smenu, false);
                    return true;
                case R.id.item_hide:
                    editMode = false;
                    allSelected = true;
                    adapter.deselectAll();
                    adapter.notifyDataSetChanged();
                    adapter.setSelectionMode(false);
                    optionsMenu.setGroupVisible(R.id.editmenu, false);
                    optionsMenu.setGroupVisible(R.id.smenu, true);
                    return true;
                case R.id.item_selectallitem:
                    // See allSelected: the flag decides the direction, and one notify redraws the
                    // whole grid in either case.
                    if (allSelected) {
                        allSelected = false;
                        adapter.selectAll();
                    } else {
                        allSelected = true;
                        adapter.deselectAll();
                    }
                    adapter.notifyDataSetChanged();
                    return true;
                case R.id.item_share:
                    // Sharing is refused with a toast when the selection is empty, so shareVideos
                    // always gets at least one item from here.
                    if (adapter.getSelectedItems().size() > 0)
                        shareVideos(adapter.getSelectedItems());
                    else
                        Toast.makeText(getActivity(), "Select at least one item to share!", Toast.LENGTH_SHORT).show();
                    return true;

                case R.id.item_delete:
                    // Deletion runs only from the confirm listener. That same dialog goes into
                    // DeleteVideosTask so it can be updated after the work is done.
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Are you sure?")
                            .setContentText("It will delete selected videos permanently!")
                            .setConfirmText("Yes, Delete it!")
                            .setCancelText("Opps!, No")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismiss();
                                    new DeleteVideosTask(dialog).execute();
                                }
                            })
                            .show();
                    return true;

                case android.R.id.home:
                    //Back button
                    getActivity().onBackPressed();
                    return true;
            }
        } catch (NullPointerException e) {
            Toast.makeText(MyDownloadActivity.getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    public void shareVideos(ArrayList<VideoItem> videoItems) {
        try {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (VideoItem item : videoItems) {
                Uri uri;
                // SDK_INT above 23 means API 24 and later, where each file is exposed through the
                // FileProvider authority. Older versions get a plain file Uri.
                if (Build.VERSION.SDK_INT > 23)
                    uri = FileProvider.getUriForFile(getActivity(), "mobo.app.instrasave.provider", new File(item.path));
                else
                    uri = Uri.fromFile(new File(item.path));
                uris.add(uri);
            }
            // The share text adds a store link built from the running package name, so it stays
            // correct whatever package the build uses.
            String title = "Hey check out our cool " + getResources().getString(R.string.app_name) +
                    " app at: https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.putExtra(Intent.EXTRA_TEXT, title);
            // All Uris go in one EXTRA_STREAM list for ACTION_SEND_MULTIPLE, and the read-grant
            // flag lets the chosen app open the content Uris.
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            share.setType("video/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share Videos"));
        } catch (NullPointerException e) {
            Toast.makeText(MyDownloadActivity.getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    public void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popmenuvideo);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The item is consumed without doing anything.
                case R.id.mlock:
                    return true;
                case R.id.mrepost:
                    adapter.shareToInstagram(selectedPosition);
                    return true;

                // The single delete goes through adapter.deleteItem on the stored position and
                // does not start a LoadVideosTask.
                case R.id.mdelete:
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Are you sure?")
                            .setContentText("It will delete selected video permanently!")
                            .setConfirmText("Yes, Delete it!")
                            .setCancelText("Opps!, No")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismiss();
                                    adapter.deleteItem(selectedPosition);
                                }
                            })
                            .show();
                    return true;

                case R.id.mshare:
                    adapter.shareItem(selectedPosition);
                    return true;
                case R.id.mPlay:
                    Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
                    // The position is passed through the static MediaUtils.videoPosition, not an
                    // intent extra, so it must be set before the activity starts.
                    MediaUtils.videoPosition = selectedPosition;
                    startActivity(intent);
                    return true;

                // This enters edit mode the same way item_edit does, but also preselects the
                // tapped cell, so the selection starts with one item.
                case R.id.mmultiselect:
                    editMode = true;
                    adapter.setSelectionMode(true);
                    adapter.toggleSelection(selectedPosition);
                    optionsMenu.setGroupVisible(R.id.editmenu, true);
                    optionsMenu.setGroupVisible(R.id.smenu, false);
                    return true;

                // Returning false leaves unknown items to other handlers.
                default:
                    return false;
            }
        } catch (NullPointerException e) {
            Toast.makeText(MyDownloadActivity.getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the grid on return, for example from VideoPreviewActivity. The null check
        // covers a resume before the first load.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and touch the views. Only the MediaStore
     * query runs in doInBackground.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {
        SweetAlertDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            adapter = new VideoAdapter(getActivity());
            progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            // The progress dialog is shown only while the activity is not finishing, but it is
            // still created, so dismiss in onPostExecute always has an object to act on.
            if (!getActivity().isFinishing()) {
                progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
                progressDialog.setTitleText("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            // The grid lets go of its adapter, which reads albumList, until onPostExecute sets a
            // new one over the refilled list.
            recyclerView.setAdapter(null);
            MediaUtils.albumList.clear();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            loadVideos("Instra Video");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            // With one or more videos the grid gets a new adapter and a 2-column layout. With
            // none, the empty view replaces the grid.
            if (MediaUtils.albumList.size() > 0) {
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                adapter = new VideoAdapter(getActivity());
                adapter.setClickListener(VideoFragment.this);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(layoutManager);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deletes the adapter's current selection off the UI thread, then reports in the confirm
     * dialog and reloads the list.
     */
    class DeleteVideosTask extends AsyncTask<Void, Void, Void> {
        SweetAlertDialog dialog;

        public DeleteVideosTask(SweetAlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Ensure this worker thread has a Looper
            if (Looper.myLooper() == null)
                Looper.prepare();
            // The selection is read on the worker thread from the adapter as it was when the user
            // confirmed.
            ArrayList<VideoItem> videoItems = adapter.getSelectedItems();
            // The array matches the selection size, so 3 selected items fill paths[0] to paths[2].
            String[] paths = new String[videoItems.size()];
            int i = 0;
            for (VideoItem item : videoItems) {
                paths[i++] = item.path;
            }
            MediaUtils.deleteMediaByPath(paths, MyDownloadActivity.getContext(), "video/*");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.setTitleText("Deleted!")
                    .setContentText("Your Image file has been deleted!")
                    .setConfirmText("OK")
                    .setConfirmClickListener(null)
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            // The reload clears albumList and queries the bucket again, so deleted files drop out
            // of the grid.
            dialog.dismiss();
            new LoadVideosTask().execute();
        }
    }
}
