/*
 * Binds project records to cards that show the name and the total time, or an "Add Time" prompt.
 * Tapping a card opens a dialog for logging work, overtime and double time as hours and minutes,
 * together with a date, a time and notes. Save sends these through uploadProjectTime on an I/O
 * thread and handles the reply on the main thread. The form stays hidden while the request runs;
 * on success the dialog closes, and on failure the form is shown again. The detail icon opens
 * ProjectDetailsActivity, and the total-time label opens JobTimeScreen with the date range given
 * at construction. The duration strings and the picker start fields are adapter fields shared by
 * every dialog.
 */
package com.tallelin.mydreamapp.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.CommonResponse;
import com.tallelin.mydreamapp.model.LoginDataModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.ui.activities.JobTimeScreen;
import com.tallelin.mydreamapp.ui.activities.ProjectDetailsActivity;
import com.tallelin.mydreamapp.utils.Constant;
import com.tallelin.mydreamapp.utils.InputFilterMinMax;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JobsAdapter extends RecyclerView.Adapter<JobsAdapter.ViewInitializer> {


    /**
     * The constructor replaces this with the caller's own list, which is not copied.
     */
    List<LoginDataModel.ProjectDataModel> dataModelList = new ArrayList<>();
    Context context;
    FragmentManager fragmentManager;
    String startDate, endDate;

    public JobsAdapter(List<LoginDataModel.ProjectDataModel> dataModelLists,
                       Context context, FragmentManager fragmentManager, String startDate,
                       String endDate) {
        this.dataModelList = dataModelLists;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @NonNull
    @Override
    public ViewInitializer onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.current_jobs_item_list, viewGroup, false);
        return new ViewInitializer(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewInitializer viewInitializer, final int position) {

        viewInitializer.projectName.setText(dataModelList.get(position).getProject_name());
        // A null or empty total counts as nothing recorded. Both branches set text, background and
        // color, because a recycled holder keeps the previous row's styling; resource 0 removes
        // the box.
        if (dataModelList.get(position).getTotal_time()==null||dataModelList.get(position).getTotal_time().equals("")) {
            viewInitializer.total_time.setText("Add Time");
            viewInitializer.total_time.setBackgroundResource(R.drawable.rounded_corner_box);
            viewInitializer.total_time.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            viewInitializer.total_time.setText(dataModelList.get(position).getTotal_time());
            viewInitializer.total_time.setBackgroundResource(0);
            viewInitializer.total_time.setTextColor(ContextCompat.getColor(context, R.color.primaryTextColor));
        }

        viewInitializer.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap inflates a new form and builds a new dialog, so no field values carry
                // over from an earlier dialog.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater.inflate(R.layout.activity_add_time_for_assigned_job, null, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view1);
                final AlertDialog dialog = builder.create();
                dialog.show();

                final EditText taskhr_edit = view1.findViewById(R.id.taskhr_edit);
                final EditText taskmin_edit = view1.findViewById(R.id.taskmin_edit);
                final EditText overhr_edit = view1.findViewById(R.id.overhr_edit);
                final EditText overmin_edit = view1.findViewById(R.id.overmin_edit);
                final EditText doublehr_edit = view1.findViewById(R.id.doublehr_edit);
                final EditText doublemin_edit = view1.findViewById(R.id.doublemin_edit);


                TextView project_spinner = view1.findViewById(R.id.project_spinner);
                final TextView task_date = view1.findViewById(R.id.task_date);
                final TextView task_time = view1.findViewById(R.id.task_time);

                Date cdate = new Date();
                Calendar date = Calendar.getInstance();
                date.setTime(cdate);

                // The date starts as today, in the getFormattedDate pattern. That same text is
                // later sent to the server as the date.
                task_date.setText(getFormattedDate(date));

                Date currentTime = Calendar.getInstance().getTime();
                // The start time is 24-hour and zero-padded, for example nine past eight in the
                // morning shows "08:09".
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String currentDateandTime = sdf.format(currentTime);
                task_time.setText(currentDateandTime);
                Log.e("time", "currentTime.getTime()" + currentDateandTime + "currentTime" + currentDateandTime);


                final EditText notes = view1.findViewById(R.id.notes);
                final TextView saving_time = view1.findViewById(R.id.saving_time);
                final LinearLayout container_id = view1.findViewById(R.id.container_id);

                Button save_time = view1.findViewById(R.id.save_time);

                // Only the minute fields get an InputFilterMinMax, with bounds "0" and "59"; the
                // hour fields have no filter.
                taskmin_edit.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59")});
                doublemin_edit.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59")});
                overmin_edit.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59")});

                taskhr_edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // When an hour field reaches two characters, focus jumps to its paired
                        // minute field. Typing "08" moves on, but a single "8" stays put.
                        if (charSequence.length() == 2) {
                            taskmin_edit.requestFocus();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                overhr_edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (charSequence.length() == 2) {
                            overmin_edit.requestFocus();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });


                doublehr_edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (charSequence.length() == 2) {
                            doublemin_edit.requestFocus();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });


                // The project is fixed to this row's project; the label only displays its name.
                project_spinner.setText(dataModelList.get(position).getProject_name());

                task_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Process to get Current Date
                        final Calendar c = Calendar.getInstance();
                        // The picker always opens at today's date, not at the date already shown
                        // in task_date.
                        int mYear = c.get(Calendar.YEAR);
                        int mMonth = c.get(Calendar.MONTH);
                        int mDay = c.get(Calendar.DAY_OF_MONTH);


                        // Launch Date Picker Dialog

                        DatePickerDialog dpd = new DatePickerDialog(context,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        // Display Selected date in text box
                                        Calendar selectedDate = Calendar.getInstance();
                                        // monthOfYear is zero-based, the same as Calendar's
                                        // months, so it is passed straight through.
                                        selectedDate.set(year, monthOfYear, dayOfMonth);

                                        task_date.setText(getFormattedDate(selectedDate));


                                    }
                                }, mYear, mMonth, mDay);

                        dpd.show();
                    }
                });


                task_time.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Process to get Current Time
                        final Calendar c = Calendar.getInstance();
                        // These adapter fields only hold the picker's starting values and are
                        // overwritten on each tap in any dialog.
                        mHour = c.get(Calendar.HOUR_OF_DAY);
                        mMinute = c.get(Calendar.MINUTE);

                        // Launch Time Picker Dialog
                        TimePickerDialog tpd = new TimePickerDialog(context,
                                new TimePickerDialog.OnTimeSetListener() {

                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay,
                                                          int minute) {
                                        // Display Selected time in textbox
                                        task_time.setText(hourOfDay + ":" + minute);
                                    }
                                }, mHour, mMinute, false);
                        tpd.show();
                    }
                });


                save_time.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View v) {

                        // Durations are joined as "hours:minutes" even when a field is blank, so
                        // an empty overtime form gives ":". Hours 2 and minutes 30 give "2:30",
                        // which is later sent as "2.30".
                        work_dur = taskhr_edit.getText().toString() + ":" + taskmin_edit.getText().toString();
                        overtime_dur = overhr_edit.getText().toString() + ":" + overmin_edit.getText().toString();
                        double_dur = doublehr_edit.getText().toString() + ":" + doublemin_edit.getText().toString();


                        Log.e("workDuration", work_dur);

                        // The check only needs the task hours or the task minutes to hold some
                        // text; overtime and double time may be left blank.
                        if (!TextUtils.isEmpty(taskhr_edit.getText().toString() + taskmin_edit.getText().toString())) {

                            // This call only starts the request. Because results are observed on
                            // the main thread, they arrive in a later message, so the visibility
                            // changes below always run before either callback.
                            saveAddedTime(dialog,
                                    viewInitializer,
                                    dataModelList.get(position).getProject_id(),
                                    notes.getText().toString(),
                                    task_date.getText().toString(),
                                    work_dur,
                                    overtime_dur,
                                    double_dur,
                                    saving_time,
                                    container_id,
                                    task_time.getText().toString()
                            );
                            // The form is hidden and a blinking saving label is shown while the
                            // request runs. A success dismisses the dialog; a response other than
                            // "1" or a failed request shows the form again.
                            container_id.setVisibility(View.GONE);
                            saving_time.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.blink);
                            saving_time.setAnimation(animation);
                            animation.start();
                        } else {
                            Toast.makeText(context, "Please enter task duration", Toast.LENGTH_SHORT).show();
                        }


                    }
                });


            }
        });

        viewInitializer.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProjectDetailsActivity.class);
                intent.putExtra("P_NAME", dataModelList.get(position).getProject_name());
                intent.putExtra("P_ID", dataModelList.get(position).getProject_id());
                context.startActivity(intent);

            }
        });

        viewInitializer.total_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, JobTimeScreen.class);
                intent.putExtra("job_id", dataModelList.get(position).getProject_id());
                intent.putExtra("sDate", startDate);
                intent.putExtra("eDate", endDate);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Formats with the weekday name, a two-digit day, the short month name and a four-digit year.
     * The names follow the device's default locale, because no locale is given.
     */
    public String getFormattedDate(Calendar calendar) {

        return new SimpleDateFormat("EEEE, dd MMM yyyy").format(calendar.getTime());
    }

    /**
     * Written by every save click just before saveAddedTime and read only there, so every dialog
     * overwrites the same fields.
     */
    String work_dur, overtime_dur, double_dur;
    private int mHour, mMinute;

    private void saveAddedTime(final AlertDialog dialog, final ViewInitializer holder, String projectid, String notes, String date, String worktime, String overtime, String doubletime, final TextView savingTime, final LinearLayout container, String time) {
        // Logs the values as they will be sent, with ":" already replaced by ".".
        Log.e("double->>", "worktime" + worktime.replace(":", ".") + "overtime" + overtime.replace(":", ".") + "doubletime" + doubletime.replace(":", ".") + "notes" + notes + time);

        try {
            // A new service and a new CompositeDisposable are created for each save.
            ApiInterface apiService =
                    ApiClient.getClient().create(ApiInterface.class);

            CompositeDisposable disposable = new CompositeDisposable();

            disposable.add(
                    apiService.uploadProjectTime(
                            UserPreferences.getUserPreferences().getString(context, Constant.USER_ID),
                            projectid,
                            notes,
                            date,
                            worktime.replace(":", "."),
                            overtime.replace(":", "."),
                            doubletime.replace(":", "."),
                            time)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())

                            .subscribeWith(new DisposableSingleObserver<CommonResponse>() {
                                @Override
                                public void onSuccess(CommonResponse success) {

                                    // Only the exact string "1" counts as success.
                                    if (success.getSuccess().equals("1")) {


                                        dialog.dismiss();
                                        savingTime.clearAnimation();
                                        // Only the styling of the row's total_time changes here;
                                        // its text stays as it was when the row was bound.
                                        holder.total_time.setBackgroundResource(0);
                                        holder.total_time.setTextColor(ContextCompat.getColor(context, R.color.primaryTextColor));
                                        Toast.makeText(context, "Time recorded successfully", Toast.LENGTH_SHORT).show();

                                    } else {

                                        // Any other reply brings the form back, and the values
                                        // typed so far are still in its fields, so the user can
                                        // save again.
                                        savingTime.clearAnimation();
                                        savingTime.setVisibility(View.GONE);
                                        container.setVisibility(View.VISIBLE);
                                        Toast.makeText(context, "Updation Failed, Try again!", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request, such as a network or parsing error, gets
                                    // the same recovery as a rejected reply.
                                    Log.e("onError", "onError: " + e.getMessage());
                                    savingTime.clearAnimation();
                                    savingTime.setVisibility(View.GONE);
                                    container.setVisibility(View.VISIBLE);
                                    Toast.makeText(context, "Updation Failed, Try again!", Toast.LENGTH_SHORT).show();

                                }
                            })
            );


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Updation Failed, Try again!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return dataModelList.size();
    }

    private void switchFragment(Fragment fragment) {

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Looks up the card's child views once per inflated row, so each bind only sets listeners and
     * values.
     */
    class ViewInitializer extends RecyclerView.ViewHolder {
        TextView projectName;
        CardView itemLayout;
        TextView total_time;
        ImageView detail, task_info;


        LinearLayout today_layout;
        TextView today_date, today_time;


        ViewInitializer(@NonNull View itemView) {
            super(itemView);
            projectName = itemView.findViewById(R.id.projectName);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            total_time = itemView.findViewById(R.id.total_time);
            detail = itemView.findViewById(R.id.detail);

            today_layout = itemView.findViewById(R.id.today_layout);
            today_date = itemView.findViewById(R.id.todays_date);
            today_time = itemView.findViewById(R.id.todays_time);

        }
    }

}
