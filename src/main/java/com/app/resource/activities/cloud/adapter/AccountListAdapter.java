/*
 * Renders each stored account as a list row with its name, its account label and a service icon
 * chosen from its type string. Taps on two parts of the row go to one item-click listener along
 * with the row position. The list given to the constructor is the same reference the ArrayAdapter
 * base holds, and getView reads from it directly.
 */
package com.app.resource.activities.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.UserAccount;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends ArrayAdapter<UserAccount> {
    private Context context;

    private List<UserAccount> accounts = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * The listener is called on every tap without a null check, so it must be set before any row
     * can be tapped.
     */
    public AccountListAdapter(Context context, int resource, List<UserAccount> items, OnItemClickListener listener) {
        super(context, resource, items);
        this.context = context;
        this.accounts = items;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused as it is, and only a missing row is inflated, so every view
        // below must be reset on each call.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.item_list_account, null);
        }
        UserAccount data = accounts.get(position);
        ViewGroup mView =  rowView.findViewById(R.id.view_item_account);
        TextView tvAccount = rowView.findViewById(R.id.tv_title_account);
        TextView tvName = rowView.findViewById(R.id.tv_name_account);
        ImageView iconCloud = rowView.findViewById(R.id.iv_menu_cloud);
        ImageView ivCloud = rowView.findViewById(R.id.iv_thumbnail_cloud);
        tvName.setText(data.name);
        tvAccount.setText(data.account);
        // Type matching ignores case, so "dropbox" picks the same icon as "DROPBOX", and type must
        // not be null. A type that matches none of the four strings leaves whatever image the
        // recycled row last showed.
        if (data.type.equalsIgnoreCase("DROPBOX")) {
            ivCloud.setImageResource(R.drawable.ic_dropbox);
        } else if (data.type.equalsIgnoreCase("GOOGLE_DRIVE")) {
            ivCloud.setImageResource(R.drawable.ic_google);
        } else if (data.type.equalsIgnoreCase("ONE_DRIVE")) {
            ivCloud.setImageResource(R.drawable.ic_onedrive);
        } else if (data.type.equalsIgnoreCase("BOX")) {
            ivCloud.setImageResource(R.drawable.ic_box);
        }

        // The menu icon and the row container report the same position, so the listener has to
        // tell them apart by the View it receives.
        iconCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
        return rowView;
    }
}
