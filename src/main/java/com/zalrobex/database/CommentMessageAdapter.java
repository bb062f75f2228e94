/*
 * Supplies comment rows to an AdapterView: each row shows the comment text collapsed to two lines,
 * a date, an author picture or a fallback drawable, an optional attached image, and a highlighted
 * background when its entry in the selection list is true. Tapping a row toggles the text between
 * collapsed and full. For a message whose stored read status is 0, a tap also clears the
 * highlight, updates the stored record and, when a connection is found, posts the status to the
 * server on a worker thread. SetCommentsData supplies the comment list and the selection list
 * together, and getView reads both by the same index.
 */
package com.zalrobex.database;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrano.zalrobex.android.CommentsListData;
import com.galrano.zalrobex.android.ConstantVariables;
import com.galrano.zalrobex.android.Imageloader;
import com.galrano.zalrobex.android.InternetConnectionChangeReceiver;
import com.galrano.zalrobex.android.R;
import com.galrano.zalrobex.android.SendDataToServer;

import java.util.ArrayList;

public class CommentMessageAdapter extends BaseAdapter implements
		View.OnClickListener {

	private LayoutInflater mInflater;
	private Imageloader imageLoader = null;
	private Activity act;
	private Database db;
	/**
	 * Starts empty so getCount returns 0 until SetCommentsData is called.
	 */
	private ArrayList<CommentsListData.MyData> commentsDataAdapter = new ArrayList<CommentsListData.MyData>();

	/**
	 * Scratch slot overwritten by each getView call with the item being bound; nothing relies on
	 * it between calls.
	 */
	private CommentsListData.MyData listData = null;
	/**
	 * Parallel to the comment list: entry i says whether row i is highlighted, so it needs a
	 * non-null entry for every comment position. onClick writes into it, which changes the
	 * caller's list as well.
	 */
	private ArrayList<Boolean> itemSelected = new ArrayList<Boolean>();
	private SendDataToServer sendData = null;

	/**
	 * Every helper is bound to the given activity; this class opens the database only inside
	 * onClick.
	 */
	public CommentMessageAdapter(Activity activity) {

		act = activity;
		mInflater = LayoutInflater.from(activity);
		imageLoader = new Imageloader(activity);
		db = new Database(activity);
		sendData = new SendDataToServer(activity);
	}

	/**
	 * Keeps the given lists themselves rather than copies; a list already on screen redraws only
	 * after notifyDataSetChanged is called.
	 */
	public void SetCommentsData(
			ArrayList<CommentsListData.MyData> commentsData,
			ArrayList<Boolean> itemSelected) {
		commentsDataAdapter = commentsData;
		this.itemSelected = itemSelected;
	}

	@Override
	public int getCount() {

		return commentsDataAdapter.size();
	}

	@Override
	public Object getItem(int position) {
		return commentsDataAdapter.get(position);
	}

	/**
	 * The row position doubles as the id, so ids follow positions rather than comments when the
	 * list changes.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Reuses the ViewHolder stored in a recycled convertView, otherwise inflates a row and caches
	 * its child views and fonts in a new holder kept as the view's tag, which onClick later reads
	 * back.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.expert_comment_row, null);
			holder = new ViewHolder();
			holder.textViewComments = (TextView) convertView
					.findViewById(R.id.textViewComments);
			holder.imageViewExpert = (ImageView) convertView
					.findViewById(R.id.imageViewExpert);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);

			holder.prgCmtExp = (ProgressBar) convertView
					.findViewById(R.id.progressbarcmtexp);
			holder.prgCmtMl = (ProgressBar) convertView
					.findViewById(R.id.progressbarcmtml);

			holder.buttonDate = (TextView) convertView
					.findViewById(R.id.buttonDate);
			holder.linearLayoutListRow = (LinearLayout) convertView
					.findViewById(R.id.linearLayoutListRow);
			holder.llImgMl = (RelativeLayout) convertView
					.findViewById(R.id.llimgMl);

			holder.textViewComments.setTypeface(ConstantVariables.tf);
			holder.buttonDate.setTypeface(ConstantVariables.tf, Typeface.BOLD);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		listData = commentsDataAdapter.get(position);

		holder.textViewComments.setText(listData.commentsContent);
		// A row recycled from another position starts collapsed, as the layout does.
		if (holder.clickPositon != position) {
			holder.textViewComments.setMaxLines(2);
			holder.textViewComments.setEllipsize(TextUtils.TruncateAt.END);
		}

		holder.buttonDate.setText(listData.commentsDate);

		// A null or empty author URL falls back to a drawable chosen by photoType, so photoType
		// must not be null then; "Expert" in any letter case gets new_logo, anything else gets
		// no_man.
		if (listData.imageUrl != null && listData.imageUrl.length() != 0) {
			holder.imageViewExpert.setTag(listData.imageUrl);
			holder.imageViewExpert.setContentDescription(listData.photoType);
			imageLoader.DisplayImage(listData.imageUrl, act,
					holder.imageViewExpert, holder.prgCmtExp);

		} else {
			if (listData.photoType.equalsIgnoreCase("expert")) {
				
				holder.imageViewExpert.setImageResource(R.drawable.new_logo);
			} else
				holder.imageViewExpert.setImageResource(R.drawable.no_man);
		}

		// GONE rather than INVISIBLE, so a comment without an attached image leaves no empty space
		// in its row.
		if (listData.commentImageUrl != null
				&& listData.commentImageUrl.length() != 0) {
			holder.llImgMl.setVisibility(View.VISIBLE);
			holder.imageView.setTag(listData.commentImageUrl);
			imageLoader.DisplayImage(listData.commentImageUrl, act,
					holder.imageView, holder.prgCmtMl);
		} else {
			holder.llImgMl.setVisibility(View.GONE);
		}

		// Set only after the collapse check so that check compares against the position this view
		// showed last; e.g. after a tap on row 3, notifyDataSetChanged rebinds row 3 into the same
		// view, finds 3 equal to 3 and leaves the expanded text open.
		holder.clickPositon = position;

		// Lets onClick query and update this comment's database record from the view alone.
		holder.autoIncrementId = listData.autoIncrementId;

		// Unboxing the Boolean means a null entry at this position throws here.
		if (itemSelected.get(position) == true) {
			holder.linearLayoutListRow
					.setBackgroundResource(R.drawable.listing_row_y);

		} else {
			holder.linearLayoutListRow
					.setBackgroundResource(R.drawable.listing_row);
		}
		// The adapter handles clicks for every row; the ViewHolder in the row's tag tells onClick
		// which comment was tapped.
		convertView.setOnClickListener(this);
		return convertView;

	}

	/**
	 * Works only from the tapped view's ViewHolder tag; any exception, including a view without
	 * that tag, is caught and printed.
	 */
	@Override
	public void onClick(View v) {
		try {
			// A non-null ellipsize means the text is collapsed, so it is opened to unlimited
			// lines; otherwise it is folded back to two lines with an end ellipsis.
			if ((((ViewHolder) v.getTag()).textViewComments).getEllipsize() != null) {

				(((ViewHolder) v.getTag()).textViewComments).setSingleLine(false);
				(((ViewHolder) v.getTag()).textViewComments).setEllipsize(null);
			} else {
				(((ViewHolder) v.getTag()).textViewComments).setMaxLines(2);
				(((ViewHolder) v.getTag()).textViewComments)
						.setEllipsize(TextUtils.TruncateAt.END);
			}

			// Must come before the status query and the updates below, all of which run on the UI
			// thread.
			db.OpenDatabase();

			// Only status 0 is acted on; for any other value the tap just toggles the text.
			if (db.getExpertMessageStatusReadorUnread(((ViewHolder) v.getTag()).autoIncrementId) == 0) {
				// Clears the highlight at the position this row was last bound to, and
				// notifyDataSetChanged redraws the rows so the background changes at once.
				itemSelected.set(((ViewHolder) v.getTag()).clickPositon, false);
				notifyDataSetChanged();
				db.updateExpertMessageStatusReadorUnread(((ViewHolder) v.getTag()).autoIncrementId);
				// for update status in Db update userid=0 ;
				db.updateCommentUserId(0,
						((ViewHolder) v.getTag()).autoIncrementId);
				// for send status to server

				if (InternetConnectionChangeReceiver
						.CheckInternetConnection(act)) {
					// Sending runs on a new plain thread so the UI thread does not block; a
					// failure there is printed and dropped.
					new Thread() {
						public void run() {
							try {
								sendData.sendAskToExpertAdviceToServer();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				if (db != null) {
					db.closeDatabase();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Caches one row's child views plus the position and record id it was last bound to; getView
	 * fills it and onClick reads it back from the view's tag.
	 */
	public class ViewHolder {

		private TextView textViewComments = null;
		private TextView buttonDate = null;
		private LinearLayout linearLayoutListRow = null;
		public int clickPositon;
		public int autoIncrementId;
		private ImageView imageViewExpert;
		private ImageView imageView;
		RelativeLayout llImgMl;

		private ProgressBar prgCmtExp, prgCmtMl;
	}
}
