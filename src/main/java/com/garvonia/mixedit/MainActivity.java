package com.garvonia.mixedit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garvonia.mixedit.controller.GetStoredMixtureFragment;
import com.garvonia.mixedit.controller.HelpViewFragment;
import com.garvonia.mixedit.controller.MixturesFragment;
import com.garvonia.mixedit.model.ProteinData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends SherlockFragmentActivity {
	public boolean launchFromFile = false;
	public float density;
	public int editMode;
	public ProteinData proteinData;
	public String launchName;
	public String launchFileData;
	public String sequence;
	public MenuItem menuItem;
	public MenuItem helpIndex;
	public MenuItem helpAbout;
	public Menu menu;
	public Button menuButton;
	public boolean helpIsShowing = false;
	private HelpViewFragment help;
	private static final int MENU_ITEM = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_splash);				// Just the oval splash screen
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);		// Don't want the standard title	
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navbar));
		updateFileNames();									// Make sure everything we have in Android/data/files has the .ppmixture extension
		if (savedInstanceState != null)
			setIntent(new Intent());						// Recreated: a launch file was opened before
		density = this.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Kept so other code can reach the menu after creation; reassigned every time the options
		// menu is rebuilt.
		this.menu = menu ;
		menuItem = menu.add(0, MENU_ITEM, 1, R.string.mixtures); 
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				// The click is consumed here because the real handling is on menuButton, which
				// replaces the item's view below.
				return true;
			}
		});
		menuButton = new Button(this);			// Using a button as the Mixtures menu item
		menuButton.setBackgroundResource(R.color.control_button_background_color);
		menuButton.setTextAppearance(this, R.style.ControlButtonText);
		menuButton.setText(R.string.mixtures);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuButton.setVisibility(View.GONE);
    			MixturesFragment mixFragment = new MixturesFragment();
    			changeFragment(mixFragment,"Mixtures");			// Show the list of stored mixtures
			}
		    });
		int paddingPixels = this.getResources().getInteger(R.integer.control_button_padding);
		LinearLayout layout = new LinearLayout(this);
		// getHeight() is 0 if the action bar has not been laid out yet, in which case both minimum
		// heights fall back to the padding alone.
		layout.setMinimumHeight(getSupportActionBar().getHeight());
		menuButton.setMinimumHeight(getSupportActionBar().getHeight() - 2 * paddingPixels);
		layout.addView(menuButton);
		layout.setPadding(0, paddingPixels, paddingPixels, paddingPixels) ;
		menuItem.setActionView( layout );
		
		helpIndex = menu.add(1,2,0,this.getString(R.string.Help_Index));  	 	// Help menu item
		helpIndex.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		helpAbout = menu.add(1,3,1,this.getString(R.string.About_Mixture_Editor));  	 	// Help menu item
		helpAbout.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);					// These only appear in the options overflow menu	
		
		// The launch intent is handled here rather than in onCreate because menuButton must exist
		// before it can be hidden below.
		Intent i = this.getIntent();
	    if (i != null) {
			Uri u = i.getData();								// The user has tapped on an externally accessible mixture stored somewhere
			if (u != null) {									// Need to open it for editing
        	setIntent(new Intent());							// Opened once: a rebuilt menu does not open it again
        	InputStream input;
        	// getScheme() can return null for a URI with no scheme, which would throw here.
        	if (u.getScheme().equalsIgnoreCase("content")) { 		// A "content://" URI
        		launchName = getRealNameFromURI(u);					// in which case the display name can only be established from a query
        	try {
    			input = this.getContentResolver().openInputStream(u);
    		} catch (FileNotFoundException e) {
    			// Any failure to open or read leaves launchFromFile false and the app on the
    			// splash screen.
    			return true;
    		}
        	} else {
        		launchName = u.getLastPathSegment() ;				// Normal case: the user has tapped on a file in a file browser
        		File file = new File(u.getPath());
        		try {
        			input = new FileInputStream(file);
        		} catch (FileNotFoundException e) {
        			return true ;
        		}
        	}
        	try {				// We can now open the input stream & read the data that is required
        		// Read to the end: a stream's available() may tell less than its full length.
        		ByteArrayOutputStream data = new ByteArrayOutputStream();
        		byte[] buffer = new byte[8192];
        		for (int count; (count = input.read(buffer)) != -1; )
        			data.write(buffer, 0, count);
        		input.close();
        		// Decoded with the platform default charset.
        		launchFileData = data.toString(); 
        	} catch (IOException e) {
        		return true ;
        		}
        	launchFromFile = true;
        	menuButton.setVisibility(View.GONE);
			MixturesFragment mixFragment = new MixturesFragment();
			// Mixtures is pushed first so that back from the editor returns to the mixture list
			// rather than the splash screen.
			changeFragmentImmediate(mixFragment,"Mixtures");		// Show the list of stored mixtures
			GetStoredMixtureFragment gsmf = new GetStoredMixtureFragment();
			gsmf.edit = true;
			changeFragmentImmediate(gsmf,"GetStoredMixtures");    	// Now go straight to the edit fragment as if we had just used the app to get there in the first place
        	}
	    }
		
		return true;
	}


	/**
	 * Returns "not found" when the provider gives no cursor or no rows.
	 */
	public String getRealNameFromURI(Uri uri) {
		String defaultname = "not found" ;
		// Only the DISPLAY_NAME column is asked for, so the value is read from index 0.
		String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
		Cursor metaCursor = this.getContentResolver().query(uri, projection, null, null, null);
		if (metaCursor == null) 
			return defaultname;
		try {
	        if (metaCursor.moveToFirst()) {
	            return metaCursor.getString(0);			// Real name is the response we're looking for
	        } else {
	        	return defaultname;
	        }
	    } finally {
	        metaCursor.close();
	    }
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean action = true ;
        switch (item.getItemId()) {
        	case android.R.id.home:
        		FragmentManager fm = getSupportFragmentManager();
        		fm.popBackStackImmediate();				// Treat the action bar back button like a normal back button
        		// The home button is only enabled while a fragment is on the back stack.
        		if (fm.getBackStackEntryCount() == 0) {		// Back at the splash screen: disable home and show the Mixtures button again
        			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        			getSupportActionBar().setHomeButtonEnabled(false);
        			menuButton.setVisibility(View.VISIBLE);
        		}
                break;
        	// Ids 2 and 3 match the help items added in onCreateOptionsMenu.
        	case 2:
        		showHelp("file:///android_asset/Main_Contents.html");
				break;
        	case 3:
        		showHelp("file:///android_asset/About.html");
				break;
        	default:
        		action = super.onOptionsItemSelected(item) ;
            }
        return action ;
    }
    
    private String injectLocale(String URL) {
		String lang = this.getResources().getConfiguration().locale.getLanguage() ;
		if ( ! (lang.equals("fr") || lang.equals("es") || lang.equals("in")))		// We only have English, French, Spanish and Indonesian HTML files
			lang = "en" ;															// So default to English for other languages
		String[] URL_parts = URL.split("/") ;
		String filename = URL_parts[URL_parts.length - 1] ;
		String path = "" ;
		for (int i = 0 ; i <= URL_parts.length - 2 ; i++)
			path += URL_parts[i] + "/" ;
		return path + lang + "/" + filename ;
	}

	public void showHelp(String URL) {
		// When help is already showing, the existing WebView is reused so a second help page does
		// not push another back stack entry.
		if (helpIsShowing) {
			WebView webView = help.getWebView();
			help.url = injectLocale(URL);
			webView.loadUrl(help.url);
		} else {
			help = new HelpViewFragment();
			help.url = injectLocale(URL) ;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction()	;
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			fragmentTransaction.replace(R.id.splash_layout, help);		// Right slide
			fragmentTransaction.addToBackStack("Help");		// So that it can be removed with a single back button press
			fragmentTransaction.commit() ;
		}
	}
	
	/**
	 * Same as changeFragment without animations, used when two fragments are pushed back to back
	 * at launch.
	 */
	public void changeFragmentImmediate(SherlockFragment toFragment, final String name) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction()	;
		fragmentTransaction.replace(R.id.splash_layout, toFragment);	// no animation
		fragmentTransaction.addToBackStack(name);
		fragmentTransaction.commit() ;
	}
	
	public void changeFragment(SherlockFragment toFragment, final String name) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction()	;
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_in_up, R.anim.slide_out_up);
		fragmentTransaction.replace(R.id.splash_layout, toFragment);		// Slide in the required fragment from below and remove the previous one
		fragmentTransaction.addToBackStack(name);		// So that it can be removed with the back button
		fragmentTransaction.commit() ;			// With animation
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true ;
		FragmentManager fm = getSupportFragmentManager();
		// With an empty back stack the key is consumed and the user is asked before the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && fm.getBackStackEntryCount() == 0) {				// Back button pressed without anywhere to go back to
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setCancelable(false)
			.setTitle(R.string.Quit)
			.setMessage(R.string.Abandon_warning)
			.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
				}
			})
			.setNegativeButton(R.string.No, null)
			.show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && fm.getBackStackEntryCount() == 1) {
			menuButton.setVisibility(View.VISIBLE);
        	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        	getSupportActionBar().setHomeButtonEnabled(false);
        	consumed = super.onKeyDown(keyCode, event);
		} else
			consumed = super.onKeyDown(keyCode, event);
		return consumed ;
	}
	
	private void updateFileNames() {
		// Mixtures are stored under this package's folder, not under this app's package name.
		String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.garvonia.protpure/files";
		File dir = new File(fileDir);
		File[] files = dir.listFiles();
		if (files != null) {				// These should all have .ppmixture as their filename extension
			for (File file : files) {
				if (file.getName().startsWith("."))			// Skip hidden files, directories and files that already have the extension
					;
				else if (file.isDirectory())
					;
				else if (file.getName().endsWith(".ppmixture"))
					;
				else {
					// A rename that fails is ignored and the file keeps its old name.
					file.renameTo(new File(dir,file.getName()+".ppmixture"));
				}
			}
		}		
	}
	
}
