/*
 * Feeds the upgrade dialog's RecyclerView. Every feature but the last is shown as an icon, title
 * and summary row, and the last position becomes one horizontal row of buttons, one per product id
 * from PremiumManager. Colors and the button background are picked once from isDark in the
 * constructor. Button prices come from the SKU JSON cached in preferences, and a click passes the
 * product id back to PremiumManager to start the purchase.
 */
package com.google.android.utils.iap;

import androidx.core.util.Pair;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.SizeUtils;
import com.google.android.utils.R;

import java.util.List;

public class ProAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type codes; BUTTON_HOLDER goes only to the last position.
     */
    private final int BUTTON_HOLDER = 1, DEFAULT_HOLDER = 0;
    private Context context;
    private List<ProFeature> features;
    private PremiumManager premiumManager;
    private boolean isDark = false;

    private int textColor, priceColor, titlePriceColor, backgroundDrawableRes;

    public ProAdapter(Context context, boolean isDark, PremiumManager subdApp, List<ProFeature> features) {
        this.context = context;
        this.features = features;
        this.isDark = isDark;
        this.premiumManager = subdApp;
        initUI();
    }

    private void askInAppPurchase(String promoProductId) {
        this.premiumManager.askInAppPurchase(promoProductId);
    }


    private void initUI() {
        this.textColor = ContextCompat.getColor(context, isDark ? R.color.pro_text_night : R.color.pro_text);
        this.priceColor = ContextCompat.getColor(context, isDark ? R.color.pro_price_night : R.color.pro_price);
        this.titlePriceColor = ContextCompat.getColor(context, isDark ? R.color.pro_title_price_night : R.color.pro_title_price);
        this.backgroundDrawableRes = isDark ? R.drawable.bg_ripple_night : R.drawable.bg_ripple;
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, so getItemViewType, which reads features.size(), is never
        // reached in that case.
        return features != null ? features.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With four features, positions 0 to 2 are feature rows and 3 is the button row; a
        // one-item list is only the button row.
        return position != (features.size() - 1) ? DEFAULT_HOLDER : BUTTON_HOLDER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProFeature item = features.get(position);
        if (item == null) return;

        if (holder.getItemViewType() == BUTTON_HOLDER) {
            if (holder instanceof ViewHolderButton) {
                LinearLayout container = (LinearLayout) holder.itemView;
                // Clears buttons from an earlier bind, since a recycled row would otherwise keep
                // adding them.
                container.removeAllViews();
                // Width 0 with weight 1 splits the row equally, so three products each get a third
                // of the width, less the 4 dp side margins.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                param.setMargins(SizeUtils.dp2px(4), 0, SizeUtils.dp2px(4), 0);

                for (Pair promoId : premiumManager.getProductIds()) {
                    View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.pro_row_item_buttons, null, false);
                    final TextView title = (TextView) view.findViewById(R.id.iap_title);
                    final TextView price = (TextView) view.findViewById(R.id.iap_price);
                    title.setTextColor(titlePriceColor);
                    title.setText((CharSequence) promoId.second);
                    price.setText(premiumManager.getSKU((String) promoId.first).price);
                    price.setTextColor(priceColor);
                    view.setBackgroundResource(backgroundDrawableRes);
                    view.setOnClickListener(v -> askInAppPurchase((String) promoId.first));

                    // Trial products hide the price but keep its space, and tint the background
                    // blue. mutate comes first so the tint stays on this button's drawable, not on
                    // others loaded from the same resource.
                    if (premiumManager.getSKU((String) promoId.first).isTrial){
                        price.setVisibility(View.INVISIBLE);
                        if (view.getBackground() != null) {
                            view.getBackground().mutate();
                            view.getBackground().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.holo_blue_bright), PorterDuff.Mode.MULTIPLY));
                        }
                    }

                    container.addView(view, param);
                }
            }
            return;
        }

        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.title.setText(item.getTitle());
            viewHolder.title.setTextColor(item.getColor());
            viewHolder.summary.setText(item.getSummary());
            viewHolder.summary.setTextColor(textColor);
            viewHolder.icon.setImageResource(item.getIconRes());
            // The icon is multiplied by the feature color, matching the title color.
            if (viewHolder.icon.getDrawable() != null) {
                viewHolder.icon.getDrawable().mutate();
                viewHolder.icon.getDrawable()
                        .setColorFilter(new PorterDuffColorFilter(item.getColor(), PorterDuff.Mode.MULTIPLY));
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The button layout's root must be a LinearLayout, because onBindViewHolder casts itemView
        // to one.
        if (viewType == BUTTON_HOLDER)
            return new ViewHolderButton(LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_row_buttons, parent, false));
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_row, parent, false));

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.summary)
        TextView summary;
        @BindView(R.id.title)
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife finds ProAdapter$ViewHolder_ViewBinding by this class's name and fills
            // the three fields.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Has no bound fields; onBindViewHolder fills its itemView directly.
     */
    public class ViewHolderButton extends RecyclerView.ViewHolder {
        ViewHolderButton(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
