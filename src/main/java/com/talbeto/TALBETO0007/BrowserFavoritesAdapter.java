/*
 * Shows saved favorites as cards, each with a screenshot, a title and a close button, and passes
 * taps to a BrowserFavoritesUpdateListener along with the dialog that holds the list. The caller
 * owns the favorites list. The adapter reads it by index at bind time and again when a tap
 * arrives, so the list and the adapter's change notifications must stay in step.
 * onCreateViewHolder picks the TV or phone layout. onBindViewHolder fills the card, gives its
 * views ids based on position and anchors the small buttons to the image. The two focus helpers
 * set resting backgrounds and switch to the settings-driven style while a view has focus.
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

public class BrowserFavoritesAdapter extends RecyclerView.Adapter<BrowserFavoritesAdapter.ViewHolder> {
    private ArrayList<Favorite> galleryList;
    private Context context;
    private BrowserFavoritesUpdateListener mBrowserFavoritesUpdateListener;
    /**
     * Read only inside the focus listeners, at the moment a view gains focus.
     */
    private com.talbeto.TALBETO0007.APGAppSettings mAppSettings;
    /**
     * Never shown or dismissed here; it is only handed to the listener with each tap.
     */
    private AlertDialog mDialog;

    public BrowserFavoritesAdapter(Context context, ArrayList<Favorite> galleryList, BrowserFavoritesUpdateListener pBrowserFavoritesUpdateListener, APGAppSettings pAppSettings, AlertDialog pDialog) {
        this.galleryList = galleryList;
        this.context = context;
        this.mBrowserFavoritesUpdateListener = pBrowserFavoritesUpdateListener;
        this.mAppSettings = pAppSettings;
        this.mDialog = pDialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every card uses the same layout for the device. These are the
        // same two layouts the tabs adapter inflates.
        View view;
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
        // The screenshot file is decoded on every bind, on the calling thread. If the file can't
        // be decoded, BitmapFactory returns null and the image is cleared, so a recycled card does
        // not keep the previous favorite's picture.
        holder.img.setImageBitmap(galleryList.get(position).getScreenshot(context));
        // Per-item ids so the close and check buttons can be aligned to this item's image
        holder.img.setId(R.id.rrrr + position);
        // The title ids use the same base-plus-position scheme. For example, position 3 gives the
        // image R.id.rrrr + 3 and the title R.id.FavoriteTitle + 3.
        holder.favoriteTitle.setId(R.id.FavoriteTitle + position);
        holder.favoriteTitle.setText(galleryList.get(position).getTitle());
        if (!HelperMethods.isTV(context)) {

            // On phones only, the close button is pinned to the image's bottom-right corner.
            // addRule with the same verb replaces the earlier anchor, so a recycled holder is
            // re-aligned to its new image id rather than the old one.
            ViewGroup.LayoutParams lp = holder.imgClose.getLayoutParams();
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) lp;
            rllp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rrrr + position);
            rllp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rrrr + position);
            // Sizes are dp values converted to pixels and truncated by the int cast. At density
            // 2.0 the button is 60 px square with 20 px margins. At 1.33 it is 39 px with 13 px
            // margins.
            rllp.width = (int) (30 * context.getResources().getDisplayMetrics().density);
            rllp.height = (int) (30 * context.getResources().getDisplayMetrics().density);
            rllp.rightMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
            rllp.bottomMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
            holder.imgClose.setLayoutParams(lp);
        }
        holder.imgClose.setId(R.id.xxxx + position);

        // This block runs on both TV and phone, so the cast needs imgCheck's parent to be a
        // RelativeLayout in both layouts. The check sits at the image's top-right corner.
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

        // Listeners are replaced on every bind and capture the holder rather than the bound
        // position, so a card that has moved reports its current index.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time; NO_POSITION until this card is rebound after a change.
                final int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                mBrowserFavoritesUpdateListener.onOpenFavorite(pos, galleryList.get(pos), mDialog);
            }
        });
        // Close taps become delete requests and follow the same position rule as open taps.
        holder.imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                mBrowserFavoritesUpdateListener.onDeleteFavorite(pos, galleryList.get(pos), mDialog);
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
     * Looks up the card's views once per inflated layout. Both layouts use the same card id, but
     * it is a LinearLayout on TV and a RelativeLayout on phones, so it is stored in the field of
     * the matching type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView img;
        private ImageButton imgClose;
        private ImageView imgCheck;
        private LinearLayout linearLayoutCard;
        private RelativeLayout relativeLayoutCard;
        private TextView favoriteTitle;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            img = view.findViewById(R.id.img);
            imgClose = view.findViewById(R.id.imgClose);
            imgCheck = view.findViewById(R.id.imgCheck);
            favoriteTitle = view.findViewById(R.id.TextView_FavoriteTitle);
            // Made visible here because the layouts are shared with the tabs adapter, which never
            // shows this title.
            favoriteTitle.setVisibility(View.VISIBLE);

            if (HelperMethods.isTV(context)) {
                linearLayoutCard = view.findViewById(R.id.RelativeLayoutCard);
            } else {
                relativeLayoutCard = view.findViewById(R.id.RelativeLayoutCard);
            }
        }

    }


    /**
     * Used for imgClose, because overload resolution picks the more specific ImageButton
     * parameter. On TV the red background is applied at once. On phones it appears only after the
     * button first loses focus. When the button gains focus, styling goes to HelperMethods with
     * the app settings.
     */
    public void styleImageButtonForFocus(ImageButton pImageButton) {
        if (HelperMethods.isTV(context)) {
            pImageButton.setBackgroundColor(Color.RED);
        }
        pImageButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    HelperMethods.styleViewBasedOnFocusSettings(((ImageButton) view), mAppSettings);
                } else {
                    view.setBackgroundColor(Color.RED);
                }
            }
        });
    }

    /**
     * Used for the card image: dark gray at rest and whenever focus leaves, and the
     * settings-driven style while focused. Setting the listener replaces the one from an earlier
     * bind of a recycled view.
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
