package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.widget.EmptyView;

/**
 * Container that shows at most one of two inflated children, an EmptyView for the empty and error
 * states or a ProgressLabel for loading, and hides itself entirely in STATE_NONE.
 */
public class StatefulView extends FrameLayout {

	/*
	 * ########## CONSTANTS ########## *
	 */

	/**
	 * The initial state of a {@link com.allevan.android.goevent.gcframework.widget.StatefulView
	 * StatefulView}. The {@link StatefulView StatefulView} is currently hiding its child views
	 * and is not displaying any content.
	 */
	public static final int STATE_NONE = 666;
	/**
	 * A {@link com.allevan.android.goevent.gcframework.widget.StatefulView StatefulView} state.
	 * When in this state, the {@link StatefulView StatefulView} will only display the child views
	 * needed to display the {@link com.allevan.android.goevent.goframework.widget.EmptyView
	 * EmptyView} according to the {@link StatefulView#setEmptyTitle(CharSequence) empty state settings}.
	 */
	public static final int STATE_EMPTY = 667;
	/**
	 * A {@link com.allevan.android.goevent.gcframework.widget.StatefulView StatefulView} state.
	 * When in this state, the {@link StatefulView StatefulView} will only display the child views
	 * needed to display the {@link com.allevan.android.goevent.goframework.widget.EmptyView
	 * EmptyView} according to the {@link StatefulView#setErrorTitle(CharSequence) error state settings}.
	 */
	public static final int STATE_ERROR = 668;
	/**
	 * A {@link com.allevan.android.goevent.gcframework.widget.StatefulView StatefulView} state.
	 * When in this state, the {@link StatefulView StatefulView} will only display the child views
	 * needed to display the {@link com.allevan.android.goevent.gcframework.widget.ProgressLabel
	 * ProgressLabel} according to the {@link StatefulView#setLoadingText(CharSequence) loading text setting}.
	 */
	public static final int STATE_LOADING = 669;
	
	/*
	 * ########## PRIVATE VARIABLES ########## *
	 */
	
	/**
	 * The current {@link StatefulView StatefulView} state.
	 */
	private int state;
	
	private EmptyView emptyErrorView;

	private ProgressLabel progressLabel;
	
	private CharSequence errorTitle;
	private CharSequence errorSubtitle;
	private String errorImageResource = null;
	
	private CharSequence emptyTitle;
	private CharSequence emptySubtitle;
	private String emptyImageResource = null;
	
	/*
	 * ########## CONSTRUCTOR ########## *
	 */
	
	public StatefulView(Context context, AttributeSet attrs){
		super(context, attrs);

		// These MATCH_PARENT params can be replaced by the parent when the view is added with
		// params of its own.
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		LayoutInflater.from(getContext()).inflate(R.layout.go_stateful_view, this);
		this.emptyErrorView = findViewById(R.id.gci_empty_view);
		this.progressLabel = findViewById(R.id.gci_progress_label);

		// The field starts at 0, which matches no state constant, so this call always runs the
		// default branch and leaves the view and both children GONE.
		this.setState(STATE_NONE);
	}

	public StatefulView(Context context){
		this(context, null);
	}

	/*
	 * ########## PUBLIC METHODS ########## *
	 */

	/**
	 * Sets the text displayed by the {@link EmptyView EmptyView} when it is
	 * visible and the state is {@link StatefulView#STATE_EMPTY}.
	 * <p>
	 * If the current {@link StatefulView StatefulView} state is {@code STATE_EMPTY},
	 * this will change the displayed text as well.
	 * 
	 * @param empty		The CharSequence to display.
	 */
	public void setEmptyTitle(CharSequence empty){
		this.emptyTitle = empty;

		// Empty settings are stored even when another state is showing and are applied on the next
		// switch to STATE_EMPTY.
		if(STATE_EMPTY == this.state){
			emptyErrorView.setTitle(this.emptyTitle);
		}
	}
	public void setEmptySubtitle(CharSequence empty){
		this.emptySubtitle = empty;

		if(STATE_EMPTY == this.state){
			emptyErrorView.setSubtitle(this.emptySubtitle);
		}
	}
	public void setEmptyImageResource(String empty){
		this.emptyImageResource = empty;

		if(STATE_EMPTY == this.state){
			emptyErrorView.setImageResource(this.emptyImageResource);
		}
	}
	public void setEmptySpecs(CharSequence emptyTitle, CharSequence emptySubtitle, String emptyImage){
		this.setEmptyTitle(emptyTitle);
		this.setEmptySubtitle(emptySubtitle);
		this.setEmptyImageResource(emptyImage);
	}
	
