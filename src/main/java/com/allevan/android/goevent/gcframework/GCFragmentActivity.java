/*
 * AppCompat activity base that passes its lifecycle, menu-item, search and launch callbacks to a
 * GOActivityHandler, after the framework's own work in each case. It can also build a menu bar
 * whose left button is an image that finishes the activity. setupMenuBar must run after the
 * content view holds an R.id.toolbar view; otherwise the bar stays null.
 * onFastBackgroundDrawingRequested answers true here, and subclasses can override it.
 */
package com.allevan.android.goevent.gcframework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.goframework.GOActivityHandler;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

public abstract class GCFragmentActivity extends AppCompatActivity implements MenuBarOwner
{
    /**
     * Created in the constructor, so it exists before onCreate and before any callback is passed
     * to it.
     */
    private GOActivityHandler activityHandler;
    
    private MenuBar menuBar;
    private ImageView modalCloseButton;
    
    /* life cycle */
    
    public GCFragmentActivity()
    {
        activityHandler = new GOActivityHandler(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The extra is read only when present; the R.style.Goevent default applies only if its
        // value is not an int.
        if (getIntent() != null && getIntent().hasExtra("com.allevan.android.goevent.gcframework.extra.THEME"))
            setTheme(getIntent().getIntExtra("com.allevan.android.goevent.gcframework.extra.THEME", R.style.Goevent)); // theme has to be set before onCreate
        
        super.onCreate(savedInstanceState);
        
        // Runs after super.onCreate, so the handler sees an activity whose window and state are
        // already set up.
        activityHandler.onCreate(savedInstanceState);
    }
    
    /* event forwarding */
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The handler gets the first chance at every item; the framework handles an item only when
        // the handler returns false.
        if ( ! activityHandler.onOptionsItemSelected(item))
            return super.onOptionsItemSelected(item);
        
        return true;
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        
        // setContentView triggers this, so the handler runs once the new views exist in the
        // hierarchy.
        activityHandler.onContentChanged();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        activityHandler.onStart();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        activityHandler.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        activityHandler.onPause();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        
        activityHandler.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        activityHandler.onDestroy();
    }
    
    @Override
    public boolean onSearchRequested()
    {
        // Search handling is left entirely to the handler; the framework's default search is never
        // invoked.
        return activityHandler.onSearchRequested();
    }
    
    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        
        // The handler sees the intent only after the launch has already been requested.
        activityHandler.startActivity(intent);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        
        activityHandler.startActivityForResult(intent, requestCode);
    }
    
    /* goevent */
    
    public Object getGoeventService(String name)
    {
        return activityHandler.getGoeventService(name);
    }
    
    /* menu bar */

    protected void setupMenuBar()
    {
        // Without a toolbar in the current content, no button or bar is created and getMenuBar
        // keeps returning null.
        if (findViewById(R.id.toolbar) == null) {
            return;
        }

        // add button
        modalCloseButton = new ImageView(this);
        modalCloseButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, "menubar_button_modalarrow", "menubar_global"));
        // The accessibility text is looked up from GOTextManager by a numeric key.
        modalCloseButton.setContentDescription(GOTextManager.from(this).getString(100101));
        modalCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the left button closes this activity.
                finish();
            }
        });
        
        // menu bar and add button
        menuBar = new MenuBar(this, modalCloseButton, null);
    }
    
    @Override
    public MenuBar getMenuBar()
    {
        return menuBar;
    }
    
    @Override
    public void resetMenuBar()
    {
        // Puts the close button back only if another left button replaced it; menuBar must already
        // have been created by setupMenuBar.
        if (menuBar.getCustomLeftButton() != modalCloseButton)
            menuBar.setCustomLeftButton(modalCloseButton);
    }
    
    /**
     * Whether our next activity will have fast background drawing or not.
     * 
     * @return true is next activity will have fast background
     */
    public boolean onFastBackgroundDrawingRequested()
	{
		// Default for activities that do not override it; GCOneFragmentActivity takes its answer
		// from an intent extra.
		return true;
	}
}
