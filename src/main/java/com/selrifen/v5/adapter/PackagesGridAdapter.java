/*
 * Feeds the payment screen's grid from a fixed list of packages and reuses recycled cells. Images
 * are loaded through the Picasso instance it is given.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.model.PackagesModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One grid cell per payment package: its image, name and price.
 */
public class PackagesGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<PackagesModel> packages;
    private final Picasso picasso;

    public PackagesGridAdapter(Context context, List<PackagesModel> packages, Picasso picasso) {
        this.mContext = context;
        this.packages = packages;
        this.picasso = picasso;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of failing.
        return packages == null ? 0 : packages.size();
    }

    @Override
    public PackagesModel getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since packages carry no id of their own here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled cell is reused, and only a missing one is inflated from the layout.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.com_gamota_item_package, parent, false);
        }
        PackagesModel item = getItem(position);
        ImageView image = (ImageView) view.findViewById(R.id.com_gamota_package_image);
        ((TextView) view.findViewById(R.id.com_gamota_package_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.com_gamota_package_price)).setText(item.getPrice());
        // A package with no image URL shows the bundled background and skips the network. A
        // package with one shows the same background until the load finishes.
        if (TextUtils.isEmpty(item.getImage())) {
            image.setImageResource(R.drawable.com_gamota_bg_package);
        } else {
            picasso.load(item.getImage()).placeholder(R.drawable.com_gamota_bg_package).into(image);
        }
        return view;
    }
}
