package org.lanrizo.sleepytime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.lanrizo.sleepytime.favs.Favorite;
import org.lanrizo.sleepytime.favs.FavoriteAdapter;
import org.lanrizo.sleepytime.favs.FavoritesApplicationState;
import org.lanrizo.sleepytime.sounds.SleepyTimeManagerException;
import org.lanrizo.sleepytime.sounds.SoundManager;
import org.lanrizo.sleepytime.util.ErrorHelper;

/**
 * Viewable Activity that displays the list of all favorites from 
 * the database.  It is used to save, view, and remove favorites
 * from the database.
 *
 */
public class FavsView extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = FavsView.class.getSimpleName();
	
	private SoundManager soundManager;
	private FavoritesApplicationState appState;
	
	/**
	 * The most recently shown dialog. It is dismissed in onSaveInstanceState and rebuilt from the
	 * appState flags in setupUI.
	 */
	private AlertDialog activeDialog;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.favs);
		
		this.appState = new FavoritesApplicationState();
		// A favorite passed by the caller becomes the one to add, under the same key the load
		// dialog later returns it with.
		if (this.getIntent().hasExtra(SleepyTimeConstants.INTENT_FAVORITE)) {
			
			Favorite extraFav = (Favorite)this.getIntent().getSerializableExtra(SleepyTimeConstants.INTENT_FAVORITE);
			this.appState.setFavoriteToAdd(extraFav);
		}
		
		// A saved state replaces the fresh one entirely, including the favorite taken from the
		// intent just above.
		if (savedInstanceState != null && savedInstanceState.containsKey(SleepyTimeConstants.KEY_APPSTATEFAVS)) {
			
			this.appState = (FavoritesApplicationState)savedInstanceState.getSerializable(SleepyTimeConstants.KEY_APPSTATEFAVS);
		}
		
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Created once per instance on the first resume. setupUI, which needs it, always runs
		// after this.
		if (this.soundManager == null) {

			this.soundManager = new SoundManager(this, false);
		}
		
		//set up the view and reopen any dialog that was showing
		setupUI();
	}
	
	/**
	 * Function to setup the view.  Any state management that
	 * needs to be checked should be checked here.
	 */
	private void setupUI() {
		
		((Button)this.findViewById(R.id.btnAddFav)).setOnClickListener(this);
		this.populateFavList();
		((ListView)this.findViewById(R.id.lvFavorites)).setOnItemClickListener(this);
		
		// Checked in this order, so only the first set flag's dialog is reopened.
		if (this.appState.isDlgAction()) {
			
			this.createWhereToDialog();
			
		} else if (this.appState.isDlgEnterFavName()) {
			
			this.createNewFavDialog(null);
			
		} else if (this.appState.isDlgRemoveFavorite()) {
			
			this.createDeleteConfirmDialog(this.appState.getFavoriteWorking());
			
		} else if (this.appState.isDlgReplaceFavorite()) {
			
			// This flag is only set after a non-null favorite to add has been renamed, so the name
			// read here is the one being confirmed.
			confirmOverrideFavDialog(this.appState.getFavoriteToAdd().getFavoriteName());
			
		} else if (this.appState.isDlgSelectFavName()) {
			
			this.createAddFavDialog();
		}
	}
	
	/**
	 * Loads the Favorites Table into a List which is then populated and
	 * bound to the ListView on the main display.  Any exceptions encountered
	 * will be logged to LogCat.
	 */
	private void populateFavList() {
		
		try {
			
			// A null list leaves any adapter already bound in place.
			List<Favorite> favorites = this.soundManager.getAllFavorites();
			
			if (favorites != null) {
				
				FavoriteAdapter favAdapt = new FavoriteAdapter(this, R.layout.faventry, favorites);
				ListView lv = (ListView)this.findViewById(R.id.lvFavorites);
				lv.setAdapter(favAdapt);
			}
		} catch (Exception e) {
			
			Toast.makeText(this, "Unable to populate favorites: " + e.getMessage(), Toast.LENGTH_LONG).show();
			Log.w(TAG, "populateFavList error: " + e.getLocalizedMessage());
			Log.w(TAG, ErrorHelper.getStackTraceAsString(e));
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//save off our application state
		outState.putSerializable(SleepyTimeConstants.KEY_APPSTATEFAVS, this.appState);
		
		//close any active dialogs
		try {

			// Dismissing here avoids keeping a dialog tied to this instance. setupUI shows it
			// again on resume.
			if (this.activeDialog != null && this.activeDialog.isShowing()) {

				this.activeDialog.dismiss();
			}

		} catch (Exception e) {

			Log.w(TAG, "onSaveInstanceState Error: " + e.getLocalizedMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		
		// The add button is the only view registered with this click listener; list rows use
		// onItemClick.
		if (v == this.findViewById(R.id.btnAddFav)) {
			
			this.createAddFavDialog();
		}
	}
	
	/**
	 * Local function to handle when the user confirms overwriting an
	 * existing favorite.  Saves the Favorite into the database under the
	 * given name and reloads the ListView.
	 * 
	 * Any errors raised will be logged and reported to the user.
	 */
	private void overwriteFavorite(String name) {
		
		try {
			
			// The name is set on the pending favorite before saving, so it stays set even if the
			// save fails.
			this.appState.getFavoriteToAdd().setFavoriteName(name);
			
			if (!this.soundManager.overwriteFavorite(this.appState.getFavoriteToAdd())) {
			
				//if we weren't able to save properly, display the message
				Toast.makeText(this, R.string.errorFavFailed, Toast.LENGTH_LONG).show();
			} else {
			
				//populate the ListView
				this.populateFavList();
			}
			
			this.cancelAllDialogs();

		} catch (SleepyTimeManagerException sex) {
			Log.w(TAG, "overwriteFavorite: " + sex.getLocalizedMessage());
			Toast.makeText(this, R.string.errorFavFailed, Toast.LENGTH_LONG).show();
			this.cancelAllDialogs();
		} catch (Exception e) {
			Log.w(TAG, "overwriteFavorite: " + e.getLocalizedMessage());
			Toast.makeText(this, R.string.errorFavFailed, Toast.LENGTH_LONG).show();
			this.cancelAllDialogs();
		}
	}
	
	/**
	 * Stores the pending favorite under name. On an exception the name dialog is reopened showing
	 * the message so the user can retry.
	 */
	private void saveFavorite(String name) {
		
		try {
			
			this.appState.getFavoriteToAdd().setFavoriteName(name);

			if (!this.soundManager.addFavorite(this.appState.getFavoriteToAdd())) {
			
				//if we weren't able to save properly, display the message
				Toast.makeText(this, R.string.errorFavFailed, Toast.LENGTH_LONG).show();
			} else {
			
				//populate the ListView
				this.populateFavList();
			}
			
			this.cancelAllDialogs();
				
		} catch (SleepyTimeManagerException sex) {
			
			//display the error to the user
			//create the dialog with the error message
			Log.w(TAG, "SaveFavoriteError: " + sex.getLocalizedMessage());
			// Reopening also keeps the enter-name flag set, so a restart shows the name dialog
			// again.
			this.createNewFavDialog(sex.getLocalizedMessage());
		
		} catch (Exception e) {
			
			Log.w(TAG, "SaveFavoriteError: " + e.getLocalizedMessage());
			this.createNewFavDialog(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Local function to delete the passed in favorite.  This function
	 * is called from an 'onClick' function for the actual Yes/No on the
	 * displayed dlg to the user.
	 * 
	 * If the passed in favorite is null, no error will be raised
	 * 
	 * @param fav - favorite object to delete
	 */
	private void deleteFavorite(Favorite fav) {
		
		try {
		
			// A null fav throws inside this try and is reported like a failed delete.
			if (!soundManager.deleteFavoriteByName(fav.getFavoriteName())) {
			
				//if we weren't able to delete properly, display the message
				Toast.makeText(this, R.string.errorFavFailed, Toast.LENGTH_LONG).show();
			} else {
			
				//populate the ListView
				this.populateFavList();
			}
			
			this.cancelAllDialogs();
				
		} catch (SleepyTimeManagerException sex) {
			
			Log.w(TAG, "deleteFavorite: " + sex.getLocalizedMessage());
			Toast.makeText(this, R.string.errorFavFailed, Toast.LENGTH_LONG).show();
			this.cancelAllDialogs();
		} catch (Exception e) {
			
			Log.w(TAG, "deleteFavorite: " + e.getLocalizedMessage());
			Toast.makeText(this, R.string.errorFavFailed, Toast.LENGTH_LONG).show();
			this.cancelAllDialogs();
		}
	}
	
	/**
	 * Displays Dialog to the user to enter a favorite name
	 * 
	 * @param errorMessage - Error message to try and display to the user
	 */
	private void createNewFavDialog(String errorMessage) {
		
		//get the layout we will be using for our alert to add a new
		//favorite
		View v = this.getLayoutInflater().inflate(R.layout.newfavdlg, null);
		
		//get our new name field out of the view
		final EditText txtNewName = (EditText)v.findViewById(R.id.txtNewName);
		
		//get our error label and set the error message
		TextView lblError = (TextView)v.findViewById(R.id.lblErrors);
		
		//if we didn't receive an error message, set the label as a hidden field
		if (errorMessage == null) {
			
			// GONE takes no space in the layout, unlike INVISIBLE.
			lblError.setVisibility(TextView.GONE);
		} else {
			
			lblError.setVisibility(TextView.VISIBLE);
			lblError.setText(errorMessage);
		}
		
		//build the alert dialog
		this.activeDialog = new AlertDialog.Builder(this)
												.setTitle(this.getText(R.string.newFavDlgTitle))
												.setView(v)
												.setNeutralButton(R.string.newFavDlgAddBtn, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface arg0, int arg1) {
														
														String name = txtNewName.getText().toString();
														
														// A blank or whitespace-only name reopens this
														// dialog with a message. Valid names are trimmed, so
														// "  Rain  " is saved as "Rain".
														if (name == null || name.trim().length() <= 0) {
															
															//if they didn't enter a name, display a message to the user
															FavsView.this.createNewFavDialog(FavsView.this.getText(R.string.newFavDlgInvalidName).toString());
														} else {
														
															//add favorite into the database
															FavsView.this.saveFavorite(name.trim());
														}
													}
												}).setOnCancelListener(new DialogInterface.OnCancelListener() {
													
													@Override
													public void onCancel(DialogInterface arg0) {
														
														FavsView.this.cancelAllDialogs();
													}
												}).setNegativeButton(this.getText(R.string.generalCancel), new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface arg0, int arg1) {
														
														FavsView.this.cancelAllDialogs();
													}
												}).show();
		
		// Set after showing so that setupUI can rebuild this dialog after a restart.
		this.appState.setDlgEnterFavName(true);
	}
	
	/**
	 * Local function called from an 'onClick' function of a displayed dialog.
	 * It handles when the user wants to overwrite an already existing 
	 * favorite.
	 * 
	 * @param name - Name of the favorite we want to overwrite
	 */
	private void confirmOverrideFavDialog(final String name) {
		
		// With a null name or no pending favorite, nothing is shown and no flag is set.
		if (name != null && this.appState.getFavoriteToAdd() != null) {
			
			// Renaming the pending favorite first lets setupUI read the same name back when
			// rebuilding this dialog.
			this.appState.getFavoriteToAdd().setFavoriteName(name);
			
			//get the layout we will be using for our alert to confirm 
			//we want to override a favorite
			View v = this.getLayoutInflater().inflate(R.layout.overridefavdlg, null);
		
			//build the alert dialog
			this.activeDialog = new AlertDialog.Builder(this)
													.setTitle(R.string.overrideFavDlgTitle)
													.setView(v)
													.setPositiveButton(R.string.overrideFavDlgBtn, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface arg0, int arg1) {
										
															FavsView.this.overwriteFavorite(name);
														}
													}).setOnCancelListener(new DialogInterface.OnCancelListener() {
														
														@Override
														public void onCancel(DialogInterface arg0) {
															FavsView.this.cancelAllDialogs();
														}
													}).setNegativeButton(this.getText(R.string.generalCancel), new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															
															FavsView.this.cancelAllDialogs();
														}
													}).show();			
			
			this.appState.setDlgReplaceFavorite(true);
		}
	}
	
	/**
	 * Builds and displays the dialog to the user where the user has the option
	 * to enter a new favorite entry or choose an existing entry.
	 */
	private void createAddFavDialog() {
		
		//get the layout we will be using for our alert to add a new
		//favorite
		View v = this.getLayoutInflater().inflate(R.layout.addfavdlg, null);
		
		//get the spinner control for choosing the favorite
		final Spinner favSpinner = (Spinner) v.findViewById(R.id.spinSaveFavName);
		
		try {
			
			//get all the favorites from the database
			List<Favorite> favs = soundManager.getAllFavorites();
			List<String> names = new ArrayList<String>();
			// Entry 0 is the create-new choice, so spinner position k > 0 maps to an existing
			// favorite's name.
			names.add((String) this.getText(R.string.addFavDlgCreateNew));
			
			//for each non-null favorite, add the display name to the list
			if (favs != null) {
				
				for (Favorite f : favs) {
					
					if (f != null) {
						
						names.add(f.getFavoriteName());
					}
				}
			}
			
			//bind the list of favorite names to the spinner
			final ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names.toArray(new String[names.size()]));
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			favSpinner.setAdapter(aa);
			
			//build the alert dialog
			this.activeDialog = new AlertDialog.Builder(this)
													.setTitle(this.getText(R.string.addFavDlgTitle))
													.setView(v)
													.setPositiveButton(R.string.generalSave, new DialogInterface.OnClickListener() {
														
														public void onClick(DialogInterface d, int arg1) {
										
															//get the selected item from the spinner, the first entry
															//creates a new favorite, the others overwrite an existing one
															if (favSpinner.getSelectedItemPosition() == 0) {
																
																//create the new favorite dialog
																FavsView.this.createNewFavDialog(null);

																//close this dialog
																if (d != null) d.dismiss();
															} else {
																
																//create the confirm override favorite dialog
																FavsView.this.confirmOverrideFavDialog(aa.getItem(favSpinner.getSelectedItemPosition()));
															}
														}
													}).setOnCancelListener(new DialogInterface.OnCancelListener() {
														
														@Override
														public void onCancel(DialogInterface arg0) {
															
															FavsView.this.cancelAllDialogs();
														}
													}).setNegativeButton(this.getText(R.string.generalCancel), new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface arg0, int arg1) {

															FavsView.this.cancelAllDialogs();
														}
													}).show();
			
			// Only reached when loading the favorites succeeded.
			this.appState.setDlgSelectFavName(true);
			
		} catch (SleepyTimeManagerException ex) {
			Log.w(TAG, "createAddFavDialog: " + ex.getLocalizedMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Local function called from an 'onClick' method of a displayed dialog.
	 * It will confirm with the user if they are sure that they want to delete
	 * the favorite.  If the user selects yes, the passed in favorite will be
	 * deleted.
	 * 
	 * @param fav - Favorite to confirm deletion on
	 */
	private void createDeleteConfirmDialog(final Favorite fav) {
	
		//if the passed in favorite is null, do nothing
		if (fav != null) {
		
			//get the layout we will be using for our alert to show if the
			//user wants to delete the favorite
			View v = this.getLayoutInflater().inflate(R.layout.deletefavdlg, null);
			
			//set the name of the favorite for the deletion label
			TextView name = (TextView)v.findViewById(R.id.lblDeleteFavoriteName);
			name.setText(fav.getFavoriteName());
		
			//build the alert dialog
			this.activeDialog = new AlertDialog.Builder(this)
													.setTitle(R.string.deleteFavTitle)
													.setView(v)
													.setPositiveButton(R.string.deleteFavBtn, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															
															//trigger the delete of the passed in favorite
															FavsView.this.deleteFavorite(fav);
														}
													}).setOnCancelListener(new DialogInterface.OnCancelListener() {
														
														@Override
														public void onCancel(DialogInterface arg0) {
															
															FavsView.this.cancelAllDialogs();
														}
													}).setNegativeButton(R.string.generalCancel, new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															
															FavsView.this.cancelAllDialogs();
														}
													}).show();
			
			this.appState.setDlgRemoveFavorite(true);
		}
	}
	
	/**
	 * Local function called from an 'onClick' method of the main
	 * list view of the favorites.  It provides the user with two
	 * choices for what they would like to do, either Load the
	 * favorite or delete the favorite
	 */
	private void createWhereToDialog() {
		
		// Read from appState rather than passed in, so the dialog can be rebuilt after a restart.
		final Favorite fav = this.appState.getFavoriteWorking();
		
		//we need to verify that the passed in favorite is not
		//null
		if (fav != null) {
		
			//get the layout we will be using for our alert to choose
			//what to do with the favorite
			View v = this.getLayoutInflater().inflate(R.layout.wheretofavdlg, null);
		
			//build the alert dialog
			this.activeDialog = new AlertDialog.Builder(this)
													.setTitle(R.string.whereToTitle)
													.setView(v)
													.setPositiveButton(R.string.whereToLoadBtn, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															
															//attach the favorite the user wants to load to our
															//intent that we will return
															Intent intent = new Intent();
															// The favorite is sent back as a Serializable extra,
															// matching the getSerializableExtra cast in
															// onCreate.
															intent.putExtra(SleepyTimeConstants.INTENT_FAVORITE, fav);
															
															//and set our result to ok so that we will be triggered
															//on the parent activity to load in this favorite
															FavsView.this.setResult(RESULT_OK, intent);
															FavsView.this.finish();
														}
													}).setNegativeButton(this.getText(R.string.whereToDeleteBtn), new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															
															FavsView.this.createDeleteConfirmDialog(fav);
														}
													}).setOnCancelListener(new DialogInterface.OnCancelListener() {
														
														@Override
														public void onCancel(DialogInterface arg0) {
															
															FavsView.this.cancelAllDialogs();
														}
													}).show();
					
			this.appState.setDlgAction(true);
		}
	}
	
	/**
	 * Cancels all the displayed dialogs.
	 */
	private void cancelAllDialogs() {
	
		// Clears only the dialog flags. The dialog itself closes through its own button or cancel.
		this.appState.clearAllDialogs();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		//set the favorite the user is currently working with
		this.appState.setFavoriteWorking((Favorite)parent.getItemAtPosition(position));
		// The dialog reads the favorite from appState, so it must be stored first.
		this.createWhereToDialog();
	}
}
