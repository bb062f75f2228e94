/*
 * Builds one meal record from the form and writes it to the local database, either as a new row or
 * over the row being edited. onCreate opens the Database and builds one input row per active
 * variable with addTrackRows; in edit mode it then fills the form with loadMeal, which needs those
 * rows to exist already. The meal time is kept twice: date is the string that is saved, and
 * mealTime is the Calendar the pickers start from. showDate brings mealTime and the label in line
 * with date. saveMeal checks every value before it writes anything, then adds or updates and, for
 * a new meal, may start an upload.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrobex.dao.sqlite.SqliteTrackMealDAO;
import com.zalrobex.dao.sqlite.SqliteTrackVarDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.SDImageLoader;
import com.zalrobex.model.TVariable;
import com.zalrobex.model.TrackMeal;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.CustomDialog;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adds a meal, or edits the meal whose local id comes in the extra "EMAutoInc": title,
 * description, date and time, a photo from the gallery and the values of the active trackable
 * variables. The meal counterpart of AddExercise.
 */
public class AddMeal extends Activity implements View.OnClickListener {

	/**
	 * DATE_DIALOG_ID and TIME_DIALOG_ID are showDialog ids handled by onCreateDialog; PICK_IMAGE
	 * is the request code that onActivityResult checks.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private static final int TIME_DIALOG_ID = 2;
	private static final int PICK_IMAGE = 3;

	private EditText editTextMealTitle, editTextMealDescription;
	private TextView textViewTimeStamp;
	private ImageView imageCaptured;
	private Button buttonAdd, buttonDone;
	private LinearLayout llAvailTrks;
	private Database db;
	/**
	 * gotAutoInc is the local row id from the extra, or -1 when adding; gotMealId and gotRating
	 * come from the stored row and are passed back unchanged on update.
	 */
	private int gotAutoInc, gotMealId, gotRating;
	/** The meal time in DATE_IN_GMT_FORMAT. */
	private String date;
	/**
	 * Stays "" when there is no photo; a stored value starting with "http" is kept but not loaded
	 * into the view.
	 */
	private String imagePath = "";
	/**
	 * Starts at the current time; showDate resets it from date, and the pickers read and change
	 * it.
	 */
	private final Calendar mealTime = Calendar.getInstance();
	/**
	 * trackVars, trackValues and trackRowIds are parallel: index i holds one active variable, its
	 * input field and, when editing, the id of its stored value row (0 if none).
	 */
	private final ArrayList<TVariable> trackVars = new ArrayList<TVariable>();
	private final ArrayList<EditText> trackValues = new ArrayList<EditText>();
	private int[] trackRowIds;
	private String[] mealTitles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addmeal_small);
		db = new Database(this);
		db.OpenDatabase();

		// The flag is cleared before the dialog is shown, so the hint appears only once.
		if (PreferenceData.getFirstTimeClickOnAddMeal(this)) {
			PreferenceData.setFirstTimeClickOnAddMeal(this, false);
			new CustomConfirmOkDialog(this, R.style.CustomDialogTheme, 14,
					getString(R.string.ui_add_meal_first_time)).show();
		}
		// Ready-made titles for the buttonOpenPopup list; the one chosen is copied into the title
		// field, where it can still be edited.
		mealTitles = new String[] { getString(R.string.breakfast), getString(R.string.lunch),
				getString(R.string.dinner), getString(R.string.snack),
				getString(R.string.supper), getString(R.string.supplement) };

		editTextMealTitle = (EditText) findViewById(R.id.editTextMealTitle);
		editTextMealDescription = (EditText) findViewById(R.id.editTextMealDescription);
		textViewTimeStamp = (TextView) findViewById(R.id.textViewTimeStamp);
		imageCaptured = (ImageView) findViewById(R.id.imageCaptured);
		llAvailTrks = (LinearLayout) findViewById(R.id.llAvailTrks);
		buttonAdd = (Button) findViewById(R.id.buttonAdd);
		buttonDone = (Button) findViewById(R.id.btneditmealdone);
		TextView header = (TextView) findViewById(R.id.tvmealmainheader);
		LinearLayout llBtnDel = (LinearLayout) findViewById(R.id.llbtnDel);
		// Every listed view goes to onClick, which tells them apart by id.
		int[] clickable = { R.id.buttonOpenPopup, R.id.textViewTimeStamp, R.id.imageCaptured,
				R.id.imageButtonHome, R.id.btneditmealCancel, R.id.buttonAdd,
				R.id.btneditmealdone, R.id.buttonDelete };
		for (int id : clickable)
			findViewById(id).setOnClickListener(this);

		// Must run before loadMeal, which matches stored values against trackVars and writes into
		// trackRowIds.
		addTrackRows();
		// -1, which is also what a missing extra gives, means a new meal; any other value is the
		// local row id to edit.
		gotAutoInc = getIntent().getIntExtra("EMAutoInc", -1);
		if (gotAutoInc == -1) {
			header.setText(R.string.ui_lbl_addmeal);
			date = Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT);
			llBtnDel.setVisibility(View.GONE);
			buttonDone.setVisibility(View.GONE);
		} else {
			header.setText(R.string.ui_ml_edit);
			loadMeal();
			buttonAdd.setVisibility(View.GONE);
			buttonDone.setVisibility(View.VISIBLE);
			llBtnDel.setVisibility(View.VISIBLE);
		}
		// Both branches have set date by now; parsing it here lets the pickers open on the meal's
		// day and time.
		showDate();
	}

	/** One row per active trackable variable. */
	private void addTrackRows() {
		try {
			// If the fetch fails, the rows built so far are kept and the error is only logged.
			for (TVariable tv : new SqliteTrackVarDAO(db).fetchAllTrackVar(PreferenceData.getUserId(this))) {
				if (!tv.isActive())
					continue;
				View row = getLayoutInflater().inflate(R.layout.edittrackrow, llAvailTrks, false);
				((TextView) row.findViewById(R.id.tvtrkTitle)).setText(tv.getTitle());
				((TextView) row.findViewById(R.id.tvtrkUnit)).setText(tv.getUnit());
				trackVars.add(tv);
				trackValues.add((EditText) row.findViewById(R.id.ettrkVal));
				llAvailTrks.addView(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sized after the loop, so it matches trackVars even when the fetch stopped part way; for
		// a new meal every entry stays 0.
		trackRowIds = new int[trackVars.size()];
	}

	private void loadMeal() {
		// The stored row comes back as strings: date, image path, title, description, server meal
		// id and rating, in that order.
		String[] meal = db.getEditMeal(gotAutoInc);
		date = meal[0];
		// A null path becomes "", so the checks below and saveMeal never see null.
		imagePath = meal[1] == null ? "" : meal[1];
		editTextMealTitle.setText(meal[2]);
		editTextMealDescription.setText(meal[3]);
		gotMealId = Integer.parseInt(meal[4]);
		gotRating = Integer.parseInt(meal[5]);
		// Only a local file is decoded, as a thumbnail at a quarter of each side.
		if (imagePath.length() > 0 && !imagePath.startsWith("http"))
			new SDImageLoader().load(imagePath, imageCaptured, 4);
		try {
			// Each stored value is matched to a row by comparing the variable id as text; a value
			// whose variable has no row matches nothing and is skipped.
			for (TrackMeal tm : new SqliteTrackMealDAO(db).fetchTrackMeal(gotAutoInc)) {
				for (int i = 0; i < trackVars.size(); i++) {
					if (String.valueOf(trackVars.get(i).getId()).equals(tm.getTm_var_id())) {
						// Remembered so that saveMeal updates this value row instead of adding a
						// new one.
						trackRowIds[i] = tm.getTmid();
						// Values are stored as doubles in text and are shown cut to an int, so
						// "72.9" shows as 72; a negative value, such as the -1 saved for an empty
						// field, leaves the field blank.
						int value = (int) Double.parseDouble(tm.getValue());
						if (value >= 0)
							trackValues.get(i).setText(String.valueOf(value));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDate() {
		try {
			// If the string does not parse, mealTime and the label stay as they were and the error
			// is only logged.
			mealTime.setTime(new SimpleDateFormat(ConstantVariables.DATE_IN_GMT_FORMAT).parse(date));
			textViewTimeStamp.setText(DateConverter.convert(date, ConstantVariables.DATE_IN_GMT_FORMAT,
					ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonHome:
		case R.id.btneditmealCancel:
			finish();
			break;
		case R.id.buttonOpenPopup:
			new AlertDialog.Builder(this).setItems(mealTitles, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					editTextMealTitle.setText(mealTitles[item]);
				}
			}).show();
			break;
		case R.id.textViewTimeStamp:
			// Choosing a date opens the time dialog from dateListener, so the two pickers act as
			// one step.
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.imageCaptured:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			break;
		case R.id.buttonAdd:
		case R.id.btneditmealdone:
			// Both buttons call saveMeal, which chooses between add and update from gotAutoInc.
			saveMeal();
			break;
		case R.id.buttonDelete:
			new CustomDialog(this, R.style.CustomDialogTheme,
					getString(R.string.ui_delete_confirmation), 8, gotMealId, gotAutoInc).show();
			break;
		}
	}

	/**
	 * Copies the chosen picture under ConstantVariables.SDCARD_PATH, where the upload takes it
	 * from, and shows it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or missing data leaves imagePath unchanged.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null)
			return;
		try {
			String picked = new SendDataToServer(this).getRealPathFromURI(data.getData());
			File dir = new File(Environment.getExternalStorageDirectory(), ConstantVariables.SDCARD_DIR);
			dir.mkdirs();
			// The name is based on the time, so every pick gets its own file and an earlier copy
			// is not overwritten.
			File copy = new File(dir, "meal_" + System.currentTimeMillis() + ".jpg");
			InputStream in = new FileInputStream(picked);
			OutputStream out = new FileOutputStream(copy);
			Utils.CopyStream(in, out);
			in.close();
			out.close();
			// Set only after the copy has succeeded; on any failure imagePath keeps its old value.
			imagePath = copy.getAbsolutePath();
			new SDImageLoader().load(imagePath, imageCaptured, 4);
		} catch (Exception e) {
			e.printStackTrace();
			Utility.callToastMessage(getString(R.string.ui_need_sdcard_error_message));
		}
	}

	private void saveMeal() {
		// A blank or spaces-only title stops the save with a toast, and nothing is written.
		String title = editTextMealTitle.getText().toString().trim();
		if (title.length() == 0) {
			Utility.callToastMessage(getString(R.string.ui_meal_title_blank_error));
			return;
		}
		int[] varIds = new int[trackVars.size()];
		int[] values = new int[trackVars.size()];
		boolean[] active = new boolean[trackVars.size()];
		// All rows are checked before any write, so one bad value means nothing is saved.
		for (int i = 0; i < trackVars.size(); i++) {
			TVariable tv = trackVars.get(i);
			String text = trackValues.get(i).getText().toString().trim();
			varIds[i] = tv.getId();
			active[i] = true;
			// An empty field is stored as -1, which the upload sends as null.
			values[i] = -1;
			if (text.length() == 0)
				continue;
			try {
				// Only whole numbers pass, so "7.5" fails Integer.parseInt and gets the same
				// out-of-range toast. The bounds are inclusive: with min "0" and max "300", "300"
				// passes and "350" is refused.
				values[i] = Integer.parseInt(text);
				if (values[i] < Double.parseDouble(tv.getMin_val()) || values[i] > Double.parseDouble(tv.getMax_val()))
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				Utility.callToastMessage(tv.getTitle() + ": " + getString(R.string.track_out_range));
				return;
			}
		}
		String description = editTextMealDescription.getText().toString().trim();
		String now = Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT);
		if (gotAutoInc == -1) {
			long localId = db.AddTempMealTable(this, 0, title, description, date, now, date, "0",
					imagePath, imagePath, 0, 0);
			// localId links each new value row to the meal that was just added.
			db.AddTrackValues(this, 0, localId, varIds, now, now, 0, values, active);
			Utility.callToastMessage(getString(R.string.ui_meal_addded_to_database));
			// The upload starts at once only when the device is online and a token is stored;
			// otherwise the meal waits for a later sync.
			if (InternetConnectionChangeReceiver.CheckInternetConnection(this)
					&& PreferenceData.getAuthenticationToken(this).length() != 0)
				new SendDataToServer(this).PostDataToServer();
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing Jrnl_Default and closes the screens
			// above it.
			startActivity(new Intent(this, Jrnl_Default.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			// User id 0 marks the meal for upload at the next sync.
			db.UpdateTempMealTable(this, gotAutoInc, gotMealId, title, description, date, now, now,
					"0", imagePath, imagePath, 0, gotRating);
			// Each trackRowIds entry is the id that loadMeal found, or 0 where no value was
			// stored.
			db.UpdateTrackValues(this, trackRowIds, gotAutoInc, gotAutoInc, varIds, now, now, 0, values, active);
			Utility.mealChanged = true;
			Utility.listRefreshRequired = true;
			Utility.weekRefreshRequired = true;
			Utility.callToastMessage(getString(R.string.ui_meal_updated_to_database));
		}
		// Both branches close this screen; for a new meal this comes after Jrnl_Default has been
		// started.
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// This runs only the first time each id is shown, because later showDialog calls reuse the
		// same dialog; so the start values come from mealTime as it was at that moment.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, dateListener, mealTime.get(Calendar.YEAR),
					mealTime.get(Calendar.MONTH), mealTime.get(Calendar.DAY_OF_MONTH));
		case TIME_DIALOG_ID:
			// false selects the 12-hour clock.
			return new TimePickerDialog(this, timeListener, mealTime.get(Calendar.HOUR_OF_DAY),
					mealTime.get(Calendar.MINUTE), false);
		}
		return null;
	}

	private final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar chosen = Calendar.getInstance();
			// Midnight of the chosen day is compared with now: today's midnight is never after
			// now, while any later day's always is.
			chosen.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			// A later day than today is refused; today passes whatever time is picked next.
			if (chosen.after(Calendar.getInstance())) {
				new CustomConfirmOkDialog(AddMeal.this, R.style.CustomDialogTheme, 6,
						getString(R.string.ui_future_date_error)).show();
				return;
			}
			// Only the day changes here, and hour and minute keep their old values until
			// timeListener sets them. date, which saveMeal stores, changes only once a time is
			// set, so cancelling the time dialog keeps the old date.
			mealTime.set(year, monthOfYear, dayOfMonth);
			showDialog(TIME_DIALOG_ID);
		}
	};

	private final TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mealTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mealTime.set(Calendar.MINUTE, minute);
			// date is rebuilt from mealTime, and showDate then parses it back and refreshes the
			// label.
			date = new SimpleDateFormat(ConstantVariables.DATE_IN_GMT_FORMAT).format(mealTime.getTime());
			showDate();
		}
	};
}
