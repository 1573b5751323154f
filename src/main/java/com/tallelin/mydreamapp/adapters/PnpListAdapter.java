/*
 * Binds a list of crew entries to a RecyclerView, one row per entry. Each row is the platform's
 * one-line list item, with its text set to that entry's name. The adapter keeps the list it was
 * given and reads it on every bind and count, so a change to that list shows only after the
 * adapter is told of it.
 */
package com.tallelin.mydreamapp.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallelin.mydreamapp.model.PNPList;

import java.util.List;

/**
 * Lists the PnP crew, one row with the member's name each.
 */
public class PnpListAdapter extends RecyclerView.Adapter<PnpListAdapter.ViewInitializer> {

    Context context;
    List<PNPList.Crew> crewList;

    public PnpListAdapter(Context context, List<PNPList.Crew> crewList) {
        this.context = context;
        this.crewList = crewList;
    }

    @NonNull
    @Override
    public ViewInitializer onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row takes the RecyclerView's layout params, and attachToRoot
        // is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewInitializer(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewInitializer holder, int position) {
        // The position comes from the RecyclerView and is always below getItemCount, so get never
        // goes past the list's end.
        holder.name.setText(crewList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return crewList.size();
    }

    class ViewInitializer extends RecyclerView.ViewHolder {
        TextView name;

        ViewInitializer(View itemView) {
            super(itemView);
            // android.R.id.text1 is the single TextView inside simple_list_item_1, so the holder
            // looks the view up once here rather than on every bind.
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
