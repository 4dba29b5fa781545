package com.zendenia.geolocatetracking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Wraps the "EMPID" preference file, which holds the login flag and the employee id.
 */
public class UserSessionManager {
	
	// Shared Preferences                    
	SharedPreferences pref;
	 
	// Editor for Shared preferences
	SharedPreferences.Editor editor;
	 
	// Context
	Context _context;
	 
	// Sharedpref file name
 	private static final String PREFER_NAME = "EMPID";
 	
 	// All Shared Preferences Keys
   // make variable public to access from outside
   public static final String KEY_ID = "id";
   
  // Constructor
   	public UserSessionManager(Context context){
       this._context = context;
       pref = _context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
       editor = pref.edit();
   	}
        /**
      * Create login session
	**/
	public void createUserLoginSession(String id){
		// Storing login value as TRUE
		editor.putBoolean(IS_USER_LOGIN, true);

				      // Storing ID in pref
		editor.putString(KEY_ID, id);

	    // commit changes
	    editor.commit();
	}	
      /**
       * Returns true when it started Authentication, so the caller should stop its own flow.
       */
      public boolean checkLogin(){
        // Check login status
        boolean redirected = false;
        if(!this.isUserLoggedIn()){

			Intent i = new Intent(_context, Authentication.class);
		
        	// Add new Flag to start new Activity
		 	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    //Add this to start your Activity from a Context that's not another Activity.
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            _context.startActivity(i);
            redirected = true;
        }
        return redirected;
   	}
        public HashMap<String, String> getUserDetails(){
        		HashMap<String, String> user = new HashMap<String, String>();
        		 user.put(KEY_ID, pref.getString(KEY_ID, null));
        		return user;
        }
     /**
      * Clear session details
      */
        public void logoutUser(){

		/*Clear all data from Shared Preferences	*/
		editor.clear();
		// Clearing removes both keys, so isUserLoggedIn becomes false and the id becomes null.
		editor.commit();
           		// Staring Login Activity
         	Intent i = new Intent(_context, Authentication.class); 
         	i.putExtra("LOGOUT","TRUE");
         	 // Add new Flag to start new Activity
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //Add this to start your Activity from a Context that's not another Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           _context.startActivity(i);
        }
        
        public void switchUser()
        {
        	  // empId is null when no session is stored. LoginActivity receives the value returned
        	  // by setLastAccess, not this id.
        	  String empId = getUserDetails().get(KEY_ID);
        	  DataBaseHelper db = new DataBaseHelper(_context);
        	  String lastAccessId = db.setLastAccess(empId); 
        	  
               		// user password intent view
         		Intent in = new Intent(_context, LoginActivity.class);
         		in.putExtra("EMPID", lastAccessId);
         		 in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				//Add this to start your Activity from a Context that's not another Activity.
    				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			    _context.startActivity(in);
	
        }
        public String getSessionUser(){
        	String userID = getUserDetails().get(KEY_ID);
        	 return userID;
        }
      // Check for login
         public boolean isUserLoggedIn(){
           // Defaults to false when no session has been written.
           return pref.getBoolean(IS_USER_LOGIN, false);
        }
        private static final String IS_USER_LOGIN = "IsUserLoggedIn";
}
