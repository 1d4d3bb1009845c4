/*
 * Renders device variants as round colour swatches, with one selected at a time as tracked by
 * row_index. Each bind paints its swatch through selectVariant, which adds a grey ring when the
 * position equals row_index. Tapping a swatch moves row_index, reports that variant to
 * DeviceVariationClickListener and redraws every row. setVariantIndex preselects a row the same
 * way. Variants whose name contains "aroma" are drawn from a layered circle-and-border drawable;
 * all others are drawn from a single shape with a stroke.
 */
package com.mirotia.aermatic.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.listeners.DeviceVariationClickListener;
import com.mirotia.aermatic.models.AerDeviceVariant;

import java.util.List;

public class ColorVariantionsAdapter extends RecyclerView.Adapter<ColorVariantionsAdapter.ColorVariantViewHolder> {

    private List<AerDeviceVariant> variants;
    Context context;
    DeviceVariationClickListener deviceVariationClickListener;
    private SparseBooleanArray selectedItems= new SparseBooleanArray();

    public ColorVariantionsAdapter(List<AerDeviceVariant> variants, Context context, DeviceVariationClickListener deviceVariationClickListener) {
        this.variants = variants;
        this.context = context;
        this.deviceVariationClickListener = deviceVariationClickListener;
    }

    @Override
    public ColorVariantViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.color_variant_list_row, viewGroup, false);
        return new ColorVariantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorVariantViewHolder colorVariantViewHolder, int position) {
        final AerDeviceVariant aerVariant = variants.get(position);

        // While row_index is 0, every bind of any row reports variant 0 to the listener, so the
        // default selection reaches the caller without a tap. This requires the list to hold at
        // least one variant.
        if (row_index == 0) {
            if(deviceVariationClickListener!=null)
                deviceVariationClickListener.onVariationClick(0,variants.get(0));
        }

        colorVariantViewHolder.colorVariant.setOnClickListener(view -> {
            // The tapped row is recorded before notifyDataSetChanged, so the rebind highlights it
            // and drops the ring from the previous one.
            row_index = position;
            if(deviceVariationClickListener!=null)
                deviceVariationClickListener.onVariationClick(position,aerVariant);
            notifyDataSetChanged();
        });
        //select the selectedVariant when it has been selected.
        selectVariant(colorVariantViewHolder.colorVariant, row_index == position, aerVariant.getVariantColor(), aerVariant);

    }

    /**
     * Holds the selected swatch index and defaults to 0, so the first variant starts selected. It
     * is not range-checked: a value past the end matches no position, so no swatch gets the ring.
     */
    int row_index = 0;

    /**
     * Lets the owner preselect a swatch; for example, setVariantIndex(2) redraws all rows so the
     * third swatch gets the grey ring.
     */
    public void setVariantIndex(int index) {
        row_index = index;
        notifyDataSetChanged();
    }

    /**
     * Builds a new mutated background on every call. Selected swatches get a grey ring, and
     * unselected ones get the same shape with a transparent ring, so the swatch size stays the
     * same. Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
     */
    private void selectVariant(View colorVariant, boolean isVariantSelected, String variantColor, AerDeviceVariant aerDeviceVariant) {
        if (isVariantSelected) {
            if (aerDeviceVariant.getVariantName().contains("aroma")) {
                // The tint is cleared because the unselected non-aroma branch leaves a tint on the
                // view, and on a recycled view that tint would recolour this drawable.
                colorVariant.setBackgroundTintList(null);
                // mutate gives this swatch its own copy, so these colour changes stay off other
                // views using the same resource.
                LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.button_checked_with_border).mutate();
                // Layers
                GradientDrawable circleDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_circle);
                // Both casts assume that the shape_circle and shape_border layers of
                // button_checked_with_border are shape drawables.
                GradientDrawable borderDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_border);
                borderDrawable.setColor(context.getResources().getColor(R.color.colorGrey));

                circleDrawable.setColor(ColorStateList.valueOf(Color.parseColor(variantColor)));
                colorVariant.setBackground(layerDrawable);

            } else {
                colorVariant.setBackgroundTintList(null);
                GradientDrawable gradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.button_checked).mutate();
                gradientDrawable.setColor(ColorStateList.valueOf(Color.parseColor(variantColor)));
                // The stroke is 3 dp; for example, at density 2.0 it is 6 px.
                gradientDrawable.setStroke(convertDpToPx(3), context.getResources().getColor(R.color.colorGrey));
                colorVariant.setBackground(gradientDrawable);
            }
        } else {
            //if variant is not selected, show it without the grey border
            if (aerDeviceVariant.getVariantName().contains("aroma")) {
                colorVariant.setBackgroundTintList(null);
                LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.button_checked_with_border).mutate();
                // Layers
                GradientDrawable circleDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_circle);
                GradientDrawable borderDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_border);
                // A transparent border keeps the layer's space in the layout while hiding it.
                borderDrawable.setColor(Color.TRANSPARENT);

                circleDrawable.setColor(ColorStateList.valueOf(Color.parseColor(variantColor)));
                colorVariant.setBackground(layerDrawable);

            } else {
                GradientDrawable gradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.button_checked).mutate();
                gradientDrawable.setColor(ColorStateList.valueOf(Color.parseColor(variantColor)));
                // This is the same 3 dp stroke as the selected case but transparent, so selected
                // and unselected swatches line up.
                gradientDrawable.setStroke(convertDpToPx(3), Color.TRANSPARENT);
                colorVariant.setBackground(gradientDrawable);
                // Only this branch leaves a tint on the view, which is why every other branch
                // clears the tint first.
                colorVariant.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(variantColor)));
            }
        }
    }

    private int convertDpToPx(int dp) {
        // Uses the system display density and truncates the result; for example, 3 dp at density
        // 2.625 gives 7.875, which the cast turns into 7 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    @Override
    public int getItemCount() {
        return variants.size();
    }

    class ColorVariantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View colorVariant;

        public ColorVariantViewHolder(View itemView) {
            super(itemView);
            colorVariant = itemView.findViewById(R.id.colorVariation);
            // This listener does nothing, and onBindViewHolder replaces it with its own lambda on
            // every bind.
            colorVariant.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
        }
    }
}
