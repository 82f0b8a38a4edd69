/*
 * Stand-in for the pagerdatepicker date-strip library, which no registry here serves: own code
 * written from the app's callers (TripSummary, CustomDateAdapter), with only the members they call.
 */
package pl.rspective.pagerdatepicker.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Insets every item by a dimension resource on each side.
 */
public class RecyclerViewInsetDecoration extends RecyclerView.ItemDecoration {

    private final int insets;

    public RecyclerViewInsetDecoration(Context context, int insetsDimension) {
        insets = context.getResources().getDimensionPixelSize(insetsDimension);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(insets, insets, insets, insets);
    }
}
