/*
 * Holds the active user profile in a lazily created singleton. The first getInstance call loads it
 * from the accounts database through the application context, init reloads it, and clearUser drops
 * it until the next init.
 */
package com.zalneno.smw.service.module;

import android.content.Context;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;

public class UserSession {
    private static UserSession instance;
    private UserModel user;
    
    private UserSession() {}
    
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
            instance.init(AppContext.appContext);
        }
        return instance;
    }
    
    public void init(Context context) {
        user = AccountsDbAdapter.getInstance(context).getActiveProfile();
    }
    
    public void clearUser() {
        user = null;
    }

    public UserModel getUser() {
        return user;
    }
}
