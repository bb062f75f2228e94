/*
 * Binds a list of MyData records of several row kinds (meal, exercise, weight, sleep, step,
 * comment, note, search result, ranking and points ledger) to list rows, and routes taps on those
 * rows to other screens. getView picks a layout from each record's integer type and caches that
 * layout's views in a ViewHolder stored as the row's tag. It then fills those views from the
 * record. The holder also keeps the type, id, date and other values the click handler needs, so
 * onClick reads everything from the tapped view's tag instead of from the list. The adapter itself
 * is the click listener set on each row it inflates.
 */
package com.zalrobex.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrobex.utility.Utility;
import com.galrano.zalrobex.android.ConstantVariables;
import com.galrano.zalrobex.android.Imageloader;
import com.galrano.zalrobex.android.MyData;
import com.galrano.zalrobex.android.PreferenceData;
import com.galrano.zalrobex.android.R;
import com.galrano.zalrobex.android.StarList;
import com.galrano.zalrobex.android.TrackingEdit;
import com.galrano.zalrobex.android.ViewActivity;
import com.galrano.zalrobex.android.ViewExpert;
import com.galrano.zalrobex.android.ViewNotes;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.Log;

public class MTItemAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Backing list indexed directly by position in getView, getCount and getItem; the reference is
	 * stored as given, so changes made through the caller's list are seen here.
	 */
	private ArrayList<MyData> adaptermeals;
	private Activity activity;
	/**
	 * Type codes compared against MyData.type in getView and against ViewHolder.clickedType in
	 * onClick; each value must stay distinct, since two types sharing a code would share a row
	 * layout and a click action.
	 */
	private static final int TYPE_MEAL = 0;
	private static final int TYPE_COMMENT = 1;
	private static final int TYPE_WEIGHT = 2;
	private static final int TYPE_EXERCISE = 3;
	private static final int TYPE_ONE_MEAL = 4;
	private static final int TYPE_NOTE_ROW = 7;
	private static final int TYPE_ONE_EXERCISE = 6;
	private static final int TYPE_SLEEP = 5;

	private static final int TYPE_SEARCH = 9;
	private static final int TYPE_STEP = 8;
	private static final int TYPE_RANK = 10;
	private static final int TYPE_STAR = 11;
	/**
	 * Two loaders are used: this one for image values without "http", and imageLoader below for
	 * remote URLs, which also drives the row's progress bar.
	 */
	private final SDImageLoader mImageLoader = new SDImageLoader();
	private Imageloader imageLoader = null;
	/**
	 * Overwritten for every rank row just before it is used, so no value carries over between
	 * rows.
	 */
	private String suffix = "";

	public MTItemAdapter(Activity aActivity, ArrayList<MyData> ameals) {
		this.adaptermeals = ameals;
		activity = aActivity;
		// The Imageloader is built once per adapter from the activity and shared by all rows.
		imageLoader = new Imageloader(activity);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder = null;
		MyData meal = adaptermeals.get(position);

		// reuse the recycled row only when it was built for the same row type
		if (convertView != null && ((ViewHolder) convertView.getTag()).clickedType == meal.type) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// Each case fills only the holder fields its layout contains and leaves the rest null,
			// which is why the binding code below touches only the fields for the matching type.
			switch (meal.type) {
			case TYPE_MEAL:
				convertView = vi.inflate(R.layout.mealrow, parent, false);
				holder.tvmealtitle = (TextView) convertView.findViewById(R.id.textViewMealTitle);
				holder.rbrow = (RatingBar) convertView.findViewById(R.id.ratingBarIndicator);
				holder.btnmldt = (TextView) convertView.findViewById(R.id.btndate);
				holder.tvmealdesc = (TextView) convertView.findViewById(R.id.textViewMealDesc);
				holder.imgmltkn = (ImageView) convertView.findViewById(R.id.imgMealTaken);
				holder.pbml = (ProgressBar) convertView.findViewById(R.id.progressmealdf);
				holder.tvmealtitle.setTypeface(ConstantVariables.tf, Typeface.BOLD);
				holder.btnmldt.setTypeface(ConstantVariables.tf, Typeface.BOLD);
				holder.tvmealdesc.setTypeface(ConstantVariables.tf);
				break;

			case TYPE_ONE_MEAL:
				convertView = vi.inflate(R.layout.mealdayrow, parent, false);
				holder.tvmealtitle = (TextView) convertView.findViewById(R.id.textViewOneMealTitle);
				holder.rbrow = (RatingBar) convertView.findViewById(R.id.ratingBarIndicator);
				holder.btnmldt = (TextView) convertView.findViewById(R.id.btnonedate);
				holder.tvmealdesc = (TextView) convertView.findViewById(R.id.textViewOneMealDesc);
				holder.imgmltkn = (ImageView) convertView.findViewById(R.id.imgOneMealTaken);
				holder.pbml = (ProgressBar) convertView.findViewById(R.id.progressmealdy);
				holder.tvmealtitle.setTypeface(ConstantVariables.tf, Typeface.BOLD);
				holder.btnmldt.setTypeface(ConstantVariables.tf, Typeface.BOLD);
				holder.tvmealdesc.setTypeface(ConstantVariables.tf);
				break;

			case TYPE_COMMENT:
				convertView = vi.inflate(R.layout.comments_row, parent, false);
				holder.btnmldt = (TextView) convertView.findViewById(R.id.txtdate1);
				holder.tvmealdesc = (TextView) convertView.findViewById(R.id.textViewTimeStamp1);
				holder.imgmltkn = (ImageView) convertView.findViewById(R.id.imgexprtpht);
				holder.pbml = (ProgressBar) convertView.findViewById(R.id.progresscmt);
				holder.btnmldt.setTypeface(ConstantVariables.tf, Typeface.BOLD);
				holder.tvmealdesc.setTypeface(ConstantVariables.tf);
				break;
			// Step, sleep and weight rows share one layout and differ only in the icon and text
			// set during binding.
			case TYPE_STEP:
			case TYPE_SLEEP:
			case TYPE_WEIGHT:
				convertView = vi.inflate(R.layout.weight_row, parent, false);
				holder.tvmealtitle = (TextView) convertView.findViewById(R.id.tvgrphTitle);
				holder.btnmldt = (TextView) convertView.findViewById(R.id.btngrph);
				holder.tvmealdesc = (TextView) convertView.findViewById(R.id.tvgrph);
				holder.imgmltkn = (ImageView) convertView.findViewById(R.id.imggrph);
				holder.tvmealtitle.setTypeface(ConstantVariables.tf, Typeface.BOLD);
				holder.btnmldt.setTypeface(ConstantVariables.tf, Typeface.BOLD);
				holder.tvmealdesc.setTypeface(ConstantVariables.tf);
				break;
			case TYPE_ONE_EXERCISE:
			case TYPE_EXERCISE:
				convertView = vi.inflate(R.layout.exc_row, parent, false);
				holder.tvmealtitle = (TextView) convertView.findViewById(R.id.tvexctitle);
				holder.rbrow = (RatingBar) convertView.findViewById(R.id.ratingBarIndicator);
				holder.btnmldt = (TextView) convertView.findViewById(R.id.btnexc);
				holder.tvmealdesc = (TextView) convertView.findViewById(R.id.tvexc);
				holder.imgmltkn = (ImageView) convertView.findViewById(R.id.imgexc);
				holder.tvmealtitle.setTypeface(ConstantVariables.tf, Typeface.BOLD);
				holder.btnmldt.setTypeface(ConstantVariables.tf, Typeface.BOLD);
				holder.tvmealdesc.setTypeface(ConstantVariables.tf);
				break;

			// Note rows keep the container in llnote so its height can be set per record during
			// binding.
			case TYPE_NOTE_ROW:
				convertView = vi.inflate(R.layout.note_row, parent, false);
				holder.tvmealtitle = (TextView) convertView.findViewById(R.id.tvnoteTitle);
				holder.btnmldt = (TextView) convertView.findViewById(R.id.btnNtDt);
				holder.tvmealdesc = (TextView) convertView.findViewById(R.id.tvnote);
				holder.imgmltkn = (ImageView) convertView.findViewById(R.id.imgnt);
				holder.llnote = (LinearLayout) convertView.findViewById(R.id.linearTimeStamp);
				break;
			case TYPE_SEARCH:
				convertView = vi.inflate(R.layout.searchrow, parent, false);
				holder.profName = (TextView) convertView.findViewById(R.id.tvProfName);
				holder.profDegree = (TextView) convertView.findViewById(R.id.tvProfDegree);
				holder.profAddr = (TextView) convertView.findViewById(R.id.tvprofaddr);
				holder.profSpecs = (TextView) convertView.findViewById(R.id.tvProfSpecs);
				holder.imgmltkn = (ImageView) convertView.findViewById(R.id.imgOneMealTaken);
				holder.pbml = (ProgressBar) convertView.findViewById(R.id.progresssrch);
				holder.profName.setTypeface(ConstantVariables.tf, Typeface.BOLD);
				holder.profDegree.setTypeface(ConstantVariables.tf);
				holder.profAddr.setTypeface(ConstantVariables.tf);
				holder.profSpecs.setTypeface(ConstantVariables.tf);
				break;
			case TYPE_RANK:
				convertView = vi.inflate(R.layout.compete_row, parent, false);
				holder.compName = (TextView) convertView.findViewById(R.id.tvcompName);
				holder.compRank = (TextView) convertView.findViewById(R.id.tvRank);
				holder.compStar = (TextView) convertView.findViewById(R.id.tvcompeteStar);
				holder.imgmltkn = (ImageView) convertView.findViewById(R.id.imgcompete);
				holder.pbml = (ProgressBar) convertView.findViewById(R.id.progresscomp);
				break;
			case TYPE_STAR:
				convertView = vi.inflate(R.layout.ledger_row, parent, false);
				holder.starDt = (TextView) convertView.findViewById(R.id.tvStrDt);
				holder.starCnt = (TextView) convertView.findViewById(R.id.tvStrCnt);
				holder.llStarRow = (LinearLayout) convertView.findViewById(R.id.llstarLedger);
				break;

			default:
				break;
			}

			// The id is the position at inflation time and is not updated when the row is reused
			// for another position.
			convertView.setId(position);
			convertView.setTag(holder);
			// Only newly inflated rows reach here; a reused row already carries this listener from
			// when it was built.
			convertView.setOnClickListener(this);
		}
		if (meal != null) {

			// These holder values are what onClick reads later, so they must be refreshed on every
			// bind, including reused rows.
			holder.listposition = position;
			holder.clickedAutoInc = meal.autoinc;
			holder.clickedType = meal.type;
			if (meal.type == TYPE_MEAL || meal.type == TYPE_ONE_MEAL) {
				holder.btnmldt.setText(meal.mlbtndt);
				// Both visibility branches are set because a recycled row keeps whatever its
				// previous record left; INVISIBLE keeps the bar's space so the row layout does not
				// shift.
				if (meal.mlrtng == 0) {
					holder.rbrow.setVisibility(View.INVISIBLE);
				} else {
					holder.rbrow.setVisibility(View.VISIBLE);
					holder.rbrow.setNumStars(meal.mlrtng);
				}
				if (meal.mlimg != null && meal.mlimg.length() != 0) {
					// Any value containing "http" is treated as a remote URL; anything else goes
					// to the local loader.
					if (!meal.mlimg.contains("http"))
						mImageLoader.load(meal.mlimg, holder.imgmltkn, 4);
					else {
						holder.imgmltkn.setTag(meal.mlimg);
						imageLoader.DisplayImage(meal.mlimg, activity,
								holder.imgmltkn, holder.pbml);
					}
				} else {
					// Clearing to the placeholder stops a recycled row from showing the previous
					// record's picture.
					holder.imgmltkn.setImageResource(R.drawable.no_image);
				}
				if (meal.mldesc.length() > 0) {
					holder.tvmealdesc.setVisibility(View.VISIBLE);
					holder.tvmealdesc.setText(meal.mldesc);
				} else {
					holder.tvmealdesc.setVisibility(View.GONE);
				}
				if (meal.mltitle.length() > 0) {
					holder.tvmealtitle.setVisibility(View.VISIBLE);
					holder.tvmealtitle.setText(meal.mltitle);
				} else {
					holder.tvmealtitle.setVisibility(View.GONE);
				}
			}
			if (meal.type == TYPE_WEIGHT) {
				holder.dateOfRow = meal.trkGmtDt;
				holder.btnmldt.setText(meal.mlbtndt);
				holder.imgmltkn.setImageResource(R.drawable.list_pic_weight);
				holder.tvmealtitle.setText(meal.mltitle);
				// Text is label, value, then the unit from PreferenceData, each joined by a space.
				holder.tvmealdesc.setText(activity
						.getString(R.string.ui_row_weight) + " "+meal.mldesc+" "+PreferenceData.getMeasurementType(activity));
			}
			if (meal.type == TYPE_SLEEP) {
				holder.dateOfRow = meal.trkGmtDt;
				holder.btnmldt.setText(meal.mlbtndt);
				holder.imgmltkn.setImageResource(R.drawable.list_pic_sleep);
				holder.tvmealtitle.setText(meal.mltitle);
				holder.tvmealdesc.setText(activity
						.getString(R.string.ui_row_sleep) + " "+meal.mldesc+" "+activity.getString(R.string.time_measure));
			}
			if (meal.type == TYPE_STEP) {
				holder.dateOfRow = meal.trkGmtDt;
				holder.btnmldt.setText(meal.mlbtndt);
				holder.imgmltkn.setImageResource(R.drawable.list_pic_steps);
				holder.tvmealtitle.setText(meal.mltitle);
				holder.tvmealdesc.setText(activity.getString(R.string.ui_row_step) + " "+meal.mldesc+" "+activity.getString(R.string.ui_small_step));
			}
			if (meal.type == TYPE_COMMENT) {
				if (meal.mlbtndt.trim().length() > 0) {
					holder.btnmldt.setVisibility(View.VISIBLE);
					holder.btnmldt.setText(meal.mlbtndt);
				} else {
					holder.btnmldt.setVisibility(View.GONE);
				}
				holder.tvmealdesc.setText(meal.mltitle);
				// A comment row with no image value shows the no_man placeholder instead of
				// loading one.
				if (meal.mlimg != null && meal.mlimg.length() != 0) {
					holder.imgmltkn.setTag(meal.mlimg);
					holder.imgmltkn.setContentDescription("expert");
					imageLoader.DisplayImage(meal.mlimg, activity,
							holder.imgmltkn, holder.pbml);
				} else {
					holder.imgmltkn.setImageResource(R.drawable.no_man);
				}

			}
			if (meal.type == TYPE_EXERCISE || meal.type == TYPE_ONE_EXERCISE) {
				holder.btnmldt.setText(meal.mlbtndt);
				if (meal.mlrtng == 0) {
					holder.rbrow.setVisibility(View.INVISIBLE);
				} else {
					holder.rbrow.setVisibility(View.VISIBLE);
					holder.rbrow.setNumStars(meal.mlrtng);
				}
				// the exercise image is a drawable resource looked up by name
				Drawable image = null;
				try {
					Class<com.galrano.zalrobex.android.R.drawable> res = R.drawable.class;
					Field field = res.getField(meal.mlimg);
					// getInt(null) works because R.drawable fields are static, so no instance is
					// needed.
					int drawableId = field.getInt(null);
					image = activity.getResources().getDrawable(drawableId);

				} catch (Exception e) {
					Log.e("MyTag",
							"Failure to get drawable id." + e);
				}

				holder.imgmltkn.setImageDrawable(image);
				holder.imgmltkn.setBackgroundDrawable(null);
				if (meal.mldesc.length() > 0) {
					holder.tvmealdesc.setVisibility(View.VISIBLE);
					holder.tvmealdesc.setText(meal.mldesc);
				} else {
					holder.tvmealdesc.setVisibility(View.GONE);
				}
				if (meal.mltitle.length() > 0) {
					holder.tvmealtitle.setVisibility(View.VISIBLE);
					holder.tvmealtitle.setText(meal.mltitle);
				} else {
					holder.tvmealtitle.setVisibility(View.GONE);
				}
			}
			if (meal.type == TYPE_NOTE_ROW) {
				holder.dateOfRow=meal.trkGmtDt;
				holder.btnmldt.setText(meal.mlbtndt);
				// Rows whose mlimg is "post" size to their content; others take a fixed height
				// from mltitle, for example "2" gives 30*2 = 60 pixels.
				if(meal.mlimg.equalsIgnoreCase("post")){
					holder.imgmltkn.setImageResource(R.drawable.post);
					holder.llnote.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					holder.imgmltkn.setImageResource(R.drawable.note_new);
					holder.llnote.getLayoutParams().height= (int) (30*Double.parseDouble(meal.mltitle));
				}
				// The title view is emptied here, so mltitle serves only as the height factor for
				// non-post notes.
				holder.tvmealtitle.setText("");
				holder.tvmealdesc.setText(meal.mldesc);
			}
			if (meal.type == TYPE_SEARCH) {
				if (meal.mlimg != null && meal.mlimg.length() != 0) {
					holder.imgmltkn.setTag(meal.mlimg);
					holder.imgmltkn.setContentDescription("expert");
					imageLoader.DisplayImage(meal.mlimg, activity,
							holder.imgmltkn, holder.pbml);

				}
				holder.profName.setText(meal.profname);
				if (meal.profdegree.trim().length() > 0) {
					holder.profDegree.setVisibility(View.VISIBLE);
					holder.profDegree.setText(meal.profdegree);
				} else {
					holder.profDegree.setVisibility(View.GONE);
				}
				holder.profAddr.setText(meal.profAddr);
				// Cleared first because the specialties below are added with append, which would
				// otherwise stack onto a recycled row's text.
				holder.profSpecs.setText("");
				if (meal.profSpecs.trim().length() > 0) {
					// Example: "A#B#C#D" yields a bold "Specialties" header, bullets A, B and C on
					// their own lines, then "...(more)" since 4 items exceed 3.
					String[] spectoDis = meal.profSpecs.split("#");
					CharSequence t1 = "Specialties";
					SpannableString h1 = new SpannableString(t1);
					h1.setSpan(new StyleSpan(Typeface.BOLD), 0, t1.length(), 0);
					holder.profSpecs.append(h1);
					for (int i = 0; i < spectoDis.length; i++) {
						holder.profSpecs.append("\n");
						if (i==0) {
							SpannableString top = new SpannableString(
									spectoDis[i]);
							top.setSpan(new BulletSpan(10), 0,
									spectoDis[i].length(), 0);
							holder.profSpecs.append(top);
						}
						if (i==1) {
							SpannableString top = new SpannableString(
									spectoDis[i]);
							top.setSpan(new BulletSpan(10), 0,
									spectoDis[i].length(), 0);
							holder.profSpecs.append(top);
						}
						if (i==2) {
							SpannableString top = new SpannableString(
									spectoDis[i]);
							// A third item longer than 13 characters is cut to its first 14, for
							// example "Sports nutrition therapy" becomes "Sports nutriti".
							if(spectoDis[i].length() > 13)
							{
								top.setSpan(new BulletSpan(10), 0,
										14, 0);
								holder.profSpecs.append(top.subSequence(0, 14));
							}
							else
							{
								top.setSpan(new BulletSpan(10), 0,
										spectoDis[i].length(), 0);
								holder.profSpecs.append(top);
							}
							if(spectoDis.length > 3)
							{
								holder.profSpecs.append("...(more)");
							}
							// Stops the loop after the third item, so at most three specialties
							// are shown.
							break;
						}
					}
				}
				else
				{
					holder.profSpecs.setText("");
				}
				holder.profSpecs.setTextSize(12);
				holder.profName.setTextSize(12);
				holder.profDegree.setTextSize(12);
				holder.profAddr.setTextSize(12);
			}

			if (meal.type == TYPE_RANK) {
				// A rank row's image tag is set to the URL or to null so onClick can pass the
				// right imgUrl, including an empty one.
				if (meal.mlimg != null && meal.mlimg.length() != 0) {
					holder.imgmltkn.setTag(meal.mlimg);
					holder.imgmltkn.setContentDescription("user");
					imageLoader.DisplayImage(meal.mlimg, activity,
							holder.imgmltkn, holder.pbml);

				} else {
					holder.imgmltkn.setTag(null);
					holder.imgmltkn.setImageResource(R.drawable.no_man);
				}
				holder.compName.setText(meal.chName);
				// Rank 1 gets the reply color and a cup icon; every other rank resets to white
				// with no icon, undoing any styling a recycled row kept.
				if (meal.chRank == 1) {
					holder.compRank.setTextColor(activity
							.getResources()
							.getColor(R.color.reply_color));
					holder.compName.setTextColor(activity
							.getResources()
							.getColor(R.color.reply_color));
					holder.compStar.setTextColor(activity
							.getResources()
							.getColor(R.color.reply_color));
					holder.compName
							.setCompoundDrawablesWithIntrinsicBounds(
									activity.getResources().getDrawable(R.drawable.cup_small),
									null, null, null);
				} else {
					holder.compRank.setTextColor(activity
							.getResources()
							.getColor(R.color.white));
					holder.compName.setTextColor(activity
							.getResources()
							.getColor(R.color.white));
					holder.compStar.setTextColor(activity
							.getResources()
							.getColor(R.color.white));
					holder.compName
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null, null, null);
				}
				// The package name decides the rank ending: packages containing "meallogger" use
				// Utility.getSuffix, all others add a dot, so rank 3 shows "3.".
				if( ConstantVariables.PACKAGE_NAME.contains("meallogger")){
					suffix=Utility.getSuffix(meal.chRank);
				}else{
					suffix=".";
				}
				holder.compRank.setText(meal.chRank+suffix);
				holder.compStar.setText(meal.chStar+" "+activity.getString(R.string.points));
				holder.partId = meal.chId;
			}
			if (meal.type == TYPE_STAR) {
				holder.starDt.setText(meal.slDate + "");
				// Dates containing "-" get the blue background; otherwise odd positions get the
				// dark background and even ones are transparent, e.g. position 3 without a dash is
				// dark.
				if (meal.slDate.contains("-"))
					holder.llStarRow
							.setBackgroundResource(R.drawable.list_blue_bg);
				else if (holder.listposition % 2 != 0)
					holder.llStarRow
							.setBackgroundResource(R.drawable.list_dark_bg);
				else
					holder.llStarRow.setBackgroundColor(Color.TRANSPARENT);

				holder.starCnt
						.setText(meal.slStar + " " + activity.getString(R.string.points));

			}
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return adaptermeals.size();
	}

	@Override
	public Object getItem(int position) {
		return adaptermeals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids change when the list is reordered.
		return position;
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the type stored in the tapped row's holder; star ledger rows match no
		// branch and do nothing on tap.
		if (((ViewHolder) v.getTag()).clickedType == TYPE_MEAL
				|| ((ViewHolder) v.getTag()).clickedType == TYPE_ONE_MEAL) {
			// The highlight is applied to the linearTimeStamp view inside the tapped row, if one
			// exists there.
			callSelector(v.findViewById(R.id.linearTimeStamp));

			Intent myIntent = new Intent(activity, ViewActivity.class);
			myIntent.putExtra("EMAutoInc", ((ViewHolder) v.getTag()).clickedAutoInc);
			// The single-day variants report "Jrnl_Day" as their source and the plain types report
			// "Jrnl_Default", with rowType telling the viewer which kind of record the id refers
			// to.
			if (((ViewHolder) v.getTag()).clickedType == TYPE_ONE_MEAL) {
				myIntent.putExtra("FromClass", "Jrnl_Day");
			} else {
				myIntent.putExtra("FromClass", "Jrnl_Default");
			}
			myIntent.putExtra("rowType", "meal");
			activity.startActivity(myIntent);
		} else if (((ViewHolder) v.getTag()).clickedType == TYPE_EXERCISE
				|| ((ViewHolder) v.getTag()).clickedType == TYPE_ONE_EXERCISE) {
			callSelector(v.findViewById(R.id.linearTimeStamp));

			Intent myIntent = new Intent(activity, ViewActivity.class);
			myIntent.putExtra("EMAutoInc", ((ViewHolder) v.getTag()).clickedAutoInc);
			if (((ViewHolder) v.getTag()).clickedType == TYPE_ONE_EXERCISE) {
				myIntent.putExtra("FromClass", "Jrnl_Day");
			} else {
				myIntent.putExtra("FromClass", "Jrnl_Default");
			}
			myIntent.putExtra("rowType", "exercise");
			activity.startActivity(myIntent);
		} else if (((ViewHolder) v.getTag()).clickedType == TYPE_NOTE_ROW) {
			callSelector(v.findViewById(R.id.linearTimeStamp));

			Intent myIntent = new Intent(activity, ViewNotes.class);
			// Notes are opened by the row's date rather than by an id.
			myIntent.putExtra("DtforNoteView", ((ViewHolder) v.getTag()).dateOfRow);
			myIntent.putExtra("FromClass", "Jrnl_Day");
			activity.startActivity(myIntent);
		}
		else if (((ViewHolder) v.getTag()).clickedType == TYPE_SLEEP
				|| ((ViewHolder) v.getTag()).clickedType == TYPE_STEP
				|| ((ViewHolder) v.getTag()).clickedType == TYPE_WEIGHT) {
			callSelector(v.findViewById(R.id.linearTimeStamp));

			Intent myIntent = new Intent(activity, TrackingEdit.class);
			// Weight, sleep and step rows all open the same editor, keyed by the row's date.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			myIntent.putExtra("DtforTrackView", ((ViewHolder) v.getTag()).dateOfRow);
			activity.startActivity(myIntent);
		} else if (((ViewHolder) v.getTag()).clickedType == TYPE_COMMENT) {
			// Each tap toggles the comment text between fully expanded and clipped to two lines
			// with a trailing ellipsis, using the ellipsize setting as the current state.
			if(((ViewHolder) v.getTag()).tvmealdesc.getEllipsize()!=null)
			{
				((ViewHolder) v.getTag()).tvmealdesc.setSingleLine(false);
				((ViewHolder) v.getTag()).tvmealdesc.setEllipsize(null);
			}
			else
			{
				((ViewHolder) v.getTag()).tvmealdesc.setMaxLines(2);
				((ViewHolder) v.getTag()).tvmealdesc.setEllipsize(TextUtils.TruncateAt.END);
			}
		} else if (((ViewHolder) v.getTag()).clickedType == TYPE_SEARCH) {
			Intent myIntent = new Intent(activity, ViewExpert.class);
			myIntent.putExtra("EMAutoInc", ((ViewHolder) v.getTag()).clickedAutoInc);
			activity.startActivity(myIntent);

		} else if (((ViewHolder) v.getTag()).clickedType == TYPE_RANK) {
			Intent myIntent = new Intent(activity, StarList.class);
			myIntent.putExtra("EMAutoInc", ((ViewHolder) v.getTag()).clickedAutoInc);
			// Rank, name and points are passed as the texts currently shown, so the rank includes
			// its suffix, e.g. "3.".
			myIntent.putExtra("rank", ((ViewHolder) v.getTag()).compRank.getText());
			myIntent.putExtra("name", ((ViewHolder) v.getTag()).compName.getText());
			myIntent.putExtra("strPID", ((ViewHolder) v.getTag()).partId+"");
			// A null tag, set for rank rows without a picture, is sent as an empty imgUrl.
			if (((ViewHolder) v.getTag()).imgmltkn.getTag() != null) {
				myIntent.putExtra("imgUrl", ((ViewHolder) v.getTag()).imgmltkn
						.getTag()
						.toString());
			} else {
				myIntent.putExtra("imgUrl", "");
			}
			myIntent.putExtra("strCnt", ((ViewHolder) v.getTag()).compStar.getText());

			activity.startActivity(myIntent);

		}
	}

	// ViewHolder for pattern
	class ViewHolder {
		/**
		 * One holder type serves every layout; only the fields matching its row type are non-null.
		 */
		public TextView btnmldt;
		public TextView tvmealtitle;
		public TextView tvmealdesc;
		public TextView profName;
		public TextView profDegree;
		public TextView profAddr;
		public TextView profSpecs;
		public TextView compName;
		public TextView compRank;
		public TextView compStar;
		public ImageView imgmltkn;
		public TextView starDt;
		public TextView starCnt;
		public LinearLayout llStarRow;
		public LinearLayout llnote;
		public TextView tvwkday;
		public RatingBar rbrow;
		public ProgressBar pbml;
		public String dateOfRow;
		/**
		 * Stays -1 until the first bind; the star ledger uses it for odd/even backgrounds.
		 */
		public int listposition = -1;

		public int clickedAutoInc;
		/**
		 * Used both to decide whether a recycled row can be reused and to pick the action in
		 * onClick.
		 */
		public int clickedType;
		public int partId;
	}

	// calling selector effect for row
	private void callSelector(final View v) {
		// Shows the highlighted background at once, then restores the normal background about 100
		// ms later.
		try {
			v.setBackgroundResource(R.drawable.listing_row_h);
			// Sleeping on a separate thread keeps the UI thread free during the delay.
			Thread background = new Thread() {
				public void run() {

					try {
						// Thread will sleep for 0.1 second
						sleep(1 * 100);

						// The view is changed back through runOnUiThread because views may only be
						// modified on the UI thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								v.setBackgroundResource(R.drawable.listing_row);

							}
						});
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			};
			// start thread
			background.start();

		} catch (OutOfMemoryError e) {
			// If setting the drawable runs out of memory, the highlight is skipped and a garbage
			// collection is requested instead of failing the tap.
			System.gc();
		}
	}
}
