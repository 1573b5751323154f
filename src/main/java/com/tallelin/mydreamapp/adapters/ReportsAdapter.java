/*
 * Shows one card per report with its project name, date and text, and below them a horizontal
 * strip of the report's images. A report carries its image links as one comma-separated string.
 * Binding splits that string into a list and gives a new nested ReportImages adapter to the row's
 * inner RecyclerView. When the string is empty, the row shows the no-receipt label instead.
 * ReportImages loads each link with Glide, and a tap opens ImageViewer with that link as the img
 * extra.
 */
package com.tallelin.mydreamapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.model.ReportDataModel;
import com.tallelin.mydreamapp.ui.activities.ImageViewer;

import java.util.ArrayList;
import java.util.List;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ViewInitializer> {

    Context context;
    List<ReportDataModel.Project> reportDataModels = new ArrayList<>();

    public ReportsAdapter(List<ReportDataModel.Project> reportDataModels, Context context) {
        this.reportDataModels = reportDataModels;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewInitializer onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.report_items_list, parent, false);
        return new ViewInitializer(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewInitializer holder, int position) {


        holder.project_name.setText(reportDataModels.get(position).getProject_name());
        holder.date.setText(reportDataModels.get(position).getDate());
        holder.about_report.setText(reportDataModels.get(position).getAbout_report());

        // Built anew on each bind, so a recycled row never keeps the images of the report it held
        // before.
        List<String> imgs_link = new ArrayList<>();

        // An empty string means no images. Without this check, splitting it would yield one empty
        // link. "a,b" gives two links; split drops trailing empty strings, so "a,b," also gives
        // two.
        if (!reportDataModels.get(position).getReport_images().equals("")) {
            String[] img = reportDataModels.get(position).getReport_images().split(",");
            for (int i = 0; i < img.length; i++) {
                // Splits the same string again, so element i equals img[i] and the links keep
                // their order.
                imgs_link.add(reportDataModels.get(position).getReport_images().split(",")[i]);
            }

        }

        // When the string is empty the list is always empty, so this branch is exactly the
        // no-image case. A recycled row gets its strip back when the report has images.
        if (reportDataModels.get(position).getReport_images().equals("") && imgs_link.size() <= 0) {

            holder.expenses_list.setVisibility(View.GONE);
            holder.no_receipt.setVisibility(View.VISIBLE);

        } else {
            holder.expenses_list.setVisibility(View.VISIBLE);
            holder.no_receipt.setVisibility(View.GONE);
        }

        // A new horizontal layout manager and adapter are set on every bind, replacing those left
        // by the report the row showed before.
        holder.expenses_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.expenses_list.setAdapter(new ReportImages(imgs_link, context));

    }

    @Override
    public int getItemCount() {
        return reportDataModels.size();
    }

    class ViewInitializer extends RecyclerView.ViewHolder {

        TextView project_name, date, about_report, no_receipt;
        RecyclerView expenses_list;

        public ViewInitializer(View itemView) {
            super(itemView);

            project_name = itemView.findViewById(R.id.project_name);
            date = itemView.findViewById(R.id.date);
            expenses_list = itemView.findViewById(R.id.expenses_list);
            about_report = itemView.findViewById(R.id.about_report);
            no_receipt = itemView.findViewById(R.id.no_receipt);
        }
    }

    /**
     * A non-static inner class, so it can only be created through a ReportsAdapter instance; it
     * keeps its own context field.
     */
    class ReportImages extends RecyclerView.Adapter<ReportImages.Views> {

        List<String> data = new ArrayList<>();
        Context context;

        public ReportImages(List<String> data, Context context) {
            this.data = data;
            this.context = context;
        }

        @NonNull
        @Override
        public ReportImages.Views onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.report_item_list, viewGroup, false);
            return new ReportImages.Views(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ReportImages.Views holder, int i) {

            // When this adapter is created in onBindViewHolder above, the list is built there and
            // so is never null.
            if (data != null) {
                holder.bill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImageViewer.class);
                        // i is the position captured at bind time, and the link is looked up in
                        // the list when the tap happens.
                        intent.putExtra("img", data.get(i));
                        context.startActivity(intent);
                    }
                });
                // Glide loads the link off the main thread and sets the image when it is ready;
                // loading into the same view again replaces the earlier request.
                Glide.with(context).load(data.get(i)).into(holder.bill);
            }
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id, so an image's id changes when the list changes;
            // RecyclerView reads ids only when stable ids are enabled.
            return i;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Holds the single image view of each strip item, found once per view.
         */
        class Views extends RecyclerView.ViewHolder {

            ImageView bill;

            public Views(@NonNull View itemView) {
                super(itemView);
                bill = itemView.findViewById(R.id.report_image);
            }
        }
    }
}
