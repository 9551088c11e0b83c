/*
 * Saves a StoreObject as Gson JSON under one key in a private preferences file named by the
 * caller, and reads it back. When nothing is stored, loading yields a new empty StoreObject.
 */
package app.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.resource.models.StoreObject;
import com.google.gson.Gson;

public class StoreObjectPrefs {
    public static void saveStoreObject(Context context, StoreObject storeObject, String pref){
        SharedPreferences pf=context.getSharedPreferences(pref,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=pf.edit();
        Gson gson=new Gson();
        String data=gson.toJson(storeObject);
        editor.putString("STORE_OBJECT",data);
        // apply writes to disk in the background, while the in-memory preferences already hold the
        // new value.
        editor.apply();
    }
    public static StoreObject loadStoreObject(Context context, String pref){
        StoreObject storeObject=new StoreObject();
            SharedPreferences pf=context.getSharedPreferences(pref,Context.MODE_PRIVATE);
            if (pf.contains("STORE_OBJECT")){
                String data=pf.getString("STORE_OBJECT",null);
                Gson gson=new Gson();
                return gson.fromJson(data,StoreObject.class);
            }

        return new StoreObject();
    }
}
