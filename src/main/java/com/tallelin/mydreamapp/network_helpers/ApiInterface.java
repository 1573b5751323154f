/*
 * Declares the server's endpoints for Retrofit, which builds the implementation from ApiClient's
 * instance. Each call returns an RxJava Single that sends nothing until it is subscribed to, then
 * yields one parsed answer or an error. All calls but pnp_crew are form-encoded POSTs whose @Field
 * names become the form keys, so those names must match what the server reads. Gson parses the
 * answers into the model classes, and several endpoints share LoginDataModel because they answer
 * with a project list.
 */
package com.tallelin.mydreamapp.network_helpers;

import com.tallelin.mydreamapp.model.CommonResponse;
import com.tallelin.mydreamapp.model.ExpensesListModel;
import com.tallelin.mydreamapp.model.JobTimeModel;
import com.tallelin.mydreamapp.model.LoginDataModel;
import com.tallelin.mydreamapp.model.PNPList;
import com.tallelin.mydreamapp.model.ReportDataModel;
import com.tallelin.mydreamapp.model.TaskListModel;

import io.reactivex.Single;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The server's calls. Dates go as "yyyy-MM-dd", or "0" for no bound.
 */
public interface ApiInterface {

    /**
     * LoginActivity passes "0" for both sDate and eDate, so the projects returned with the sign-in
     * have no date limit.
     */
    @FormUrlEncoded
    @POST("login")
    Single<LoginDataModel> getLogin(@Field("email") String email, @Field("password") String password,
                                    @Field("sDate") String sDate, @Field("eDate") String eDate);

    /**
     * Search identifies the user by the stored email and password rather than by user id, and
     * sends the search text as key.
     */
    @FormUrlEncoded
    @POST("search")
    Single<LoginDataModel> getSearchResult(@Field("login_id") String loginId, @Field("login_pass") String loginPass,
                                           @Field("key") String key);

    /**
     * Returns the same project-list shape as login, limited to the dates given, for the user id
     * stored at sign-in.
     */
    @FormUrlEncoded
    @POST("jobs_date_wise")
    Single<LoginDataModel> getJobDateWise(@Field("user_id") String userId, @Field("sDate") String sDate,
                                          @Field("eDate") String eDate);

    /**
     * Asks for one job's time entries by user and job id within the date bounds, and answers with
     * a JobTimeModel.
     */
    @FormUrlEncoded
    @POST("job_time")
    Single<JobTimeModel> getJOBTIME(@Field("user_id") String userId, @Field("job_id") String jobId,
                                    @Field("sDate") String sDate, @Field("eDate") String eDate);

    /**
     * Work time, overtime, double time and time are separate strings; nothing here checks their
     * format.
     */
    @FormUrlEncoded
    @POST("upload_time")
    Single<CommonResponse> uploadProjectTime(@Field("user_id") String userId, @Field("project_id") String projectId,
                                             @Field("notes") String notes, @Field("date") String date,
                                             @Field("worktime") String worktime, @Field("overtime") String overtime,
                                             @Field("doubletime") String doubletime, @Field("time") String time);

    /**
     * Lists jobs by email and password, like login; the expense lines of one job then come from
     * expenses by user and job id.
     */
    @FormUrlEncoded
    @POST("expenses_list")
    Single<LoginDataModel> getExpensesList(@Field("email") String email, @Field("password") String password,
                                           @Field("sDate") String sDate, @Field("eDate") String eDate);

    @FormUrlEncoded
    @POST("expenses")
    Single<ExpensesListModel> getExpenses(@Field("user_id") String userId, @Field("job_id") String jobId,
                                          @Field("sDate") String sDate, @Field("eDate") String eDate);

    /**
     * Lists jobs by email and password; one job's reports then come from reports by user and job
     * id.
     */
    @FormUrlEncoded
    @POST("report_list")
    Single<LoginDataModel> getReportList(@Field("email") String email, @Field("password") String password,
                                         @Field("sDate") String sDate, @Field("eDate") String eDate);

    @FormUrlEncoded
    @POST("reports")
    Single<ReportDataModel> getReports(@Field("user_id") String userId, @Field("job_id") String jobId,
                                       @Field("sDate") String sDate, @Field("eDate") String eDate);

    @GET("pnp_crew")
    Single<PNPList> getPnpCrew();

    @FormUrlEncoded
    @POST("notifications")
    Single<LoginDataModel> getNotification(@Field("user_id") String userId);

    /**
     * Takes both user and project id and answers with the shared project-list shape.
     */
    @FormUrlEncoded
    @POST("notification_destroy")
    Single<LoginDataModel> getNotification_Destroy(@Field("user_id") String userId, @Field("project_id") String projectId);

    @FormUrlEncoded
    @POST("tasks")
    Single<TaskListModel> getTasks(@Field("user_id") String userId, @Field("project_id") String projectId);

    /**
     * AddEditTaskActivity sends this same call to add a task and to edit one; no task id is sent.
     */
    @FormUrlEncoded
    @POST("save_task")
    Single<CommonResponse> saveTask(@Field("user_id") String userId, @Field("project_name") String projectName,
                                    @Field("task_name") String taskName, @Field("notes") String notes,
                                    @Field("time") String time);

    @FormUrlEncoded
    @POST("add_expense")
    Single<CommonResponse> addExpense(@Field("user_id") String userId, @Field("project_name") String projectName,
                                      @Field("expense_name") String expenseName, @Field("amount") String amount,
                                      @Field("date") String date);

    /**
     * Only the project name and the text are sent; no images go with this call.
     */
    @FormUrlEncoded
    @POST("upload_report")
    Single<CommonResponse> uploadReport(@Field("user_id") String userId, @Field("project_name") String projectName,
                                        @Field("about_report") String aboutReport);
}
