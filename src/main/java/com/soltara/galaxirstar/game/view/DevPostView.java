/*
 * Shows one dev post as a vertical stack of title, date and content, each parsed as HTML. A tap
 * toggles whether the content is shown, writes the new state back to the post and asks the adapter
 * to refresh. Because rows are rebuilt from the post's stored state, the toggle survives the
 * refresh.
 */
package com.soltara.galaxirstar.game.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.devcorner.DevPost;

/**
 * DevPost view
 */
public class DevPostView extends LinearLayout {

	/**
	 * The view's copy of the expanded state: expand and collapse keep it in step, and each tap
	 * copies it to the post.
	 */
	private boolean mIsExpanded;
	private final TextView mTvTitle;
	private final TextView mTvDate;
	private final TextView mTvContent;
	private final DevPostAdapter mAdapter;

	/**
	 * Constructor
	 * @param context context
	 * @param post post
	 * @param adapter adapter
	 */
	public DevPostView(final Context context, final DevPost post, final DevPostAdapter adapter) {
		super(context);
		this.mAdapter = adapter;
		this.setOrientation(LinearLayout.VERTICAL);
		mIsExpanded = post.isExpanded();

		mTvTitle = new TextView(context);
		// Text sizes are in sp, which the screen density already scales.
		mTvTitle.setTextSize(16);
		mTvDate = new TextView(context);
		mTvContent = new TextView(context);
		mTvTitle.setText(Html.fromHtml(post.getTitle()));
		mTvTitle.setTextColor(Color.WHITE);
		mTvDate.setText(Html.fromHtml(post.getDate().toString()));
		mTvDate.setTextSize(6);
		mTvDate.setPadding(0, 0, 0, 10);
		mTvDate.setTextColor(Color.GRAY);

		mTvContent.setText(Html.fromHtml(post.getContent()));

		addView(mTvTitle, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mTvDate, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mTvContent, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mIsExpanded) {
					collapse();
				} else {
					expand();
				}
				// Saving the state on the post matters because the adapter creates fresh views on
				// refresh; without it, a rebuilt row would fall back to the old state.
				post.setExpanded(mIsExpanded);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		// Applies the starting state, so the content is shown or hidden to match the post.
		if (mIsExpanded) {
			expand();
		} else {
			collapse();
		}
	}

	/**
	 * Collapse post
	 */
	public void collapse() {
		// GONE, unlike INVISIBLE, gives up the content's space, so a collapsed row shrinks to just
		// the title and date.
		mTvContent.setVisibility(GONE);
		mIsExpanded = false;
	}

	/**
	 * Expand post
	 */
	public void expand() {
		mTvContent.setVisibility(VISIBLE);
		mIsExpanded = true;
	}

}
