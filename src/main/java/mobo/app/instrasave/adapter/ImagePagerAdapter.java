/*
 * Pages through the shared saved-files list, building a zoomable PhotoView for each page when the
 * pager asks for it and removing that view when the page is destroyed.
 */
package mobo.app.instrasave.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import mobo.app.instrasave.util.MediaUtils;
import uk.co.senab.photoview.PhotoView;

/**
 * Pager over MediaUtils.savedFiles that builds one view per page on demand.
 */
public class ImagePagerAdapter extends PagerAdapter {
    Context context;

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The returned view is itself the page key, which is why isViewFromObject compares
        // identity and destroyItem casts the key back to a View.
        return createPage(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return MediaUtils.savedFiles.size();
    }

    public View createPage(ViewGroup container, int position) {

        PhotoView imageView = new PhotoView(container.getContext());
        // The view decodes the file URI itself; the page is added at full size before being
        // returned.
        imageView.setImageURI(Uri.fromFile(new File("" + MediaUtils.savedFiles.get(position).path)));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;

    }
}
