/*
 * Shows a card for each project with its name, its date and a nested list of its expenses, plus a
 * dollar total for that card. Each bind builds a BaseAdapter over that project's expenses and
 * hands it the card's total label. The inner adapter's getView fills one expense row and also
 * writes the card total. When a row has a receipt string, tapping its image opens ImageViewer with
 * that string as the "img" extra. Amounts arrive as strings and each row shows its own amount
 * unchanged.
 */
package com.tallelin.mydreamapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.helper_classes.ExpandedListview;
import com.tallelin.mydreamapp.model.ExpensesListModel;
import com.tallelin.mydreamapp.ui.activities.ImageViewer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExpensesListAdapter extends RecyclerView.Adapter<ExpensesListAdapter.ViewInitializer> {
    /**
     * The constructor replaces this with the caller's list; the list is not copied.
     */
    List<ExpensesListModel.Projects> expensesList = new ArrayList<>();
    Context context;

    public ExpensesListAdapter(List<ExpensesListModel.Projects> expensesList, Context context) {
        this.expensesList = expensesList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewInitializer onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.expenses_list_items, viewGroup, false);
        return new ViewInitializer(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewInitializer viewInitializer, final int position) {

        viewInitializer.project_name.setText(expensesList.get(position).getProject_name());
        viewInitializer.date.setText(expensesList.get(position).getDate());
        // A new inner adapter is made on every bind, because a recycled card may now show a
        // different project. The total label passed in belongs to this card, so the inner adapter
        // writes to the right place.
        viewInitializer.expenses_list.setAdapter(new ExpensesAdapter(expensesList.get(position).getExpenses(), context,viewInitializer.total_amt));


    }


    @Override
    public int getItemCount() {
        return expensesList.size();
    }

    class ViewInitializer extends RecyclerView.ViewHolder {
        TextView task_name;
        TextView project_name;
        TextView date;
        TextView total_amt;
        ExpandedListview expenses_list;

        public ViewInitializer(@NonNull View itemView) {
            super(itemView);
            project_name = itemView.findViewById(R.id.project_name);
            date = itemView.findViewById(R.id.date);
            total_amt = itemView.findViewById(R.id.total_amt);
            expenses_list = itemView.findViewById(R.id.expenses_list);
        }
    }


    /**
     * List adapter for one project's expenses. It receives the card's total label because it, and
     * not the outer adapter, computes and writes that total.
     */
    class ExpensesAdapter extends BaseAdapter {

        List<ExpensesListModel.Projects.Expenses> data = new ArrayList<>();
        LayoutInflater layoutInflater;
        Context context;
        TextView total_amt;
        public ExpensesAdapter(List<ExpensesListModel.Projects.Expenses> data, Context context, TextView total_amt) {
            this.data = data;
            this.context = context;
            this.total_amt=total_amt;
            this.layoutInflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply the positions.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, and the view argument is not used.
            View row = layoutInflater.inflate(R.layout.expenses_item_list, null);
            TextView expenseName = row.findViewById(R.id.exp_name);
            TextView expAmount = row.findViewById(R.id.exp_amount);
            ImageView bill = row.findViewById(R.id.exp_image);

            // Only a row with a non-null, non-empty receipt gets a click listener on its image;
            // tapping any other image does nothing.
            if (data.get(position).getReceipt()!=null&&!data.get(position).getReceipt().equals("")){

                bill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ImageViewer.class);
                        // The receipt string is passed through unchanged under the "img" key.
                        intent.putExtra("img",data.get(position).getReceipt());
                        context.startActivity(intent);
                    }
                });

            }


            expenseName.setText(data.get(position).getExpense_name());
            expAmount.setText(data.get(position).getAmount());

           // getView runs only when getCount() > 0, so data.get(0) exists. Every amount must parse
           // as a decimal number. The amounts are added as decimals, so 0.7 and 0.1 give 0.8 and
           // not a double just below it. Each row recomputes the same total and writes it to the
           // shared card view.
           String total = data.get(0).getAmount();
           for (int i=1;i<data.size();i++){
               total=String.valueOf(new BigDecimal(total).add(new BigDecimal(data.get(i).getAmount())).doubleValue());
           }

           // Cut the summed total to at most two decimals
           if (total.contains(".")) {
               String[] parts = total.split("\\.");
               String whole = parts[0];
               String decimals = parts[1];

               if (decimals.length() >2){
                   decimals= decimals.substring(0,2);

               }
               total = whole+"."+decimals;
           }
           total_amt.setText("$"+total);

            return row;
        }



    }


}