	public void setErrorTitle(CharSequence error){
		this.errorTitle = error;

		// Error settings are stored the same way and only reach the EmptyView now if the error
		// state is showing.
		if(STATE_ERROR == this.state){
			emptyErrorView.setTitle(this.errorTitle);
		}
	}
	public void setErrorSubtitle(CharSequence error){
		this.errorSubtitle = error;

		if(STATE_ERROR == this.state){
			emptyErrorView.setSubtitle(this.errorSubtitle);
		}
	}
	public void setErrorImageResource(String error){
		this.errorImageResource = error;

		if(STATE_ERROR == this.state){
			emptyErrorView.setImageResource(this.errorImageResource);
		}
	}
	
	/**
	 * One image name is given to both the error and empty states.
	 */
	public void setImageResources(String error){
		this.setErrorImageResource(error);
		this.setEmptyImageResource(error);
	}
	
	public void setErrorSpecs(CharSequence errorTitle, CharSequence errorSubtitle, String errorImage){
		this.setErrorTitle(errorTitle);
		this.setErrorSubtitle(errorSubtitle);
		this.setErrorImageResource(errorImage);
	}

	/**
	 * Sets the text displayed by the {@link ProgressLabel ProgressLabel} when it is
	 * visible and the state is {@link StatefulView#STATE_LOADING}.
	 * 
	 * @param empty		The CharSequence to display.
	 */
	public void setLoadingText(CharSequence empty){
		// Unlike the empty and error texts, this is written straight to the ProgressLabel and is
		// not kept in a field.
		this.progressLabel.setText(empty);
	}

	/**
	 * Computes the displayable state (ie: which child views should be displayed)
	 * from a new {@link StatefulView StatefulView} state. 
	 * 
	 * @param newState	One of the {@code STATE_*} constants; any other value acts as {@link #STATE_NONE}.
	 */
	public void setState(int newState){
		// Setting the current state again does nothing, so texts changed through direct access to
		// the EmptyView are not reapplied; the empty and error setters push their values
		// themselves while their state is showing.
		if(this.state != newState){
			switch (newState) {
			case STATE_EMPTY:
				this.setVisibility(View.VISIBLE);
				progressLabel.setVisibility(View.GONE);
				emptyErrorView.setVisibility(View.VISIBLE);
				// Empty and error share one EmptyView, so all three fields are rewritten on each
				// switch to avoid keeping the other state's title, subtitle or image.
				emptyErrorView.setTitle(this.emptyTitle);
				emptyErrorView.setSubtitle(this.emptySubtitle);
				emptyErrorView.setImageResource(this.emptyImageResource);
				this.state = STATE_EMPTY;
				break;

			case STATE_ERROR:
				this.setVisibility(View.VISIBLE);
				progressLabel.setVisibility(View.GONE);
				emptyErrorView.setVisibility(View.VISIBLE);
				emptyErrorView.setTitle(this.errorTitle);
				emptyErrorView.setSubtitle(this.errorSubtitle);
				emptyErrorView.setImageResource(this.errorImageResource);
				this.state = STATE_ERROR;
				break;

			// Loading does not touch the EmptyView texts; they are rewritten on the next switch to
			// empty or error.
			case STATE_LOADING:
				this.setVisibility(View.VISIBLE);
				progressLabel.setVisibility(View.VISIBLE);
				emptyErrorView.setVisibility(View.GONE);
				this.state = STATE_LOADING;
				break;

			// Any value that is not one of the three display states falls here, and the stored
			// state becomes STATE_NONE rather than the value passed in.
			default:
				this.setVisibility(View.GONE);
				progressLabel.setVisibility(View.GONE);
				emptyErrorView.setVisibility(View.GONE);
				this.state = STATE_NONE;
				break;
			}
		}
	}

	public int getState(){
		return this.state;
	}

	/*
	 * ########## GETTERS / SETTERS ########## *
	 */
	
	public EmptyView getEmptyErrorView(){
		return this.emptyErrorView;
	}

	public ProgressLabel getProgressLabel(){
		return this.progressLabel;
	}

	public void setEmptyViewColorFilter(int color, PorterDuff.Mode mode){
        this.emptyErrorView.setColorFilter(color, mode);
    }
}
