/*
 * Lists the comments of one app, with a header for the top-rated comment and a "more" footer that
 * loads further pages. startComments stores the app and the add-comment flag, resets the static
 * offset and list, then starts the activity; onResume depends on that stored app. getComments
 * fetches the page at the current offset, advances the offset, and replaces the shared list on the
 * UI thread. It then shows or removes the header from DataHandler.topRated. Tapping a row opens a
 * like/dislike dialog that runs addCommentLike, and addComment posts new text before reloading
 * from the first page.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talterel.greekandroidapps.Tools.App;
import com.talterel.greekandroidapps.Tools.Comment;
import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.Dialogs;
import com.talterel.greekandroidapps.Tools.InternetFetcher;
import com.talterel.greekandroidapps.Tools.StaticTools;
import com.talterel.greekandroidapps.Tools.SysLinks;

import java.util.ArrayList;

public class ActComments extends Activity implements OnClickListener {

	/**
	 * The header row carries no ViewHolder tag, so the null check keeps a tap on it from opening
	 * the rating dialog.
	 */
	AdapterView.OnItemClickListener commentsItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {
			final ViewHolder holder = (ViewHolder) view.getTag();
			if (holder != null) {
				showCommentLikeDialog(holder.comment);
			}
		}
	};
	/**
	 * Set only by startComments; onResume and the tasks dereference it.
	 */
	private static App currentApp;
	private CommentAdapter adapter;
	private TextView mainitemName, topRdate, topRdislikes, topRlikes, topRtext, topRwho, addComment;
	private View headerH, more;
	private ImageView appicon, topRphoto, mainHSettings;
	private ImageView homeB;
	/**
	 * When true, onResume opens the add-comment dialog. The first getComments to finish clears it.
	 */
	private static boolean addNewCom = false;
	private ListView commentsList;
	/**
	 * Static list backing the adapter. startComments empties it, and only
	 * getComments.onPostExecute refills it, on the UI thread.
	 */
	private static ArrayList<Comment> comments = new ArrayList<Comment>();
	private RelativeLayout pleaseWait;
	/**
	 * Count of comments already fetched, sent as the server offset. It is reset to 0 by
	 * startComments, onResume and a finished addComment.
	 */
	private static int offset = 0;

	/**
	 * Callers must open the screen through this method rather than a plain intent, because
	 * onResume reads currentApp with no null check.
	 */
	public static void startComments(final Context ctx, final App cuApp, final boolean addnew) {
		currentApp = cuApp;
		addNewCom = addnew;
		offset = 0;
		if (comments == null) {
			comments = new ArrayList<Comment>();
		}
		comments.clear();
		ctx.startActivity(new Intent(ctx, ActComments.class));
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act6comments);

		getWindow().setFormat(PixelFormat.RGBA_8888);

		homeB = (ImageView) findViewById(R.id.mainHHome);
		homeB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				StaticTools.goHome(ActComments.this);
			}
		});

		adapter = new CommentAdapter();

		commentsList = (ListView) findViewById(R.id.act3grid);
		headerH = View.inflate(this, R.layout.commentslistheader, null);
		more = View.inflate(this, R.layout.commentslistfooter, null);
		more.setOnClickListener(this);
		topRwho = (TextView) headerH.findViewById(R.id.comwho);
		topRdate = (TextView) headerH.findViewById(R.id.comwhen);
		topRtext = (TextView) headerH.findViewById(R.id.comcoment);
		topRlikes = (TextView) headerH.findViewById(R.id.comlikes);
		topRdislikes = (TextView) headerH.findViewById(R.id.comdislikes);
		topRphoto = (ImageView) headerH.findViewById(R.id.comphoto);

		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		commentsList.addHeaderView(headerH);
		commentsList.addFooterView(more);
		commentsList.setAdapter(adapter);
		commentsList.setOnItemClickListener(commentsItemClickListener);

		mainHSettings = (ImageView) findViewById(R.id.mainHSettings);
		mainHSettings.setOnClickListener(this);
		pleaseWait = (RelativeLayout) findViewById(R.id.pleasewait);
		addComment = (TextView) findViewById(R.id.addcomment);
		addComment.setOnClickListener(this);
		mainitemName = (TextView) headerH.findViewById(R.id.mainitemName);
		appicon = (ImageView) headerH.findViewById(R.id.mainitemphoto);
		mainitemName.setText("");
	}

	/**
	 * The positive button rates the comment "1" and the negative button "0". Any exception while
	 * building the dialog is only printed.
	 */
	private void showCommentLikeDialog(final Comment comment) {

		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(comment.getText()).setTitle(currentApp.getN()).setCancelable(true).setIcon(R.drawable.ic_launcher)
					.setPositiveButton(getResources().getString(R.string.ilike), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							new addCommentLike().execute(new String[] { comment.getId(), "1" });
						}
					}).setNegativeButton(getResources().getString(R.string.idislike), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							new addCommentLike().execute(new String[] { comment.getId(), "0" });
						}
					});

			final AlertDialog alert = builder.create();

			this.runOnUiThread(new Runnable() {
				public void run() {
					alert.show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mainitemName.setText(currentApp.getN());
		StaticTools.downloadImage(this, currentApp.getImg(), appicon);
		// The flag is still set on resumes that happen before the first load completes, so the
		// dialog can appear again then.
		if (addNewCom) {
			showAddCommentDialog();
		}
		topRdate.setText("");
		topRdislikes.setText("");
		topRlikes.setText("");
		topRtext.setText("");
		topRwho.setText("");

		// Every resume reloads from the first page, for example after returning from settings.
		offset = 0;
		new getComments().execute(new String[] { currentApp.getId() });
	}

	@Override
	public void onClick(final View v) {
		// While no app is set, taps on add, more and settings are all ignored.
		if (currentApp != null) {
			if (v == addComment) {
				showAddCommentDialog();
			} else if (v == more) {
				// Requests the page starting at the current offset.
				new getComments().execute(new String[] { currentApp.getId() });
			} else if (v == mainHSettings) {
				ActSettings.startSettings(this);
			}
		}
	}

	public void showAddCommentDialog() {
		// Users who are not logged in get a message instead of the input dialog.
		if (!DataHandler.getUserLoggedIn(this)) {
			Dialogs.showDialog(this, this.getString(R.string.mustbeloggedintocomment));
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialogaddcomment);
			dialog.setTitle(this.getString(R.string.addcomment));
			dialog.setCancelable(true);
			final EditText commenttext = (EditText) dialog.findViewById(R.id.commenttext);
			final TextView send = (TextView) dialog.findViewById(R.id.sendcomment);
			send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The limits 4..300 are checked on the trimmed text, which is what is sent.
					if (commenttext.getText().toString().trim().length() < 4) {
						Toast.makeText(ActComments.this, ActComments.this.getString(R.string.biggerlengthcomment), Toast.LENGTH_SHORT).show();
					} else if (commenttext.getText().toString().trim().length() > 300) {
						Toast.makeText(ActComments.this, ActComments.this.getString(R.string.smallerlengthcomment), Toast.LENGTH_SHORT).show();
					} else {
						dialog.dismiss();
						new addComment().execute(new String[] { commenttext.getText().toString().trim() });
					}

				}
			});
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
		}
	}

	private class addComment extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(final String... id) {
			String s = "";
			// An empty argument sends no request and yields "wrongid", which onPostExecute reports
			// as try again later.
			if (id[0] == null || id[0].length() == 0) {
				s = "wrongid";
			} else {
				final String xml = new InternetFetcher().getData(SysLinks.getInst(ActComments.this).getaddComment(currentApp.getId(), id[0]), true);
				// A reply under 5 characters counts as no connection. The checks then run in
				// order: "no app found", "no user found", "comment added". Any other reply becomes
				// an empty string.
				s = xml.length() < 5 ? "nointernet" : xml.contains("no app found") ? "no app found" : xml.contains("no user found") ? "no user found"
						: xml.contains("comment added") ? "comment added" : "";
			}
			return s;
		}

		@Override
		protected void onPreExecute() {
			pleaseWait.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(final String result) {
			pleaseWait.setVisibility(View.GONE);
			// The toast says sent only when the server added the comment; the list then reloads
			// from the first page.
			if (result.equals("comment added")) {
				Toast.makeText(ActComments.this, ActComments.this.getString(R.string.commentsent), Toast.LENGTH_SHORT).show();
			} else if (result.equals("nointernet")) {
				Dialogs.simpleNoInternet(ActComments.this);
			} else {
				Dialogs.showDialog(ActComments.this, ActComments.this.getString(R.string.pleasetryagainlater));
			}
			offset = 0;
			new getComments().execute(new String[] { currentApp.getId() });
		}
	}

	private class getComments extends AsyncTask<String, Void, String> {
		/**
		 * Stays null when the fetch failed or the server reported no comments, and onPostExecute
		 * then keeps the current list.
		 */
		private ArrayList<Comment> page;

		@Override
		protected String doInBackground(final String... id) {
			String s = "";
			if (id[0] == null || id[0].length() == 0) {
				s = "wrongid";
			} else {

				final String xml = new InternetFetcher().getData(SysLinks.getInst(ActComments.this)
						.getlistComments(id[0], String.valueOf(offset)), true);

				// On a failed fetch the offset is unchanged, so tapping more retries the same
				// page.
				if (xml.length() < 5) {
					s = "nointernet";
				} else {
					if (xml.contains("nocommentsatall")) {
						// Clearing topRated makes onPostExecute remove the header.
						DataHandler.topRated = null;
						s = "noparse";
					} else {
						// The page replaces the list in onPostExecute: the adapter's list may change
						// only on the UI thread. After a first page with no parsable comments the list
						// is empty. It only ever holds the latest page.
						page = DataHandler.parseComments(xml);
						if (page == null) {
							page = new ArrayList<Comment>();
						}
						if (page.size() == 0) {
							s = "noparse";
						} else {
							// For example, a first page of 10 comments moves the offset from 0 to
							// 10, and the next request starts at 10.
							offset += page.size();
						}
					}

				}

			}
			return s;
		}

		@Override
		protected void onPreExecute() {
			pleaseWait.setVisibility(View.VISIBLE);
			// Both are shown for the duration of the load; onPostExecute may hide them again.
			headerH.setVisibility(View.VISIBLE);
			more.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(final String result) {
			// An empty page after the first one keeps the comments shown.
			if (page != null && (page.size() > 0 || offset == 0)) {
				comments.clear();
				comments.addAll(page);
			}
			pleaseWait.setVisibility(View.GONE);
			// The "no comments yet" dialog is suppressed on the first load of a screen opened to
			// add a comment, and after the first page.
			if (result.equals("noparse") && !addNewCom) {
				more.setVisibility(View.GONE);
				if (offset == 0) {
					Dialogs.showDialog(ActComments.this, ActComments.this.getString(R.string.nocommentsyet));
				}
			}
			addNewCom = false;
			// The header is shown only when a top-rated comment with a date exists. Otherwise it
			// is removed from the list and the footer is hidden too.
			if (DataHandler.topRated == null || DataHandler.topRated.getDate() == null) {
				headerH.setVisibility(View.GONE);
				commentsList.removeHeaderView(headerH);
				more.setVisibility(View.GONE);
			} else {
				// The header is re-added only after an earlier removal, which avoids a second
				// copy.
				if (commentsList.getHeaderViewsCount() == 0) {
					commentsList.addHeaderView(headerH);
				}
				topRdate.setText(DataHandler.topRated.getDate());
				topRdislikes.setText(DataHandler.topRated.getDislikes());
				topRlikes.setText(DataHandler.topRated.getLikes());
				topRtext.setText(DataHandler.topRated.getText());
				topRwho.setText(DataHandler.topRated.getWho());
				StaticTools.downloadImage(ActComments.this, DataHandler.topRated.getImageUrl(), topRphoto);
			}

			adapter.notifyDataSetChanged();
			// Since the list holds only the latest page, a page of, for example, 7 comments is
			// taken as the last one and hides the footer.
			if (comments.size() < 10) {
				more.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the static comments list directly, so notifyDataSetChanged must follow any change to
	 * it.
	 */
	class CommentAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CommentAdapter() {
			inflater = LayoutInflater.from(ActComments.this);
		}

		@Override
		public int getCount() {
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Comment getItem(final int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;

			// A row view and its holder are built once. Recycled views reuse the holder stored in
			// their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.itemcomment, null);
				holder = new ViewHolder();
				holder.who = (TextView) convertView.findViewById(R.id.comwho);
				holder.date = (TextView) convertView.findViewById(R.id.comwhen);
				holder.text = (TextView) convertView.findViewById(R.id.comcoment);
				holder.likes = (TextView) convertView.findViewById(R.id.comlikes);
				holder.dislikes = (TextView) convertView.findViewById(R.id.comdislikes);
				holder.photo = (ImageView) convertView.findViewById(R.id.comphoto);
				holder.comment = comments.get(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.who.setText(comments.get(position).getWho());
			holder.date.setText(comments.get(position).getDate());
			holder.text.setText(comments.get(position).getText());
			holder.likes.setText(comments.get(position).getLikes());
			holder.dislikes.setText(comments.get(position).getDislikes());
			// Rebinding on every call makes a recycled row's click refer to the comment it now
			// shows.
			holder.comment = comments.get(position);
			StaticTools.downloadImage(ActComments.this, comments.get(position).getImageUrl(), holder.photo);

			return convertView;
		}

	}

	/**
	 * Caches a row's views and the comment bound to it, which the item click listener reads.
	 */
	static class ViewHolder {

		TextView who, date, text, likes, dislikes;
		ImageView photo;
		Comment comment;
	}

	/**
	 * Returns the raw reply. onPostExecute checks a failed fetch, then "false" (already rated) before
	 * "changed" (rating updated); anything else counts as sent.
	 */
	private class addCommentLike extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(final String... params) {
			// rate is "1" for like and "0" for dislike, as passed by showCommentLikeDialog.
			final String comment_id = params[0];
			final String rate = params[1];
			return new InternetFetcher().getData(SysLinks.getInst(ActComments.this).getRateComment(comment_id, rate), true);
		}

		@Override
		protected void onPreExecute() {
			pleaseWait.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(final String result) {
			pleaseWait.setVisibility(View.GONE);
			// Only these two exact replies count as a failed connection.
			if (result.equals("nointernet") || result.equals("internetexception")) {
				Dialogs.simpleNoInternet(ActComments.this);
			} else if (result.contains("false")) {
				Dialogs.showDialog(ActComments.this, ActComments.this.getString(R.string.alreadylike));
			} else if (result.contains("changed")) {
				Dialogs.showDialog(ActComments.this, ActComments.this.getString(R.string.likerenew));
			} else {
				Dialogs.showDialog(ActComments.this, ActComments.this.getString(R.string.likesent));
			}

		}
	}

}
