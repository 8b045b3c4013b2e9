/*
 * Binds ListItemObj rows into the main list layout and reuses row views through a ViewCache stored
 * as each row's tag. A row's cover image is requested from AsyncImageLoader only for http URLs,
 * and only when the picture setting allows it; otherwise the bundled bookimg drawable is shown.
 * The load callback finds its ImageView by URL tag, so a row already reused for another item is
 * not touched. Titles ending in "*" or "-" are drawn red, and a "new" marker appears when the
 * item's date matches Tools.getTime().
 */
package com.valtatix.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtatix.comm.AsyncImageLoader;
import com.valtatix.comm.ListItemObj;
import com.valtatix.comm.ViewCache;
import com.valtatix.storyread.R;
import com.valtatix.util.SettingPreinfo;
import com.valtatix.util.Tools;

import java.util.List;

public class MyListAdapter extends ArrayAdapter<ListItemObj> {

    /**
     * Kept so the async callback can look up an image view by its URL tag after getView has
     * returned.
     */
    private ListView listView;

    private AsyncImageLoader asyncImageLoader;

    public MyListAdapter(Activity activity, List<ListItemObj> imageAndTexts, ListView listView) {
        super(activity, 0, imageAndTexts);
        this.listView = listView;
        asyncImageLoader = new AsyncImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Activity activity = (Activity) getContext();
        View rowView = convertView;
        ViewCache viewCache;
        // A null convertView means no row is available for reuse, so one is inflated and its
        // ViewCache is attached as the tag; otherwise the ViewCache stored earlier is taken back
        // from the tag.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.main_list_item, null);
            viewCache = new ViewCache(rowView);
            rowView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) rowView.getTag();
        }
        ListItemObj imageAndText = getItem(position);

        String imageUrl = imageAndText.hm.get("imageurl");
        ImageView imageView = viewCache.getImageView();
        ImageView newimg = viewCache.getnewimg();
        // This tag is what the callback below searches for. A row reused for another item gets a
        // new tag, so a late result for the old URL finds no view.
        imageView.setTag(imageUrl);
        Drawable cachedImage = null;
        if (imageUrl.startsWith("http") && SettingPreinfo.getIsLoadPic(activity)) {
            cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                    if (imageViewByTag != null) {
                        imageViewByTag.setImageDrawable(imageDrawable);
                    }
                }
            });
        }
        // A null result, including when loading was skipped above, shows the bookimg placeholder.
        if (cachedImage == null) {
            imageView.setImageResource(R.drawable.bookimg);
        } else {
            imageView.setImageDrawable(cachedImage);
        }
        TextView title = viewCache.getTitle();
        String titletxt = imageAndText.hm.get("title");
        title.setText(titletxt);
        if (titletxt.endsWith("*") || titletxt.endsWith("-")) {
            title.setTextColor(Color.RED);
        } else {
            title.setTextColor(0xFF515250);
        }
        TextView info = viewCache.getInfo();
        info.setText(imageAndText.hm.get("info"));

        TextView like = viewCache.getLike();
        // The label is a Chinese "thumbs up" phrase followed by the like count in parentheses.
        like.setText("顶一下(" + imageAndText.hm.get("like") + ")");
        // The item's date string must equal Tools.getTime() turned into a string, character for
        // character, for the marker to show.
        if (imageAndText.hm.get("date").equals("" + Tools.getTime())) {
            newimg.setVisibility(View.VISIBLE);
        } else {
            newimg.setVisibility(View.GONE);
        }
        return rowView;
    }

}
