/*
 * Feeds a list widget with advertisement rows, each showing a picture and its description text.
 * getView reuses rows through a ViewHolder, then loadAdImage downloads the ad picture into a fixed
 * folder on external storage and passes the file to BannerImageLoader. Each ImageView is tagged
 * with the ad it should show, so a download that ends after the row was rebound to another ad is
 * dropped. Positions wrap around the list in getAd.
 */
package com.jalberen.jft.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.BannerImageLoader;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AdAdapter extends BaseAdapter {
    private Context context;
    private List<ResponseModel.ProjectCommonInfo.AD> ads;
    LayoutInflater inflater;

    public AdAdapter(Context context, List<ResponseModel.ProjectCommonInfo.AD> ads) {
        this.context = context;
        this.ads = ads;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row then.
        return this.ads == null ? 0 : ads.size();
    }

    public ResponseModel.ProjectCommonInfo.AD getAd(int position) {
        if (ads == null)
            return null;

        // Wraps any non-negative position into the list: with 3 ads, position 7 gives 7 % 3 = 1,
        // the second ad.
        position = position % ads.size();

        return ads.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getAd(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids carry no meaning for this adapter.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View itemView;
        // A null convertView means no row is offered for reuse, so one is inflated and its child
        // views are cached in a ViewHolder stored as the tag; a reused row gets its holder back
        // from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = layoutInflater.inflate(R.layout.item_ad, null);
            holder.imageView = itemView.findViewById(R.id.image_ad);
            holder.textView = itemView.findViewById(R.id.text_ad);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        ResponseModel.ProjectCommonInfo.AD ad = getAd(position);
        loadAdImage(holder.imageView, ad);
        holder.textView.setText(ad.getPictureDescription());

        return itemView;
    }

    private void loadAdImage(ImageView imageView, ResponseModel.ProjectCommonInfo.AD ad) {
        // Tags the view with this ad under the R.id.image_ad key before the asynchronous download
        // starts, so onDownloaded can tell whether the row now shows a different ad.
        imageView.setTag(R.id.image_ad, ad);
        String folder = "/sdcard/updateAPK/";
        // Stops before downloading when the file name would resolve outside the folder, showing
        // the load-failure toast instead.
        if (!isDirectChild(folder, ad.getFileName())) {
            ToastUtils.showToast(context, "广告图片加载失败");
            return;
        }
        HttpRequestManager.getInstance().downloadFile(ad.getPromotionImgURL(), folder, ad.getFileName(),
                new HttpRequestManager.DownloadListener() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onDownloaded(File file) {
                        // The downloaded file goes into the ImageView passed at request time, if it
                        // still shows this ad. 0 is given as the fallback resource.
                        if (imageView.getTag(R.id.image_ad) != ad) {
                            // The row was rebound to another ad while this file downloaded, so the
                            // picture is not shown.
                            return;
                        }
                        BannerImageLoader.loadImage(context, file, imageView, 0);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        // A failed download only shows the toast; the ImageView keeps whatever it
                        // showed before.
                        ToastUtils.showToast(context, "广告图片加载失败");
                    }
                });
    }

    /**
     * Both paths are canonicalized, which resolves ".." segments and symbolic links, then the
     * target's parent is compared with the folder: "a.png" passes, while "../a.png" or "sub/a.png"
     * fail because their parent differs. A null name returns true, and an IOException during
     * canonicalization returns false.
     */
    private static boolean isDirectChild(String folder, String fileName) {
        if (fileName == null) {
            return true;
        }
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Caches a row's picture and description views so getView avoids repeated lookups.
     */
    public static class ViewHolder {
        private ImageView imageView;
        private TextView textView;
    }
}
