/*
 * Shows the open tabs as cards with a screenshot, a close button and a check mark on the selected
 * tab. Open and close taps go to a BrowserTabsUpdateListener along with the hosting dialog. The
 * caller's tab list is read by index both when binding and when a tap arrives. The selected index
 * is read from the app settings at bind time. Layout choice, per-position view ids, dp-sized
 * button anchoring and focus styling follow the same steps as the favorites adapter, and both
 * adapters share the same two layouts.
 */
package com.talbeto.TALBETO0007;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class BrowserTabsAdapter extends RecyclerView.Adapter<BrowserTabsAdapter.ViewHolder> {
    private ArrayList<BrowserTabDetails> galleryList;
    private Context context;
    private BrowserTabsUpdateListener mBrowserTabsUpdateListener;
    /**
     * Read at bind time for the selected tab and at focus time for styling.
     */
    private APGAppSettings mAppSettings;
    /**
     * Never shown or dismissed here; it is only passed along with each tap.
     */
    private AlertDialog mDialog;

    public BrowserTabsAdapter(Context context, ArrayList<BrowserTabDetails> galleryList, BrowserTabsUpdateListener pBrowserTabsUpdateListener, APGAppSettings pAppSettings, AlertDialog pDialog) {
        this.galleryList = galleryList;
        this.context = context;
        this.mBrowserTabsUpdateListener = pBrowserTabsUpdateListener;
        this.mAppSettings = pAppSettings;
        this.mDialog = pDialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType is ignored, so the layout depends only on whether the device is a TV.
        if (HelperMethods.isTV(context)) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_layout_tv, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_layout_phnone, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Decoded from disk on every bind. A null result clears the image, so a recycled card
        // never shows another tab's screenshot.
        holder.img.setImageBitmap(galleryList.get(position).getScreenshot(context));
        // Per-item ids so the close and check buttons can be aligned to this item's image
        holder.img.setId(R.id.rrrr + position);
        // On phones only, the close button is anchored to the bottom-right of this card's image
        // id. Re-adding the same rule verb replaces the anchor left over from a previous bind.
        if (!HelperMethods.isTV(context)) {

            ViewGroup.LayoutParams lp = holder.imgClose.getLayoutParams();
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) lp;
            rllp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rrrr + position);
            rllp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rrrr + position);
            // dp values become pixels and are truncated. At density 3.0 the button is 90 px square
            // with 30 px margins.
            rllp.width = (int) (30 * context.getResources().getDisplayMetrics().density);
            rllp.height = (int) (30 * context.getResources().getDisplayMetrics().density);
            rllp.rightMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
            rllp.bottomMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
            holder.imgClose.setLayoutParams(lp);
        }
        holder.imgClose.setId(R.id.xxxx + position);

        // This runs on TV and phone alike, so imgCheck's parent must be a RelativeLayout in both
        // layouts. The check is anchored to the image's top-right corner.
        ViewGroup.LayoutParams lp = holder.imgCheck.getLayoutParams();
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) lp;
        rllp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rrrr + position);
        rllp.addRule(RelativeLayout.ALIGN_TOP, R.id.rrrr + position);
        rllp.width = (int) (30 * context.getResources().getDisplayMetrics().density);
        rllp.height = (int) (30 * context.getResources().getDisplayMetrics().density);
        rllp.rightMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
        rllp.topMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
        holder.imgCheck.setLayoutParams(lp);
        holder.imgCheck.setId(R.id.CCCC + position);
        // The else branch matters because holders are recycled. Without GONE, a card reused for
        // another tab would keep the check. For example, with selected tab 2 only position 2 shows
        // the mark. The mark follows a change of selected tab only when the affected cards are
        // rebound.
        if (mAppSettings.getSelectedTab() == position) {
            holder.imgCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imgCheck.setVisibility(View.GONE);
        }
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time. It is NO_POSITION while the list has changed
                // and this card is not yet rebound, and such a tap is ignored.
                final int pos = holder.getBindingAdapterPosition();
                // The upper bound also drops a tap whose position is past the end of the list,
                // such as 3 when the list now holds 3 tabs, instead of letting get throw.
                if (pos == RecyclerView.NO_POSITION || pos > galleryList.size() -1) {
                    return;
                }
                mBrowserTabsUpdateListener.onOpenTab(pos, galleryList.get(pos), mDialog);
            }
        });
        // Close taps use the same position read and the same bounds guard as open taps.
        holder.imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || pos > galleryList.size() -1) {
                    return;
                }
                mBrowserTabsUpdateListener.onCloseTab(pos, galleryList.get(pos), mDialog);
            }
        });

        // The image gets a dark gray resting background, and the close button a red one.
        styleImageButtonForFocus(holder.img);
        styleImageButtonForFocus(holder.imgClose);
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    /**
     * The card container has the same id in both layouts, but it is a LinearLayout on TV and a
     * RelativeLayout on phones, so it is stored in the field of the matching type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView img;
        private ImageButton imgClose;
        private ImageView imgCheck;
        private LinearLayout linearLayoutCard;
        private RelativeLayout relativeLayoutCard;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            img = view.findViewById(R.id.img);
            imgClose = view.findViewById(R.id.imgClose);
            imgCheck = view.findViewById(R.id.imgCheck);

            if (HelperMethods.isTV(context)) {
                linearLayoutCard = view.findViewById(R.id.RelativeLayoutCard);
            } else {
                relativeLayoutCard = view.findViewById(R.id.RelativeLayoutCard);
            }
        }

    }


    /**
     * Picked for imgClose because ImageButton is the more specific overload. On TV the red
     * background is set at once. On phones it first appears when focus leaves the button.
     */
    public void styleImageButtonForFocus(ImageButton pImageButton) {
        if (HelperMethods.isTV(context)) {
            pImageButton.setBackgroundColor(Color.RED);
        }
        pImageButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    HelperMethods.styleViewBasedOnFocusSettings(view, mAppSettings);
                } else {
                    view.setBackgroundColor(Color.RED);
                }
            }
        });
    }

    /**
     * Used for the card image: dark gray at rest and on focus loss, and the settings-driven style
     * while focused.
     */
    public void styleImageButtonForFocus(ImageView pImageButton) {
        pImageButton.setBackgroundColor(Color.DKGRAY);
        pImageButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    HelperMethods.styleViewBasedOnFocusSettings(view, mAppSettings);
                } else {
                    view.setBackgroundColor(Color.DKGRAY);
                }
            }
        });
    }
}
