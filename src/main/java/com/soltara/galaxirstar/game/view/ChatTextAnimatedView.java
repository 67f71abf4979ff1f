/*
 * Types chat text out one character at a time. animatedAppendText queues characters, and the first
 * queued character starts a Timer whose task runs on the UI thread every 50 ms, appends the next
 * character ('#' or a newline becomes a line break) and stops when the queue is empty. Tapping the
 * view flushes the whole remaining queue at once. Text is always stored as an Editable, links are
 * clickable, and every touch passes through a gesture detector and is consumed.
 */
package com.soltara.galaxirstar.game.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soltara.galaxirstar.GalaxIR;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class ChatTextAnimatedView extends TextView implements
		GestureDetector.OnGestureListener {

	/**
	 * True while a timer is draining mCharacters, which stops addChar from starting a second
	 * timer. Only the timer task clears it, when it finds the queue empty.
	 */
	private boolean isPrinting;
	/**
	 * Characters waiting to be shown, first in first out: addChar fills it, getChar drains it and
	 * resetText empties it.
	 */
	private final LinkedList<Character> mCharacters;
	private final Context mContext;
	private GestureDetector mGestureScanner = new GestureDetector(this);
	private boolean isClicked;

	public ChatTextAnimatedView(Context context) {
		this(context, null);
	}

	public ChatTextAnimatedView(Context context, AttributeSet set) {
		this(context, set, android.R.attr.textViewStyle);
	}

	public ChatTextAnimatedView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mCharacters = new LinkedList<Character>();
		isPrinting = false;
		isClicked = false;
		setLinksClickable(true);
		setLinkTextColor(Color.parseColor("#9900FF"));
		setHighlightColor(Color.BLACK);
		setTextColor(Color.LTGRAY);
		final MovementMethod m = getMovementMethod();
		if ((m == null || !(m instanceof LinkMovementMethod))
				&& getLinksClickable()) {
			setMovementMethod(LinkMovementMethod.getInstance());
		}
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pending characters are copied before resetText empties the queue. The
				// running timer then finds nothing on its next tick and stops, while the copy is
				// appended here all at once.
				final LinkedList<Character> listChar = new LinkedList<Character>();
				listChar.addAll(mCharacters);
				resetText();
				String followingText = "";
				for (Character c : listChar) {
					followingText += c;
				}
				final String oldText = getText().toString();
				// This follows the timer's rule: '#' marks a line break, so the flushed text looks
				// the same as if it had been typed out.
				followingText = followingText.replaceAll("#", "\n");
				setText(oldText + followingText);
				invalidate();
			}
		});

	}

	/**
	 * This empty override also swallows the one-argument append, which passes through here, so
	 * text enters only through setText or the animated queue.
	 */
	@Override
	public void append(CharSequence text, int start, int end) {
	}

	public void animatedAppendText(final int res) {
		animatedAppendText(mContext.getString(res));
	}

	public void resetText() {
		mCharacters.clear();
	}

	private void addChar(char c) {
		if (!isPrinting) {
			startTimer();// start the timer
		}
		mCharacters.addLast(c);
	}

	private Character getChar() {
		return mCharacters.poll();// remove first and return it
	}

	private void startTimer() {
		isPrinting = true;
		final Timer t = new Timer();
		// Ticks start at once and repeat every 50 ms, so a 20-character message takes about one
		// second to appear.
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The timer runs on its own thread, so each view update is posted to the
				// activity's UI thread.
				GalaxIR.getInstance().runOnUiThread(new Runnable() {

					public void run() {
						final Character c = getChar();
						if (c == null) {
							// Runnable has no cancel method, so this calls the enclosing
							// TimerTask's cancel, which stops further ticks.
							cancel();
							isPrinting = false;
						} else {

							if (c == '#' || c == '\n') {
								setText(getText().toString() + "\n");
							} else {
								setText(getText().toString() + c);
							}

							if (ChatTextAnimatedView.this.getLineHeight()
									* ChatTextAnimatedView.this.getLineCount() > ChatTextAnimatedView.this
									.getHeight()) {
									// Do nothing
							}
						}
					}
				});
			}
		}, 0, 50);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Emptying the queue on detach means the timer's next tick finds nothing and cancels
		// itself.
		resetText();
		super.onDetachedFromWindow();
	}

	public void animatedAppendText(final String s) {
		for (int i = 0; i < s.length(); i++) {
			addChar(s.charAt(i));
		}
	}

	@Override
	protected MovementMethod getDefaultMovementMethod() {
		return ScrollingMovementMethod.getInstance();
	}

	@Override
	public Editable getText() {
		// The cast holds because setText below always stores the text as an Editable buffer.
		return (Editable) super.getText();
	}

	// text is always stored as editable
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, BufferType.EDITABLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isClicked = true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isClicked = false;
		}
		mGestureScanner.onTouchEvent(event);
		// Every touch is reported as handled, so the view consumes all events after the superclass
		// and the gesture detector have seen them.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// onDown returns true so the detector keeps tracking the gesture; the other callbacks
		// below simply consume what it reports.
		return true;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
			float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(final MotionEvent e) {
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			float distanceX, final float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
