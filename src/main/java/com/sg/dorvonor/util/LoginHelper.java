/*
 * Stores the signed-in user's name, id and credit in the app's shared preferences under fixed
 * keys, and reads them back through static helpers. login writes all four values, but logout
 * clears only the flag, so the getters still return the last stored values after logout.
 */
package com.sg.dorvonor.util;

import android.content.SharedPreferences;

import com.sg.dorvonor.App;

public class LoginHelper {
    public static final String kLoginBOOL = "LHloginBOOL";
    public static final String kUsername  = "LHusername" ;
    public static final String kUserID  = "LHuserid" ;
    public static final String kCredit  = "LHCredit" ;
    public static void login(String username , String userID , String credit){
        final SharedPreferences.Editor editor = App.getInstance().prefs.edit();

        editor.putBoolean(kLoginBOOL, true);
        editor.putString(kUsername, username);
        editor.putString(kUserID, userID);
        editor.putString(kCredit, credit);
        // commit writes synchronously, so the values are stored before login returns.
        editor.commit();
    }
    public static boolean isLoggedIn(){

        return App.getInstance().prefs.getBoolean(kLoginBOOL, false);
    }
    public static void logout(){
        final SharedPreferences.Editor editor = App.getInstance().prefs.edit();

        editor.putBoolean(kLoginBOOL, false);
        editor.commit();

    }


    public static String getUsername(){

        return App.getInstance().prefs.getString(kUsername, "");
    }

    public static String getUserID(){

        return App.getInstance().prefs.getString(kUserID, "");
    }

    public static String getCredit(){

        return App.getInstance().prefs.getString(kCredit, "");
    }

    public static int getCreditInt(){


        String sCredit = getCredit();
        // An empty or never-stored credit gives -1; "12" gives 12, and text that isn't an integer
        // throws NumberFormatException.
        if(sCredit != null && sCredit.length() > 0 )
        {
            return Integer.parseInt( sCredit);
        }
        else
        {
            return -1;
        }

    }

    public static void setCredit( String credit){

        final SharedPreferences.Editor editor = App.getInstance().prefs.edit();
        editor.putString(kCredit, credit);
        editor.commit();
    }

}
