/*
 * Stand-in for the pagerdatepicker date-strip library, which no registry here serves: own code
 * written from the app's callers (TripSummary, CustomDateAdapter), with only the members they call.
 */
package pl.rspective.pagerdatepicker.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.rspective.pagerdatepicker.model.DateItem;

/**
 * The strip's days from start to end, the selected one and item clicks. Subclasses make and fill
 * the day cell.
 */
public abstract class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

    public interface OnDateItemClickListener {
        void onDateItemClick(DateItem item, int position);
    }

    private final List<DateItem> items = new ArrayList<>();
    private int selectedPosition;
    private OnDateItemClickListener onDateItemClickListener;

    /**
     * start, end and selected are days at their start; the selected position is the last day
     * that does not begin after selected.
     */
    public DateAdapter(Date start, Date end, Date selected) {
        Calendar day = Calendar.getInstance();
        day.setTime(start);
        while (!day.getTime().after(end)) {
            if (!day.getTime().after(selected)) {
                selectedPosition = items.size();
            }
            items.add(new DateItem(day.getTime()));
            day.add(Calendar.DATE, 1);
        }
    }

    protected abstract View onCreateDateView(ViewGroup parent);

    protected abstract void onBindDateView(View view, DateItem item, boolean selected);

    public DateItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    public void setOnDateItemClickListener(OnDateItemClickListener listener) {
        onDateItemClickListener = listener;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DateViewHolder(onCreateDateView(parent));
    }

    @Override
    public void onBindViewHolder(final DateViewHolder holder, int position) {
        onBindDateView(holder.itemView, items.get(position), position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int clicked = holder.getAdapterPosition();
                if (onDateItemClickListener != null && clicked != RecyclerView.NO_POSITION) {
                    onDateItemClickListener.onDateItemClick(items.get(clicked), clicked);
                }
            }
        });
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        public DateViewHolder(View itemView) {
            super(itemView);
        }
    }
}
