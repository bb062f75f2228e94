/*
 * Shows the current user's thread of "User"-type comments from the local SQLite store and lets
 * them add new ones. onCreate builds the database helper before initControls, which loads the user
 * and expert photo URLs, wires the views and then fills the list. Sending first saves the text as
 * a local row with comment id 0. When online, a background thread posts each such row to the
 * server, writes the server's reply back into that row, and posts updateLisView to the UI-thread
 * handler to rebuild the list. When offline, the list is rebuilt at once and the row waits for a
 * later send.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrobex.dao.sqlite.SqliteCommentDAO;
import com.zalrobex.database.CommentMessageAdapter;
import com.zalrobex.database.Database;
import com.zalrobex.http.RestClient;
import com.zalrobex.model.Comments;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.Log;
import org.json.JSONObject;

public class AskTheExperts extends Activity implements View.OnClickListener {

    private Button imageButtonHome = null;
    private ListView listMessages = null;
    private ZalroBexData zalroBexData = null;
    /**
     * One entry per shown comment, cleared and rebuilt on each load. Each entry copies the photo
     * URL and type chosen at build time.
     */
    private ArrayList<CommentsListData.MyData> expertComments = new ArrayList<>();
    /**
     * Filled by getUserProfileData and left empty when no profile row is found. expertPhotoUrl
     * below works the same way through getExpertProfileData.
     */
    private String userPhotoUrl = "";
    private String expertPhotoUrl = "";
    private CommentMessageAdapter commentMessageAdapter = null;
    private String photoUrl = null;
    private String commentDisplayDate;
    private String photoType;
    private Collection<Comments> commentsCollection;
    private String response = null;
    private EditText editTextNewComment = null;
    private Button buttonSend = null;
    /**
     * Created on the UI thread before each upload thread starts. The worker sends it an empty
     * message 0 once its upload pass returns.
     */
    private Handler messageHandler = null;
    /**
     * These fields hold the most recent server reply parsed by the upload thread. They are
     * overwritten for each uploaded row and then copied into the local table.
     */
    int authorId;
    int cmtId;
    String repToId = null;
    String cmtCreatedAt = null;
    String cmtType = null;
    String cmtUpdatedAt = null;
    String content = null;
    String targetDt = null;
    String deletedAt = null;
    int cmtUserId = 0;
    private static final String USER = "User";
    /**
     * Highlight flags handed to the adapter alongside expertComments. The flag for row i is set in
     * the same loop pass that builds row i.
     */
    public ArrayList<Boolean> itemSelected = new ArrayList<>();
    boolean needsFollowUp;
    boolean readByUser;
    private TextView tvateHdr;
    /**
     * Built when the activity is constructed on the main thread, so runnables the worker thread
     * posts here run on the UI thread and may touch views.
     */
    private final Handler handler = new Handler();
    private Database db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.asktheexpert);
        zalroBexData = new ZalroBexData(this);
        // Created before initControls because the profile lookups, the comment load and the send
        // path all use it.
        db = new Database(AskTheExperts.this);
        initControls();
    }

    private void initControls() {
        try {

            // The flag is cleared before the dialog is shown, so the intro dialog appears only on
            // the first visit.
            if (PreferenceData.getFirstTimeClickOnAskTheExpert(AskTheExperts.this)) {
                PreferenceData.setFirstTimeClickOnAskTheExpert(AskTheExperts.this, false);
                CustomConfirmOkDialog askTheExpertDialog = new CustomConfirmOkDialog(AskTheExperts.this, R.style.CustomDialogTheme, 15, getString(R.string.ui_ask_the_expert_first_time));
                askTheExpertDialog.show();
            }


            if (SendDataToServer.mpInterface != null) {
                SendDataToServer.mpInterface.stop();
            }


            // Both photo URLs must be loaded before getAllExpertsCommentsData runs, since each
            // list row copies the URL at the moment it is built.
            getUserProfileData();
            getExpertProfileData();

            imageButtonHome = (Button) findViewById(R.id.imageButtonHome);
            imageButtonHome.setOnClickListener(this);

            buttonSend = (Button) findViewById(R.id.buttonSend);
            buttonSend.setOnClickListener(this);
            buttonSend.setTypeface(ConstantVariables.tf, Typeface.BOLD);

            editTextNewComment = (EditText) findViewById(R.id.editTextNewComment);
            editTextNewComment.setTypeface(ConstantVariables.tf);

            listMessages = (ListView) findViewById(R.id.listMessages);

            tvateHdr = (TextView) findViewById(R.id.tvateHdr);
            tvateHdr.setTypeface(ConstantVariables.tf, Typeface.BOLD);

            // The send button is visible only while the input has focus. onClick clears that focus
            // after a send, which hides the button again.
            editTextNewComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        buttonSend.setVisibility(View.VISIBLE);
                    } else {
                        buttonSend.setVisibility(View.INVISIBLE);
                    }
                }
            });

            getAllExpertsCommentsData();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Reads every local comment of type User and maps each one to a row. The avatar is the expert
     * photo when the author id differs from the current user id, otherwise the user photo. The
     * created-at date is reformatted from the GMT pattern to the day.month pattern. When there are
     * no comments the adapter is left unset; after updateLisView has cleared it, this leaves the
     * list empty.
     */
    private void getAllExpertsCommentsData() {
        try {
            expertComments.clear();
            zalroBexData.setCurrentYear();

            commentMessageAdapter = new CommentMessageAdapter(AskTheExperts.this);

            SqliteCommentDAO commentDao = new SqliteCommentDAO(db);
            commentsCollection = commentDao.fetchCommentsOfType(USER);


            Iterator<Comments> commentsIterator = commentsCollection.iterator();

            Log.i("AskTheExpert", "Available Comments = " + commentsCollection.size());

            Comments commentsCurrent = null;


            // The first element is read before the loop, and each pass advances at its end. This
            // keeps the size-bounded index and the iterator in step, and the size check below
            // keeps the null start value from being used.
            if (commentsIterator.hasNext()) {
                commentsCurrent = commentsIterator.next();
            }

            if (commentsCollection.size() != 0) {
                for (int i = 0; i < commentsCollection.size(); i++) {
                    itemSelected.add(i, false);

                    // Example: with current user id 42, a comment by author 42 gets userPhotoUrl
                    // and type "user", while author 7 gets expertPhotoUrl and type "expert".
                    if (commentsCurrent.getAuthorId() != PreferenceData.getUserId(AskTheExperts.this)) {
                        photoUrl = expertPhotoUrl;
                        photoType = "expert";

                    } else {
                        photoUrl = userPhotoUrl;
                        photoType = "user";
                    }

                    commentDisplayDate = DateConverter.convert(commentsCurrent.getCreatedAt(), ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_IN_DOT_FORMAT_D_M);

                    // The read flag is stored as the text "true" or "false", and the attached
                    // image URL is trimmed of surrounding spaces.
                    expertComments.add(new CommentsListData.MyData(commentsCurrent.getLocalId(), photoUrl, commentsCurrent.getContent(), commentDisplayDate, Boolean.toString(commentsCurrent.isReadByUser()), commentsCurrent.getCommentImageUrl().trim(), photoType));

                    // Highlight unread comments written by an expert
                    if (!commentsCurrent.isReadByUser()) {
                        if (commentsCurrent.getAuthorId() != PreferenceData.getUserId(AskTheExperts.this)) {
                            // A comment with author id 0 is never highlighted, even when it is
                            // unread.
                            if (commentsCurrent.getAuthorId() != 0) {
                                itemSelected.set(i, true);
                            }
                        }
                    }

                    if (commentsIterator.hasNext()) {
                        commentsCurrent = commentsIterator.next();
                    }
                }
                // The adapter is set only when at least one comment exists.
                commentMessageAdapter.SetCommentsData(expertComments, itemSelected);

                listMessages.setAdapter(commentMessageAdapter);
                commentMessageAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {

                case R.id.imageButtonHome:
                    goHome();
                    break;

                case R.id.buttonSend:
                    // Hides the keyboard and moves focus to the list, so the focus listener hides
                    // the send button before the comment is saved.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextNewComment.getWindowToken(), 0);

                    listMessages.requestFocus();
                    editTextNewComment.clearFocus();
                    addDetailsToCommentsTable();

                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a running Home instance and finishes the activities above it,
     * this one included.
     */
    private void goHome() {
        try {
            Intent i = new Intent(AskTheExperts.this, Home.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the database, reads photo_url from the first profile row for the current user id, then
     * closes the cursor and the database. With no rows, userPhotoUrl keeps its empty default.
     */
    private void getUserProfileData() {
        try {

            db.OpenDatabase();

            Cursor cursor = db.getUserDetails(PreferenceData.getUserId(AskTheExperts.this));
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    userPhotoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
                }
            }

            if (cursor != null)
                cursor.close();
            if (db != null)
                db.closeDatabase();


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Looks up the expert profile keyed by the current user's id, using the same open, read and
     * close pattern as getUserProfileData.
     */
    private void getExpertProfileData() {
        try {

            db.OpenDatabase();


            Cursor cursor = db.getExpertDetails(PreferenceData.getUserId(AskTheExperts.this));
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    expertPhotoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
                }
            }

            if (cursor != null)
                cursor.close();
            if (db != null)
                db.closeDatabase();


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Only an exact empty string is rejected with a toast, so text made only of spaces is still
     * saved. With no authentication token, a sign-in dialog is shown and nothing is stored.
     */
    private void addDetailsToCommentsTable() {
        try {
            if (editTextNewComment.getText().toString().length() != 0) {


                if (PreferenceData.getAuthenticationToken(AskTheExperts.this).length() != 0) {

                    db.OpenDatabase();

                    // Arguments follow the order of UpdateTempCommentsTable below, without the
                    // local id. A comment id of 0 marks the row as unsent, and the current user is
                    // both the commentable id and the author.
                    db.AddTempCommentsTable(AskTheExperts.this, "", false, Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT), "User",
                            Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT), PreferenceData.getUserId(AskTheExperts.this), false, 0, editTextNewComment.getText().toString(), "", PreferenceData.getUserId(AskTheExperts.this), "");

                    if (db != null)
                        db.closeDatabase();


                    // The comment is saved locally in both branches before the text is cleared.
                    // Online, the background upload refreshes the list when it finishes; offline,
                    // the list is refreshed right away so the new row shows.
                    if (InternetConnectionChangeReceiver.CheckInternetConnection(AskTheExperts.this)) {
                        editTextNewComment.setText("");
                        sendAskMessageToAskTheExperts();
                    } else {

                        editTextNewComment.setText("");
                        // removeCallbacks drops any refresh still queued, so at most one pending
                        // rebuild remains.
                        handler.removeCallbacks(updateLisView);
                        handler.post(updateLisView);
                    }
                } else {
                    CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(AskTheExperts.this, R.style.CustomDialogTheme, 0, getString(R.string.ui_signin_error));
                    dialog.show();
                }

            } else {
                Toast.makeText(AskTheExperts.this, getString(R.string.ui_blank_comment), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    private void sendAskMessageToAskTheExperts() {
        try {
            // The worker uploads, then signals messageHandler. Any exception thrown in the thread
            // is swallowed silently.
            Thread opThread = new Thread() {
                @Override
                public void run() {
                    try {
                        sendAskToExpertAdviceToServer();
                        messageHandler.sendEmptyMessage(0);
                    } catch (Exception ex) {

                    }
                }
            };
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        super.handleMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            // Started once the handler exists, so the thread never sends to a null one.
            opThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each row still at comment id 0, posts the JSON {"authentication_token": token,
     * "comment": {"content", "created_at"}} to Urls.GET_COMMENT_ACCESS. A successful reply is
     * written back into the same local row. After all rows are handled, a list refresh is posted;
     * with no rows, no refresh happens. An exception stops the remaining rows, but rows already
     * updated keep their server data.
     */
    private synchronized void sendAskToExpertAdviceToServer() {
        try {
            SqliteCommentDAO commentDao = new SqliteCommentDAO(db);
            // Fetches every row still at comment id 0. This includes comments saved while offline,
            // so each send also uploads those. One send at a time, so a row is not sent twice.
            Collection<Comments> commentsCollection = commentDao.fetchCommentsDataByCommentId(0);
            Iterator<Comments> commentIterator = commentsCollection.iterator();

            Log.i("Jrnl_Default.loadMealData()", "Expert comments = " + commentsCollection.size());

            Comments commentCurrent = null;

            if (commentsCollection.size() != 0) {
                for (int i = 0; i < commentsCollection.size(); i++) {


                    JSONObject commentJsonObj = new JSONObject();
                    JSONObject commentData = new JSONObject();


                    // Uses the same iterator and size pattern as the load loop: one element is
                    // taken per pass.
                    if (commentIterator.hasNext()) {
                        commentCurrent = commentIterator.next();
                    }

                    commentData.put("content", commentCurrent.getContent());
                    commentData.put("created_at", commentCurrent.getCreatedAt());

                    commentJsonObj.put("authentication_token", PreferenceData.getAuthenticationToken(AskTheExperts.this));
                    commentJsonObj.put("comment", commentData);

                    RestClient client = new RestClient(Urls.GET_COMMENT_ACCESS);
                    response = client.postDataToServer(commentJsonObj);


                    // This exact timeout text, compared ignoring case, posts the error dialog and
                    // leaves the row at id 0. The loop then goes on to the next row.
                    if (response.equalsIgnoreCase("Connection timeout.Please try after sometime.")) {
                        handler.removeCallbacks(showErrorToUI);
                        handler.post(showErrorToUI);
                    } else {

                        // getJSONObject and getInt throw when a key is missing or has the wrong
                        // type. The outer catch then ends the whole pass.
                        JSONObject replyObj = new JSONObject(response);

                        repToId = replyObj.getJSONObject("comment").getString("reply_to_id");
                        readByUser = replyObj.getJSONObject("comment").getBoolean("read_by_user");
                        cmtCreatedAt = replyObj.getJSONObject("comment").getString("created_at");
                        // A trailing Z becomes +00:00, so a value ending in ...:05Z ends in
                        // ...:05+00:00. This is applied to created_at, updated_at and target_date.
                        cmtCreatedAt = cmtCreatedAt.replace("Z", "+00:00");
                        cmtType = replyObj.getJSONObject("comment").getString("commentable_type");
                        cmtUpdatedAt = replyObj.getJSONObject("comment").getString("updated_at");
                        cmtUpdatedAt = cmtUpdatedAt.replace("Z", "+00:00");
                        cmtUserId = replyObj.getJSONObject("comment").getInt("commentable_id");
                        needsFollowUp = replyObj.getJSONObject("comment").getBoolean("needs_followup");
                        content = replyObj.getJSONObject("comment").getString("content");
                        cmtId = replyObj.getJSONObject("comment").getInt("id");
                        targetDt = replyObj.getJSONObject("comment").getString("target_date");
                        targetDt = targetDt.replace("Z", "+00:00");
                        authorId = replyObj.getJSONObject("comment").getInt("author_id");


                        // The database is reopened for each reply because every update closes it
                        // again.
                        db.OpenDatabase();

                        // Matched by the local id of the row that was sent. Writing the server's
                        // nonzero id takes the row out of the id-0 set, so later sends skip it.
                        db.UpdateTempCommentsTable(AskTheExperts.this, commentCurrent.getLocalId(), repToId, readByUser, cmtCreatedAt,
                                cmtType, cmtUpdatedAt, cmtUserId, needsFollowUp, cmtId, content, targetDt, authorId, "");

                        if (db != null)
                            db.closeDatabase();

                    }
                }

                handler.removeCallbacks(updateLisView);
                handler.post(updateLisView);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Runs on the UI thread through handler. It dismisses any custom progress dialog, then shows
     * the connection-timeout dialog.
     */
    private Runnable showErrorToUI = new Runnable() {
        @Override
        public void run() {

            try {
                Utility.dismissCustomProgressDialog();
                CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(AskTheExperts.this, R.style.CustomDialogTheme, 5, getString(R.string.connectionTimeoutError));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Detaches the adapter first, so the list ends up empty if the reload finds no comments or
     * fails before setting a new adapter.
     */
    private Runnable updateLisView = new Runnable() {
        @Override
        public void run() {
            try {
                listMessages.setAdapter(null);
                getAllExpertsCommentsData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
